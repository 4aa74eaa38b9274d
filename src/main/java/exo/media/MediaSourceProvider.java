/*
 * Builds an ExoPlayer MediaSource for a URL string. RTMP and RTSP URLs go to their own factories
 * and return at once. Every other URL is classified as DASH, SmoothStreaming, HLS or progressive,
 * using a manifest regex, the last path extension or an "m3u8" substring. For those URLs, an
 * OkHttp-backed data source factory is built once and shared, optionally wrapped in a disk cache
 * behind a routing layer. The caller's headers are pushed into that shared factory before the
 * type-specific source factory runs. The cache, the OkHttp factory and the user agent live on the
 * instance and persist across calls.
 */
package exo.media;

import android.content.Context;
import android.net.Uri;

import cn.obsavan.toolutils.utils.StringUtilsKt;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource;
import com.google.android.exoplayer2.ext.rtmp.RtmpDataSource;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory;
import com.google.android.exoplayer2.source.rtsp.RtspMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.text.Regex;

import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.text.StringsKt;

/**
 * Builds ExoPlayer media sources for a URL, picking the source type from its scheme and extension.
 */
public final class MediaSourceProvider {
  public static @Nullable MediaSourceProvider instance;

  public final @NotNull Context context;
  /**
   * Default retry policy, used for DASH, SmoothStreaming and the fallback progressive branch.
   */
  public final @NotNull DefaultLoadErrorHandlingPolicy defaultLoadErrorPolicy = new DefaultLoadErrorHandlingPolicy();
  /**
   * The argument is the minimum loadable retry count, here 6; this policy is applied to HLS
   * sources.
   */
  public final @NotNull DefaultLoadErrorHandlingPolicy hlsLoadErrorPolicy = new DefaultLoadErrorHandlingPolicy(6);
  public final @NotNull DefaultLoadErrorHandlingPolicy progressiveLoadErrorPolicy = new DefaultLoadErrorHandlingPolicy(6);
  /**
   * Starts from the value derived in the constructor. Any call that passes a User-Agent header
   * replaces it, and the new value stays for later calls.
   */
  public @NotNull String userAgent;
  /**
   * Created lazily on the first call with supportProxy set, then reused by every later proxied
   * source.
   */
  public @Nullable SimpleCache simpleCache;
  /**
   * Built once by createDefaultDataSourceFactory; headers and user agent from later calls are
   * written into this shared instance.
   */
  public @Nullable OkHttpDataSource.Factory okHttpFactory;

  public MediaSourceProvider(Context ctx) {
    // Holding the application context means the provider does not keep a passed-in Activity alive.
    context = ctx.getApplicationContext();
    String userAgentTmp = Util.getUserAgent(context,
      context.getApplicationInfo().name);
    userAgent = userAgentTmp;
  }

  public DefaultDataSourceFactory createDefaultDataSourceFactory() {
    // Only the first call builds the OkHttp client; later calls wrap the same factory in a new
    // DefaultDataSourceFactory.
    if (this.okHttpFactory == null) {
      Dispatcher dispatcher = new Dispatcher();
      // At most 16 concurrent requests overall and 8 per host.
      dispatcher.setMaxRequests(16);
      dispatcher.setMaxRequestsPerHost(8);
      OkHttpClient.Builder builder = new OkHttpClient.Builder();
      builder.dispatcher(dispatcher);
      // Keeps up to 8 idle connections, each for up to 5 minutes.
      builder.connectionPool(new ConnectionPool(8, 5, TimeUnit.MINUTES));

      builder.connectTimeout(20, TimeUnit.SECONDS);
      builder.readTimeout(30, TimeUnit.SECONDS);
      builder.writeTimeout(30, TimeUnit.SECONDS);
      builder.retryOnConnectionFailure(true);
      builder.followRedirects(true);
      builder.followSslRedirects(true);
      builder.addInterceptor(new CurlLoggingInterceptor());

      OkHttpClient client = builder.build();

      okHttpFactory = new OkHttpDataSource.Factory(client);
      okHttpFactory.setUserAgent(userAgent);
    }

    // The default factory serves local schemes such as file, asset and content itself and hands
    // http and https to the OkHttp factory.
    return new DefaultDataSourceFactory(context, okHttpFactory);
  }

