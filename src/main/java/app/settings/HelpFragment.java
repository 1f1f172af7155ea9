/*
 * Shows a help screen of six expandable items. The open state of each item lives in a CheckBox
 * found in onCreateView. onSaveInstanceState writes the six states into the Bundle, and
 * onActivityCreated puts them back. onResume then draws each item from its checkbox and wires its
 * up and down arrows to toggleHelpItem, which flips the checkbox and shows or hides the arrows and
 * the body. onResume also sets margins on the activity's topBars image and may make it visible.
 */
package app.settings;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.core.BitmapUtils;

import hr.renrivel.robertpetrovic.tracksat.R;

/**
 * Fragment showing the Help screen.
 */
public class HelpFragment extends Fragment {

    /**
     * Inflated layout. onResume looks up the arrow images and item bodies in it.
     */
    public View rootView;

    /**
     * Kept from onCreateView so onResume can turn the 12 dp margins into pixels.
     */
    public DisplayMetrics displayMetrics;

    /**
     * Filled from rootView in onCreateView. onSaveInstanceState skips a checkbox that is null, but
     * onActivityCreated and onResume use all six without a check, so all six ids must exist in
     * fragment_help.
     */
    public CheckBox helpCheckbox1;
    public CheckBox helpCheckbox2;
    public CheckBox helpCheckbox3;
    public CheckBox helpCheckbox4;
    public CheckBox helpCheckbox5;
    public CheckBox helpCheckbox6;

