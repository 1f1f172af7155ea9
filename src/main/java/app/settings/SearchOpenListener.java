/*
 * Click listener for opening the search field, installed by Map3DFragment.setupSearch. It widens
 * the holder to its parent's full width over 300 ms and makes its background fully opaque, and a
 * SearchAnimationListener shows the results list when the animation ends. The close listener in
 * setupSearch reverses this to 40 dp at 0xBF alpha.
 */
package app.settings;

import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.settings.animation.ResizeAnimation;

public class SearchOpenListener implements View.OnClickListener {

    public final FrameLayout searchHolder;
    public final ListView searchList;
    public final FrameLayout.LayoutParams holderParams;

    public SearchOpenListener(final Fragment context, FrameLayout searchHolder, ListView list_view, FrameLayout.LayoutParams params) {

        this.searchHolder = searchHolder;
        this.searchList = list_view;
        this.holderParams = params;
    }

    @Override
    public void onClick(View view) {

        // The target width is read from the parent at click time, so it follows the current screen
        // width.
        Animation a = new ResizeAnimation(searchHolder, ((View) searchHolder.getParent()).getWidth());
        a.setDuration(300);

        searchHolder.startAnimation(a);
        a.setAnimationListener(new SearchAnimationListener(this));

        // Re-applies the layout params captured when search was set up.
        searchHolder.setLayoutParams(holderParams);
        searchHolder.getBackground().setAlpha(0xFF);
    }
}
