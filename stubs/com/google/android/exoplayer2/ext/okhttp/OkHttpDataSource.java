// A small replacement for ExoPlayer's OkHttp extension (com.google.android.exoplayer:extension-okhttp 2.19.1
// is served by no registry here), written for this project: an HttpDataSource that loads over OkHttp, with
// only the factory members exo.media.MediaSourceProvider calls (constructor, setUserAgent,
// setDefaultRequestProperties, createDataSource).
package com.google.android.exoplayer2.ext.okhttp;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Reads a {@link DataSpec} over an OkHttp {@link Call.Factory}. */
public class OkHttpDataSource extends BaseDataSource implements HttpDataSource {

  /** Makes {@link OkHttpDataSource}s sharing one client, user agent and default request properties. */
  public static final class Factory implements HttpDataSource.Factory {
    private final Call.Factory callFactory;
    private final RequestProperties defaultRequestProperties = new RequestProperties();
    @Nullable private String userAgent;

    public Factory(Call.Factory callFactory) {
      this.callFactory = callFactory;
    }

    /** Replaces all default request properties. */
    @Override
    public Factory setDefaultRequestProperties(Map<String, String> defaultRequestProperties) {
      this.defaultRequestProperties.clearAndSet(defaultRequestProperties);
      return this;
    }

    public Factory setUserAgent(@Nullable String userAgent) {
      this.userAgent = userAgent;
      return this;
    }

    @Override
    public OkHttpDataSource createDataSource() {
      // Unlike ExoPlayer's factory, this one has no transfer listener, cache control or
      // content-type predicate to pass on, so sources get only the call factory, user agent and
      // default properties.
      return new OkHttpDataSource(callFactory, userAgent, defaultRequestProperties);
    }
  }

  private final Call.Factory callFactory;
  @Nullable private final String userAgent;
  private final RequestProperties defaultRequestProperties;
  private final RequestProperties requestProperties = new RequestProperties();

  @Nullable private DataSpec dataSpec;
  @Nullable private Response response;
  @Nullable private InputStream responseStream;
  private boolean opened;
  private long bytesToRead;
  private long bytesRead;

  private OkHttpDataSource(Call.Factory callFactory, @Nullable String userAgent,
      RequestProperties defaultRequestProperties) {
    super(/* isNetwork= */ true);
    this.callFactory = callFactory;
    this.userAgent = userAgent;
    this.defaultRequestProperties = defaultRequestProperties;
  }

  @Override
  public long open(DataSpec dataSpec) throws HttpDataSourceException {
    this.dataSpec = dataSpec;
    bytesRead = 0;
    bytesToRead = 0;
    transferInitializing(dataSpec);

    Map<String, String> headers = new HashMap<>(defaultRequestProperties.getSnapshot());
    headers.putAll(requestProperties.getSnapshot());
    headers.putAll(dataSpec.httpRequestHeaders);
    Request.Builder builder = new Request.Builder().url(dataSpec.uri.toString());
    for (Map.Entry<String, String> header : headers.entrySet()) {
      builder.header(header.getKey(), header.getValue());
    }
    if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
      String range = "bytes=" + dataSpec.position + "-";
      if (dataSpec.length != C.LENGTH_UNSET) {
        range += dataSpec.position + dataSpec.length - 1;
      }
      builder.header("Range", range);
    }
    if (userAgent != null) {
      builder.header("User-Agent", userAgent);
    }
    if (!dataSpec.isFlagSet(DataSpec.FLAG_ALLOW_GZIP)) {
      builder.header("Accept-Encoding", "identity");
    }
    RequestBody body = null;
    if (dataSpec.httpBody != null) {
      body = RequestBody.create(dataSpec.httpBody);
    } else if (dataSpec.httpMethod == DataSpec.HTTP_METHOD_POST) {
      body = RequestBody.create(new byte[0]);
    }
    builder.method(dataSpec.getHttpMethodString(), body);

