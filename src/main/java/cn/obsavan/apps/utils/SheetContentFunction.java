/*
 * Item-level lambdas for three lists, chosen by mode. Mode 0 is a Compose body that remembers two
 * wrappers of the incoming callback and the captured SwitchConsumer, then draws
 * UpdateSheet.extensionCard for the captured list. Mode 1 opens a six-entry popup for an offline
 * page row at the touch point. The default mode forwards a tapped position to a ToggleCallback and
 * marks it selected in a SetupView.
 */
package cn.obsavan.apps.utils;

import android.content.Context;
import android.view.View;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import app.list.DataItem;
import app.ui.SwitchCallback;
import app.ui.SwitchConsumer;

import cn.obsavan.dkplayer.view.SetupView;
import cn.obsavan.extend.studio.mk._function._liu_lan_kuang.ListItemAction;
import cn.obsavan.page.extend.OfflinePage;
import cn.obsavan.toolutils.listview.ListView;
import cn.obsavan.toolutils.utils.DialogUtils;
import cn.obsavan.toolutils.utils.DisplayUtils;

import kotlin.Unit;

import java.util.List;

public final class SheetContentFunction implements functions.ItemClickCallback{public final int mode;
public final Object primary;
public final Object secondary;
public SheetContentFunction(Object primary,Object secondary,int mode){this.mode=mode;this.primary=primary;this.secondary=secondary;}
@Override
public final Object invoke(Object arg1, Object arg2, Object arg3){
  int i=this.mode;
  switch(i){
    case 0:{
      List list=(List)primary;
      SwitchConsumer sw=(SwitchConsumer)secondary;
      functions.ValueCallback2 callback=(functions.ValueCallback2)arg1;
      Composer composer=(Composer)arg2;
      int mask=(Integer)arg3;
      callback.getClass();
      // Bits 1–2 of mask (mask&6) carry the callback's change state; when unset they are filled
      // with 4 for a changed instance or 2 otherwise. Example: mask 0 with an unchanged callback
      // becomes 2, and 2&19 is not 18, so the body runs.
      if((mask&6)==0){if(composer.changedInstance(callback))mask=mask|4;else mask=mask|2;}
      if(composer.shouldExecute((mask&19)!=18,(mask&1))){
        if(ComposerKt.isTraceInProgress())ComposerKt.traceEventStart(1074355311,mask,-1,"cn.obsavan.apps.utils.UpdateSheet.showExts.<anonymous> (UpdateSheet.kt:104)");
        int keyBits=mask&14;
        // The non-short-circuit | makes changed(sw) run on every pass, so the composer's slot
        // reads keep the same order whether or not the callback bit already forces a rebuild.
        boolean b=keyBits==4|composer.changed(sw);
        Object obj=composer.rememberedValue();
        // A new wrapper is built only when the callback or sw changed, or when nothing was stored
        // yet; otherwise the remembered one is reused.
        if(b||obj==Composer.Companion.getEmpty()){
          obj=new SwitchCallback(callback,sw,10);
          composer.updateRememberedValue(obj);
        }
        functions.ValueCallback2 itemCallback=(functions.ValueCallback2)obj;
        boolean b1=keyBits==4;
        b1=composer.changed(sw)|b1;
        Object obj1=composer.rememberedValue();
        if(b1||obj1==Composer.Companion.getEmpty()){
          obj1=new androidx.camera.camera2.config.b_2(callback,sw,12);
          composer.updateRememberedValue(obj1);
        }
        UpdateSheet.extensionCard(list,itemCallback,(functions.Action)obj1,composer,0);
        if(ComposerKt.isTraceInProgress())ComposerKt.traceEventEnd();
      }else{
        composer.skipToGroupEnd();
      }
      return Unit.INSTANCE;
    }
    case 1:{
      OfflinePage page=(OfflinePage)primary;
      Context ctx=(Context)secondary;
      com.chad.library.adapter.base.BaseQuickAdapter adapter=(com.chad.library.adapter.base.BaseQuickAdapter)arg1;
      View view=(View)arg2;
      int pos=(Integer)arg3;
      adapter.getClass();view.getClass();
      ListView lv=page.listView;
      DataItem item=lv.getItem(pos);
      String url=null;
      if(item!=null)url=item.getString("url");
      // If the row is missing or has no url, getClass() throws NullPointerException before any
      // popup appears.
      url.getClass();
      DialogUtils.showListPopup(lv.getDownX(),DisplayUtils.getScreenY(view),new ListItemAction(pos,2,url,page,ctx)::invoke,"新窗口打开","分享页面","复制到存储卡","添加到首页","重命名","删除");
      // Returns true rather than Unit, unlike the other modes.
      return true;
    }
    default:{
      ToggleCallback tg=(ToggleCallback)primary;
      SetupView sv=(SetupView)secondary;
      com.chad.library.adapter.base.BaseQuickAdapter adapter=(com.chad.library.adapter.base.BaseQuickAdapter)arg1;
      View view=(View)arg2;
      Integer position=(Integer)arg3;
      int pos=position;
      adapter.getClass();view.getClass();
      // The toggle callback sees the position first, then the list text is updated to show that
      // item as selected.
      tg.invoke(position);
      sv.getListText().selectItem(pos);
      return Unit.INSTANCE;
    }
  }
}
}
