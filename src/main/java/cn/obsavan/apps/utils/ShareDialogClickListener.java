/*
 * Click listener that closes a form dialog and passes its four text fields and checkbox state to a
 * five-argument callback.
 */
package cn.obsavan.apps.utils;

import android.app.Dialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.obsavan.mbrowser.R;
import app.files.CommonUtils;
import kotlin.jvm.functions.Function5;

public final class ShareDialogClickListener implements View.OnClickListener {

    public final AppCompatActivity activity ;
    public final Dialog dialog ;
    public final Function5 callback ;
    public final View view;

    public ShareDialogClickListener(AppCompatActivity activity,Dialog dialog,Function5 callback,View view){
        this.activity = activity ;
        this.dialog = dialog ;
        this.callback = callback ;
        this.view = view ;
    }

    @Override
    public void onClick(View v) {
        // The keyboard is toggled and the dialog dismissed before the fields are read; view is the
        // stored content root, so its fields can still be read.
        CommonUtils.toggleKeyboard(activity, v, true);
        dialog.dismiss();
        // Fields td0 to td3 map in order to the callback's first four arguments, passed untrimmed.
        String ri = ((TextView) view.findViewById(R.id.td0)).getText().toString();
        String rc = ((TextView) view.findViewById(R.id.td1)).getText().toString();
        String rh = ((TextView) view.findViewById(R.id.td2)).getText().toString();
        String rf = ((TextView) view.findViewById(R.id.td3)).getText().toString();
        // The checkbox state is boxed as a Boolean for the Function5 call.
        Boolean re = ((CompoundButton) view.findViewById(R.id.check)).isChecked();
        callback.invoke(ri,rc,rh,rf,re);

    }
}
