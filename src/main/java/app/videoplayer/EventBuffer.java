/*
 * Queues event-channel messages until a listener is set, then replays them in arrival order,
 * turning error and end-of-stream markers back into the matching sink calls. Each incoming call
 * enqueues and then flushes, and setListener flushes anything still held. After endOfStream,
 * further events are dropped.
 */
package app.videoplayer;

import io.flutter.plugin.common.EventChannel.EventSink;

import java.util.ArrayList;

public final class EventBuffer implements EventSink {

    public boolean ended = false;
    public EventSink listener;
    public final ArrayList<Object> events = new ArrayList<>();

    @Override
    public void success(Object event) {
        enqueue(event);
        flush();
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        enqueue(new ErrorEvent(errorCode, errorMessage, errorDetails));
        flush();
    }

    @Override
    public void endOfStream() {
        enqueue(new EndOfStream());
        flush();
        // Set after flushing so the end marker itself gets queued; from here on enqueue discards
        // everything.
        ended = true;
    }

    public final void enqueue(Object event) {
        if (ended) {
            return;
        }

        events.add(event);
    }

    public final void flush() {
        // Without a listener the events stay queued, so early events reach the sink once
        // setListener is called.
        if (listener == null) {
            return;
        }

        for (Object event : events) {
            if (event instanceof EndOfStream) {
                listener.endOfStream();
            } else if (event instanceof ErrorEvent) {
                ErrorEvent errorEvent = (ErrorEvent) event;
                listener.error(errorEvent.code, errorEvent.message, errorEvent.details);
            } else {
                listener.success(event);
            }
        }

        // Cleared only after delivery, so a later flush never repeats events.
        events.clear();
    }

    public void setListener(EventSink listener) {
        this.listener = listener;
        flush();
    }

    public static class EndOfStream {
    }

    public static class ErrorEvent {
        public String code;
        public String message;
        public Object details;

        public ErrorEvent(String code, String message, Object details) {
            this.code = code;
            this.message = message;
            this.details = details;
        }
    }
}
