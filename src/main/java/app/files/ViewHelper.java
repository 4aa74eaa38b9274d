/*
 * View helpers: absolute screen coordinates, a show/hide toggle that swaps an icon, recursive
 * alpha over a view tree, and tinting that depends on whether a view shows an image or text.
 */
package app.files;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.FloatRange;

import cn.obsavan.mbrowser.R;

public final class ViewHelper {
	public static Float getScreenX(View view) {
		int[] loc = new int[2];
		view.getLocationOnScreen(loc);
		// Adding (float)0 only widens the int screen coordinate before it is boxed as a Float.
		return loc[0]+(float)0;
	}
	public static Float getScreenY(View view) {
		int[] loc = new int[2];
		view.getLocationOnScreen(loc);
		return loc[1]+(float)0;
	}

  //切换视图的显示/隐藏，并更新按钮图标
  public static void toggleVisibility(View v, View mTabViews){
    // A null target leaves everything unchanged; v is cast to ImageView, so it must be one.
    if (mTabViews == null) {return;}

    if (mTabViews.getVisibility() == View.VISIBLE){
      ((ImageView) v).setImageResource(R.mipmap.you);
      mTabViews.setVisibility(View.GONE);
    }else{
      ((ImageView) v).setImageResource(R.mipmap.xia);
      mTabViews.setVisibility(View.VISIBLE);
    }
  }

  public static void setAlphaRecursive(View view,@FloatRange(from=0.0, to=1.0) float alpha){
    if(view!=null ){
      if(view instanceof ViewGroup && view.getBackground()!=null){
        // mutate() gives this view its own drawable state, so the change does not reach other
        // views that share the drawable; e.g. alpha 0.5 gives (int)127.5 = 127.
        view.getBackground().mutate().setAlpha((int)(255 * alpha));
      }
      // View alpha compounds through the tree: a child at 0.5 inside a parent at 0.5 draws at
      // 0.25, so only leaf views take the view alpha and groups fade just their own background.
      if(!(view instanceof ViewGroup)) view.setAlpha(alpha);
      if(view instanceof ViewGroup){
        ViewGroup viewGroup =(ViewGroup)view;
        for(int i=0,childCount =viewGroup.getChildCount();i<childCount;i++){
          setAlphaRecursive(viewGroup.getChildAt(i),alpha);
        }
      }
    }
  }

  public static void setTextColor2(TextView view, int color) {
    if (view == null) return;
    view.setTextColor(color);
  }

  /** 着色函数 */
  public static void setTint(View v, int color) {
    // ImageViews get an image tint, and TextViews, including subclasses such as Button, get a text
    // color; any other view is left unchanged.
    if (v instanceof ImageView) {
      ((ImageView) v).setImageTintList(ColorStateList.valueOf(color));
    }else if (v instanceof TextView) {
      ((TextView) v).setTextColor(color);
    }
  }


}
