/*
 * Wraps two data sources behind one. On open, paths ending in .m3u8 or .m3u go to the uncached
 * source and everything else goes to the cache source. The chosen source is remembered, so read,
 * getUri, getResponseHeaders and close all act on it until the next open or close.
 */
package exo.media;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

/**
 * Creates data sources that read HLS playlists without the cache and everything else through it.
 */
public final class RoutingDataSourceFactory implements DataSource.Factory {

  /**
   * Supplies the source used for every path that is not a playlist.
   */
  @org.jetbrains.annotations.NotNull
  public final CacheDataSource.Factory cacheFactory;

  @org.jetbrains.annotations.NotNull
  public final DefaultDataSourceFactory defaultFactory;

  public RoutingDataSourceFactory(
    @org.jetbrains.annotations.NotNull CacheDataSource.Factory cacheFactory,
    @org.jetbrains.annotations.NotNull DefaultDataSourceFactory defaultFactory) {
    this.cacheFactory = cacheFactory;
    this.defaultFactory = defaultFactory;
  }

  @Override
  @org.jetbrains.annotations.NotNull
  public DataSource createDataSource() {
    // Each call builds a fresh pair of inner sources, so routed sources share no read state.
    return new DataSource() {

      public final DataSource cacheSource;
      public final DataSource defaultSource;

      public DataSource currentSource;

      {
        final DataSource cacheDataSource = cacheFactory.createDataSource();
        cacheSource = cacheDataSource;
        final DataSource defaultDataSource = defaultFactory.createDataSource();
        defaultSource = defaultDataSource;
      }

      @Override
      public void addTransferListener(TransferListener transferListener) {
        // Listeners go to both inner sources because which one serves a request is known only at
        // open.
        cacheSource.addTransferListener(transferListener);
        defaultSource.addTransferListener(transferListener);
      }

      @Override
      public void close() throws IOException {
        // currentSource is cleared even when close throws, so getUri returns null afterwards.
        try {
          DataSource dataSource = currentSource;
          if (dataSource != null) {
            dataSource.close();
          }
        } finally {
          currentSource = null;
        }

      }

      @Override
      @org.jetbrains.annotations.NotNull
      public Map<String, List<String>> getResponseHeaders() {
        Map<String, List<String>> responseHeaders;
        DataSource dataSource = currentSource;
        if (dataSource != null) {
          responseHeaders = dataSource.getResponseHeaders();
          if (responseHeaders != null) {
            return responseHeaders;
          }
        }
        // Before open, after close, or when the source reports null, this returns an empty map.
        return MapsKt.emptyMap();
      }

      @Override
      @org.jetbrains.annotations.Nullable
      public Uri getUri() {
        DataSource dataSource = currentSource;
        if (dataSource != null) {
          return dataSource.getUri();
        }
        return null;
      }

      @Override
      public long open(@org.jetbrains.annotations.NotNull DataSpec dataSpec) throws IOException {
        String path = dataSpec.uri.getPath();
        DataSource source;
        // .m3u8 / .m3u playlists skip the cache
        if (path == null || !StringsKt.endsWith(path, ".m3u8", true) && !StringsKt.endsWith(path, ".m3u", true)) {
          source = cacheSource;
        } else {
          source = defaultSource;
        }
        // Set before opening, so if open throws, a later close still reaches the chosen source.
        currentSource = source;
        return source.open(dataSpec);
      }

      @Override
      public int read(@org.jetbrains.annotations.NotNull byte[] buffer, int offset, int length) throws IOException {
        // read must follow a successful open; with no current source it throws
        // NullPointerException.
        DataSource dataSource = currentSource;
        return dataSource.read(buffer, offset, length);
      }
    };
  }


}
