package exo.media;

import source.BaseSource;
import app.text.CallbackDispatcher;
import app.text.MiscUtils;
import source.ProgressiveSource;

import androidx.camera.camera2.adapter.c_2;

import android.content.Context;
import android.net.Uri;

import app.player.TrustAllCertsManager;

import cn.obsavan.apps.utils.UtilityAdapter;
import cn.obsavan.toolutils.utils.StringUtilsKt;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsDataSourceFactory;
import com.google.android.exoplayer2.source.hls.HlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistTracker;
import com.google.android.exoplayer2.source.rtsp.RtspMediaSource;
import com.google.android.exoplayer2.source.rtsp.l_2;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.ParsingLoadable;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

import dash.ManifestParser;

import database.DatabaseHelper;

import extractor.DefaultExtractors;

import httpsource.OkHttpSource;

import java.io.File;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import kotlin.text.Regex;

import offline.FilteringParser;
import offline.StreamKeyEntry;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.i_2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import playlist.FilteringParserFactory;
import playlist.ParserFactory;

import rtmp.RtmpSourceFactory;

import util.ArrayChecks;
import kotlin.text.StringsKt;

/**
 * Builds ExoPlayer media sources for a URL, picking the source type from its scheme and extension.
 */
public final class MediaSourceProvider {
  /**
   * Holds the provider as a static field, which is why the constructor keeps only the application
   * context.
   */
  public static @Nullable MediaSourceProvider instance;

  public final @NotNull Context context;
  public final @NotNull DefaultLoadErrorHandlingPolicy defaultLoadErrorPolicy = new DefaultLoadErrorHandlingPolicy();
  /**
   * HLS and progressive loads get a minimum retry count of 6 instead of the library default. These
   * policy objects are shared by every source this provider builds.
   */
  public final @NotNull DefaultLoadErrorHandlingPolicy hlsLoadErrorPolicy = new DefaultLoadErrorHandlingPolicy(6);
  public final @NotNull DefaultLoadErrorHandlingPolicy progressiveLoadErrorPolicy = new DefaultLoadErrorHandlingPolicy(6);
  public @NotNull String userAgent;
  public @Nullable SimpleCache simpleCache;
  public @Nullable OkHttpSource.Factory okHttpFactory;

  /**
   * Only the application context is kept, so a provider that outlives a screen does not hold an
   * Activity alive.
   */
  public MediaSourceProvider(Context ctx) {
    context = ctx.getApplicationContext();
    // This default agent is built from the app's name; a User-Agent header passed to
    // createMediaSource replaces it.
    String userAgentTmp = Util.getUserAgent(context,
      context.getApplicationInfo().name);
    userAgent = userAgentTmp;
  }

  /**
   * Builds the OkHttp client and its factory on the first call and reuses them afterwards. Each
   * call returns a new DefaultDataSourceFactory around that same factory, so headers and the user
   * agent set on it are shared by every source from this provider.
   */
  public DefaultDataSourceFactory createDefaultDataSourceFactory() {
    if (this.okHttpFactory == null) {
      Dispatcher dispatcher = new Dispatcher();
      dispatcher.e(16);
      dispatcher.f(8);
      OkHttpClient.Builder builder = new OkHttpClient.Builder();
      builder.a = dispatcher;
      builder.b = new i_2(8);

      builder.a(20, TimeUnit.SECONDS);
      builder.w = ArrayChecks.checkDuration(30, TimeUnit.SECONDS);
      builder.x = ArrayChecks.checkDuration(30, TimeUnit.SECONDS);
      builder.f = true;
      builder.i = true;
      builder.h_2 = true;
      builder.b(new CurlLoggingInterceptor());

      OkHttpClient client = new OkHttpClient(builder);

      okHttpFactory = new OkHttpSource.Factory(client);
      // The agent is copied here once; the header loop in createMediaSource updates both this
      // factory and the field.
      okHttpFactory.userAgent = userAgent;
    }

    return new DefaultDataSourceFactory(context, okHttpFactory);
  }

