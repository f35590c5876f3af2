package com.CyleRia.Elissa;

import android.content.res.Resources;
import android.widget.ImageView;

final class ImageLoader {
	/**
	 * Puts the drawable into the image view; onDestroy clears it again.
	 */
	static void loadInto(ImageView imageView, Resources resources, int drawableRes) {
		imageView.setImageDrawable(resources.getDrawable(drawableRes));
	}
}