  @NotNull
  public MediaSource createMediaSource (
    @NotNull String url,
    @Nullable Map headers,
    boolean supportProxy
  ) {
    // 0 DASH, 1 SmoothStreaming, 2 HLS, 4 progressive
    int type;
    final Uri uri = Uri.parse(url);
    // RTMP and RTSP return before header and cache handling, so headers and supportProxy have no
    // effect for them.
    if ("rtmp".equals(uri.getScheme())) {
      RtmpConfig rtmpConfig = new RtmpConfig();
      rtmpConfig.connectionTimeout = 1;
      synchronized (rtmpConfig) {
        rtmpConfig.appStage = 89;
      }
      synchronized (rtmpConfig) {
        rtmpConfig.startTimeToAllPackets = 1;
      }
      synchronized (rtmpConfig) {
        rtmpConfig.numberOfRetry = 23;
      }
      synchronized (rtmpConfig) {
        rtmpConfig.connectionTimeout = 0;
      }

      final MediaItem build = MediaItem.fromUri(url);

      final RtmpDataSource.Factory rtmpSourceFactory = new RtmpDataSource.Factory();

      DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy;
      loadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy();

      return new ProgressiveMediaSource.Factory(rtmpSourceFactory, rtmpConfig)
        .setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
        .createMediaSource(build);
    }
    else if ("rtsp".equals(uri.getScheme())) {
      final RtspMediaSource.Factory factory = new RtspMediaSource.Factory();
      final MediaItem build = MediaItem.fromUri(uri);
      return factory.createMediaSource(build);
    }
    else {
      final boolean matches = new Regex(".*\\.ism(l)?(/manifest(\\(.+\\))?)?").matches(url);
      if (matches) {
        type = 1;
      } else {
        String urlTmp;
        if (StringsKt.contains(url, "?", false)) {
          urlTmp = StringUtilsKt.substringBefore(url, "?");
        } else {
          urlTmp = url;
        }
        @Nullable String s = StringUtilsKt.substringAfterLast(urlTmp, ".");

        @Nullable String type2;
        if (StringUtilsKt.isNullOrEmpty(s)) {
          type2 = null;
        } else {
          if (StringsKt.contains(s, ".", false) || StringsKt.contains(s, "/", false)) {
            type2 = null;
          } else {
            type2 = s;
          }
        }
        if (type2 != null) {
          switch (type2) {
            case "m3u8":
              type = 2;
              break;
            case "mpd":
              type = 0;
              break;
            case "mp4":
            case "avi":
            case "flv":
            case "ts":
              type = 4;
              break;
            default:
              // Unknown extensions still count as HLS when "m3u8" appears anywhere in the full
              // URL, query included.
              if (StringsKt.contains(url, "m3u8", false)) {
                type = 2;
              } else {
                type = 4;
              }
              break;
          }
        } else if (StringsKt.contains(url, "m3u8", false)) {
          type = 2;
        } else {
          type = 4;
        }
      }
      DataSource.Factory dataSourceFactory;
      if (supportProxy) {
        if (simpleCache == null) {
          // The cache directory sits under the app's external cache directory.
          File downloadContentDirectory = new File(context.getExternalCacheDir(), "exo-video-cache");
          // Evicts least recently used content once the cache exceeds 512 * 1024 * 1024 =
          // 536,870,912 bytes.
          LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(512 * 1024 * 1024L);
          StandaloneDatabaseProvider databaseProvider = new StandaloneDatabaseProvider(context.getApplicationContext());
          simpleCache = new SimpleCache(downloadContentDirectory, evictor, databaseProvider);
        }

        DefaultDataSourceFactory upstreamFactory = createDefaultDataSourceFactory();
        // The same upstream factory feeds both the cache on misses and the routing factory's
        // uncached path. With FLAG_IGNORE_CACHE_ON_ERROR, a cache error makes the read continue
        // from upstream without the cache.
        dataSourceFactory = new RoutingDataSourceFactory(new CacheDataSource.Factory()
          .setCache(simpleCache)
          .setUpstreamDataSourceFactory(upstreamFactory)
          .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR), upstreamFactory);
      } else {
        dataSourceFactory = createDefaultDataSourceFactory();
      }
      // Both branches above have already run createDefaultDataSourceFactory, so the OkHttp factory
      // exists here.
      if (okHttpFactory != null) {
        HashMap<String, String> headersTmp = new HashMap<>();
        // Null or empty headers leave the request properties from any earlier call in place.
        if (headers != null && headers.size() > 0) {
          for (Object entryObject : headers.entrySet()) {
            Map.Entry it = (Map.Entry) entryObject;
            // Keys and values are cast to String, so a map holding other types throws
            // ClassCastException.
            String key = (String) it.getKey();
            String value = (String) it.getValue();
            // the user agent is applied to the client instead of being sent as a plain header
            if (StringsKt.equals(key, "User-Agent", true)) {
              // Matching is case-insensitive. For example, {"user-agent": "UA", "Referer": "r"}
              // sets the user agent to "UA" and sends only Referer=r as a request property.
              userAgent = value;
              okHttpFactory.setUserAgent(value);
            } else {
              headersTmp.put(key, value);
            }
          }
          // Replaces the whole set of default request properties, so headers from an earlier call
          // that are absent now are dropped.
          okHttpFactory.setDefaultRequestProperties(headersTmp);
        }
      }
      switch (type) {
        case 4: {
          DefaultExtractorsFactory progressiveMediaExtractor = new DefaultExtractorsFactory();

          // Progressive sources use the 6-retry policy.
          MediaItem build;
          build = MediaItem.fromUri(url);
          return new ProgressiveMediaSource.Factory(dataSourceFactory, progressiveMediaExtractor)
            .setLoadErrorHandlingPolicy(progressiveLoadErrorPolicy)
            .createMediaSource(build);
        }

        case 1: {
          // The factory filters the manifest down to the item's stream keys, if it has any.
          return new SsMediaSource.Factory(dataSourceFactory)
            .setLoadErrorHandlingPolicy(defaultLoadErrorPolicy)
            .createMediaSource(MediaItem.fromUri(url));
        }

        case 0: {
          // The factory filters the manifest down to the item's stream keys, if it has any.
          return new DashMediaSource.Factory(dataSourceFactory)
            .setLoadErrorHandlingPolicy(defaultLoadErrorPolicy)
            .createMediaSource(MediaItem.fromUri(url));
        }

        case 2: {
          // Playlists load through the same data source factory and 6-retry policy as segments.
          // With supportProxy, those loads go through the routing factory, where .m3u8 paths
          // bypass the cache. Stream keys filter the parsed playlists.
          return new HlsMediaSource.Factory(dataSourceFactory)
            .setAllowChunklessPreparation(true)
            .setExtractorFactory(new DefaultHlsExtractorFactory())
            .setPlaylistParserFactory(new DefaultHlsPlaylistParserFactory())
            .setLoadErrorHandlingPolicy(hlsLoadErrorPolicy)
            .createMediaSource(MediaItem.fromUri(url));
        }

        default: {
          // Uses the default retry policy and builds the item from the parsed Uri rather than the
          // string.
          DefaultExtractorsFactory progressiveMediaExtractor = new DefaultExtractorsFactory();

          MediaItem build;
          build = MediaItem.fromUri(uri);
          return new ProgressiveMediaSource.Factory(dataSourceFactory, progressiveMediaExtractor)
            .setLoadErrorHandlingPolicy(defaultLoadErrorPolicy)
            .createMediaSource(build);
        }
      }
    }
  }
}
