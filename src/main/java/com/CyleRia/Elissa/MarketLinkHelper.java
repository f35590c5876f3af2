package com.CyleRia.Elissa;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

/**
 * Opens store links for Market99867.
 */
final class MarketLinkHelper {
	private static final String APP_DETAILS = "details?id=";

	/**
	 * True on Amazon devices, where the Amazon Appstore is the store.
	 */
	static boolean isAmazonAvailable() {
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
	}

	/**
	 * True only in a build made for Google Play, which resolves its own links; this one is not.
	 */
	static boolean isGooglePlayAvailable() {
		return false;
	}

	/**
	 * The Amazon path for an app link ("details?id=pkg" gives "android?p=pkg"), or "" for links
	 * Amazon has no page for.
	 */
	static String getAmazonId(String sub) {
		return sub.startsWith(APP_DETAILS) ? "android?p=" + sub.substring(APP_DETAILS.length()) : "";
	}

	/**
	 * The Google Play link for the sublink, or null when there is none.
	 */
	static String resolveMarketId(Context context, String sub) {
		return sub.length() > 0 ? "market://" + sub : null;
	}

	/**
	 * Views the store link; when nothing handles it, the web page, and when nothing handles that
	 * either, a toast.
	 */
	static void openMarketLink(Context context, String marketUri, String webUrl) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri)));
		} catch (ActivityNotFoundException noStore) {
			try {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
			} catch (ActivityNotFoundException noBrowser) {
				Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