    Response response;
    try {
      // ExoPlayer's source runs the call through enqueue and can be interrupted; here execute()
      // blocks the loading thread until the response arrives.
      response = callFactory.newCall(builder.build()).execute();
    } catch (IOException e) {
      throw HttpDataSourceException.createForIOException(e, dataSpec, HttpDataSourceException.TYPE_OPEN);
    }
    this.response = response;
    ResponseBody responseBody = response.body();
    responseStream = responseBody.byteStream();

    int code = response.code();
    // ExoPlayer treats a 416 whose Content-Range size equals the requested position as an empty
    // read at the end; this stub throws InvalidResponseCodeException for every status outside
    // 200–299.
    if (code < 200 || code > 299) {
      byte[] errorBody;
      try {
        errorBody = responseBody.bytes();
      } catch (IOException e) {
        errorBody = new byte[0];
      }
      Map<String, List<String>> headerFields = response.headers().toMultimap();
      closeConnection();
      throw new InvalidResponseCodeException(code, response.message(), null, headerFields, dataSpec, errorBody);
    }

    // A server that ignores the Range header answers 200 from byte 0: skip up to the asked position.
    long bytesToSkip = code == 200 && dataSpec.position != 0 ? dataSpec.position : 0;
    if (dataSpec.length != C.LENGTH_UNSET) {
      bytesToRead = dataSpec.length;
    } else {
      long contentLength = responseBody.contentLength();
      bytesToRead = contentLength != -1 ? contentLength - bytesToSkip : C.LENGTH_UNSET;
    }

    opened = true;
    transferStarted(dataSpec);
    try {
      skipFully(bytesToSkip);
    } catch (IOException e) {
      closeConnection();
      throw HttpDataSourceException.createForIOException(e, dataSpec, HttpDataSourceException.TYPE_OPEN);
    }
    return bytesToRead;
  }

  @Override
  public int read(byte[] buffer, int offset, int length) throws HttpDataSourceException {
    if (length == 0) {
      return 0;
    }
    if (bytesToRead != C.LENGTH_UNSET) {
      long bytesRemaining = bytesToRead - bytesRead;
      if (bytesRemaining == 0) {
        return C.RESULT_END_OF_INPUT;
      }
      length = (int) Math.min(length, bytesRemaining);
    }
    int read;
    try {
      read = responseStream.read(buffer, offset, length);
    } catch (IOException e) {
      throw HttpDataSourceException.createForIOException(e, dataSpec, HttpDataSourceException.TYPE_READ);
    }
    if (read == -1) {
      return C.RESULT_END_OF_INPUT;
    }
    bytesRead += read;
    bytesTransferred(read);
    return read;
  }

  private void skipFully(long bytesToSkip) throws IOException {
    byte[] skipBuffer = new byte[4096];
    while (bytesToSkip > 0) {
      int read = responseStream.read(skipBuffer, 0, (int) Math.min(bytesToSkip, skipBuffer.length));
      if (read == -1) {
        throw new java.io.EOFException();
      }
      bytesToSkip -= read;
      bytesTransferred(read);
    }
  }

  @Nullable
  @Override
  public Uri getUri() {
    return response == null ? null : Uri.parse(response.request().url().toString());
  }

  @Override
  public int getResponseCode() {
    return response == null ? -1 : response.code();
  }

  @Override
  public Map<String, List<String>> getResponseHeaders() {
    return response == null ? Collections.emptyMap() : response.headers().toMultimap();
  }

  @Override
  public void setRequestProperty(String name, String value) {
    requestProperties.set(name, value);
  }

  @Override
  public void clearRequestProperty(String name) {
    requestProperties.remove(name);
  }

  @Override
  public void clearAllRequestProperties() {
    requestProperties.clear();
  }

  @Override
  public void close() {
    if (opened) {
      opened = false;
      transferEnded();
      closeConnection();
    }
    response = null;
    dataSpec = null;
  }

  private void closeConnection() {
    if (response != null) {
      response.close();
    }
    responseStream = null;
  }
}