    /**
     * Runs before onActivityCreated and onResume in the fragment lifecycle, and both of them read
     * rootView and the checkbox fields set here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Read before inflation. Only the density is used, and only in onResume.
        displayMetrics = getResources().getDisplayMetrics();

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_help, container, false);

        // The digit N in each id ties helpCheckboxN to item N's arrows and body in onResume, and
        // to key checkbox_N_1 in the saved Bundle.
        helpCheckbox1 = rootView.findViewById(R.id.item_help_1_1_checkbox);
        helpCheckbox2 = rootView.findViewById(R.id.item_help_2_1_checkbox);
        helpCheckbox3 = rootView.findViewById(R.id.item_help_3_1_checkbox);
        helpCheckbox4 = rootView.findViewById(R.id.item_help_4_1_checkbox);
        helpCheckbox5 = rootView.findViewById(R.id.item_help_5_1_checkbox);
        helpCheckbox6 = rootView.findViewById(R.id.item_help_6_1_checkbox);

        return rootView;
    }

    /**
     * onActivityCreated reads back each key written here. A null checkbox leaves no key, and its
     * item then keeps its inflated state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        if (helpCheckbox1 != null) {
            // Keys must match the ones read back in onActivityCreated.
            outState.putBoolean("checkbox_1_1", helpCheckbox1.isChecked());
        }
        if (helpCheckbox2 != null) {
            outState.putBoolean("checkbox_2_1", helpCheckbox2.isChecked());
        }
        if (helpCheckbox3 != null) {
            outState.putBoolean("checkbox_3_1", helpCheckbox3.isChecked());
        }
        if (helpCheckbox4 != null) {
            outState.putBoolean("checkbox_4_1", helpCheckbox4.isChecked());
        }
        if (helpCheckbox5 != null) {
            outState.putBoolean("checkbox_5_1", helpCheckbox5.isChecked());
        }
        if (helpCheckbox6 != null) {
            outState.putBoolean("checkbox_6_1", helpCheckbox6.isChecked());
        }

    }

    /**
     * Runs after onCreateView, so the checkbox fields are already set. On a first creation
     * savedInstanceState is null and no item is changed.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // Each read is guarded by containsKey because getBoolean on a missing key returns
            // false, which would close an item whose state was never saved.
            if (savedInstanceState.containsKey("checkbox_1_1")) {
                helpCheckbox1.setChecked(savedInstanceState.getBoolean("checkbox_1_1"));
            }
            if (savedInstanceState.containsKey("checkbox_2_1")) {
                helpCheckbox2.setChecked(savedInstanceState.getBoolean("checkbox_2_1"));
            }
            if (savedInstanceState.containsKey("checkbox_3_1")) {
                helpCheckbox3.setChecked(savedInstanceState.getBoolean("checkbox_3_1"));
            }
            if (savedInstanceState.containsKey("checkbox_4_1")) {
                helpCheckbox4.setChecked(savedInstanceState.getBoolean("checkbox_4_1"));
            }
            if (savedInstanceState.containsKey("checkbox_5_1")) {
                helpCheckbox5.setChecked(savedInstanceState.getBoolean("checkbox_5_1"));
            }
            if (savedInstanceState.containsKey("checkbox_6_1")) {
                helpCheckbox6.setChecked(savedInstanceState.getBoolean("checkbox_6_1"));
            }
        }

    }

    /**
     * Adds nothing beyond the superclass, and neither do onCreate and onPause below.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Runs on every return to this screen, so each item is redrawn from its checkbox and its arrow
     * listeners are set again. setOnClickListener replaces the earlier listener, so repeated
     * resumes do not stack handlers.
     */
    @Override
    public void onResume() {
        super.onResume();

        // enable menu
        DrawerLayout drawer = requireActivity().findViewById(R.id.drawer_layout);

        // topBars is looked up in the activity, not in rootView, and may be absent. When it is
        // null, the margin and visibility steps are skipped.
        final ImageView topBars = requireActivity().findViewById(R.id.topBars);
        if (topBars != null) {
            // The cast requires topBars to sit in a ConstraintLayout. The params of any other
            // parent would throw ClassCastException.
            ConstraintLayout.LayoutParams topBarsParams = (ConstraintLayout.LayoutParams) topBars.getLayoutParams();
            // Density turns 12 dp into pixels: at density 2.0 each of the first two values is 24
            // px, and at 3.0 it is 36 px. The last two values are 0.
            BitmapUtils.applyMargins(topBarsParams, 12 * displayMetrics.density, 12 * displayMetrics.density, 0, 0);
            // Setting the params back is what makes the view lay out again with the changed
            // margins.
            topBars.setLayoutParams(topBarsParams);
            // Made visible when there is no drawer or drawer.isOpen() returns false. Otherwise its
            // visibility is left as it is.
            if (drawer == null || !drawer.isOpen()) {
                topBars.setVisibility(View.VISIBLE);
            }
        }

        // item_help_1_x

        final ImageView item_help_1_1_up_img = rootView.findViewById(R.id.item_help_1_1_up_img);
        // Found in rootView, so these views belong to the fragment's own layout. A missing id
        // gives null, and the setVisibility calls below would then throw.
        final ImageView item_help_1_1_down_img = rootView.findViewById(R.id.item_help_1_1_down_img);
        // The result is cast to ConstraintLayout by type inference, so a different view type under
        // this id throws ClassCastException.
        final ConstraintLayout item_help_1_2 = rootView.findViewById(R.id.item_help_1_2);

        // The look comes from the checkbox, so a state restored in onActivityCreated shows again here. Checked
        // shows the up arrow and the body. Unchecked shows only the down arrow.
        item_help_1_1_up_img.setVisibility(helpCheckbox1.isChecked() ? View.VISIBLE : View.GONE);
        item_help_1_1_down_img.setVisibility(helpCheckbox1.isChecked() ? View.GONE : View.VISIBLE);
        item_help_1_2.setVisibility(helpCheckbox1.isChecked() ? View.VISIBLE : View.GONE);

        // The down arrow is visible only while the checkbox is unchecked. A tap there flips the
        // checkbox to checked and passes true to show the body.
        item_help_1_1_down_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleHelpItem(helpCheckbox1, item_help_1_2, item_help_1_1_up_img, item_help_1_1_down_img, true);
            }
        });

        // The up arrow is visible only while the checkbox is checked. A tap flips it to unchecked
        // and passes false to hide the body.
        item_help_1_1_up_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleHelpItem(helpCheckbox1, item_help_1_2, item_help_1_1_up_img, item_help_1_1_down_img, false);
            }
        });

        // item_help_2_x

        final ImageView item_help_2_1_up_img = rootView.findViewById(R.id.item_help_2_1_up_img);
        final ImageView item_help_2_1_down_img = rootView.findViewById(R.id.item_help_2_1_down_img);
        final ConstraintLayout item_help_2_2 = rootView.findViewById(R.id.item_help_2_2);

        // Items 2 to 6 repeat item 1's steps with their own checkbox and views: draw from the
        // checkbox, then wire the down arrow to expand and the up arrow to collapse.
        item_help_2_1_up_img.setVisibility(helpCheckbox2.isChecked() ? View.VISIBLE : View.GONE);
        item_help_2_1_down_img.setVisibility(helpCheckbox2.isChecked() ? View.GONE : View.VISIBLE);
        item_help_2_2.setVisibility(helpCheckbox2.isChecked() ? View.VISIBLE : View.GONE);

        item_help_2_1_down_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleHelpItem(helpCheckbox2, item_help_2_2, item_help_2_1_up_img, item_help_2_1_down_img, true);
            }
        });

        item_help_2_1_up_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleHelpItem(helpCheckbox2, item_help_2_2, item_help_2_1_up_img, item_help_2_1_down_img, false);
            }
        });

        // item_help_3_x

        final ImageView item_help_3_1_up_img = rootView.findViewById(R.id.item_help_3_1_up_img);
        final ImageView item_help_3_1_down_img = rootView.findViewById(R.id.item_help_3_1_down_img);
        final ConstraintLayout item_help_3_2 = rootView.findViewById(R.id.item_help_3_2);

        item_help_3_1_up_img.setVisibility(helpCheckbox3.isChecked() ? View.VISIBLE : View.GONE);
        item_help_3_1_down_img.setVisibility(helpCheckbox3.isChecked() ? View.GONE : View.VISIBLE);
        item_help_3_2.setVisibility(helpCheckbox3.isChecked() ? View.VISIBLE : View.GONE);

        item_help_3_1_down_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleHelpItem(helpCheckbox3, item_help_3_2, item_help_3_1_up_img, item_help_3_1_down_img, true);
            }
        });

        item_help_3_1_up_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleHelpItem(helpCheckbox3, item_help_3_2, item_help_3_1_up_img, item_help_3_1_down_img, false);
            }
        });

        // item_help_4_x

        final ImageView item_help_4_1_up_img = rootView.findViewById(R.id.item_help_4_1_up_img);
        final ImageView item_help_4_1_down_img = rootView.findViewById(R.id.item_help_4_1_down_img);
        final ConstraintLayout item_help_4_2 = rootView.findViewById(R.id.item_help_4_2);

        item_help_4_1_up_img.setVisibility(helpCheckbox4.isChecked() ? View.VISIBLE : View.GONE);
        item_help_4_1_down_img.setVisibility(helpCheckbox4.isChecked() ? View.GONE : View.VISIBLE);
        item_help_4_2.setVisibility(helpCheckbox4.isChecked() ? View.VISIBLE : View.GONE);

        item_help_4_1_down_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleHelpItem(helpCheckbox4, item_help_4_2, item_help_4_1_up_img, item_help_4_1_down_img, true);
            }
        });

        item_help_4_1_up_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleHelpItem(helpCheckbox4, item_help_4_2, item_help_4_1_up_img, item_help_4_1_down_img, false);
            }
        });

        // item_help_5_x

        final ImageView item_help_5_1_up_img = rootView.findViewById(R.id.item_help_5_1_up_img);
        final ImageView item_help_5_1_down_img = rootView.findViewById(R.id.item_help_5_1_down_img);
        final ConstraintLayout item_help_5_2 = rootView.findViewById(R.id.item_help_5_2);

        item_help_5_1_up_img.setVisibility(helpCheckbox5.isChecked() ? View.VISIBLE : View.GONE);
        item_help_5_1_down_img.setVisibility(helpCheckbox5.isChecked() ? View.GONE : View.VISIBLE);
        item_help_5_2.setVisibility(helpCheckbox5.isChecked() ? View.VISIBLE : View.GONE);

        item_help_5_1_down_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleHelpItem(helpCheckbox5, item_help_5_2, item_help_5_1_up_img, item_help_5_1_down_img, true);
            }
        });

        item_help_5_1_up_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleHelpItem(helpCheckbox5, item_help_5_2, item_help_5_1_up_img, item_help_5_1_down_img, false);
            }
        });

        // item_help_6_x

        final ImageView item_help_6_1_up_img = rootView.findViewById(R.id.item_help_6_1_up_img);
        final ImageView item_help_6_1_down_img = rootView.findViewById(R.id.item_help_6_1_down_img);
        final ConstraintLayout item_help_6_2 = rootView.findViewById(R.id.item_help_6_2);

        // The last item follows the same rules. A seventh item would need its own checkbox field,
        // saved key and a block like these.
        item_help_6_1_up_img.setVisibility(helpCheckbox6.isChecked() ? View.VISIBLE : View.GONE);
        item_help_6_1_down_img.setVisibility(helpCheckbox6.isChecked() ? View.GONE : View.VISIBLE);
        item_help_6_2.setVisibility(helpCheckbox6.isChecked() ? View.VISIBLE : View.GONE);

        item_help_6_1_down_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleHelpItem(helpCheckbox6, item_help_6_2, item_help_6_1_up_img, item_help_6_1_down_img, true);
            }
        });

        item_help_6_1_up_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleHelpItem(helpCheckbox6, item_help_6_2, item_help_6_1_up_img, item_help_6_1_down_img, false);
            }
        });

    }

    /**
     * Toggles the visibility of a particular help item.
     *
     * @param checkbox               Checkbox to check/uncheck
     * @param item_help_x_2          Box to show/hide
     * @param item_help_x_1_up_img   Button to collapse
     * @param item_help_x_1_down_img Button to expand
     * @param expand                 true to expand, false to collapse
     */
    private void toggleHelpItem(CheckBox checkbox,
                                ConstraintLayout item_help_x_2,
                                ImageView item_help_x_1_up_img,
                                ImageView item_help_x_1_down_img,
                                boolean expand) {
        // The checkbox is flipped, not set from expand, so the arrows follow the new checked state
        // while the body follows expand. The two agree because a GONE arrow takes no taps and each
        // visible arrow passes the matching flag.
        checkbox.setChecked(!checkbox.isChecked());
        // Example: the item is closed (unchecked) and the down arrow is tapped with expand true.
        // The checkbox becomes checked, the up arrow VISIBLE, the down arrow GONE, and the body
        // VISIBLE.
        item_help_x_1_up_img.setVisibility(checkbox.isChecked() ? View.VISIBLE : View.GONE);
        item_help_x_1_down_img.setVisibility(checkbox.isChecked() ? View.GONE : View.VISIBLE);
        // Only the body is driven by expand rather than by the checkbox.
        item_help_x_2.setVisibility(expand ? View.VISIBLE : View.GONE);
    }

}
