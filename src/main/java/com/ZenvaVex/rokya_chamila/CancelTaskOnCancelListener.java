package com.ZenvaVex.rokya_chamila;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {

	CancelTaskOnCancelListener(Audio69926 activity) {
		host = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Does nothing when no task exists. Otherwise it interrupts the task, drops pending
		// requests, clears fields and closes the getting-track-info dialog.
		if (host.trackInfoTask != null) {
			host.trackInfoTask.cancel(true);
			Audio69926.clearTrackInfoRequest(host);
			Audio69926.resetTrackInfo(host);
			host.removeDialog(Audio69926.DIALOG_GETTING_TRACK_INFO);
		}
	}

	final Audio69926 host;
}
