package cn.obsavan.apps.utils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import cn.wellalix.page.web.WebPage;
import cn.wellalix.page.web.c.WebResItem;
import cn.obsavan.apps.App;
import cn.obsavan.apps.sql.Bookmark;
import cn.obsavan.apps.sql.KuoZhanSql;
import cn.obsavan.extend.jian.MAppFunction;
import cn.obsavan.extend.studio.mk.MKV;
import cn.obsavan.extend.studio.mk._theme.nav.QvNav;
import cn.obsavan.gecko.CallbackAdapter;
import cn.obsavan.gecko.火狐扩展安装;
import cn.obsavan.gecko.火狐类注入器;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.ExtendStudio;
import cn.obsavan.page.compose.ScriptLine;
import cn.obsavan.page.idia.WebResDialog;
import cn.obsavan.theme.app.Page;
import app.action2.CodeAction;
import app.fragment2.BaseTabFragment;
import app.fragment2.PageFragment;
import model.TextHolder;
import app.ui.ActionInvoker;
import app.ui.SwitchCallback;

import io.ktor.client.HttpClient;
import io.ktor.client.plugins.DefaultTransformKt;

import kotlin.Unit;

import java.io.File;
import java.util.List;
import java.util.Map;
import kotlin.text.StringsKt;

/**
 * One class stands in for many unrelated one-argument callbacks; kind picks the body, and arg must
 * have the type that case casts to, or a ClassCastException follows.
 */
