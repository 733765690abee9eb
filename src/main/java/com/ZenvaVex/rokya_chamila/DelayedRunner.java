package com.ZenvaVex.rokya_chamila;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a Runnable on the main thread again and again, every half second, from start() until
 * stop(). The screens use it to blink the current time while playback is paused.
 */
final class DelayedRunner
{
    private static final long INTERVAL = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable runnable;
    private boolean running;

    private final Runnable repeater = new Runnable()
    {
        @Override
        public void run()
        {
            runnable.run();
            handler.postDelayed(this, INTERVAL);
        }
    };

    DelayedRunner(Runnable runnable)
    {
        this.runnable = runnable;
    }

    /**
     * Starting a runner that already runs changes nothing.
     */
    void start()
    {
        if (!running)
        {
            running = true;
            handler.postDelayed(repeater, INTERVAL);
        }
    }

    void stop()
    {
        running = false;
        handler.removeCallbacks(repeater);
    }
}
