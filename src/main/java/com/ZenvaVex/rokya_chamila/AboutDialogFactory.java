/*
 * Builds the About dialog by inflating a themed layout, filling in or hiding its optional views,
 * and wrapping it in an AlertDialog with an OK button. Each view lookup is null-checked, so a
 * layout without one of these ids still produces a dialog with the other views set.
 */
package com.ZenvaVex.rokya_chamila;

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
	 * Both inflation and the builder use the themed wrapper, so the AboutDialog style applies to
	 * the layout and the dialog alike; the title is still resolved from the plain context.
	 */
	static AlertDialog create(Context context) {
		final String title = context.getString(
				R.string.about_dialog_title,
				context.getString(R.string.app_name));

		final ContextThemeWrapper wrapper = new ContextThemeWrapper(
				context, R.style.AboutDialog);

		View layout = View.inflate(wrapper, R.layout.about_dialog, null);

		TextView version = (TextView) layout.findViewById(R.id.app_version);

		if (version != null) {
			// The version name is formatted into a string resource and parsed with Html.fromHtml,
			// so markup in the resource renders as styled text.
			String versionHtml = context.getString(R.string.about_dialog_app_version, getVersionName(context));
			version.setText(Html.fromHtml(versionHtml));
		}

		TextView developer = (TextView) layout.findViewById(R.id.app_developer);

		if (developer != null) {
			String developerHtml = context.getString(R.string.about_dialog_developed_by,
					"<b>Sample Studio</b>");
			developer.setText(Html.fromHtml(developerHtml));
			developer.setVisibility(View.VISIBLE);
		}

		TextView build = (TextView) layout.findViewById(R.id.build_version);

		if (build != null) {
			build.setText(context.getString(R.string.about_dialog_build_version, "4.6.0/332"));
		}

		TextView copyright = (TextView) layout.findViewById(R.id.copyright);

		if (copyright != null) {
			copyright.setText(context.getString(R.string.about_dialog_copyright, "2016"));
		}

		View separator = layout.findViewById(R.id.about_separator);

		if (separator != null) {
			separator.setVisibility(View.VISIBLE);
		}

		// This view and the next two views, the custom text and the analytics notice are set to
		// GONE, so they take no layout space.
		View andromo = layout.findViewById(R.id.about_andromo);

		if (andromo != null) {
			andromo.setVisibility(View.GONE);
		}

		View andromoLogo = layout.findViewById(R.id.andromo_logo);

		if (andromoLogo != null) {
			andromoLogo.setVisibility(View.GONE);
		}

		View andromoBanner = layout.findViewById(R.id.andromo_banner);

		if (andromoBanner != null) {
			andromoBanner.setVisibility(View.GONE);
		}

		TextView text = (TextView) layout.findViewById(R.id.custom_text);

		if (text != null) {
			text.setVisibility(View.GONE);
		}

		// Set up analytics
		Analytics.init();
		View notice = layout.findViewById(R.id.analytics_notice);

		if (notice != null) {
			notice.setVisibility(View.GONE);
		}

		// The OK button has no listener because AlertDialog dismisses itself when any of its
		// buttons is pressed.
		return new AlertDialog.Builder(wrapper)
				.setTitle(title)
				.setView(layout)
				.setPositiveButton(android.R.string.ok, null)
				.setIcon(R.drawable.ic_launcher_icon)
				.create();
	}

	// Get the current package version.
	private static String getVersionName(Context context) {
		// Starts empty, so a swallowed NameNotFoundException yields an empty version line instead
		// of failing the dialog.
		String version = "";

		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			version = packageInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			// Ignore
		}

		return version;
	}
}
