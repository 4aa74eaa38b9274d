/*
 * Six-argument callback that saves a bookmark from a name, url, image, catalog index, description
 * and home flag. It reports the saved record, or null when saving fails, to callback. It then adds
 * or removes a matching home item depending on the flag and type.
 */
package cn.obsavan.apps.utils;

import cn.obsavan.apps.App;
import cn.obsavan.apps.sql.Bookmark;
import cn.obsavan.mbrowser.R;
import cn.obsavan.toolutils.utils.StringUtilsKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function6;

public final class BookmarkSaveCallback implements Function6 {
    public final Function1 callback ;
    public final int type ;
    public BookmarkSaveCallback(Function1 callback,int type){
        this.callback = callback ;
        this.type = type ;
    }
    @Override
    public Object invoke(Object p1, Object p2, Object p3, Object p4, Object p5, Object p6) {
        String name = (String)p1 ;
        String url = (String)p2 ;
        String img = (String)p3 ;
        int index = (int)p4 ;
        String desp = (String)p5 ;
        boolean toHome = (boolean)p6 ;
        // 如果标题和链接为空时，不执行保存操作
        if(!StringUtilsKt.isBlankString(name) && !StringUtilsKt.isBlankString(url)){
            Bookmark book = new Bookmark() ;
            book.setName(name);
            book.setType(2);
            book.setUrl(url);
            book.setCatalog(index);
            book.setImg(img);
            book.setTime(System.currentTimeMillis());
            book.setValue("");
            // When name and url are not blank, callback runs, with null meaning save returned
            // false.
            boolean succ = book.save();
            if(succ)
                callback.invoke(book);
            else
                callback.invoke(null);
            // With type 1, a cleared flag deletes the home item by url and a set flag does
            // nothing. Any other type only adds, and only when the flag is set.
            if(toHome && type != 1){
                // save home item
                String sname = StringUtilsKt.prefixOfLength(4,name) ;
                if(sname == null){
                    sname = name ;
                }
                ExtendUtils.INSTANCE.saveHomeItem(sname, url, img);
            }else if(type == 1 && !toHome){
                // remove home item
                ExtendUtils.INSTANCE.deleteHomeItem(url);
            }
        }else{
            App.Companion.toast(App.Companion.getString2(R.string.标题及地址不可空));
        }
        return kotlin.Unit.INSTANCE;
    }
}