  /**
   * rtmp and rtsp URLs return before any data source or header setup, so headers and supportProxy
   * only affect the other types. Headers given here stay on the shared HTTP factory for later
   * calls.
   */
  @NotNull
  public BaseSource createMediaSource (
    @NotNull String url,
    @Nullable Map headers,
    boolean supportProxy
  ) {
    // 0 DASH, 1 SmoothStreaming, 2 HLS, 4 progressive
    int type;
    final Uri uri = Uri.parse(url);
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

      final RtmpSourceFactory rtmpSourceFactory = new RtmpSourceFactory();
      CallbackDispatcher callbackDispatcher;
      callbackDispatcher = new CallbackDispatcher(rtmpConfig, 0);

      DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy;
      loadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy();
      Assertions.checkNotNull(build.b);
      build.b.getClass();
      Assertions.checkNotNull(build.b);
      build.b.getClass();
      DrmSessionManager drmSessionManager = DrmSessionManager.a;

      return new ProgressiveSource(build, rtmpSourceFactory, callbackDispatcher, drmSessionManager, loadErrorHandlingPolicy);
    }
    else if ("rtsp".equals(uri.getScheme())) {
      final RtspMediaSource.Factory factory = new RtspMediaSource.Factory();
      final MediaItem build = MediaItem.fromUri(uri);
      Assertions.checkNotNull(build.b);
      SocketFactory socketFactory = factory.a;
      l_2 mediaSourceFactory = new l_2();
      return new RtspMediaSource(build, mediaSourceFactory, socketFactory);
    }
    else {
      // This must match the whole URL, so "a.ism/manifest(format=mpd)" is SmoothStreaming but
      // "a.ism/manifest?x=1" is not and falls to the extension check. "/manifest" must be lower
      // case.
      final boolean matches = new Regex(".*\\.ism(l)?(/manifest(\\(.+\\))?)?").matches(url);
      if (matches) {
        type = 1;
      } else {
        String urlTmp;
        // The query is cut first, so "a.mp4?t=1.2" yields "mp4" rather than "2".
        if (StringsKt.contains(url, "?", false)) {
          urlTmp = StringUtilsKt.substringBefore(url, "?");
        } else {
          urlTmp = url;
        }
        @Nullable String s = StringUtilsKt.substringAfterLast(urlTmp, ".");

        @Nullable String type2;
        // An empty extension is treated as no extension.
        if (StringUtilsKt.isEmpty(s)) {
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
            // Unknown extensions get the same fallback as a missing one: the m3u8 test on the
            // whole URL, then progressive.
            default:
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
        // The cache is created once and reused; SimpleCache allows only one instance per directory
        // at a time.
        if (simpleCache == null) {
          File downloadContentDirectory = new File(context.getExternalCacheDir(), "exo-video-cache");
          // 512 * 1024 * 1024 = 536,870,912 bytes; least recently used content is evicted beyond
          // that.
          LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(512 * 1024 * 1024L);
          DatabaseHelper databaseProvider = new DatabaseHelper(context.getApplicationContext(), "exoplayer_internal.db", null, 1);
          simpleCache = new SimpleCache(downloadContentDirectory, evictor, databaseProvider);
        }

        DefaultDataSourceFactory upstreamFactory = createDefaultDataSourceFactory();
        // With FLAG_IGNORE_CACHE_ON_ERROR, a failed cache read falls back to the network instead
        // of failing the load. The second factory is what playlists are read through, bypassing
        // the cache.
        dataSourceFactory = new RoutingDataSourceFactory(new CacheDataSource.Factory()
          .setCache(simpleCache)
          .setUpstreamDataSourceFactory(upstreamFactory)
          .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR), upstreamFactory);
      } else {
        dataSourceFactory = createDefaultDataSourceFactory();
      }
      if (okHttpFactory != null) {
        HashMap<String, String> headersTmp = new HashMap<>();
        // Null or empty headers leave the previous request properties in place. A non-empty map
        // replaces all of them. Keys and values must be Strings or the casts throw
        // ClassCastException.
        if (headers != null && headers.size() > 0) {
          for (Object entryObject : headers.entrySet()) {
            Map.Entry it = (Map.Entry) entryObject;
            String key = (String) it.getKey();
            String value = (String) it.getValue();
            // the user agent is applied to the client instead of being sent as a plain header
            if (StringsKt.equals(key, "User-Agent", true)) {
              // The new agent stays on the shared factory for every later source, even calls that
              // pass no headers.
              userAgent = value;
              okHttpFactory.userAgent = value;
            } else {
              headersTmp.put(key, value);
            }
          }
          okHttpFactory.requestProperties.clearAndSet(headersTmp);
        }
      }
      switch (type) {
        case 4: {
          DefaultExtractors progressiveMediaExtractor = new DefaultExtractors();

          CallbackDispatcher callbackDispatcher;
          callbackDispatcher = new CallbackDispatcher(progressiveMediaExtractor, 0);

          DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy;
          loadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy();

          LoadErrorHandlingPolicy lolPolicy;
          // Progressive sources use the 6-retry policy. The local policy built just above is not
          // passed on.
          lolPolicy = Assertions.checkNotNull(progressiveLoadErrorPolicy, "MediaSource.Factory#setLoadErrorHandlingPolicy no longer handles null by instantiating a new DefaultLoadErrorHandlingPolicy. Explicitly construct and pass an instance in order to retain the old behavior.");
          MediaItem build;
          build = MediaItem.fromUri(url);
          Assertions.checkNotNull(build.b);
          build.b.getClass();
          Assertions.checkNotNull(build.b);
          build.b.getClass();
          DrmSessionManager drmSessionManager = DrmSessionManager.a;
          return new ProgressiveSource(build, dataSourceFactory, callbackDispatcher, drmSessionManager, lolPolicy);
        }

        case 1: {
          SsMediaSource.Factory factory = new SsMediaSource.Factory(dataSourceFactory);
          factory.e = Assertions.checkNotNull(defaultLoadErrorPolicy, "MediaSource.Factory#setLoadErrorHandlingPolicy no longer handles null by instantiating a new DefaultLoadErrorHandlingPolicy. Explicitly construct and pass an instance in order to retain the old behavior.");
          MediaItem build;
          build = MediaItem.fromUri(url);
          Assertions.checkNotNull(build.b);

          ParsingLoadable.Parser ssManifestParser;
          ssManifestParser = new SsManifestParser();

          // When the item carries stream keys, the manifest is filtered down to them.
          if (!build.b.b.isEmpty()) {
            List<StreamKeyEntry> list = build.b.b;
            ssManifestParser = new FilteringParser<>(ssManifestParser, list);
          }
          // The arguments are positional and are read from the factory's fields, so they must stay
          // in the constructor's order.
          return new SsMediaSource(build, factory.b, ssManifestParser, factory.a,
                  factory.c, factory.d.b(build), factory.e, factory.f);
        }

        case 0: {
          DashMediaSource.Factory factory1 = new DashMediaSource.Factory(dataSourceFactory);
          factory1.e = Assertions.checkNotNull(defaultLoadErrorPolicy, "MediaSource.Factory#setLoadErrorHandlingPolicy no longer handles null by instantiating a new DefaultLoadErrorHandlingPolicy. Explicitly construct and pass an instance in order to retain the old behavior.");
          MediaItem build;
          build = MediaItem.fromUri(url);
          Assertions.checkNotNull(build.b);

          ParsingLoadable.Parser dashManifestParser;
          dashManifestParser = new ManifestParser();

          // When the item carries stream keys, the manifest is filtered down to them.
          if (!build.b.b.isEmpty()) {
            List<StreamKeyEntry> list = build.b.b;
            dashManifestParser = new FilteringParser<>(dashManifestParser, list);
          }
          return new DashMediaSource(build, factory1.b, dashManifestParser, factory1.a,
                  factory1.d, factory1.c.b(build), factory1.e, factory1.f);
        }

        case 2: {
          HlsMediaSource.Factory factory2 = new HlsMediaSource.Factory(dataSourceFactory);
          factory2.h_2 = true;
          factory2.b = new DefaultHlsExtractors();
          factory2.c = Assertions.checkNotNull(new PlaylistParserFactory(), "HlsMediaSource.Factory#setPlaylistParserFactory no longer handles null by instantiating a new DefaultHlsPlaylistParserFactory. Explicitly construct and pass an instance in order to retain the old behavior.");
          factory2.g = Assertions.checkNotNull(hlsLoadErrorPolicy, "MediaSource.Factory#setLoadErrorHandlingPolicy no longer handles null by instantiating a new DefaultLoadErrorHandlingPolicy. Explicitly construct and pass an instance in order to retain the old behavior.");
          MediaItem build = MediaItem.fromUri(url);
          Assertions.checkNotNull(build.b);
          ParserFactory playlistParserFactory;
          playlistParserFactory = factory2.c;
          List<StreamKeyEntry> streamKeys = build.b.b;
          // Stream keys filter the parsed playlists the same way the manifest parsers are filtered
          // for DASH and SmoothStreaming.
          if (!streamKeys.isEmpty()) {
            playlistParserFactory = new FilteringParserFactory(playlistParserFactory, streamKeys);
          }

          // Go by the declared types, not the names: hlsExtractorFactory holds the data source
          // factory and hlsPlaylistTracker the extractor factory.
          HlsDataSourceFactory hlsExtractorFactory = factory2.a;
          HlsExtractorFactory hlsPlaylistTracker = factory2.b;
          MiscUtils eventDispatcher = factory2.e;
          DrmSessionManager drmSessionManager = factory2.f.b(build);
          LoadErrorHandlingPolicy loadErrorHandlingPolicy = factory2.g;
          c_2 compositeSequenceableLoaderFactory = factory2.d;
          HlsDataSourceFactory playlistDataSourceFactory = factory2.a;
          compositeSequenceableLoaderFactory.getClass();
          // Playlists load through the same data source factory and 6-retry policy as segments.
          // With supportProxy, those loads go through the routing factory, where .m3u8 paths
          // bypass the cache.
          DefaultHlsPlaylistTracker hlsPlaylistTracker2 = new DefaultHlsPlaylistTracker(playlistDataSourceFactory, loadErrorHandlingPolicy, playlistParserFactory);

          long allowChunklessPreparation = factory2.j;
          boolean useSessionKeys = factory2.h_2;

          return new HlsMediaSource(build, hlsExtractorFactory, hlsPlaylistTracker, eventDispatcher,
                  drmSessionManager, loadErrorHandlingPolicy, hlsPlaylistTracker2, allowChunklessPreparation,
                  useSessionKeys, factory2.i);
        }

        default: {
          DefaultExtractors progressiveMediaExtractor = new DefaultExtractors();

          CallbackDispatcher callbackDispatcher;
          callbackDispatcher = new CallbackDispatcher(progressiveMediaExtractor, 0);

          DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy;
          loadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy();

          LoadErrorHandlingPolicy lolPolicy;
          lolPolicy = Assertions.checkNotNull(defaultLoadErrorPolicy, "MediaSource.Factory#setLoadErrorHandlingPolicy no longer handles null by instantiating a new DefaultLoadErrorHandlingPolicy. Explicitly construct and pass an instance in order to retain the old behavior.");
          MediaItem build;
          build = MediaItem.fromUri(uri);
          Assertions.checkNotNull(build.b);
          build.b.getClass();
          Assertions.checkNotNull(build.b);
          build.b.getClass();
          DrmSessionManager drmSessionManager = DrmSessionManager.a;
          return new ProgressiveSource(build, dataSourceFactory, callbackDispatcher, drmSessionManager, lolPolicy);
        }
      }
    }
  }
}
