package com.CyleRia.Elissa;

import android.view.View;

final class ViewLookup {
	/**
	 * The view with the id under root, or null when root is null or holds no such view.
	 */
	static View findView(View root, int id) {
		return root == null ? null : root.findViewById(id);
	}
}
