/*
 * Animates a view's width from its current width toward a target size, rewriting the layout params
 * and requesting layout on each frame.
 */
package app.settings.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAnimation extends Animation {
    public View view;
    public int targetSize;
    public int startSize;
    public String dimension;

    public ResizeAnimation(View view, int targetSize) {
        this.view = view;
        // The start size is read only once, so the view should already be laid out; otherwise
        // getWidth gives 0 and the animation grows from 0.
        this.startSize = view.getWidth();
        this.targetSize = targetSize;
        this.dimension = "width";
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // A linear blend: start 100, target 300 and interpolatedTime 0.5 give 100 + (int)(200 ×
        // 0.5) = 200.
        final int newSize = startSize + (int)((targetSize - startSize) * interpolatedTime);
        if ("height".equals(dimension)) {
            view.getLayoutParams().height = newSize;
        } else {
            view.getLayoutParams().width = newSize;
        }
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
