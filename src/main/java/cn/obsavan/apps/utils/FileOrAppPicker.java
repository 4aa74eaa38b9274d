/*
 * One callable with two modes, fixed by which constructor is used: mode 0 gets a selection
 * callback and opens the app function menu, and mode 1 gets an FvExtend page and handles the
 * chosen import source. $target holds the mode's object and is cast back in invoke, so its type
 * must match $mode. Width and offsetY position the popup, and a zero width switches mode 0 to a
 * bottom sheet.
 */
package cn.obsavan.apps.utils;

import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import cn.obsavan.toolutils.utils.DisplayUtils;
import app.sheet.BottomSheetFragment;
import app.ui.SwitchCallback;
import cn.obsavan.apps.App;
import cn.obsavan.gecko.内核配置;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.extend.FvExtendInstallAction;
import cn.obsavan.page.extend.FvExtend;
import cn.obsavan.page.extend.FvActionCallback;
import cn.obsavan.page.ivue.listview.ListView;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;

/** Mode 0 shows the app function menu, mode 1 lets the user choose where to import an extension from. */
public final class FileOrAppPicker implements Function1<Object, Unit> {
    /**
     * 0 for the callback constructor, 1 for the FvExtend constructor; any other value would also
     * reach the FvExtend branch.
     */
    public final int $mode;
    public final float $width;
    public final float $offsetY;
    public final Object $target;

    public FileOrAppPicker(float width, float offsetY, Function1 onSelect) {
        this.$mode = 0;
        this.$width = width;
        this.$offsetY = offsetY;
        this.$target = onSelect;
    }

    @Override
    public Unit invoke(Object o) {
        switch (this.$mode) {
            case 0: {
                Function1 onSelect = (Function1) this.$target;
                // In mode 0 the argument must be an AppCompatActivity.
                FragmentActivity activity = (AppCompatActivity) o;
                ArrayList menuItems = Widget.buildMenuItems();
                float width = this.$width;
                // A width of exactly zero shows a five-column grid in a bottom sheet; any other
                // width shows an anchored grid dialog using the given width and offsetY.
                if (width == 0.0f) {
                    ListView listView = new ListView(activity, null);
                    listView.setupGrid(R.layout.o_it_z_duolie, 5, false);
                    BottomSheetFragment bottomSheetFragment = new BottomSheetFragment();
                    bottomSheetFragment.setDismissCallback((kotlin.jvm.functions.Function0) new androidx.compose.runtime.internal.a_2(bottomSheetFragment, 3, listView, onSelect));
                    FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
                    // Allowing state loss lets the sheet be shown even after the activity has
                    // saved its state. The sheet is registered under the tag "appfuns".
                    bottomSheetFragment.showAllowingStateLoss(supportFragmentManager, "appfuns");
                } else {
                    App.Companion companion = App.Companion;
                    String title = companion.getString2(R.string.选择应用功能);
                    int size = DisplayUtils.dpToPx(66);
                    int itemSize = DisplayUtils.dpToPx(66);
                    // The callback gets both the selection callback and the menu items, so a
                    // picked index can be resolved to its item.
                    SwitchCallback switchCallback = new SwitchCallback(onSelect, menuItems, 11);
                    companion.withActivity(new GridMenuDialog(title, width, size, 4, 6, menuItems, itemSize, R.layout.o_it_z_duolie, this.$offsetY,
                            switchCallback));
                }
                return Unit.INSTANCE;
            }
            default: {
                FvExtend fvExtend = (FvExtend) this.$target;
                // In mode 1 the argument is the chosen row index: 0 means a local file, and any
                // other index reopens the source list.
                if (((Integer) o).intValue() == 0) {
                    // Importing from a local file needs the Gecko kernel, so without it the user
                    // only gets a message.
                    if (!内核配置.INSTANCE.get火狐已安装()) {
                        DialogUtils2.showMessage(App.Companion.getString2(R.string.请先安装火狐内核));
                    } else {
                        FvExtendInstallAction fileImportCallback = new FvExtendInstallAction(fvExtend, 1);
                        Intent intent = new Intent("android.intent.action.GET_CONTENT");
                        intent.setType("*/*");
                        ActivityResultLauncher<Intent> launcher = App.Companion.registerResultCallback(new ActivityResultHandler(intent, fileImportCallback, 0));
                        // When registration returns null, no picker is launched and nothing else
                        // is reported.
                        if (launcher != null) {
                            launcher.launch(intent);
                        }
                    }
                } else {
                    FvActionCallback sourceCallback = new FvActionCallback(fvExtend, 1);
                    String[] names = new String[3];
                    App.Companion companion = App.Companion;
                    names[0] = companion.getString2(R.string.本地文件);
                    names[1] = companion.getString2(R.string.网络文件);
                    names[2] = companion.getString2(R.string.专属口令);
                    ArrayList list = new ArrayList<>();
                    // one entry for each name
                    for (int i = 0; i < 3; i++) {
                        app.text.CommonHelpers.addListItem(names[i], list);
                    }
                    // The source list reuses this picker's width and offsetY, and the picked index
                    // goes to FvActionCallback for the same page.
                    App.Companion.withActivity(new ListCardBuilder(list, 0, this.$width, this.$offsetY, sourceCallback));
                }
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * Mode 1 constructor; argument order differs from the mode 0 constructor.
     */
    public FileOrAppPicker(FvExtend fvExtend, float width, float offsetY) {
        this.$mode = 1;
        this.$target = fvExtend;
        this.$width = width;
        this.$offsetY = offsetY;
    }
}
