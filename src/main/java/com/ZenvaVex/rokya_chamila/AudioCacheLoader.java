package com.ZenvaVex.rokya_chamila;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the cache index file named in FILENAME from the app's private files and answers LOADED
 * with the map, or ERROR. A file that is not there yet loads as an empty index.
 */
public class AudioCacheLoader extends IntentService {
	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra(AudioCacheService.EXTRA_AUDIO_CACHE_FILENAME);
		Intent reply = new Intent();
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		reply.putExtra(AudioCacheService.EXTRA_AUDIO_CACHE_FILENAME, filename);
		AudioCacheMap map;
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(filename)));
			try {
				map = AudioCacheMap.read(in);
			}
			finally {
				in.close();
			}
		}
		catch (FileNotFoundException e) {
			map = new AudioCacheMap();
		}
		catch (IOException e) {
			reply.setAction(AudioCacheService.BROADCAST_CACHELOADER_ERROR);
			sendBroadcast(reply);
			return;
		}
		reply.setAction(AudioCacheService.BROADCAST_CACHELOADER_LOADED);
		reply.putExtra(AudioCacheService.EXTRA_AUDIO_CACHE, map);
		sendBroadcast(reply);
	}
}
