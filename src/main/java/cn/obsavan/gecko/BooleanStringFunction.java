/*
 * Adapts a two-argument callback taking a Boolean and a String into a call to
 * 火狐扩展管理.silentInstallComplete, adding the flag, File and action captured at construction.
 */
package cn.obsavan.gecko;

import java.io.File;

public final class BooleanStringFunction implements kotlin.jvm.functions.Function2 {
    public final boolean $公开;
    public final File $here;
    public final kotlin.jvm.functions.Function2 $action;

    public BooleanStringFunction(File file, boolean z, kotlin.jvm.functions.Function2 action) {
        this.$公开 = z;
        this.$here = file;
        this.$action = action;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Unboxing throws NullPointerException if the first argument is null.
        boolean booleanValue = (Boolean) obj;
        String str = (String) obj2;
        return 火狐扩展管理.silentInstallComplete(this.$公开, this.$here, this.$action, booleanValue, str);
    }
}
