// Stand-in for Cling's DeviceDetails (Cling is served by no registry here); written from the app's
// DLNA callers: the device's friendly name from its description.
package org.fourthline.cling.model.meta;

public class DeviceDetails {
    private final String friendlyName;

    public DeviceDetails(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
