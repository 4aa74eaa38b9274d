/*
 * Opens a menu for a view at its on-screen position. Mode 0 reads the view's screen coordinates
 * and passes them, with the callback, to a DialogLauncherCallback run against the current
 * activity; other modes delegate to MKLayoutView.showMenuAt.
 */
package cn.obsavan.apps.utils;

import android.view.View;

import cn.obsavan.apps.App;
import cn.obsavan.extend.studio.mk.MKLayoutView;
import app.files.ViewHelper;

import kotlin.Unit;

public final class ViewPositionFunction implements functions.FourArgCallback{public final int mode;
public ViewPositionFunction(int mode){this.mode=mode;}
@Override
public final Object invoke(Object arg1, Object arg2, Object arg3, Object arg4){
  int i=this.mode;
  switch(i){
    case 0:{
      ((Integer)arg2).intValue();
      String str=(String)arg3;
      functions.BiFunction bi=(functions.BiFunction)arg4;
      // The integer is only unboxed here; a null view, string or callback throws
      // NullPointerException before the position is read.
      arg1.getClass();
      str.getClass();
      bi.getClass();
      float x=ViewHelper.getScreenX((View)arg1).floatValue();
      float y=ViewHelper.getScreenY((View)arg1).floatValue();
      App.Companion.withActivity(new DialogLauncherCallback(x,y,0,bi));
      return Unit.INSTANCE;
    }
    default:{
      return MKLayoutView.showMenuAt((View)arg1,(Integer)arg2,(String)arg3,(functions.BiFunction)arg4);
    }
  }
}
}
