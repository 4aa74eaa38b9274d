package cn.obsavan.factory;

import com.blankj.utilcode.util.FileUtils;

import java.io.File;

/**
 * Replace decision for FileUtils copies, delegated to VersionFactory$up5$2$1.acceptAll.
 */
public final class FileCopyFilter implements FileUtils.OnReplaceListener {
    @Override
    public final boolean onReplace(File file, File file2) {
        return VersionFactory$up5$2$1.acceptAll(file, file2);
    }
}
