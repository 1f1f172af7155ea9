/*
 * Runs a given Runnable once an Animation ends. A null Runnable is allowed and skipped, and start
 * and repeat events are ignored.
 */
package app.settings.animation;

import android.view.animation.Animation;

public class RunnableAnimationListener implements Animation.AnimationListener {
    public final Runnable run;

    public RunnableAnimationListener(Runnable run) {
        this.run = run;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (run != null) run.run();
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
