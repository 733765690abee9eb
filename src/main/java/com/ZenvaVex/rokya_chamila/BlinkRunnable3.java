package com.ZenvaVex.rokya_chamila;

import android.view.View;

final class BlinkRunnable3 implements Runnable {

	BlinkRunnable3(Audio69926 activity) {
		host = activity;
	}

	@Override
	public void run() {
		if (host.timeCurrentView != null) {
			if (host.debugFlag) {
				host.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				host.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			// Flipped on every run, so repeated posts make the time view blink.
			host.debugFlag = !host.debugFlag;
		}
	}

	final Audio69926 host;
}
