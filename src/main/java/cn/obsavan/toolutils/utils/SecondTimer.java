/*
 * Counts ticks on a java.util.Timer thread and posts each count to a Handler, so TimerListener
 * callbacks run on the thread that built the object. start resets the count, replaces any running
 * timer and ticks every i2 milliseconds after an initial i2 delay. The handler reports counts
 * until total is reached, then calls finish and stops, and total 0 means no limit.
 */
package cn.obsavan.toolutils.utils;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public final class SecondTimer {

    public Handler handler;
    public int total;

    public TimerListener listener;
    public int count;

    public Timer timer;

    public SecondTimer() {
        new ArrayList();
        // Handler(Callback) binds to the constructing thread's Looper, so the object must be
        // created on a thread that has one.
        this.handler = new Handler(new Handler.Callback() {
            @Override
            public final boolean handleMessage(Message message) {
                SecondTimer secondTimer = SecondTimer.this;
                if (message.what == 0) {
                    // total 为 0 时不限次数，计数到 total 时结束并停止计时
                    int i = secondTimer.total;
                    // Example with total 3: ticks 1 and 2 go to count, and tick 3 fails the check
                    // and calls finish instead. So count never receives the total itself.
                    if (i == 0 || i > message.arg1) {
                        TimerListener timerListener = secondTimer.listener;
                        if (timerListener != null) {
                            timerListener.count(message.arg1);
                        }
                    } else {
                        TimerListener timerListener2 = secondTimer.listener;
                        if (timerListener2 != null) {
                            timerListener2.finish();
                        }
                        secondTimer.stop();
                    }
                }
                return false;
            }
        });
    }

    public final void start(int i, int i2) {
        this.total = i;
        this.count = 0;
        // stop clears the field, so a fresh Timer is always created below; a cancelled Timer
        // cannot be scheduled again.
        stop();
        if (this.timer == null) {
            this.timer = new Timer();
        }
        Timer timer = this.timer;
        if (timer != null) {
            timer.schedule(new TimerTask() {
                @Override
                public final void run() {
                    SecondTimer secondTimer = SecondTimer.this;
                    try {
                        // The count is bumped on the timer thread and copied into arg1, so the
                        // handler sees this tick's value rather than the live field.
                        secondTimer.count++;
                        Message message = new Message();
                        message.what = 0;
                        message.arg1 = secondTimer.count;
                        Handler handler = secondTimer.handler;
                        if (handler == null) {
                            Timer timer = secondTimer.timer;
                            if (timer != null) {
                                timer.cancel();
                            }
                            return;
                        }
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, (long) i2, (long) i2);
        }
    }

    public final void stop() {
        Timer timer = this.timer;
        if (timer != null) {
            timer.cancel();
            this.timer = null;
        }
    }

    public interface TimerListener {
        void count(int i);

        void finish();
    }
}
