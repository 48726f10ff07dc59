// The start, and a stand-in for the Dart side of the app (stubs/, see README). It creates
// MainActivity under Robolectric (the host), optionally with a link as its launch intent, then
// reads lines from standard input:
//   CHANNEL METHOD [JSON-ARGUMENTS]   a method call; a "bytes" argument names a file to read
//   listen CHANNEL                    listens on an event channel
//   intent LINK                       hands the activity a new intent with the link
// It prints each reply, each call native code makes to Dart, each event, each started activity.
package dart;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.mivevel.flutterapp.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DartConsole {

  public static void main(String[] args) {
    if (args.length > 0) {
      System.setProperty("start.link", args[0]);
    }
    org.junit.runner.Result result = new JUnitCore().run(DartConsole.class);
    for (Failure failure : result.getFailures()) {
      System.err.println(failure.getTrace());
    }
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void start() throws Exception {
    run(System.getProperty("start.link"), new BufferedReader(new InputStreamReader(System.in)), System.out);
  }

  public static void run(String link, BufferedReader in, PrintStream out) throws Exception {
    Intent launch = link == null || link.isEmpty() ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
    MainActivity activity = controller.get();
    DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
    int seen = 0;
    for (String line = ""; line != null; line = in.readLine()) {
      String[] words = line.trim().split("\\s+", 3);
      try {
        if (words[0].equals("intent") && words.length > 1) {
          controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(words[1])));
        } else if (words.length > 1) {
          boolean listen = words[0].equals("listen");
          // A "bytes" value is read as a file path, and the file's contents go on as a byte array,
          // where a Flutter app's Dart side would pass the bytes themselves.
          Object arguments = words.length > 2 ? toJava("", new JSONTokener(words[2]).nextValue()) : null;
          // The call reaches the handler as a MethodCall object, not encoded by a method codec as
          // a Flutter app's Dart side would send it; "listen CHANNEL" sends the same "listen" call
          // that an EventChannel's Dart side sends.
          dart.handleMessageFromDart(listen ? words[1] : words[0], new MethodCall(listen ? "listen" : words[1], arguments),
              reply -> out.println(describe("reply", null, reply)));
        } else if (!words[0].isEmpty()) {
          out.println("usage: CHANNEL METHOD [JSON] | listen CHANNEL | intent LINK");
        }
      } catch (Exception e) {
        out.println("failed: " + e);
      }
      shadowOf(Looper.getMainLooper()).idle();
      for (; seen < dart.sentToDart.size(); seen++) {
        Map.Entry<String, Object> sent = dart.sentToDart.get(seen);
        Object message = sent.getValue();
        if (message instanceof MethodCall) {
          MethodCall call = (MethodCall) message;
          out.println("dart " + sent.getKey() + " " + call.method + " " + JSONObject.wrap(call.arguments));
        } else {
          out.println(describe("event", sent.getKey(), message));
        }
      }
      for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
        out.println("started " + started.toUri(Intent.URI_INTENT_SCHEME));
      }
      if (activity.isFinishing()) {
        out.println("finished");
        return;
      }
    }
  }

  /** A reply or event envelope (see BinaryMessenger) as a line. */
  static String describe(String kind, String channel, Object envelope) {
    String head = channel == null ? "" : " " + channel;
    if (!(envelope instanceof List)) {
      return (kind.equals("reply") ? "notImplemented" : "endOfStream") + head;
    }
    List<?> values = (List<?>) envelope;
    if (values.size() == 1) {
      return kind + head + " " + JSONObject.wrap(values.get(0));
    }
    return (kind.equals("reply") ? "error" : "eventError") + head + " " + values.get(0) + " " + values.get(1) + (values.get(2) == null ? "" : " " + values.get(2));
  }

  static Object toJava(String key, Object json) throws Exception {
    if (json instanceof JSONObject) {
      Map<String, Object> map = new LinkedHashMap<>();
      for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
        String name = keys.next();
        map.put(name, toJava(name, ((JSONObject) json).get(name)));
      }
      return map;
    }
    if (json instanceof JSONArray) {
      List<Object> list = new ArrayList<>();
      for (int i = 0; i < ((JSONArray) json).length(); i++) {
        list.add(toJava("", ((JSONArray) json).get(i)));
      }
      return list;
    }
    if (key.equals("bytes") && json instanceof String) {
      return Files.readAllBytes(Paths.get((String) json));
    }
    return json == JSONObject.NULL ? null : json;
  }
}
