package exo.media;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;

/**
 * Extractor settings for rtmp streams. connectionTimeout is the TS extractor mode (1 single PMT,
 * 0 multiple PMTs), the extractors being the library's defaults in that mode. appStage,
 * startTimeToAllPackets and numberOfRetry hold the flag values MediaSourceProvider sets; which
 * extractor each belongs to is not known, so they are kept and not passed on.
 */
public final class RtmpConfig implements ExtractorsFactory {
  public int connectionTimeout;
  public int appStage;
  public int startTimeToAllPackets;
  public int numberOfRetry;

  @Override
  public synchronized Extractor[] createExtractors() {
    return new DefaultExtractorsFactory().setTsExtractorMode(connectionTimeout).createExtractors();
  }
}
