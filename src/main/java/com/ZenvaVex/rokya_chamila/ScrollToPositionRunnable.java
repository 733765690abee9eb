/*
 * Scrolls the track-info ScrollView to x 0 and the host's trackInfoScrollY, which is read when
 * run() executes rather than at construction.
 */
package com.ZenvaVex.rokya_chamila;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {

	ScrollToPositionRunnable(Audio69926 audioActivity, ScrollView infoScrollView) {
		host = audioActivity;
		scrollView = infoScrollView;
	}

	@Override
	public void run() {
		scrollView.scrollTo(0, host.trackInfoScrollY);
	}

	final ScrollView scrollView;
	final Audio69926 host;
}
