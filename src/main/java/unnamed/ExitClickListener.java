/*
 * Click listener that finishes the activity it was given, on any click of the view it is attached
 * to.
 */
package unnamed;

import android.view.View;

import com.cyrenor.wildtripeakslite.WildTripeaks;

/**
 * Finishes the activity when clicked.
 */
public class ExitClickListener implements View.OnClickListener {

    final WildTripeaks activity;

    public ExitClickListener(final WildTripeaks activity) {
        this.activity = activity;
    }

    public void onClick(final View view) {
        this.activity.finish();
    }

}
