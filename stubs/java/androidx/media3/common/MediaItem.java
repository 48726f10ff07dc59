// Stand-in for Media3's MediaItem (stubs/, see README).
package androidx.media3.common;

import android.net.Uri;

import androidx.annotation.Nullable;

/**
 * Only the URI is kept; Media3's item also carries a media id and metadata.
 */
public final class MediaItem {
  @Nullable
  public final LocalConfiguration localConfiguration;

  private MediaItem(@Nullable LocalConfiguration localConfiguration) {
    this.localConfiguration = localConfiguration;
  }

  public static final class LocalConfiguration {
    public final Uri uri;

    private LocalConfiguration(Uri uri) {
      this.uri = uri;
    }
  }

  public static final class Builder {
    @Nullable
    private Uri uri;

    public Builder setUri(@Nullable String uri) {
      this.uri = uri == null ? null : Uri.parse(uri);
      return this;
    }

    public MediaItem build() {
      return new MediaItem(uri == null ? null : new LocalConfiguration(uri));
    }
  }
}
