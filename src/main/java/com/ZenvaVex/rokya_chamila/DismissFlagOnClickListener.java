/*
 * Clears the host's showingTrackInfo flag whenever any button of the dialog this listener is
 * attached to is clicked.
 */
package com.ZenvaVex.rokya_chamila;

import android.content.DialogInterface;

final class DismissFlagOnClickListener implements DialogInterface.OnClickListener {

	DismissFlagOnClickListener(Audio69926 activity) {
		host = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		host.showingTrackInfo = false;
	}

	final Audio69926 host;
}
