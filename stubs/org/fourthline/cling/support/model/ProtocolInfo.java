// Stand-in for Cling's ProtocolInfo (Cling is served by no registry here); written from the app's
// DLNA callers: the four fields of a DIDL-Lite res protocolInfo, e.g. "http-get:*:video/mp4:*".
package org.fourthline.cling.support.model;

import org.seamless.util.MimeType;

public class ProtocolInfo {
    private final String protocol;
    private final String network;
    private final MimeType contentFormatMimeType;
    private final String additionalInfo;

    /** HTTP GET of the given content type on any network. */
    public ProtocolInfo(MimeType contentFormatMimeType) {
        this("http-get", "*", contentFormatMimeType, "*");
    }

    public ProtocolInfo(String protocol, String network, MimeType contentFormatMimeType, String additionalInfo) {
        this.protocol = protocol;
        this.network = network;
        this.contentFormatMimeType = contentFormatMimeType;
        this.additionalInfo = additionalInfo;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getNetwork() {
        return network;
    }

    public MimeType getContentFormatMimeType() {
        return contentFormatMimeType;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    @Override
    public String toString() {
        return protocol + ":" + network + ":" + contentFormatMimeType + ":" + additionalInfo;
    }
}
