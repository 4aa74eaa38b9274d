/*
 * Saves a bookmark edited in a form whose six fields arrive as untyped arguments, dispatching on
 * mode. In mode 0 the constructor supplies the bookmark and a result callback: the bookmark is
 * filled and saved, the callback is told whether save succeeded, and a home-page entry is then
 * added or removed. Any other mode forwards everything to MKLayoutView.saveBookmark, with primary
 * as a string and secondary as the layout.
 */
package cn.obsavan.apps.utils;

import cn.obsavan.apps.App;
import cn.obsavan.apps.sql.Bookmark;
import cn.obsavan.apps.sql.HomeItemSql;
import cn.obsavan.extend.studio.mk.MKLayoutView;
import cn.obsavan.mbrowser.R;
import cn.obsavan.toolutils.utils.StringUtilsKt;

import kotlin.Unit;

public final class BookmarkSaveFunction implements functions.SixArgCallback{public final int mode;
public final Object primary;
public final Object secondary;
public final int flag;
public BookmarkSaveFunction(Object primary,Object secondary,int flag,int mode){this.mode=mode;this.primary=primary;this.secondary=secondary;this.flag=flag;}
@Override
public Object invoke(Object title,Object url,Object img,Object catalog,Object remark,Object isHome){
  int i=mode;
  switch(i){
    case 0:{
      Bookmark bookmark=(Bookmark)primary;
      functions.ValueCallback2 callback=(functions.ValueCallback2)secondary;
      String t=(String)title;
      String u=(String)url;
      String im=(String)img;
      int c=((Integer)catalog).intValue();
      String r=(String)remark;
      boolean h=((Boolean)isHome).booleanValue();
      // getClass() on each string throws NullPointerException for a null title, address, image or
      // remark before anything is changed.
      t.getClass();u.getClass();im.getClass();r.getClass();
      // A blank title or address stops here with a toast: the bookmark is untouched, the callback
      // is not called and the home page is left alone.
      if(StringUtilsKt.isBlankString(t)||StringUtilsKt.isBlankString(u)){
        App.Companion.toast(App.Companion.getString2(R.string.标题及地址不可空));
        return Unit.INSTANCE;
      }
      bookmark.setCatalog(c);
      bookmark.setName(t);
      bookmark.setUrl(u);
      bookmark.setImg(im);
      callback.invoke(Boolean.valueOf(bookmark.save()));
      // also add to the home page when requested, or remove it from there when unchecked
      if(h&&flag==-1){
        HomeItemSql home=new HomeItemSql(t,u,im);
        home.setType(bookmark.getType());
        home.setValue(bookmark.getValue());
        home.save();
      }else{
        if(flag==1&&!h){
          ExtendUtils.deleteHomeItem(u);
        }
      }
      return Unit.INSTANCE;
    }
    default:{
      String src=(String)primary;
      MKLayoutView layout=(MKLayoutView)secondary;
      String t=(String)title;
      String u=(String)url;
      String im=(String)img;
      int c=((Integer)catalog).intValue();
      String r=(String)remark;
      boolean h=((Boolean)isHome).booleanValue();
      return MKLayoutView.saveBookmark(src,layout,flag,t,u,im,c,r,h);
    }
  }
}
}
