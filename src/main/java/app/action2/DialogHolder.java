/*
 * Static slots for one AlertDialog, its View and a Boolean result callback, shared process-wide;
 * each may be null.
 */
package app.action2;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.jetbrains.annotations.Nullable;

import functions.ValueCallback2;
import kotlin.Unit;

/**
 * The suppression is needed because static fields that hold a dialog and a View keep their Context
 * alive until they are cleared.
 */
@SuppressLint("StaticFieldLeak")
public final class DialogHolder {
   @Nullable
   public static AlertDialog dialog;
   @Nullable
   public static View view;
   @Nullable
   public static ValueCallback2<? super Boolean, Unit> onResult;
}
