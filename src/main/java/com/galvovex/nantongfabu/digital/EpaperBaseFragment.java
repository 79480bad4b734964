/*
 * Shares the views that the e-paper fragments use. rootView must be set by the subclass before
 * setupClickListener runs, because the retry view is looked up inside it.
 */
package com.galvovex.nantongfabu.digital;

import android.app.Fragment;
import android.view.View;

import com.galvovex.nantongfabu.R;

/**
 * Base of the e-paper fragments: holds their root view and the retry view that a failed load shows.
 */
public class EpaperBaseFragment extends Fragment {

    protected View rootView;
    protected View retryView;

    /**
     * Shows the retry view; subclasses then set what a tap on it does.
     */
    public void setupClickListener() {
        retryView = rootView.findViewById(R.id.retry_view);
        retryView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the retry view again, if a failed load had shown it.
     */
    public void clearData() {
        // retryView stays null until setupClickListener first runs, so after a load that never
        // failed there is nothing to hide.
        if (retryView != null) {
            retryView.setVisibility(View.GONE);
        }
    }
}
