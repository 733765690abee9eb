package com.ZenvaVex.rokya_chamila;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes a playlist item the default ringtone, notification or alarm sound. The track (an asset
 * under the playlist's folder, or the item's URI) is copied to the shared folder of that type,
 * registered with the media store (from Android 10 written through it) and set through
 * RingtoneManager. The outcome is broadcast as RINGTONE_SET or ERROR (with the reason in
 * ERROR_MESSAGE).
 */
public class SetRingtoneService extends IntentService {
	static final String EXTRA_AUDIO_ITEM = "com.sampledev.rokya_chamila.SetRingtoneService.AUDIO_ITEM";
	static final String EXTRA_AUDIO_FOLDER = "com.sampledev.rokya_chamila.SetRingtoneService.AUDIO_FOLDER";
	static final String EXTRA_RINGTONE_TYPE = "com.sampledev.rokya_chamila.SetRingtoneService.RINGTONE_TYPE";
	static final String EXTRA_ERROR_MESSAGE = "com.sampledev.rokya_chamila.extra.ERROR_MESSAGE";
	static final String BROADCAST_RINGTONE_SET = "com.sampledev.rokya_chamila.SetRingtoneService.RINGTONE_SET";
	static final String BROADCAST_ERROR = "com.sampledev.rokya_chamila.SetRingtoneService.ERROR";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
		String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
		int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		try {
			String uri = item.getUri();
			InputStream in = item.isAsset() ? getAssets().open(folder == null || folder.length() == 0 ? uri : folder + "/" + uri)
					: new URL(uri).openStream();
			try {
				Uri sound = store(in, Uri.parse(uri).getLastPathSegment(), item.getTitle(), type);
				RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
				// RingtoneManager ignores a URI whose type it cannot read, without telling
				if (!sound.equals(RingtoneManager.getActualDefaultRingtoneUri(this, type)))
					throw new IOException("The default sound did not take " + sound);
			} finally {
				in.close();
			}
			broadcast(new Intent(BROADCAST_RINGTONE_SET));
		} catch (IOException | RuntimeException e) {
			Intent error = new Intent(BROADCAST_ERROR);
			error.putExtra(EXTRA_ERROR_MESSAGE, e.toString());
			broadcast(error);
		}
	}

	/**
	 * Copies the track into the shared Ringtones, Notifications or Alarms folder and registers it
	 * with the media store as a sound of the type.
	 */
	private Uri store(InputStream in, String name, String title, int type) throws IOException {
		String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
				: type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
				: Environment.DIRECTORY_RINGTONES;
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE, title);
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name));
		if (mimeType != null)
			values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
		ContentResolver resolver = getContentResolver();
		Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// Shared storage is written through the media store
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
			Uri uri = resolver.insert(contentUri, values);
			if (uri == null)
				throw new IOException("The media store did not take " + name);
			copy(in, resolver.openOutputStream(uri));
			return uri;
		}

		File dir = Environment.getExternalStoragePublicDirectory(directory);
		dir.mkdirs();
		File file = new File(dir, name);
		copy(in, new FileOutputStream(file));
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		// A copy made before keeps its row
		Cursor cursor = resolver.query(contentUri, new String[] { MediaStore.MediaColumns._ID },
				MediaStore.MediaColumns.DATA + "=?", new String[] { file.getAbsolutePath() }, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					Uri uri = ContentUris.withAppendedId(contentUri, cursor.getLong(0));
					resolver.update(uri, values, null, null);
					return uri;
				}
			} finally {
				cursor.close();
			}
		}
		Uri uri = resolver.insert(contentUri, values);
		if (uri == null)
			throw new IOException("The media store did not take " + name);
		return uri;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
		} finally {
			out.close();
		}
	}

	/** The broadcasts stay inside the app. */
	private void broadcast(Intent intent) {
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
}
