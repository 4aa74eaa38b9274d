// Stand-in for Cling's UDAServiceType (Cling is served by no registry here); written from the app's
// DLNA callers: a standard UPnP service type such as "AVTransport", i.e.
// "urn:schemas-upnp-org:service:AVTransport:1".
package org.fourthline.cling.model.types;

public class UDAServiceType {
    public static final String DEFAULT_NAMESPACE = "schemas-upnp-org";

    private final String type;
    private final int version;

    public UDAServiceType(String type) {
        this(type, 1);
    }

    public UDAServiceType(String type, int version) {
        this.type = type;
        this.version = version;
    }

    public String getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }

    /**
     * True for a service type string of the same namespace and type, e.g.
     * "urn:schemas-upnp-org:service:AVTransport:1" for "AVTransport".
     */
    public boolean implementsType(String serviceTypeUrn) {
        if (serviceTypeUrn == null) return false;
        String[] parts = serviceTypeUrn.trim().split(":");
        return parts.length >= 4 && DEFAULT_NAMESPACE.equals(parts[1]) && "service".equals(parts[2]) && type.equals(parts[3]);
    }

    @Override
    public String toString() {
        return "urn:" + DEFAULT_NAMESPACE + ":service:" + type + ":" + version;
    }
}
