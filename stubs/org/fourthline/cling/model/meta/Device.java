// Stand-in for Cling's Device (Cling is served by no registry here); written from the app's DLNA
// callers: a discovered UPnP device, its details and services.
package org.fourthline.cling.model.meta;

import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.model.types.UDAServiceType;

public class Device<DI, D, S extends Service> {
    private final DeviceDetails details;
    private final List<S> services;

    public Device(DeviceDetails details, List<S> services) {
        this.details = details;
        this.services = new ArrayList<>(services);
    }

    public DeviceDetails getDetails() {
        return details;
    }

    public List<S> getServices() {
        return services;
    }

    /** The first service of the given type, or null when the device has none. */
    public S findService(UDAServiceType type) {
        for (S service : services) {
            if (type.implementsType(service.getServiceType())) return service;
        }
        return null;
    }
}
