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
      kotlin.text.b_2.a(16);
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
      return MAppFunction.toggleAdFilter((Boolean)arg);
    }

    case 5: {
      return MAppFunction.openSiteSettings((BaseTabFragment)arg);
    }

    case 6: {
      return MAppFunction.applyUserAgent((String)arg);
    }

    case 7: {
      return MAppFunction.toggleDesktopMode((BaseTabFragment)arg);
    }

    case 8: {
      return MAppFunction.inspectElement((BaseTabFragment)arg);
    }

    case 9: {
      return MAppFunction.goForward((BaseTabFragment)arg);
    }

    case 10: {
      return MAppFunction.showResourceLog((BaseTabFragment)arg);
    }

    case 11: {
      return MKV.convert((Integer)arg);
    }

    case 12: {
      return QvNav.showAdblockDialog((BaseTabFragment)arg);
    }

    // Kinds 13, 23, 25 and 26 only null-check or unbox their argument and then return Unit.
    case 13: {
      ((KuoZhanSql)arg).getClass();
      return Unit.INSTANCE;
    }

    case 14: {
      return 火狐扩展安装.managedSingleReplacement((kotlin.text.i_2)arg);
    }

    case 15: {
      return 火狐类注入器.inject((File)arg);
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
      PageFragment f=fragment.getPageFragment();
      // A tab without a page fragment ignores the back request.
      if(f!=null)f.goToPreviousPage();
      return Unit.INSTANCE;
    }

    case 19: {
      io.ktor.client.engine.okhttp.c_2 config=(io.ktor.client.engine.okhttp.c_2)arg;
      config.getClass();
      CallbackAdapter adapter=new CallbackAdapter(6);
      // The previous value of config.a is kept inside the new SwitchCallback rather than dropped.
      functions.ValueCallback2 previous=config.a;
      config.a=new SwitchCallback(previous,adapter,25);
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
      dialog.resItems=data;
      FragmentManager manager=webPage.getCtx().getSupportFragmentManager();
      manager.getClass();
      dialog.showAllowingStateLoss(manager,null);
      return Unit.INSTANCE;
    }

    case 22: {
      return ExtendStudio.showSystemSearchNotice((AppCompatActivity)arg);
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
      ((okhttp3.v_2)arg).getClass();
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
      // is an io.ktor.util.f.
      return new io.ktor.util.n<>(((io.ktor.util.f)entry.getKey()).a,entry.getValue());
    }
  }
}
}
