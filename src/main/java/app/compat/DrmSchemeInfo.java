/*
 * Holds a DRM scheme UUID, its init data and an enabled flag. isAmazonFireTv is computed once at
 * class load and is true only when the manufacturer string matches and the model is one of the two
 * listed codes.
 */
package app.compat;

import com.google.android.exoplayer2.util.Util;

import java.util.UUID;

public final class DrmSchemeInfo {
    public final boolean enabled;
    public final byte[] initData;
    public final UUID uuid;

    static {
        String manufacturer = Util.MANUFACTURER;
        isAmazonFireTv = ("Amazon".equals(manufacturer) && ("AFTM".equals(Util.MODEL) || "AFTB".equals(Util.MODEL)));
    }

    public DrmSchemeInfo(UUID uuid, byte[] initData, boolean enabled) {
        this.uuid = uuid;
        this.initData = initData;
        this.enabled = enabled;
    }

    public static final boolean isAmazonFireTv;
}
