/*
 * Decides once per instance whether the activity should show home-as-up, and caches the answer.
 */
package com.CyleRia.Elissa;

import android.app.Activity;

public final class HomeAsUpChecker {
    private boolean homeAsUpChecked;
    private boolean homeAsUp;

    public final boolean shouldUseHomeAsUp(Activity activity, String skin) {
        if (!homeAsUpChecked) {
            String hamsg = "shouldUseHomeAsUp called from " + activity;
            // True for any skin other than "none", or when ThemeHelper finds a parent for the
            // activity.
            homeAsUp = !"none".equals(skin) || ThemeHelper.getParent(activity) != null;
            // Later calls return this first answer, even for a different skin or activity.
            homeAsUpChecked = true;
        }
        return homeAsUp;
    }

}
