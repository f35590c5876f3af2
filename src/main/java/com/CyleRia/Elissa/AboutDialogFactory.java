package com.CyleRia.Elissa;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogFactory {
    /**
     * Returns the installed package's versionName, or an empty string when the package manager
     * reports the package as not found; the label then shows the format with an empty version.
     */
    private static String getAppVersion(final Context context) {
        String version = "";
        String packageName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        return version;
    }

    static AlertDialog createAboutDialog(final Context context) {
        TextView appDeveloper;
        final String dialogTitle = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));
        // The themed wrapper is used both to inflate the view and to build the dialog, so the
        // AboutDialog style applies to both.
        ContextThemeWrapper themedContext = new ContextThemeWrapper(context,
                R.style.AboutDialog);
        // Inflated with no parent because the AlertDialog attaches it through setView.
        View dialogView =
                View.inflate(themedContext,
                        R.layout.about_dialog, null);
        TextView textView = (TextView) dialogView.findViewById(R.id.app_version);

        if (textView != null) {
            String versionString = getAppVersion(context);
            // Html.fromHtml lets the format string and value carry markup.
            textView.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, versionString)));
        }

        appDeveloper = (TextView) dialogView.findViewById(R.id.app_developer);
        if (appDeveloper != null) {
            // The name is wrapped in bold tags before substitution, and the view is forced
            // visible.
            appDeveloper.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b>" + "Example Developer" + "</b>")));
            appDeveloper.setVisibility(View.VISIBLE);
        }

        textView = (TextView) dialogView.findViewById(R.id.build_version);
        if (textView != null) {
            // Two fixed parts are joined with a slash and set as plain text, without HTML parsing.
            textView.setText(context.getString(R.string.about_dialog_build_version, "4.6.2" + "/" + "336"));
        }

        textView = (TextView) dialogView.findViewById(R.id.copyright);
        if (textView != null) {
            textView.setText(context.getString(R.string.about_dialog_copyright, "2016"));
        }

        View view = dialogView.findViewById(R.id.about_separator);

        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }

        view = dialogView.findViewById(R.id.about_andromo);

        if (view != null) {
            view.setVisibility(View.GONE);
        }

        view = dialogView.findViewById(R.id.andromo_logo);
        if (view != null) {
            view.setVisibility(View.GONE);
        }

        view = dialogView.findViewById(R.id.andromo_banner);
        if (view != null) {
            view.setVisibility(View.GONE);
        }

        textView = (TextView) dialogView.findViewById(R.id.custom_text);
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }

        // Tracking runs each time a dialog is built, whether or not it is later shown.
        AnalyticsUtils.trackAboutDialog();

        view = dialogView.findViewById(R.id.analytics_notice);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        // A null OK listener leaves the button to just dismiss the dialog.
        return new AlertDialog.Builder(themedContext)
                .setTitle(dialogTitle)
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(R.drawable.ic_launcher_icon)
                .create();
    }
}
