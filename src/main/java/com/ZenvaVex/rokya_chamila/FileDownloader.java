package com.ZenvaVex.rokya_chamila;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Downloads FROM_URI to TO_PATH, one request at a time on a worker thread, and answers with the
 * FileDownloader broadcasts that AudioCacheService listens to: DOWNLOADING when it starts, then
 * DOWNLOADED, CANCELLED or ERROR (with ERROR_MESSAGE). An answer whose MIME type is in
 * UNACCEPTABLE_MIME_TYPES, or an HTTP status other than 200, is an error. The file is written
 * under a ".part" name and renamed when complete, so TO_PATH only ever holds a whole file.
 */
public class FileDownloader extends IntentService {
	/**
	 * Uris whose cancel arrived; the download loop checks it between reads.
	 */
	private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

	public FileDownloader() {
		super("FileDownloader");
	}

	/**
	 * A CANCEL is noted here, on the main thread, so the running download sees it at once. The
	 * intent is still queued, so the service stops only after the download has ended.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && AudioCacheService.ACTION_CANCEL_DOWNLOAD.equals(intent.getAction())) {
			cancelled.add(intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI));
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
		if (AudioCacheService.ACTION_CANCEL_DOWNLOAD.equals(intent.getAction())) {
			// A cancel that met no download is dropped, so it does not stop a later one.
			cancelled.remove(fromUri);
			return;
		}
		String toPath = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
		boolean autoplay = intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false);
		File target = new File(toPath);
		if (!intent.getBooleanExtra(AudioCacheService.EXTRA_OVERWRITE, false) && target.exists()) {
			sendBroadcast(downloaded(fromUri, toPath, autoplay));
			return;
		}
		sendBroadcast(reply(AudioCacheService.BROADCAST_FILEDOWNLOADER_DOWNLOADING, fromUri, toPath));
		File part = new File(toPath + ".part");
		URLConnection connection = null;
		try {
			connection = new URL(fromUri).openConnection();
			String accept = intent.getStringExtra(AudioCacheService.EXTRA_ACCEPT_HEADER);
			if (accept != null) {
				connection.setRequestProperty("Accept", accept);
			}
			if (connection instanceof HttpURLConnection) {
				HttpURLConnection http = (HttpURLConnection)connection;
				if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
					sendError(fromUri, toPath, "HTTP " + http.getResponseCode() + " " + http.getResponseMessage());
					return;
				}
			}
			ArrayList<String> unacceptable = intent.getStringArrayListExtra(AudioCacheService.EXTRA_UNACCEPTABLE_MIME_TYPES);
			String type = connection.getContentType();
			if (type != null && unacceptable != null) {
				String mimeType = type.split(";")[0].trim().toLowerCase(Locale.US);
				if (unacceptable.contains(mimeType)) {
					sendError(fromUri, toPath, "Unacceptable MIME type " + mimeType);
					return;
				}
			}
			boolean stopped = false;
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while (!(stopped = cancelled.remove(fromUri)) && (count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			}
			finally {
				out.close();
				in.close();
			}
			if (stopped) {
				part.delete();
				sendBroadcast(reply(AudioCacheService.BROADCAST_FILEDOWNLOADER_CANCELLED, fromUri, toPath));
			}
			else if (part.renameTo(target)) {
				sendBroadcast(downloaded(fromUri, toPath, autoplay));
			}
			else {
				part.delete();
				sendError(fromUri, toPath, "Cannot write " + toPath);
			}
		}
		catch (IOException e) {
			part.delete();
			sendError(fromUri, toPath, e.toString());
		}
		finally {
			if (connection instanceof HttpURLConnection) {
				((HttpURLConnection)connection).disconnect();
			}
		}
	}

	private Intent reply(String action, String fromUri, String toPath) {
		Intent intent = new Intent(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(AudioCacheService.EXTRA_FROM_URI, fromUri);
		intent.putExtra(AudioCacheService.EXTRA_TO_PATH, toPath);
		return intent;
	}

	private Intent downloaded(String fromUri, String toPath, boolean autoplay) {
		Intent intent = reply(AudioCacheService.BROADCAST_FILEDOWNLOADER_DOWNLOADED, fromUri, toPath);
		intent.putExtra(AudioCacheService.EXTRA_AUTOPLAY, autoplay);
		return intent;
	}

	private void sendError(String fromUri, String toPath, String message) {
		Intent intent = reply(AudioCacheService.BROADCAST_FILEDOWNLOADER_ERROR, fromUri, toPath);
		intent.putExtra(AudioCacheService.EXTRA_ERROR, message);
		sendBroadcast(intent);
	}
}
