/*
 * A RelativeLayout holding a single ProgressBar, 24 dp square and centred, which the constructor
 * creates. It gives itself wrap-content LinearLayout params, which fit a LinearLayout parent.
 */
package com.eldato.android.component.cvTableView;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class LoadingView extends RelativeLayout {

    public LoadingView(Context context) {
        super(context);
        addSpinner();
    }

    private void addSpinner() {
        // Guards against adding a second spinner.
        if (getChildCount() == 0) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            setLayoutParams(lp);

            Resources r2 = getResources();
            // Converts 24 dp to pixels for the display density, e.g. 48 px at density 2; the int
            // cast truncates any fraction.
            float px24 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    24, r2.getDisplayMetrics());
            LayoutParams params = new LayoutParams((int) px24, (int) px24);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            ProgressBar progressBar = new ProgressBar(getContext());
            progressBar.setLayoutParams(params);
            addView(progressBar);
        }
    }
}
