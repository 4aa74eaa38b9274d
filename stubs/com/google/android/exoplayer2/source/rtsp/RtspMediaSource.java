// Stand-in for ExoPlayer's RTSP module (com.google.android.exoplayer:exoplayer-rtsp 2.19.1 is served by no
// registry here): only RtspMediaSource.Factory and createMediaSource, as exo.media.MediaSourceProvider calls them.
// This build has no RTSP client: the source it makes fails to load with an IOException, which the player
// reports as a source error.
package com.google.android.exoplayer2.source.rtsp;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

/** Media source for rtsp:// URIs (stand-in, see the file's top). */
public final class RtspMediaSource {

  private RtspMediaSource() {}

  /** Makes the media source for an rtsp:// item. */
  public static final class Factory {
    public MediaSource createMediaSource(MediaItem mediaItem) {
      return new ProgressiveMediaSource.Factory(UnavailableDataSource::new).createMediaSource(mediaItem);
    }
  }

  private static final class UnavailableDataSource extends BaseDataSource {
    UnavailableDataSource() {
      super(/* isNetwork= */ true);
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
      transferInitializing(dataSpec);
      throw new IOException("RTSP is not available in this build: " + dataSpec.uri);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
      throw new IOException("RTSP source is not open");
    }

    @Nullable
    @Override
    public Uri getUri() {
      return null;
    }

    @Override
    public void close() {}
  }
}
