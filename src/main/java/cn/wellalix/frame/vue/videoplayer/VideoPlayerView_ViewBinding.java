/*
 * Binds the video player view's child views and click handlers when it is constructed, in the
 * style of ButterKnife's generated code. The constructor finds each required id in the source
 * view, casts it to the field's type and stores it on the target. Several of these views, plus two
 * that are never stored on the target, get a debouncing click listener that calls the target's
 * single onClick. The binding keeps its own reference to every clickable view, and unbind leaves
 * all fields and listeners in place.
 */
package cn.wellalix.frame.vue.videoplayer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import cn.obsavan.mbrowser.R;
import cn.obsavan.page.ivue.listview.ListView;
import cn.obsavan.page.ivue.videoplayer.playlist.PlayListView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * The public View fields hold each clickable view, so the binding object references them as well
 * as the target.
 */
public class VideoPlayerView_ViewBinding implements Unbinder {
  public final View ttInfoView;
  public final View btnBackTaskView;
  public final View btnSpeedView;
  public final View ttPlayCodeUrlView;
  public final View imgPlayCodeIconView;
  public final View btnInfoView;

  @UiThread
  public VideoPlayerView_ViewBinding(VideoPlayerView target, View source) {
    // Reused for each view that gets both a field and a listener, so the same found instance is
    // cast, remembered in a binding field and wired to a click listener.
    View view;
    target.frameDf = Utils.castView(Utils.findRequiredView(source, R.id.frameDfPlayer, "field 'frameDf'"), R.id.frameDfPlayer, "field 'frameDf'", FrameLayout.class);
    target.frameInfo = Utils.castView(Utils.findRequiredView(source, R.id.frameInfo, "field 'frameInfo'"), R.id.frameInfo, "field 'frameInfo'", ViewGroup.class);
    target.ttTitle = Utils.castView(Utils.findRequiredView(source, R.id.ttTitle, "field 'ttTitle'"), R.id.ttTitle, "field 'ttTitle'", TextView.class);
    target.ttName = Utils.castView(Utils.findRequiredView(source, R.id.ttName, "field 'ttName'"), R.id.ttName, "field 'ttName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ttInfo, "field 'ttInfo' and method 'onClick'");
    target.ttInfo = Utils.castView(view, R.id.ttInfo, "field 'ttInfo'", TextView.class);
    ttInfoView = view;
    // Every clickable view shares target.onClick, which has to tell them apart by the id of the
    // view it receives. The debouncing base class drops a click that comes too soon after an
    // earlier one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.imgPic = Utils.castView(Utils.findRequiredView(source, R.id.imgPic, "field 'imgPic'"), R.id.imgPic, "field 'imgPic'", ImageView.class);
    target.ttLink = Utils.castView(Utils.findRequiredView(source, R.id.ttLink, "field 'ttLink'"), R.id.ttLink, "field 'ttLink'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnBackTask, "field 'btnBackTask' and method 'onClick'");
    target.btnBackTask = Utils.castView(view, R.id.btnBackTask, "field 'btnBackTask'", TextView.class);
    btnBackTaskView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSpeed, "field 'btnSpeed' and method 'onClick'");
    target.btnSpeed = Utils.castView(view, R.id.btnSpeed, "field 'btnSpeed'", TextView.class);
    btnSpeedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.ttBookmark = Utils.castView(Utils.findRequiredView(source, R.id.ttBookmark, "field 'ttBookmark'"), R.id.ttBookmark, "field 'ttBookmark'", TextView.class);
    target.framePlayMode = Utils.castView(Utils.findRequiredView(source, R.id.framePlayMode, "field 'framePlayMode'"), R.id.framePlayMode, "field 'framePlayMode'", RadioGroup.class);
    target.listPlaySource = Utils.castView(Utils.findRequiredView(source, R.id.listPlaySource, "field 'listPlaySource'"), R.id.listPlaySource, "field 'listPlaySource'", ListView.class);
    target.listPlayList = Utils.castView(Utils.findRequiredView(source, R.id.listPlayList, "field 'listPlayList'"), R.id.listPlayList, "field 'listPlayList'", PlayListView.class);
    target.listItemCode = Utils.castView(Utils.findRequiredView(source, R.id.listItemCode, "field 'listItemCode'"), R.id.listItemCode, "field 'listItemCode'", ListView.class);
    // The id ttPlayCodeUrl is bound to the field named ttCurPlayUrl, so a search by one name will
    // not find the other.
    view = Utils.findRequiredView(source, R.id.ttPlayCodeUrl, "field 'ttCurPlayUrl' and method 'onClick'");
    target.ttCurPlayUrl = Utils.castView(view, R.id.ttPlayCodeUrl, "field 'ttCurPlayUrl'", TextView.class);
    ttPlayCodeUrlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.frameWebParser = Utils.castView(Utils.findRequiredView(source, R.id.frameWebParser, "field 'frameWebParser'"), R.id.frameWebParser, "field 'frameWebParser'", FrameLayout.class);
    target.modeDefault = Utils.castView(Utils.findRequiredView(source, R.id.modeDefault, "field 'modeDefault'"), R.id.modeDefault, "field 'modeDefault'", RadioButton.class);
    target.modeFloat = Utils.castView(Utils.findRequiredView(source, R.id.modeFloat, "field 'modeFloat'"), R.id.modeFloat, "field 'modeFloat'", RadioButton.class);
    target.modeDlna = Utils.castView(Utils.findRequiredView(source, R.id.modeDlna, "field 'modeDlna'"), R.id.modeDlna, "field 'modeDlna'", RadioButton.class);
    target.modeDownload = Utils.castView(Utils.findRequiredView(source, R.id.modeDownload, "field 'modeDownload'"), R.id.modeDownload, "field 'modeDownload'", RadioButton.class);
    target.modeApp = Utils.castView(Utils.findRequiredView(source, R.id.modeApp, "field 'modeApp'"), R.id.modeApp, "field 'modeApp'", RadioButton.class);
    target.modeMx = Utils.castView(Utils.findRequiredView(source, R.id.modeMx, "field 'modeMx'"), R.id.modeMx, "field 'modeMx'", RadioButton.class);
    target.modeIdm = Utils.castView(Utils.findRequiredView(source, R.id.modeIdm, "field 'modeIdm'"), R.id.modeIdm, "field 'modeIdm'", RadioButton.class);
    // Only a listener is attached here. imgPlayCodeIcon and btnInfo have no field on the target,
    // so the target reaches them only through the view passed to onClick.
    view = Utils.findRequiredView(source, R.id.imgPlayCodeIcon, "method 'onClick'");
    imgPlayCodeIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnInfo, "method 'onClick'");
    btnInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Because nothing is detached, the listeners keep a reference to target for as long as these
   * views live.
   */
  @Override
  public void unbind() {
    // Views keep their bindings for the lifetime of the target.
  }
}
