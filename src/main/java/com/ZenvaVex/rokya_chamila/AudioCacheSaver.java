package com.ZenvaVex.rokya_chamila;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the map in AUDIO_CACHE to the cache index file named in FILENAME, in the app's private
 * files, and answers SAVED or ERROR.
 */
public class AudioCacheSaver extends IntentService {
	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra(AudioCacheService.EXTRA_AUDIO_CACHE_FILENAME);
		AudioCacheMap map = intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);
		Intent reply = new Intent(AudioCacheService.BROADCAST_CACHESAVER_SAVED);
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		reply.putExtra(AudioCacheService.EXTRA_AUDIO_CACHE_FILENAME, filename);
		try {
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, Context.MODE_PRIVATE)));
			try {
				map.write(out);
			}
			finally {
				out.close();
			}
		}
		catch (IOException e) {
			reply.setAction(AudioCacheService.BROADCAST_CACHESAVER_ERROR);
		}
		sendBroadcast(reply);
	}
}
