/*
 * Binds four captured objects to a single incoming argument, with mode choosing how the fields are
 * read. Mode 0 updates a home item's image and swaps between its text and image views. Mode 1
 * fills a lazy Compose list, and mode 2 wires a font-size dialog's seek bar and two buttons. The
 * default mode forwards to VideoPlayerView.showParserTipsAction.
 */
package cn.obsavan.apps.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import cn.wellalix.frame.vue.videoplayer.VideoPlayerView;
import cn.obsavan.apps.data.PageState;
import cn.obsavan.apps.sql.HomeItemSql;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.compose.ListItemMapper;
import cn.obsavan.page.compose.ListIndexIgnore;
import cn.obsavan.page.compose.LazyItemsContent;
import cn.obsavan.page.nv.ActionClickListener;
import cn.obsavan.page.nv.FontSizeSeekListener;
import cn.obsavan.toolutils.utils.StringUtilsKt;
import app.dialog.PopupManager;

import kotlin.Unit;

import java.util.List;

public final class WidgetBindFunction implements functions.ValueCallback2{public final int mode;
public final Object first;
public final Object third;
public final Object second;
public final Object fourth;
/**
 * This constructor fixes mode 2 and stores the text view in second and the view in third, which
 * are the slots case 2 reads them from.
 */
public WidgetBindFunction(SeekBar seekBar,View view,TextView textView,androidx.compose.runtime.q actionLambda){this.mode=2;this.first=seekBar;this.third=view;this.second=textView;this.fourth=actionLambda;}
@Override
public Object invoke(Object arg){
  int i=mode;
  switch(i){
    case 0:{
      HomeItemSql item=(HomeItemSql)first;
      TextView tv=(TextView)second;
      ImageView img=(ImageView)third;
      AppCompatActivity a=(AppCompatActivity)fourth;
      String s=(String)arg;
      s.getClass();
      item.setImg(s);
      // The image is checked on the item after it is set. For example, an empty string shows the
      // text view and hides the image view, while any non-empty address loads the image and hides
      // the text.
      if(!StringUtilsKt.isNullOrEmpty(item.getImg())){
        img.getClass();
        Widget.setImageView(a,img,s,true);
        tv.setVisibility(View.GONE);
        img.setVisibility(View.VISIBLE);
      }else{
        tv.setVisibility(View.VISIBLE);
        img.setVisibility(View.GONE);
      }
      return Unit.INSTANCE;
    }
    case 1:{
      List data=(List)first;
      functions.ValueCallback2 cb1=(functions.ValueCallback2)second;
      functions.Action cb2=(functions.Action)third;
      functions.Action cb3=(functions.Action)fourth;
      LazyListScope scope=(LazyListScope)arg;
      scope.getClass();
      cn.obsavan.apps.utils.MultiActionFunction keysFn=new cn.obsavan.apps.utils.MultiActionFunction(16);
      // Keys come from MultiActionFunction kind 16, which casts each element to ScriptLine and
      // returns its key, so every element of data must be a ScriptLine. The item count is
      // data.size() at the moment of this call.
      scope.items(data.size(),new ListItemMapper(keysFn,data),new ListIndexIgnore(data),(functions.FourArgCallback)ComposableLambdaKt.composableLambdaInstance(802480018,true,new LazyItemsContent(data,cb1,cb2,cb3)));
      return Unit.INSTANCE;
    }
    case 2:{
      SeekBar bar=(SeekBar)first;
      View var=(View)third;
      TextView tv=(TextView)second;
      androidx.compose.runtime.q lambda=(androidx.compose.runtime.q)fourth;
      PopupManager.DismissableDialog dialog=(PopupManager.DismissableDialog)arg;
      dialog.getClass();
      // The seek bar listener updates the same text view that btn0's listener receives; btn1 only
      // closes the dialog, through the DismissClickListener from the extend package.
      bar.setOnSeekBarChangeListener(new FontSizeSeekListener(tv));
      var.findViewById(R.id.btn0).setOnClickListener(new ActionClickListener(dialog,lambda,tv,0));
      var.findViewById(R.id.btn1).setOnClickListener(new cn.obsavan.extend.DismissClickListener(dialog,1));
      return Unit.INSTANCE;
    }
    default:{
      VideoPlayerView vv=(VideoPlayerView)first;
      PageState state=(PageState)second;
      String str1=(String)third;
      String str2=(String)fourth;
      AppCompatActivity a=(AppCompatActivity)arg;
      return VideoPlayerView.showParserTipsAction(vv,state,str1,str2,a);
    }
  }
}
/**
 * General constructor: the arguments go to first, second, third and fourth in that order. Each
 * mode casts them to the types its case expects and throws ClassCastException on a mismatch.
 */
public WidgetBindFunction(Object first,Object second,Object third,Object fourth,int mode){this.mode=mode;this.first=first;this.second=second;this.third=third;this.fourth=fourth;}
}
