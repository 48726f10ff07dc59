// Stand-in for Media3's DecoderCounters (stubs/, see README).
package androidx.media3.exoplayer;

public final class DecoderCounters {
  public int renderedOutputBufferCount;

  public void ensureUpdated() {
  }
}
