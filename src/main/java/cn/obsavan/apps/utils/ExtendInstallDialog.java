/*
 * Builds and shows the confirmation view for installing an extension, given the incoming
 * extension, an optional already installed copy and the starting add-to-home choice. It writes a
 * summary of type, name, author and version, and adds the local version when a copy is installed.
 * It hands the view, both extensions, the checkbox and the confirm callback to
 * ExtensionDialogBinder, which wires the buttons. Any failure while building is reported as a
 * failure toast rather than thrown.
 */
package cn.obsavan.apps.utils;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.MultiActionLambda;
import cn.obsavan.apps.App;
import cn.obsavan.apps.sql.KuoZhanSql;
import cn.obsavan.mbrowser.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ExtendInstallDialog implements Function1<AppCompatActivity, Unit> {
    public final KuoZhanSql $ext;
    public final KuoZhanSql $installedExt;
    public final boolean $addToHome;
    public final Function2<KuoZhanSql, Boolean, Unit> $onConfirm;

    public ExtendInstallDialog(KuoZhanSql ext, KuoZhanSql installedExt, boolean addToHome, Function2<KuoZhanSql, Boolean, Unit> onConfirm) {
        this.$ext = ext;
        this.$installedExt = installedExt;
        this.$addToHome = addToHome;
        this.$onConfirm = onConfirm;
    }

    @Override
    public Unit invoke(AppCompatActivity it) {
        KuoZhanSql ext = this.$ext;
        boolean addToHome = this.$addToHome;
        Function2<KuoZhanSql, Boolean, Unit> onConfirm = this.$onConfirm;
        try {
            View view = View.inflate(it, R.layout.extend_dialog_install, null);
            // Maps the numeric type to a label: 1, 2, 4 and 5 each have their own string, and any
            // other value, including 3, falls back to the undefined label.
            String typeName = ext.getType() == 1 ? App.Companion.getString2(R.string.工具) : ext.getType() == 2 ? App.Companion.getString2(R.string.主题) : ext.getType() == 4 ? App.Companion.getString2(R.string.插件) : ext.getType() == 5 ? App.Companion.getString2(R.string.搜索引擎) : App.Companion.getString2(R.string.未定义);
            ((TextView) view.findViewById(R.id.ttName)).setText(App.Companion.getString2(R.string.安装扩展) + (char) 183 + typeName);
            // Each summary line is a label, a separator character and a value, followed by a blank
            // line.
            String nameLine = App.Companion.getString2(R.string.名称) + (char) 65306 + ext.getName() + "\n\n";
            String info = (nameLine + App.Companion.getString2(R.string.作者) + (char) 65306 + ext.getAuthor() + "\n\n") + App.Companion.getString2(R.string.版本) + (char) 65306 + ext.getVersion() + "\n\n";
            CompoundButton compoundButton = (CompoundButton) view.findViewById(R.id.checkAdd2Home);
            KuoZhanSql installedExt = this.$installedExt;
            // A null installedExt means nothing matching is installed, so the local-version lines
            // are skipped.
            if (installedExt != null) {
                info = info + App.Companion.getString2(R.string.已安装相同扩展) + "\n\n";
                info = info + App.Companion.getString2(R.string.本地版本) + (char) 65306 + installedExt.getVersion() + "\n\n";
                // The second button only appears when an
                // installed copy exists.
                view.findViewById(R.id.btn2).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.btn2).setVisibility(View.GONE);
            }
            // The add-to-home checkbox is only offered for type 1 and starts checked or unchecked
            // from the constructor flag. For other types it is hidden, so its state is not
            // meaningful.
            if (ext.getType() == 1) {
                compoundButton.setVisibility(View.VISIBLE);
                compoundButton.setChecked(addToHome);
            } else {
                compoundButton.setVisibility(View.GONE);
            }
            ((TextView) view.findViewById(R.id.ttText)).setText(info);
            // The binder gets the checkbox itself, so it can read the user's final choice when a
            // button is pressed.
            ExtensionDialogBinder buttons = new ExtensionDialogBinder(view, installedExt, ext, onConfirm, compoundButton);
            App.Companion.withActivity(new MultiActionLambda(view, buttons, 14));
        } catch (Exception e) {
            e.printStackTrace();
            String message = e.getMessage();
            if (message == null) {
                message = e.toString();
            }
            DialogUtils2.showResultToast(message, false);
        }
        return Unit.INSTANCE;
    }
}
