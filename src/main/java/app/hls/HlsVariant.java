/*
 * Immutable value for one HLS variant stream: its URI, its bandwidth and its resolution height.
 * Equality and the hash code both use all three fields, so equal variants hash alike and can serve
 * as map keys or set members.
 */
package app.hls;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HlsVariant {

    @NotNull
    public final String uri;


    public final long bandwidth;      // 码率


    public final int resolution;      // 分辨率高

    public HlsVariant(@NotNull String uri, long bandwidth, int resolution) {
        this.uri = uri;
        this.bandwidth = bandwidth;
        this.resolution = resolution;
    }

    @Override
    public final boolean equals(@Nullable Object other) {
        // Identity short-circuits to true, and any non-HlsVariant, null included, is unequal.
        if (this != other) {
            if (other instanceof HlsVariant) {
                HlsVariant that = (HlsVariant)other;
                if (this.uri.equals(that.uri)
                        && this.bandwidth == that.bandwidth
                        && this.resolution == that.resolution) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        // Equals ((uri.hashCode() * 31 + Long.hashCode(bandwidth)) * 31) + resolution, the usual
        // 31-multiplier chain over the fields in declaration order.
        return (Integer.hashCode(this.resolution)
                + ((Long.hashCode(this.bandwidth) + this.uri.hashCode() * 31) * 31));
    }

    @Override
    @NotNull
    public final String toString() {
        // The resolution height appears under the label "分辨率高", the same term as in its field
        // comment.
        return "Hls变体(uri=" + this.uri + ", bandwidth=" + this.bandwidth + ", 分辨率高=" + this.resolution + ')';
    }
}
