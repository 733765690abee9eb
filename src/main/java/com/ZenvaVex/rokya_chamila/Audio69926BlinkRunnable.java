/*
 * Blinks the current-time view of an Audio69926 screen: each run shows or hides it by
 * blinkVisible, then flips the flag; a null view is skipped.
 */
package com.ZenvaVex.rokya_chamila;

import android.view.View;

final class Audio69926BlinkRunnable implements Runnable {

	Audio69926BlinkRunnable(Audio69926 activity) {
		host = activity;
	}

	@Override
	public void run() {
		if (host.timeCurrentView != null) {
			if (host.blinkVisible) {
				host.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				host.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			host.blinkVisible = !host.blinkVisible;
		}
	}

	final Audio69926 host;
}
