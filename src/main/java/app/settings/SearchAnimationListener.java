/*
 * Reveals the search results list only when the holder's widening animation ends, so the list
 * never shows over a half-opened search field.
 */
package app.settings;

import android.view.View;
import android.view.animation.Animation;

public class SearchAnimationListener implements Animation.AnimationListener {

    public final SearchOpenListener owner;

    public SearchAnimationListener(SearchOpenListener context) {
        this.owner = context;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The list is reached through the SearchOpenListener that created this listener.
        owner.searchList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
