package cn.obsavan.factory;

import com.blankj.utilcode.util.FileUtils;

import java.io.File;

/**
 * Replace decision for FileUtils copies: every existing file is replaced.
 */
public final class FileCopyFilter implements FileUtils.OnReplaceListener {
    @Override
    public final boolean onReplace(File file, File file2) {
        return true;
    }
}
