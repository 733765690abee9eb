/*
 * Clears the host's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.ZenvaVex.rokya_chamila;

import android.content.DialogInterface;

final class DismissFlagOnCancelListener implements DialogInterface.OnCancelListener {

	DismissFlagOnCancelListener(Audio69926 activity) {
		host = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		host.showingTrackInfo = false;
	}

	final Audio69926 host;
}
