// Stand-in for ExoPlayer's RTMP extension (com.google.android.exoplayer:extension-rtmp 2.19.1 is served by no
// registry here): lets exo.media.MediaSourceProvider build its rtmp source; this build has no RTMP client, so
// opening a source fails with an IOException, which the player reports as a source error.
package com.google.android.exoplayer2.ext.rtmp;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

/** A data source for rtmp:// URIs that this build cannot open. */
public final class RtmpDataSource extends BaseDataSource {

  /** Makes {@link RtmpDataSource}s. */
  public static final class Factory implements DataSource.Factory {
    @Override
    public RtmpDataSource createDataSource() {
      return new RtmpDataSource();
    }
  }

  private RtmpDataSource() {
    super(/* isNetwork= */ true);
  }

  @Override
  public long open(DataSpec dataSpec) throws IOException {
    transferInitializing(dataSpec);
    throw new IOException("RTMP is not available in this build: " + dataSpec.uri);
  }

  @Override
  public int read(byte[] buffer, int offset, int length) throws IOException {
    throw new IOException("RTMP source is not open");
  }

  @Nullable
  @Override
  public Uri getUri() {
    return null;
  }

  @Override
  public void close() {}
}
