/*
 * Lists saved .mht pages from the webpage folder under the app files directory, in a dialog page
 * whose two header buttons are hidden. reload clears the list and adds one entry per matching file
 * with its name, its size and modification time, its absolute path and an icon key. A tap goes to
 * OpenFileClickListener, which opens the entry's url as a file URL, and a long press goes to
 * SheetContentFunction.
 */
package cn.obsavan.page.extend;

import android.content.Context;
import android.view.View;

import app.list.DataItem;
import app.compat.CompatFns;
import cn.obsavan.apps.App;
import cn.obsavan.apps.AppData;
import cn.obsavan.apps.utils.SheetContentFunction;
import cn.obsavan.mbrowser.R;
import cn.obsavan.toolutils.listview.ListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import kotlin.text.StringsKt;

public final class OfflinePage extends HeadDialogView {

    // 列表视图用于显示离线文件
    @NotNull
    public final ListView listView;

    public OfflinePage(Context context) {
        super(context, null);
        listView = new ListView(context, null);
        setName("离线页面");

        View btn1 = this.getBtn1();
        if (btn1 != null) {
            btn1.setVisibility(View.GONE);
        }

        View btn2 = this.getBtn2();
        if (btn2 != null) {
            btn2.setVisibility(View.GONE);
        }

        // 设置背景颜色
        this.setBackgroundColor(App.Companion.getColor(R.color.back));
        // 设置列表项布局
        this.listView.bindList(R.layout.fv_userdata_item, 1, false);
        // 设置列表项点击事件
        this.listView.setOnItemClickListener(new OpenFileClickListener(this));
        // 设置列表项长按事件
        this.listView.setOnItemLongClickListener(new SheetContentFunction(this, context, 1));
        // 将列表添加到页面中
        this.setView(this.listView);
    }

    /**
     * Rebuilds the list from scratch on each call, so deleted files disappear. If the folder is
     * missing or is not a directory, the list is left empty.
     */
    @Override
    public final void reload() {
        // 获取离线页面存储路径
        String filesDirPath = CompatFns.concat(AppData.filesDir, "webpage/");
        ListView listView = this.listView;
        // 清空列表
        listView.clearItems();
        File dir = new File(filesDirPath);
        if (dir.isDirectory()) {
            // 遍历目录中的文件
            File[] files = dir.listFiles();

            // listFiles returns null on an I/O error, and this check then throws a
            // NullPointerException.
            files.getClass();
            for (File f : files) {
                String name = f.getName();

                name.getClass();
                // The suffix test is case-sensitive (ignoreCase is false), so page.MHT is skipped;
                // isFile also skips directories whose names end in .mht.
                if (StringsKt.endsWith(name, ".mht", false) && f.isFile()) {
                    DataItem item = new DataItem();
                    item.putValue("name", f.getName());
                    StringBuilder builder = new StringBuilder();
                    // 获取文件或目录大小
                    String str = com.blankj.utilcode.util.FileUtils.getSize(f);

                    // msg is the size string from FileUtils.getSize, four spaces, then the
                    // modification time in yyyy-MM-dd HH:mm form in the default locale and time
                    // zone.
                    item.putValue("msg", builder.append(str).append("    ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(f.lastModified()))).toString());
                    // url holds the absolute path, which is the key OpenFileClickListener and
                    // CopyFileTask read.
                    item.putValue("url", f.getAbsolutePath());
                    item.putValue("img", "img:browser");
                    listView.addItem(item);
                }
            }
        }
    }

    @NotNull
    public final ListView getListView() {
        return this.listView;
    }
}
