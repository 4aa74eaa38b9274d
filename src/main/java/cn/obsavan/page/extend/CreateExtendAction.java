/*
 * Creates a new extension from a title the user has typed, then shows it on the extension page.
 * invoke rejects blank titles and fills a KuoZhanSql row with the group, name, sign, icon, install
 * time and type. It saves the row so it gets an id, creates the directory for that id and writes
 * main.eon there with the type label, name, sign and icon. It then has the FvExtend run its
 * open-page listener, open the new extension, reload and select a tab.
 */
package cn.obsavan.page.extend;

import cn.obsavan.apps.App;
import cn.obsavan.apps.AppData;
import cn.obsavan.apps.sql.KuoZhanSql;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.mbrowser.R;
import cn.nr19.jian.object.EON;
import com.blankj.utilcode.util.FileIOUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;
import app.files.CommonUtils;

import java.io.File;

public final class CreateExtendAction implements functions.ValueCallback2 {
    public final FvExtend extend;
    public final int type;
    public final long groupId;

    public CreateExtendAction(FvExtend fvExtend, int type, long groupId) {
        this.extend = fvExtend;
        this.type = type;
        this.groupId = groupId;
    }

    @Override
    public final Object invoke(Object obj) {
        String it = (String) obj;
        // The title is trimmed only for this check, so a whitespace-only title shows the message
        // and nothing is saved, while a title with surrounding spaces is stored untrimmed.
        if (StringsKt.trim(it).toString().length() == 0) {
            DialogUtils2.showMessage(App.Companion.getString2(R.string.标题不可为空));
            return Unit.INSTANCE;
        }
        KuoZhanSql kuoZhanSql = new KuoZhanSql();
        long groupId = this.groupId;
        // Only a positive group id is set; zero or a negative id leaves the record's default
        // group.
        if (groupId > 0) {
            kuoZhanSql.setGroupId(groupId);
        }
        kuoZhanSql.setName(it);
        // The sign is the md5 of " q" + name + current millis, so two extensions created with the
        // same name still get different signs.
        StringBuilder builder = new StringBuilder(" q");
        builder.append(kuoZhanSql.getName());
        builder.append(System.currentTimeMillis());
        kuoZhanSql.setSign(CommonUtils.md5(builder.toString()));
        // The icon is "t:" + the first character of the untrimmed name + a random color; the blank
        // check above guarantees the name has at least one character.
        kuoZhanSql.setImg("t:" + kuoZhanSql.getName().substring(0, 1) + CommonUtils.randomColor());
        kuoZhanSql.setAzTime(System.currentTimeMillis());
        final int type = this.type;
        kuoZhanSql.setType(type);
        // The save must come first, because the directory below is looked up by the id the save
        // assigns.
        kuoZhanSql.save();
        String dir = AppData.extendsDirOf(kuoZhanSql.getId());
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        } else {
            file.isDirectory();
        }
        EON eon = new EON();
        String str = "轻站";
        // Type 1 and any unlisted type keep the label "轻站"; 2, 4 and 5 map to "主题", "插件" and
        // "搜索引擎".
        if (type != 1) {
            if (type == 2) {
                str = "主题";
            } else if (type == 4) {
                str = "插件";
            } else if (type == 5) {
                str = "搜索引擎";
            }
        }
        eon.put("类型", str);
        eon.put("名称", kuoZhanSql.getName());
        eon.put("标识", kuoZhanSql.getSign());
        eon.put("图标", kuoZhanSql.getImg());
        // The path is built by plain concatenation, so it relies on extendsDirOf returning a
        // directory path that ends with a separator.
        FileIOUtils.writeFileFromString(dir.concat("main.eon"), eon.toString());
        Function0<Unit> onOpenPageListener = this.extend.getOnOpenPageListener();
        if (onOpenPageListener != null) {
            onOpenPageListener.invoke();
        }
        this.extend.openPage("qr:" + kuoZhanSql.getId());
        this.extend.reload();
        // Types 1 and 4 select tab 10; every other type selects the tab of the same number, e.g.
        // type 5 selects tab 5.
        this.extend.selectPageByType(type != 1 && type != 4 ? type : 10);
        return Unit.INSTANCE;
    }
}
