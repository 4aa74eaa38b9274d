package cn.obsavan.theme.fragment;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import cn.obsavan.ativitity.MainActivity;

import kotlin.Unit;

public final class ReturnToMainAction implements kotlin.jvm.functions.Function1 {
    public final FpHostFragment host;

    public ReturnToMainAction(FpHostFragment fpHostFragment) {
        this.host = fpHostFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument must be an AppCompatActivity. It only supplies the context for the explicit
        // intent.
        AppCompatActivity appCompatActivity = (AppCompatActivity) obj;
        Intent intent = new Intent();
        intent.setClass(appCompatActivity, MainActivity.class);
        FpHostFragment fpHostFragment = this.host;
        // close (finishing the host activity) runs before the activity starts. The start goes
        // through the fragment, not the activity.
        fpHostFragment.close();
        fpHostFragment.startActivity(intent);
        return Unit.INSTANCE;
    }
}
