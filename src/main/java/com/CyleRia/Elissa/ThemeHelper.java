package com.CyleRia.Elissa;

import android.app.Activity;
import android.content.Intent;

final class ThemeHelper {
	/**
	 * The intent for the activity's declared Up parent, or null when it has none.
	 */
	static Intent getParent(Activity activity) {
		return activity.getParentActivityIntent();
	}
}
