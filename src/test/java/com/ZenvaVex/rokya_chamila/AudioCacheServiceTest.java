/*
 * Drives AudioCacheService through its start intents against a loopback HTTP server, then checks
 * broadcasts, cache state and files on disk. The server answers a real body, an HTML page with
 * status 200 and a 404; trackRequests counts hits on the audio path. send calls onStartCommand
 * directly and then runStartedServices plays the device, running the helper IntentServices the
 * cache service starts and delivering their broadcasts, so every assertion after send sees
 * finished work.
 */
package com.ZenvaVex.rokya_chamila;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest
{
    /**
     * Prefix of every cache broadcast action; cacheBroadcasts keeps only actions that start with
     * it.
     */
    private static final String BROADCAST = "com.sampledev.rokya_chamila.AudioCache.broadcast.";
    /**
     * The downloaded file is compared to these bytes, so they need not be decodable audio; the
     * server labels them audio/mpeg.
     */
    private static final byte[] TRACK = "ID3 not really an mp3, but audio/mpeg bytes".getBytes();

    private final Application app = RuntimeEnvironment.getApplication();
    private final AtomicInteger trackRequests = new AtomicInteger();
    private HttpServer server;
    private ServiceController<AudioCacheService> controller;
    private AudioCacheService service;

    @Before
    public void setUp() throws Exception
    {
        // Port 0 lets the system choose a free port; url reads the chosen one back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/track.mp3", exchange -> {
            trackRequests.incrementAndGet();
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(200, TRACK.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(TRACK); }
        });
        // A success status with an HTML body; the error test expects it to fail just as the 404
        // does.
        server.createContext("/page.mp3", exchange -> {
            byte[] page = "<html>sign in first</html>".getBytes();
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(page); }
        });
        server.createContext("/gone.mp3", exchange -> {
            // A length of -1 sends the headers with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        // Only create is run; later intents reach the service through send, not through the
        // controller.
        controller = Robolectric.buildService(AudioCacheService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown()
    {
        server.stop(0);
    }

    @Test
    public void downloadPutsTheFileInTheCacheDirectory() throws Exception
    {
        String uri = url("/track.mp3");
        send(service, AudioCacheService.ACTION_DOWNLOAD, AudioCacheService.EXTRA_FROM_URI, uri);

        // With STATUS_CHANGE filtered out, this is the exact order of the remaining cache actions.
        assertEquals(List.of(BROADCAST + "DOWNLOADING", BROADCAST + "DOWNLOADED"), cacheBroadcasts());
        File file = new File(service.getFilePath(uri));
        assertEquals(CachePreferences.getCacheDirectory(), file.getParent());
        assertArrayEquals(TRACK, Files.readAllBytes(file.toPath()));
        assertTrue(service.isCached(uri));
        assertEquals(CacheState.DOWNLOADED, service.getState(uri));
    }

    @Test
    public void secondDownloadAnswersAlreadyInCache()
    {
        String uri = url("/track.mp3");
        send(service, AudioCacheService.ACTION_DOWNLOAD, AudioCacheService.EXTRA_FROM_URI, uri);
        // Clearing the record leaves only the broadcasts of the second request.
        shadowOf(app).clearBroadcastIntents();
        send(service, AudioCacheService.ACTION_DOWNLOAD, AudioCacheService.EXTRA_FROM_URI, uri);

        assertEquals(List.of(BROADCAST + "ALREADY_IN_CACHE"), cacheBroadcasts());
        // One request in all: the second download was answered from the cache.
        assertEquals(1, trackRequests.get());
        // Asked for again, a downloaded entry reads READY rather than DOWNLOADED.
        assertEquals(CacheState.READY, service.getState(uri));
    }

    @Test
    public void htmlAnswerOrHttpErrorEndsInError()
    {
        for (String uri : new String[] { url("/page.mp3"), url("/gone.mp3") })
        {
            // Cleared per URI, so the last intent belongs to this URI's attempt.
            shadowOf(app).clearBroadcastIntents();
            send(service, AudioCacheService.ACTION_DOWNLOAD, AudioCacheService.EXTRA_FROM_URI, uri);

            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            // Only the last broadcast is checked, since others may precede the error.
            Intent error = sent.get(sent.size() - 1);
            assertEquals(BROADCAST + "ERROR", error.getAction());
            assertEquals(uri, error.getStringExtra(AudioCacheService.EXTRA_FILE));
            assertTrue(error.getStringExtra(AudioCacheService.EXTRA_ERROR).length() > 0);
            assertEquals(CacheState.ERROR, service.getState(uri));
            assertFalse(service.isCached(uri));
            // A failed download leaves no file at the path the service would have used.
            assertFalse(new File(service.getFilePath(uri)).exists());
        }
    }

    @Test
    public void deleteRemovesTheFile()
    {
        String uri = url("/track.mp3");
        send(service, AudioCacheService.ACTION_DOWNLOAD, AudioCacheService.EXTRA_FROM_URI, uri);
        File file = new File(service.getFilePath(uri));
        assertTrue(file.exists());

        // Runs any AsyncTask inline, so work the delete starts has finished when send returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        send(service, AudioCacheService.ACTION_DELETE, AudioCacheService.EXTRA_FROM_URI, uri);

        assertFalse(file.exists());
        assertFalse(service.isCached(uri));
        assertEquals(BROADCAST + "DELETED", lastOf(cacheBroadcasts()));
    }

    @Test
    public void savedEntriesComeBackAfterARestart()
    {
        String uri = url("/track.mp3");
        String name = "AudioCacheServiceTest_cache.dat";
        send(service, AudioCacheService.ACTION_DOWNLOAD, AudioCacheService.EXTRA_FROM_URI, uri);
        String path = service.getFilePath(uri);
        send(service, AudioCacheService.ACTION_SAVE_CACHE, AudioCacheService.EXTRA_AUDIO_CACHE_FILENAME, name);
        assertEquals(BROADCAST + "SAVED", lastOf(cacheBroadcasts()));
        // After the first service is destroyed, only the saved file carries the entries over.
        controller.destroy();

        AudioCacheService second = Robolectric.buildService(AudioCacheService.class).create().get();
        // A new service has no entries until the file is loaded.
        assertFalse(second.isCached(uri));
        send(second, AudioCacheService.ACTION_LOAD_CACHE, AudioCacheService.EXTRA_AUDIO_CACHE_FILENAME, name);

        assertEquals(BROADCAST + "LOADED", lastOf(cacheBroadcasts()));
        assertTrue(second.isCached(uri));
        assertEquals(path, second.getFilePath(uri));
        assertEquals(CacheState.DOWNLOADED, second.getState(uri));
    }

    private String url(String path)
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void send(AudioCacheService target, String action, String extra, String value)
    {
        Intent intent = new Intent(action, null, app, AudioCacheService.class);
        intent.putExtra(extra, value);
        // Calls onStartCommand directly with flags 0 and start id 1, so the same helper serves the
        // second service built in the restart case.
        target.onStartCommand(intent, 0, 1);
        runStartedServices();
    }

    /**
     * Does the device's part: runs the helper services AudioCacheService started, one after
     * another, and delivers the broadcasts they send.
     */
    private void runStartedServices()
    {
        // Idling first runs work posted by onStartCommand, which is where helper services get
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        // Each started intent is taken once; a helper that starts another adds it to the queue, so
        // the loop ends only when none is left.
        while ((next = shadowOf(app).getNextStartedService()) != null)
        {
            try
            {
                // The started component is loaded by class name and must be an IntentService, or
                // asSubclass throws.
                run(Class.forName(next.getComponent().getClassName()).asSubclass(IntentService.class), next);
            }
            catch (ClassNotFoundException e)
            {
                throw new AssertionError(e);
            }
            // Idling after each helper delivers its broadcasts before the next helper runs.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static <T extends IntentService> void run(Class<T> type, Intent intent)
    {
        // A whole service lifetime for one intent: create, a single handleIntent, destroy.
        Robolectric.buildIntentService(type, intent).create().handleIntent().destroy();
    }

    private List<String> cacheBroadcasts()
    {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents())
        {
            String action = intent.getAction();
            if (action.startsWith(BROADCAST) && !action.endsWith("STATUS_CHANGE"))
                actions.add(action);
        }
        return actions;
    }

    private static String lastOf(List<String> list)
    {
        // Throws on an empty list, so a case that broadcast nothing fails here.
        return list.get(list.size() - 1);
    }
}
