/*
 * A Runnable that starts an animation on a view later. It holds the view through a weak reference,
 * so a pending run does not keep the view alive. It does nothing if the view was collected, the
 * animation is null, or the view is GONE.
 */
package com.ZenvaVex.rokya_chamila;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Helper class for running animations.
 */
final class AnimationStarter implements Runnable
{

    private final WeakReference viewRef;

    private final Animation animation;

    public AnimationStarter(View view, Animation animation)
    {
        viewRef = new WeakReference(view);
        this.animation = animation;
    }

    public final void run()
    {
        View view = (View) viewRef.get();

        if ((view != null) && (animation != null))
        {
            if (view.getVisibility() != View.GONE)
            {
                view.startAnimation(animation);
            }
        }
    }
}
