/*
 * Runs an Android service that owns the in-memory audio cache map and forwards most
 * AudioCacheStore calls to it, returning empty defaults once the map is gone. Work is handed to
 * three other services: FileDownloader fetches files, AudioCacheSaver writes the map to a named
 * file and AudioCacheLoader reads one back. Each reports by broadcast to a matching nested
 * receiver, which updates the map and re-announces the outcome with this service's own broadcasts.
 * The fields loadedFile, pendingFile, loadingFile and savingFile are shared with those receivers
 * and order cache switches: setItem saves the current file first, and the saver receiver then
 * loads the pending one.
 */
package com.ZenvaVex.rokya_chamila;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCacheStore {
	/**
	 * Created in the constructor, so it is bound to the looper of the thread that builds the
	 * service; it is used only for receiver registration below API 33.
	 */
	private final Handler handler;
	public AudioCacheService() {
		handler = new Handler();
	}
	@Override
	public void onCreate() {
		// Loads preferences before any request can reach download or deleteFromCache, which
		// consult CachePreferences.isCacheEnabled.
		CachePreferences.load(this);
		// A missing map, or the EMPTY sentinel, is replaced by a fresh AudioCacheMap so the
		// delegating methods have a real store to write to.
		if(cache == null || cache == AudioCacheMap.EMPTY) {
			cache = new AudioCacheMap();
		}
		cache.setListener(new CacheServiceListener(this));
		// The null checks keep each receiver registered at most once; onDestroy nulls each one
		// after unregistering it, so a later onCreate registers it again.
		if(downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter(AudioCacheService.BROADCAST_FILEDOWNLOADER_DOWNLOADED);
			filter.addAction(AudioCacheService.BROADCAST_FILEDOWNLOADER_DOWNLOADING);
			filter.addAction(AudioCacheService.BROADCAST_FILEDOWNLOADER_CANCELLED);
			filter.addAction(AudioCacheService.BROADCAST_FILEDOWNLOADER_ERROR);
			// A broadcast matches only if the filter holds every category the intent carries, so
			// CATEGORY_DEFAULT is added to accept intents tagged with it, as this service's own
			// broadcasts are.
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			downloaderReceiver = new FileDownloaderReceiver(this);
			if(downloaderReceiver != null)
				registerInternalReceiver(downloaderReceiver, filter);
		}
		if(saverReceiver == null) {
			IntentFilter filter = new IntentFilter(AudioCacheService.BROADCAST_CACHESAVER_SAVED);
			filter.addAction(AudioCacheService.BROADCAST_CACHESAVER_CANCELLED);
			filter.addAction(AudioCacheService.BROADCAST_CACHESAVER_ERROR);
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			saverReceiver = new AudioCacheSaverReceiver(this);
			if(saverReceiver != null) {
				registerInternalReceiver(saverReceiver, filter);
				// A freshly registered saver receiver has no save to wait for, so the in-progress
				// flag and file name start cleared.
				saving = false;
				savingFile = "";
			}
		}
		if(loaderReceiver == null) {
			IntentFilter filter = new IntentFilter(AudioCacheService.BROADCAST_CACHELOADER_LOADED);
			filter.addAction(AudioCacheService.BROADCAST_CACHELOADER_CANCELLED);
			filter.addAction(AudioCacheService.BROADCAST_CACHELOADER_ERROR);
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			loaderReceiver = new AudioCacheLoaderReceiver(this);
			if(loaderReceiver != null) {
				// Same reset for loads, so the first loadCache call is not mistaken for a repeat
				// of an earlier one.
				registerInternalReceiver(loaderReceiver, filter);
				loading = false;
				loadingFile = "";
			}
		}
	}

	/**
	 * On API 33 and later the receiver is marked not exported, so only this app can deliver to it.
	 * Older releases use a permission named from the package name, so only senders holding it get
	 * through, and callbacks run on the handler's thread.
	 */
	private void registerInternalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else {
			registerReceiver(receiver, filter, getPackageName() + ".permission.INTERNAL_BROADCAST", handler);
		}
	}

	@Override
	public void onDestroy() {
		// Receivers are removed first, and savingFile is cleared, so the final saveCache below is
		// not skipped by its duplicate-name guard; its completion broadcast is no longer handled
		// here.
		if(downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if(saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFile = "";
		}
		if(loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFile = "";
		}
		// Writes back whatever cache file is currently loaded; an empty loadedFile makes saveCache
		// do nothing.
		saveCache(loadedFile);
		if(cache != null) {
			cache.setListener(null);
		}
		// With the map gone, every delegating method below returns its default and every setter
		// does nothing.
		cache = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes the system call onRebind rather than onBind when clients bind
		// again.
		return true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		// START and SET_ITEM are accepted but do nothing; an unknown action also falls through to
		// START_NOT_STICKY.
		if(action.equals(AudioCacheService.ACTION_START)) {
			// nothing to do
		}
		else if(action.equals(AudioCacheService.ACTION_SAVE_CACHE)) {
			String filename = intent.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME);
			// A missing or empty extra falls back to the default file, so an intent without a name
			// saves to CACHE_FILENAME.
			filename = filename==null||filename.length()==0?AudioCacheService.CACHE_FILENAME:filename;
			saveCache(filename);
		}
		else if(action.equals(AudioCacheService.ACTION_LOAD_CACHE)) {
			String filename = intent.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME);
			filename = filename==null||filename.length()==0?AudioCacheService.CACHE_FILENAME:filename;
			loadCache(filename);
		}
		else if(action.equals(AudioCacheService.ACTION_SET_ITEM)) {
			// nothing to do
		}
		else if(action.equals(AudioCacheService.ACTION_DOWNLOAD)) {
			String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
			// Both flags default to false when the extra is absent.
			boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, false);
			boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
			download(fromUri, overwrite, autoplay);
		}
		else if(action.equals(AudioCacheService.ACTION_DELETE)) {
			String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
			// The boolean result of deleteFromCache is not reported back to the sender.
			deleteFromCache(fromUri);
		}

		// The system does not recreate the service after its process is killed unless a new start
		// intent arrives.
		return START_NOT_STICKY;
	}

	/**
	 * Name of the cache file whose contents are in the map; empty until the loader receiver
	 * reports a load.
	 */
	String loadedFile = "";
	/**
	 * File setItem wants loaded once the save of loadedFile finishes; empty means no switch is
	 * waiting.
	 */
	String pendingFile = "";
	AudioCacheListener listener;
	/**
	 * Only AudioCacheMap instances are ever assigned here, which saveCache's cast relies on.
	 */
	AudioCacheStore cache = new AudioCacheMap();
	/**
	 * Actions accepted by onStartCommand; ACTION_CANCEL_DOWNLOAD is instead sent to FileDownloader
	 * by cancelDownload.
	 */
	public static final String ACTION_START = "com.sampledev.rokya_chamila.AudioCache.action.START";
	public static final String ACTION_SAVE_CACHE = "com.sampledev.rokya_chamila.AudioCache.action.SAVE_CACHE";
	public static final String ACTION_LOAD_CACHE = "com.sampledev.rokya_chamila.AudioCache.action.LOAD_CACHE";
	public static final String ACTION_DOWNLOAD = "com.sampledev.rokya_chamila.AudioCache.action.DOWNLOAD";
	public static final String ACTION_DELETE = "com.sampledev.rokya_chamila.AudioCache.action.DELETE";
	public static final String ACTION_SET_ITEM = "com.sampledev.rokya_chamila.AudioCache.action.SET_ITEM";
	public static final String ACTION_CANCEL_DOWNLOAD = "com.sampledev.rokya_chamila.FileDownloader.action.CANCEL";
	/**
	 * Extras read from incoming intents and also put on the intents sent to the downloader, saver
	 * and loader.
	 */
	public static final String EXTRA_AUDIO_CACHE_FILENAME = "com.sampledev.rokya_chamila.extra.FILENAME";
	public static final String EXTRA_AUDIO_CACHE = "com.sampledev.rokya_chamila.extra.AUDIO_CACHE";
	public static final String EXTRA_OVERWRITE = "com.sampledev.rokya_chamila.extra.OVERWRITE";
	public static final String EXTRA_AUTOPLAY = "com.sampledev.rokya_chamila.extra.AUTOPLAY";
	public static final String EXTRA_ACCEPT_HEADER = "com.sampledev.rokya_chamila.extra.ACCEPT_HEADER";
	public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.sampledev.rokya_chamila.extra.UNACCEPTABLE_MIME_TYPES";
	// broadcasts received from the file downloader
	public static final String BROADCAST_FILEDOWNLOADER_DOWNLOADED = "com.sampledev.rokya_chamila.FileDownloader.broadcast.DOWNLOADED";
	public static final String BROADCAST_FILEDOWNLOADER_DOWNLOADING = "com.sampledev.rokya_chamila.FileDownloader.broadcast.DOWNLOADING";
	public static final String BROADCAST_FILEDOWNLOADER_CANCELLED = "com.sampledev.rokya_chamila.FileDownloader.broadcast.CANCELLED";
	public static final String BROADCAST_FILEDOWNLOADER_ERROR = "com.sampledev.rokya_chamila.FileDownloader.broadcast.ERROR";
	// broadcasts received from the audio cache saver
	public static final String BROADCAST_CACHESAVER_SAVED = "com.sampledev.rokya_chamila.AudioCacheSaver.broadcast.SAVED";
	public static final String BROADCAST_CACHESAVER_CANCELLED = "com.sampledev.rokya_chamila.AudioCacheSaver.broadcast.CANCELLED";
	public static final String BROADCAST_CACHESAVER_ERROR = "com.sampledev.rokya_chamila.AudioCacheSaver.broadcast.ERROR";
	// broadcasts received from the audio cache loader
	public static final String BROADCAST_CACHELOADER_LOADED = "com.sampledev.rokya_chamila.AudioCacheLoader.broadcast.LOADED";
	public static final String BROADCAST_CACHELOADER_CANCELLED = "com.sampledev.rokya_chamila.AudioCacheLoader.broadcast.CANCELLED";
	public static final String BROADCAST_CACHELOADER_ERROR = "com.sampledev.rokya_chamila.AudioCacheLoader.broadcast.ERROR";
	/**
	 * Broadcasts this service sends to its own listeners after handling the helper services'
	 * reports.
	 */
	public static final String BROADCAST_ACTION_STATUS_CHANGE = "com.sampledev.rokya_chamila.AudioCache.broadcast.STATUS_CHANGE";
	public static final String BROADCAST_ACTION_DELETED = "com.sampledev.rokya_chamila.AudioCache.broadcast.DELETED";
	public static final String BROADCAST_ACTION_ALREADY_IN_CACHE = "com.sampledev.rokya_chamila.AudioCache.broadcast.ALREADY_IN_CACHE";
	public static final String BROADCAST_ACTION_DOWNLOADING = "com.sampledev.rokya_chamila.AudioCache.broadcast.DOWNLOADING";
	public static final String BROADCAST_ACTION_DOWNLOADED = "com.sampledev.rokya_chamila.AudioCache.broadcast.DOWNLOADED";
	public static final String BROADCAST_ACTION_ERROR = "com.sampledev.rokya_chamila.AudioCache.broadcast.ERROR";
	public static final String BROADCAST_ACTION_SAVED = "com.sampledev.rokya_chamila.AudioCache.broadcast.SAVED";
	public static final String BROADCAST_ACTION_LOADED = "com.sampledev.rokya_chamila.AudioCache.broadcast.LOADED";
	public static final String BROADCAST_ACTION_CANCELLED = "com.sampledev.rokya_chamila.AudioCache.broadcast.CANCELLED";
	
	public static final String EXTRA_STATUS = "com.sampledev.rokya_chamila.extra.STATUS";
	public static final String EXTRA_FILE = "com.sampledev.rokya_chamila.extra.FILE";
	public static final String EXTRA_FROM_URI = "com.sampledev.rokya_chamila.extra.FROM_URI";
	public static final String EXTRA_TO_PATH = "com.sampledev.rokya_chamila.extra.TO_PATH";
	public static final String EXTRA_ERROR = "com.sampledev.rokya_chamila.extra.ERROR_MESSAGE";

	/**
	 * Default cache file used by onStartCommand when the intent names none.
	 */
	private static final String CACHE_FILENAME = "com.sampledev.rokya_chamila_cache.dat";

	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	
	/**
	 * Name and flag of the load or save in flight; the receivers match a report's file name
	 * against these and ignore any that differ. An empty name means nothing is in flight.
	 */
	String loadingFile, savingFile;
	boolean saving, loading;
	
	@Override
	public final void setListener(AudioCacheListener listener) {
		this.listener = listener;
	}

	@Override
	public final String getCacheDirectory() {
		// The cache!=null guards here and below cover the time after onDestroy, giving "", false,
		// CacheItem.empty() or CacheState.NONE.
		return cache!=null?cache.getCacheDirectory():"";
	}
	
	/**
	 * Switches the active cache file. For example, with loadedFile "a.dat", setItem("b.dat")
	 * records "b.dat" as pending and saves "a.dat"; the saver receiver then loads "b.dat" when the
	 * save reports back. A null or empty name is ignored.
	 */
	public final void setItem(String file) {
		if(file != null && file.length() > 0) {
			if(loadedFile == null || loadedFile.length() == 0) {
				// nothing loaded yet
				loadCache(file);
			}
			else if(!file.equals(loadedFile)) {
				// The load is deferred until the save finishes, so the current map is written
				// before it is replaced.
				pendingFile = file;
				saveCache(loadedFile);
			}
			else {
				// Asking for the file already loaded cancels any switch still waiting.
				pendingFile = "";
			}
		}
	}

	@Override
	public final CacheItem getItem(String key) {
		return cache!=null?cache.getItem(key):CacheItem.empty();
	}

	@Override
	public final boolean isCached(String uri) {
		return cache!=null?cache.isCached(uri):false;
	}

	@Override
	public final void setExists(String key, boolean exists) {
		if(cache != null) {
			cache.setExists(key, exists);
		}
	}
	
	@Override
	public final CacheState getState(String key) {
		return cache!=null?cache.getState(key):CacheState.NONE;
	}

	@Override
	public final String createFilename(String key) {
		return cache!=null?cache.createFilename(key):"";
	}	
	
	@Override
	public final String getFilePath(String key) {
		return cache!=null?cache.getFilePath(key):"";
	}
	
	@Override
	public final String getFilename(String key) {
		return cache!=null?cache.getFilename(key):"";
	}

	@Override
	public final void setFilename(String key, String filename) {
		if(cache != null) {
			cache.setFilename(key, filename);
		}
	}

	@Override
	public final void setState(String key, CacheState state) {
    	if(cache != null) {
    		cache.setState(key, state);
    	}
	}

	@Override
	public final void setError(String key, int error) {
    	if(cache != null) {
    		cache.setError(key, error);
    	}
	}
	
	@Override
	public final void setProgress(String key, int progress, CacheState state) {
    	if(cache != null) {
    		cache.setProgress(key, progress, state);
    	}
	}

	/**
	 * Keeps the playback resume position a screen sets on the cache item.
	 */
	@Override
	public final void setResumePosition(String key, int position) {
		if(cache != null) {
			cache.setResumePosition(key, position);
		}
	}

	@Override
	public final boolean hasItem(String key) {
		return cache!=null?cache.hasItem(key):false;
	}

	/**
	 * Returns true only when caching is enabled and the map lists the URI as cached. It does not
	 * remove anything itself: an existing file goes to a background FileCheckTask with an
	 * AlreadyCachedCallback, and a missing file just has its entry reset.
	 */
	public final boolean deleteFromCache(String fromUri) {
		boolean valid = false;
		if(cache != null && fromUri != null && fromUri.length() > 0 && CachePreferences.isCacheEnabled()) {
			if(cache.isCached(fromUri)) {
				valid = true;
				//do a background check if file exists
				String filePath = cache.getFilePath(fromUri);
				// A null or empty stored path leaves the entry untouched, yet the method still
				// returns true.
				if(filePath != null && filePath.length() > 0) {
					File file = new File(filePath);
					if(file.exists()) {
						new FileCheckTask(new AlreadyCachedCallback(this, fromUri, filePath)).execute(filePath);   													 
					}
					else {
						//the file doesn't exist, so it should not be there.
						//change the cached state so it can be downloaded again
						cache.setExists(fromUri, false);
						// Marking the file absent and READY lets a later download fetch it again
						// instead of reporting it already cached.
						cache.setState(fromUri, CacheState.READY);
					}
				}
			}
			else {
				//nothing cached
				valid = false;
			}
		}
		return valid;
	}
	
	/**
	 * Only a DOWNLOADING item triggers a cancel request to FileDownloader; QUEUED and every other
	 * state leave things as they are.
	 */
	public final void cancelDownload(String fromUri) {
		if(cache != null && fromUri != null && fromUri.length() > 0) {
			CacheState state = cache.getState(fromUri);
			if(state == CacheState.QUEUED) {
				// nothing to do for queued items
			}
			else if(state == CacheState.DOWNLOADING) {				
				// ask the downloader to cancel
				Intent intent = new Intent(AudioCacheService.ACTION_CANCEL_DOWNLOAD, null, getApplicationContext(), FileDownloader.class);
				intent.putExtra(EXTRA_FROM_URI, fromUri);
				startService(intent);
			}
		}
	}
	
	/**
	 * Returns true when the file is already on disk or a download was started, and false for an
	 * empty URI, no map, or caching disabled. With overwrite true the cached check is skipped and
	 * a new download is always queued.
	 */
	public final boolean download(String fromUri, boolean overwrite, final boolean autoplay) {
		boolean valid = false;
		if(cache != null && fromUri != null && fromUri.length() > 0) {
			if(!overwrite && 
					cache.isCached(fromUri)) {
				//the item already exists in cache, so we need to see if or not
				//we should overwrite it
				//check if file exists first
				String filePath = cache.getFilePath(fromUri);
				// If the map lists the URI but its file is gone from disk, control falls through
				// and the file is downloaded again.
				if((new File(filePath)).exists()) {
					//file exists so don't overwrite it
					// change cache status first
					cache.setState(fromUri, CacheState.READY);
					
					//just say we already downloaded it.
					Intent intent = new Intent();
                    intent.setAction(AudioCacheService.BROADCAST_ACTION_ALREADY_IN_CACHE);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(EXTRA_FROM_URI, fromUri);
                    intent.putExtra(EXTRA_TO_PATH, filePath);
                    intent.putExtra(EXTRA_AUTOPLAY, autoplay);
                    AudioCacheService.this.sendBroadcast(intent);
                    // Returns early so no download service is started for a file already present.
                    return true;
				}
			}
			
			// When caching is disabled and the item was not already on disk, nothing is queued and
			// false is returned.
			if(CachePreferences.isCacheEnabled()) {
				//ensure the cache directory exists
				cache.setState(fromUri, CacheState.QUEUED);
				File dir = new File(cache.getCacheDirectory());
				// Creates the cache directory and any missing parents before the downloader writes
				// into it; the result is not checked.
				dir.mkdirs();
				String filename = cache.createFilename(fromUri);
				// A filename is created and stored first so getFilePath can build the destination
				// path handed to the downloader.
				cache.setFilename(fromUri, filename);
				Intent intent = new Intent(AudioCacheService.this, FileDownloader.class);
				intent.putExtra(EXTRA_FROM_URI, fromUri);
				String path = cache.getFilePath(fromUri);
				intent.putExtra(EXTRA_TO_PATH, path);
				// The accept header and the list of rejected MIME types are passed to
				// FileDownloader as extras.
				intent.putExtra(EXTRA_ACCEPT_HEADER, "audio/*");
				intent.putExtra(EXTRA_AUTOPLAY, autoplay);
				// The downloader always gets false here, whatever overwrite this method was called
				// with.
				intent.putExtra(EXTRA_OVERWRITE, false);
				ArrayList<String> unacceptableTypes = new ArrayList<String>();
				unacceptableTypes.add("text/html");
				intent.putStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES, unacceptableTypes);
				startService(intent);
				valid = true;
			}
		}
		return valid;
	}
	
	/**
	 * A request for the file already loading is dropped, so repeated intents start one loader. A
	 * different name replaces loadingFile, and a late report for the earlier name is then ignored
	 * by the loader receiver.
	 */
	final void loadCache(final String filename) {
		if(filename != null && filename.length() > 0 && cache != null
		   && !filename.equals(loadingFile)) {
			Intent intent = new Intent(AudioCacheService.this, AudioCacheLoader.class);
			intent.putExtra(AudioCacheService.EXTRA_AUDIO_CACHE_FILENAME, filename);
			loading = true;
			loadingFile = filename;
			startService(intent);
			// Clears the pending switch when it is the file now being loaded, so the saver
			// receiver will not load it a second time.
			if(filename.equals(pendingFile)) pendingFile = "";
		}
	}
	
	/**
	 * Parcels the whole map into the intent; a second request for the file already being saved is
	 * dropped until the saver reports back.
	 */
	private void saveCache(final String filename) {
		if(filename != null && filename.length() > 0 && cache != null 
		   && !filename.equals(savingFile)) {
			Intent intent = new Intent(AudioCacheService.this, AudioCacheSaver.class);
			intent.putExtra(AudioCacheService.EXTRA_AUDIO_CACHE, (AudioCacheMap)cache);
			intent.putExtra(AudioCacheService.EXTRA_AUDIO_CACHE_FILENAME, filename);
			saving = true;
			savingFile = filename;
			startService(intent);
		}
	}

	/**
	 * Error broadcast that keeps the source URI and the downloader's message.
	 */
	final void broadcastErrorWithMessage(String fromUri, String message) {
        Intent intent = new Intent();
        intent.setAction(AudioCacheService.BROADCAST_ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_ERROR, message);
        intent.putExtra(EXTRA_FILE, fromUri);
        AudioCacheService.this.sendBroadcast(intent);
	}
	
	/**
	 * Error broadcast with an empty file extra; used for saver and loader failures and for
	 * download errors that carry no message, so listeners cannot tell which item failed.
	 */
	final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction(AudioCacheService.BROADCAST_ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILE, "");
        AudioCacheService.this.sendBroadcast(intent);
	}
	/**
	 * Error broadcast naming only a file, with no message.
	 */
	final void broadcastFileError(String filename) {
        Intent intent = new Intent();
        intent.setAction(AudioCacheService.BROADCAST_ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILE, filename);
        AudioCacheService.this.sendBroadcast(intent);
	}
	/**
	 * Sends the state as its enum name string, so a listener can turn it back with
	 * CacheState.valueOf.
	 */
	final void broadcastStatusChange(String key, CacheState newStatus) {
        Intent intent = new Intent();
        intent.setAction(AudioCacheService.BROADCAST_ACTION_STATUS_CHANGE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, newStatus.name());
        intent.putExtra(EXTRA_FILE, key);
        AudioCacheService.this.sendBroadcast(intent);
	}
	final void broadcastDownloading(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction(AudioCacheService.BROADCAST_ACTION_DOWNLOADING);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, toPath);                    
        AudioCacheService.this.sendBroadcast(intent);	
        
    }
    /**
     * Carries autoplay through from the original download request, so a listener can start
     * playback when the file arrives.
     */
    final void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
        Intent intent = new Intent();
        intent.setAction(AudioCacheService.BROADCAST_ACTION_DOWNLOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, toPath);
        intent.putExtra(EXTRA_AUTOPLAY, autoplay);
        AudioCacheService.this.sendBroadcast(intent);   
        
    }
    final void broadcastDeleted(String fromUri, String toPath) {
    	Intent intent = new Intent();
        intent.setAction(AudioCacheService.BROADCAST_ACTION_DELETED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, toPath);
        AudioCacheService.this.sendBroadcast(intent);   
    }
	final void broadcastSaved(String filename) {
		//broadcast it to our listeners
		Intent intent = new Intent();
		intent.setAction(AudioCacheService.BROADCAST_ACTION_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_AUDIO_CACHE_FILENAME, filename);
		sendBroadcast(intent);
	}
	final void broadcastLoaded(String filename) {
		//broadcast it to our listeners
		Intent intent = new Intent();
		intent.setAction(AudioCacheService.BROADCAST_ACTION_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_AUDIO_CACHE_FILENAME, filename);
		sendBroadcast(intent);
	}
	final void broadcastCancelled(String filename) {
		//broadcast it to our listeners
		Intent intent = new Intent();
		intent.setAction(AudioCacheService.BROADCAST_ACTION_CANCELLED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_AUDIO_CACHE_FILENAME, filename);
		sendBroadcast(intent);
	}

	/**
	 * Maps downloader reports onto cache states and rebroadcasts them. Each branch first checks
	 * that the URI is non-empty and still in the map, so reports for unknown items change nothing.
	 */
	public static class FileDownloaderReceiver extends BroadcastReceiver {
		final AudioCacheService service;

		public FileDownloaderReceiver(
				final AudioCacheService service) {
			this.service = service;
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			if (AudioCacheService.BROADCAST_FILEDOWNLOADER_DOWNLOADING
					.equals(action)) {
				String fromUri = intent
						.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
				if (fromUri != null && fromUri.length() > 0
						&& service.cache.hasItem(fromUri)) {
					String toPath = intent
							.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
					// Progress reports move the item to DOWNLOADING, which is the state
					// cancelDownload looks for.
					service.cache.setState(fromUri, CacheState.DOWNLOADING);
					service.broadcastDownloading(fromUri, toPath);
				}
			}
			if (AudioCacheService.BROADCAST_FILEDOWNLOADER_DOWNLOADED
					.equals(action)) {
				String fromUri = intent
						.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
				if (fromUri != null && fromUri.length() > 0
						&& service.cache.hasItem(fromUri)) {
					String toPath = intent
							.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
					// The file is marked present before the state changes, so isCached and
					// getState agree for anyone reacting to the status change.
					service.cache.setExists(fromUri, true);
					service.cache.setState(fromUri, CacheState.DOWNLOADED);
					boolean autoplay = intent.getBooleanExtra(
							AudioCacheService.EXTRA_AUTOPLAY, false);
					service.broadcastDownloaded(fromUri, toPath, autoplay);
				}
			} else if (AudioCacheService.BROADCAST_FILEDOWNLOADER_CANCELLED
					.equals(action)) {
				String fromUri = intent
						.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
				if (fromUri != null && fromUri.length() > 0
						&& service.cache.hasItem(fromUri)) {
					// A cancelled download only updates the state; no broadcast is sent to
					// listeners.
					service.cache.setState(fromUri, CacheState.CANCELLED);
				}
			} else if (AudioCacheService.BROADCAST_FILEDOWNLOADER_ERROR
					.equals(action)) {
				String fromUri = intent
						.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
				if (fromUri != null && fromUri.length() > 0
						&& service.cache.hasItem(fromUri)) {
					// Failures with a message keep the URI in the error broadcast; without one the
					// generic error is sent.
					service.cache.setState(fromUri, CacheState.ERROR);
					String message = intent
							.getStringExtra(AudioCacheService.EXTRA_ERROR);
					if (message != null && message.length() > 0)
						service.broadcastErrorWithMessage(fromUri, message);
					else
						service.broadcastError();
				}
			}
		}
	}

	/**
	 * Ends the save started by saveCache. Saved, cancelled and error reports all clear the
	 * in-flight save and then load any pending file, so a failed save still completes a setItem
	 * switch.
	 */
	public static class AudioCacheSaverReceiver extends BroadcastReceiver {
		final AudioCacheService service;

		public AudioCacheSaverReceiver(
				final AudioCacheService service) {
			this.service = service;
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			if (AudioCacheService.BROADCAST_CACHESAVER_SAVED.equals(action)) {
				String filename = intent
						.getStringExtra(AudioCacheService.EXTRA_AUDIO_CACHE_FILENAME);
				// Reports for any file other than the one being saved are ignored, so a stale or
				// repeated report cannot clear a newer save.
				if (filename != null && filename.equals(service.savingFile)) {
					service.broadcastSaved(filename);
					service.saving = false;
					service.savingFile = "";
					// load the pending cache if one was requested
					if (service.pendingFile != null && service.pendingFile.length() > 0) {
						// Starts the load that setItem deferred, then forgets the pending name so
						// it is loaded only once.
						service.loadCache(service.pendingFile);
						service.pendingFile = "";
					}
				}
			} else if (AudioCacheService.BROADCAST_CACHESAVER_CANCELLED
					.equals(action)) {
				String filename = intent
						.getStringExtra(AudioCacheService.EXTRA_AUDIO_CACHE_FILENAME);
				if (filename != null && filename.equals(service.savingFile)) {
					service.broadcastCancelled(filename);
					service.saving = false;
					service.savingFile = "";
					// load the pending cache if one was requested
					if (service.pendingFile != null && service.pendingFile.length() > 0) {
						service.loadCache(service.pendingFile);
						service.pendingFile = "";
					}
				}
			} else if (AudioCacheService.BROADCAST_CACHESAVER_ERROR.equals(action)) {
				String filename = intent
						.getStringExtra(AudioCacheService.EXTRA_AUDIO_CACHE_FILENAME);
				if (filename != null && filename.equals(service.savingFile)) {
					service.broadcastError();
					service.saving = false;
					service.savingFile = "";
					// load the pending cache if one was requested
					if (service.pendingFile != null && service.pendingFile.length() > 0) {
						service.loadCache(service.pendingFile);
						service.pendingFile = "";
					}
				}
			}
		}
	}

	/**
	 * Ends the load started by loadCache. Only a successful report replaces the map; cancelled and
	 * error reports clear the in-flight load and leave the old map and loadedFile as they were.
	 */
	public static class AudioCacheLoaderReceiver extends BroadcastReceiver {
		final AudioCacheService service;

		public AudioCacheLoaderReceiver(
				final AudioCacheService service) {
			this.service = service;
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			if (AudioCacheService.BROADCAST_CACHELOADER_LOADED.equals(action)) {
				String filename = intent
						.getStringExtra(AudioCacheService.EXTRA_AUDIO_CACHE_FILENAME);
				// Reports for a file other than the one being loaded are ignored, which drops the
				// result of a load that a newer request replaced.
				if (filename != null && filename.equals(service.loadingFile)) {
					service.loadedFile = filename;
					// The map is swapped for the one parcelled by the loader, so every delegating
					// method now reads the newly loaded cache.
					service.cache = (AudioCacheMap)intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);
					if (filename.equals(service.pendingFile))
						service.pendingFile = "";

					// The new map needs a listener of its own, since the one set in onCreate
					// belonged to the replaced map.
					service.cache.setListener(
							new LoaderCacheListener(this));
					service.broadcastLoaded(filename);
					service.loading = false;
					service.loadingFile = "";
				}
			} else if (AudioCacheService.BROADCAST_CACHELOADER_CANCELLED
					.equals(action)) {
				String filename = intent
						.getStringExtra(AudioCacheService.EXTRA_AUDIO_CACHE_FILENAME);
				if (filename != null && filename.equals(service.loadingFile)) {
					service.broadcastCancelled(filename);
					service.loading = false;
					service.loadingFile = "";
				}
			} else if (AudioCacheService.BROADCAST_CACHELOADER_ERROR.equals(action)) {
				String filename = intent
						.getStringExtra(AudioCacheService.EXTRA_AUDIO_CACHE_FILENAME);
				if (filename != null && filename.equals(service.loadingFile)) {
					service.broadcastError();
					service.loading = false;
					service.loadingFile = "";
				}
			}
		}
	}
}
