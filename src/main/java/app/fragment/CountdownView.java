/*
 * Shows a host name with open and cancel buttons that close after a timed countdown. show fills
 * the three labels, makes the view visible, records the listener, and wires both buttons before it
 * starts mTimer. CountdownCallback reads the listener back through getNListener when the countdown
 * finishes, so the listener is stored before the timer starts.
 */
package app.fragment;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.callback.ClickListener;

import cn.obsavan.apps.utils.ViewActionClickListener;
import cn.obsavan.mbrowser.R;
import cn.obsavan.toolutils.utils.SecondTimer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CountdownView extends FrameLayout {
   public static final int DEFAULT_MODE;
   @NotNull
   public SecondTimer mTimer;
   @Nullable
   public CountdownView.CountdownListener nListener;

   static {
      DEFAULT_MODE = 0;
   }

   public CountdownView(@NotNull Context context) {
      super(context);
   }

   /**
    * Requires mTimer to have been set through setMTimer, and requires the child views name,
    * buttonOpen and buttonCancel to exist. If CountdownCallback listens to mTimer, its first tick
    * replaces the cancel text passed here.
    */
   public final void show(@NotNull CountdownView.CountdownListener listener, @NotNull String hostName, @NotNull String open, @NotNull String cancel) {
      ((TextView)this.findViewById(R.id.name)).setText((CharSequence)hostName);
      ((TextView)this.findViewById(R.id.buttonOpen)).setText((CharSequence)open);
      ((TextView)this.findViewById(R.id.buttonCancel)).setText((CharSequence)cancel);
      this.setVisibility(View.VISIBLE);
      this.nListener = listener;
      View button = this.findViewById(R.id.buttonOpen);
      button.setOnClickListener((OnClickListener)(new ViewActionClickListener(listener, this, 5)));
      button = this.findViewById(R.id.buttonCancel);
      button.setOnClickListener((OnClickListener)(new ClickListener(listener, this, 2)));
      // count down 8 seconds, one tick per second
      this.mTimer.start(8, 1000);
   }

   @NotNull
   public final SecondTimer getMTimer() {
      return this.mTimer;
   }

   @Nullable
   public final CountdownView.CountdownListener getNListener() {
      return this.nListener;
   }

   public final void setMTimer(@NotNull SecondTimer mTimer) {
      this.mTimer = mTimer;
   }

   public final void setNListener(@Nullable CountdownView.CountdownListener nListener) {
      this.nListener = nListener;
   }

   /**
    * CountdownCallback.finish calls close after it has already hidden the view.
    */
   public interface CountdownListener {
      void close();

      void onClick(int position, boolean checked);
   }
}
