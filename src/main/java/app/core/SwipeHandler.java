/*
 * Turns vertical flings on a view into dismissing the satellite info panel. onTouch forwards every
 * event to gestureDetector, which must be set before touches arrive, as must swipeView,
 * animatedView and directions. GestureListener decides whether a fling counts. If it does, it
 * clears the panel's selection, slides animatedView away and hides the panel when the slide ends.
 */
package app.core;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import hr.renrivel.robertpetrovic.tracksat.TrackSat;

import java.util.List;

/**
 * Touch listener for the satellite info panel. A vertical fling in one of the allowed directions
 * slides animatedView off by the given distance and then hides the panel, as its back arrow does.
 */
public class SwipeHandler implements View.OnTouchListener {

    public enum Direction {topToBottom, bottomToTop}

    public final int distance;
    public GestureDetector gestureDetector;
    public View swipeView;
    public View animatedView;
    public List<Direction> directions;

    public SwipeHandler(int distance) {
        this.distance = distance;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {

        public int minDistance;

        @Override
        public boolean onDown(MotionEvent e) {
            // The rest of the gesture reaches the detector only if the down event is taken.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float dy = e2.getY() - e1.getY();
            // Rejects flings shorter than minDistance and flings more horizontal than vertical; dy
            // 120 with dx 40 passes, dy 30 with dx 50 does not.
            if (Math.abs(dy) < minDistance || Math.abs(dy) < Math.abs(e2.getX() - e1.getX())) {
                return false;
            }
            // Screen y grows downward, so a positive dy is a downward fling and slides the view
            // down by distance.
            Direction direction = dy > 0 ? Direction.topToBottom : Direction.bottomToTop;
            if (!directions.contains(direction)) {
                return false;
            }
            // The activity behind swipeView must be TrackSat, or this cast fails.
            final SatInfoView panel = ((TrackSat) swipeView.getContext()).satInfoPanel;
            panel.selected = null;
            animatedView.animate().translationY(dy > 0 ? distance : -distance).withEndAction(new Runnable() {
                @Override
                public void run() {
                    new HideInfoTask(panel).run();
                    // Resetting the translation after hiding puts animatedView back in place for
                    // the next time the panel opens.
                    animatedView.setTranslationY(0);
                }
            });
            return true;
        }
    }
}