public final class MultiActionFunction implements functions.ValueCallback2{public final int kind;
public MultiActionFunction(int kind){this.kind=kind;}
@Override
public final Object invoke(Object arg){
  int i=this.kind;
  switch(i){
    case 0: {
      ((AppCompatActivity)arg).getClass();
      App.Companion it=App.Companion;
      it.withActivity(new ActionInvoker(19));
      it.toast(it.getString2(R.string.安装成功));
      return Unit.INSTANCE;
    }

    case 1: {
      String text=(String)arg;
      // getClass() serves as a null check, so a null text throws before anything is queued on the
      // UI thread.
      text.getClass();
      App.Companion.runOnUi(new CodeAction(text,1));
      return Unit.INSTANCE;
    }

    case 2: {
      String text=(String)arg;
      text.getClass();
      return StringsKt.trim(text).toString();
    }

    case 3: {
      // two-digit lowercase hex of the byte
      int i1=((Byte)arg).byteValue()&255;
      kotlin.text.CharsKt.checkRadix(16);
      String hex;
      // The mask maps negative bytes into 0..255, so byte -1 gives 255 and "ff". Values below 16
      // give a single digit, so a zero is prepended to keep the width at two: 10 gives "0a".
      if(i1<16){
        String digits=Integer.toString(i1,16);
        hex="0".concat(digits);
      }else{
        hex=Integer.toString(i1,16);
      }
      return hex;
    }

    case 4: {
      // kind 4: nothing constructs it; MAppFunction.toggleAdFilter isn't in the tree
      return Unit.INSTANCE;
    }

    case 5: {
      // kind 5: nothing constructs it; MAppFunction.openSiteSettings isn't in the tree
      return Unit.INSTANCE;
    }

    case 6: {
      // kind 6: nothing constructs it; MAppFunction.applyUserAgent isn't in the tree
      return Unit.INSTANCE;
    }

    case 7: {
      // kind 7: nothing constructs it; MAppFunction.toggleDesktopMode isn't in the tree
      return Unit.INSTANCE;
    }

    case 8: {
      // kind 8: nothing constructs it; MAppFunction.inspectElement isn't in the tree
      return Unit.INSTANCE;
    }

    case 9: {
      // kind 9: nothing constructs it; MAppFunction.goForward isn't in the tree
      return Unit.INSTANCE;
    }

    case 10: {
      // kind 10: nothing constructs it; MAppFunction.showResourceLog isn't in the tree
      return Unit.INSTANCE;
    }

    case 11: {
      // kind 11: nothing constructs it; MKV.convert isn't in the tree
      return Unit.INSTANCE;
    }

    case 12: {
      // kind 12: nothing constructs it; QvNav.showAdblockDialog isn't in the tree
      return Unit.INSTANCE;
    }

    // Kinds 13, 23, 25 and 26 only null-check or unbox their argument and then return Unit.
    case 13: {
      ((KuoZhanSql)arg).getClass();
      return Unit.INSTANCE;
    }

    case 14: {
      // kind 14: nothing constructs it; 火狐扩展安装.managedSingleReplacement isn't in the tree
      return Unit.INSTANCE;
    }

    case 15: {
      // kind 15: nothing constructs it; 火狐类注入器.inject isn't in the tree
      return Unit.INSTANCE;
    }

    case 16: {
      ScriptLine line=(ScriptLine)arg;
      line.getClass();
      return line.getKey();
    }

    case 17: {
      // A null bookmark shows no toast.
      if((Bookmark)arg!=null)App.Companion.toastRes(R.string.已添加到书签);
      return Unit.INSTANCE;
    }

    case 18: {
      BaseTabFragment fragment=(BaseTabFragment)arg;
      fragment.getClass();
      PageFragment f=fragment.getCurrentFragment();
      // A tab without a page fragment ignores the back request.
      if(f!=null)f.goToPreviousPage();
      return Unit.INSTANCE;
    }

    case 19: {
      io.ktor.client.engine.okhttp.OkHttpConfig config=(io.ktor.client.engine.okhttp.OkHttpConfig)arg;
      config.getClass();
      CallbackAdapter adapter=new CallbackAdapter(6);
      // The previous config block is kept inside the new SwitchCallback rather than dropped.
      kotlin.jvm.functions.Function1 previous=config.getConfig$ktor_client_okhttp();
      config.setConfig$ktor_client_okhttp((kotlin.jvm.functions.Function1) new SwitchCallback(previous,adapter,25));
      return Unit.INSTANCE;
    }

    case 20: {
      String text=(String)arg;
      text.getClass();
      // Whitespace-only text still counts as non-empty here.
      boolean notEmpty=text.length()>0;
      return notEmpty;
    }

    case 21: {
      BaseTabFragment fragment=(BaseTabFragment)arg;
      fragment.getClass();
      Page page=fragment.getCurrentPage();
      // Only web pages with a non-null adblock list open the dialog. Any other case returns
      // without showing anything.
      if(!(page instanceof WebPage))return Unit.INSTANCE;
      WebResDialog dialog = new WebResDialog();
      WebPage webPage=(WebPage)page;
      List<WebResItem> data=webPage.getAdblockList();
      if(data==null)return Unit.INSTANCE;
      dialog.setResItems(data);
      FragmentManager manager=webPage.getCtx().getSupportFragmentManager();
      manager.getClass();
      dialog.showAllowingStateLoss(manager,null);
      return Unit.INSTANCE;
    }

    case 22: {
      // kind 22: nothing constructs it; ExtendStudio.showSystemSearchNotice isn't in the tree
      return Unit.INSTANCE;
    }

    case 23: {
      ((Integer)arg).intValue();
      return Unit.INSTANCE;
    }

    case 24: {
      HttpClient client=(HttpClient)arg;
      client.getClass();
      DefaultTransformKt.defaultTransformers(client);
      return Unit.INSTANCE;
    }

    case 25: {
      arg.getClass();
      return Unit.INSTANCE;
    }

    case 26: {
      arg.getClass();
      return Unit.INSTANCE;
    }

    case 27: {
      CharSequence charSequence=(CharSequence)arg;
      charSequence.getClass();
      return charSequence.toString();
    }

    case 28: {
      TextHolder b=(TextHolder)arg;
      b.getClass();
      int len=b.text.length();
      return len;
    }

    default: {
      Map.Entry entry=(Map.Entry)arg;
      entry.getClass();
      // Handles kind 29 and above as well as any unknown kind. arg must be a Map.Entry whose key
      // is an io.ktor.util.CaseInsensitiveString.
      return new java.util.AbstractMap.SimpleEntry<>(((io.ktor.util.CaseInsensitiveString)entry.getKey()).getContent(),entry.getValue());
    }
  }
}
}
