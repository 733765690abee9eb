package com.ZenvaVex.rokya_chamila;

import android.widget.Toast;

final class Audio69926TrackInfoErrorRunnable implements Runnable {

	Audio69926TrackInfoErrorRunnable(Audio69926 activity) {
		host = activity;
	}

	@Override
	public void run() {
		// Dismisses the getting-track-info dialog and reports the failure in a long toast.
		host.removeDialog(Audio69926.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(host, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}

	final Audio69926 host;
}
