// Stand-in for Cling's Service (Cling is served by no registry here); written from the app's DLNA
// callers: one service of a device, with its service type string and the absolute URL that takes
// its SOAP control requests.
package org.fourthline.cling.model.meta;

public class Service<D, S> {
    private final String serviceType;
    private final String controlURL;

    public Service(String serviceType, String controlURL) {
        this.serviceType = serviceType;
        this.controlURL = controlURL;
    }

    /** e.g. "urn:schemas-upnp-org:service:AVTransport:1". */
    public String getServiceType() {
        return serviceType;
    }

    public String getControlURL() {
        return controlURL;
    }
}
