/*
 * Repeating timer that counts ticks, reports each one to a listener, and finishes after a set
 * number of ticks. start() cancels any running timer and task, resets the count, then schedules a
 * new task at a fixed interval. Each run increments the shared count and passes it to count().
 * Once total is non-zero and has been reached, the task stops the timer and calls finish(). The
 * timer, task and count fields are shared between the caller's thread and the timer thread.
 */
package cn.obsavan.toolutils.utils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 倒计时工具类
 */
public final class Countdown {
    public Timer timer;
    public TimerTask task;
    public int total;
    public int count;
    public TickListener listener;

    /**
     * 倒计时监听器
     */
    public interface TickListener {
        void count(int i);

        void finish();
    }

    public Countdown(TickListener listener) {
        new ArrayList();
        this.listener = listener;
    }

    public Countdown() {
        new ArrayList();
    }

    /**
     * 启动倒计时
     */
    public final void start(int times, int delay) {
        try {
            this.total = times;
            this.count = 0;
            
            if (this.timer != null) {
                this.timer.cancel();
            }
            if (this.task != null) {
                this.task.cancel();
            }
            this.timer = null;
            this.task = null;
            
            this.timer = new Timer();
            this.task = new TimerTask() {
                @Override
                public final void run() {
                    try {
                        // With no listener, the task stops the countdown on its first run without
                        // reporting anything.
                        if (listener == null) {
                            stop();
                            return;
                        }
                        listener.count(++count);
                        // A total of 0 means there is no limit, so ticks continue until stop() is
                        // called. For example, start(3, 1000) calls count(1), count(2) and
                        // count(3) one second apart, then finish().
                        if (total != 0 && total <= count) {
                            stop();
                            timer = null;
                            cancel();
                            if (listener != null) {
                                listener.finish();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            
            // delay is both the first wait and the period, in milliseconds, so the first tick
            // comes one full interval after start.
            this.timer.schedule(this.task, delay, delay);
        } catch (Exception ignored) {
        }
    }

    /**
     * 停止倒计时
     */
    public final void stop() {
        if (this.timer != null) {
            this.timer.cancel();
            this.task.cancel();
            this.timer = null;
            this.task = null;
        }
    }
}
