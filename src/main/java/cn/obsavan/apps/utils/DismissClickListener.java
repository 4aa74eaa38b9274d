/*
 * Click handler that closes the dialog. Every mode, whether 0, 1 or anything else, takes the same
 * path of a single dismiss(), so mode does not change behaviour.
 */
package cn.obsavan.apps.utils;

import android.view.View;

import app.dialog.PopupManager;

public final class DismissClickListener implements View.OnClickListener {public final int mode;
public final PopupManager.DismissableDialog dialog;
public DismissClickListener(PopupManager.DismissableDialog dialog,int mode){this.mode=mode;this.dialog=dialog;}
@Override
public void onClick(View it){
  int i=mode;
  switch(i){
    case 1:{
      dialog.dismiss();
      return;
    }
    case 0:{
      dialog.dismiss();
      return;
    }
    default:{
      dialog.dismiss();
      return;
    }
  }
}
}
