/*
 * Shows a static about screen. onCreateView inflates the layout and caches the display metrics and
 * root view, and onResume uses both to place the host activity's top-bar icon and fill in the
 * version label. The other lifecycle overrides only call the superclass.
 */
package app.settings;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.core.BitmapUtils;

import hr.renrivel.robertpetrovic.tracksat.R;

public class AboutFragment extends Fragment {

    public View rootView;
    /**
     * Set in onCreateView; onResume uses its density to scale the icon margins.
     */
    public DisplayMetrics displayMetrics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Setting proper margins depending on screen dimensions
        displayMetrics = getResources().getDisplayMetrics();

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_about, container, false);

        return rootView;
    }

    @Override
    public void onPause() { super.onPause(); }

    @Override
    public void onResume() {
        super.onResume();

        // Both views belong to the host activity rather than this fragment's layout, so either
        // lookup can return null.
        DrawerLayout drawer = requireActivity().findViewById(R.id.drawer_layout);
        ImageView mHamburger = requireActivity().findViewById(R.id.topBars);
        if (mHamburger != null) {
            // The cast needs the icon's parent to be a ConstraintLayout. 12 times density turns 12
            // dp into pixels, e.g. 24 px at density 2.0.
            ConstraintLayout.LayoutParams param = (ConstraintLayout.LayoutParams) mHamburger.getLayoutParams();
            // Handle margins in various screen densities
            BitmapUtils.applyMargins(param, 12 * displayMetrics.density, 12 * displayMetrics.density, 0, 0);
            mHamburger.setLayoutParams(param);
            // The icon is made visible only when there is no drawer or drawer.isOpen() returns false.
            // Otherwise its visibility is left as it was.
            if (drawer == null || !drawer.isOpen())
                mHamburger.setVisibility(View.VISIBLE);
        }

        //Set versionName label.
        TextView versionName = rootView.findViewById(R.id.item_about_2nd_version);
        // A fixed string, so the label always reads "Version: 1.1.1-24".
        String versionName2 = "1.1.1-24";

        versionName.setText("Version: " + versionName2);
    }
}
