/*
 * Plain JUnit checks of Playlist as built by PlaylistBuilder: matching by id, keeping the current
 * index in range, moving next and previous under each repeat mode, the shuffled order, and
 * PLAYLIST entries expanded from an M3U file. Most tests start from a three-track helper list and
 * only change its modes and index. TemporaryFolder supplies the M3U files and deletes them after
 * each test.
 */
package com.ZenvaVex.rokya_chamila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileWriter;
import java.util.HashSet;
import java.util.Set;

/** The Playlist rules the screens rest on. */
public class PlaylistTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static Playlist playlist(String id, RepeatMode repeatMode, PlayMode playMode)
    {
        // The file names are reused as titles and descriptions, and the id is passed as both
        // builder arguments.
        String[] files = { "a.wav", "b.wav", "c.wav" };
        String[] types = { "ASSET", "ASSET", "ASSET" };
        return new PlaylistBuilder(id, id).setRepeatMode(repeatMode).setPlayMode(playMode)
                .addTracks(files, files, files, types).build();
    }

    @Test
    public void aCopyWithTheSameIdMatches()
    {
        Playlist first = playlist("Audio69925/list", RepeatMode.OFF, PlayMode.SEQUENTIAL);
        Playlist copy = playlist("Audio69925/list", RepeatMode.OFF, PlayMode.SEQUENTIAL);
        // Matching goes by id: the same id matches, another id does not, and null gives false
        // rather than an exception.
        assertTrue(first.matches(copy));
        assertFalse(first.matches(playlist("Audio69926/list", RepeatMode.OFF, PlayMode.SEQUENTIAL)));
        assertFalse(first.matches(null));
    }

    @Test
    public void currentIndexStaysValid()
    {
        Playlist list = playlist("p", RepeatMode.OFF, PlayMode.SEQUENTIAL);
        // A new list has no current track (-1). Setting index 3 on three tracks resets it to -1
        // and a null item instead of keeping 2.
        assertEquals(-1, list.getCurrentIndex());
        list.setCurrentIndex(2);
        assertEquals("c.wav", list.getCurrentItem().getUri());
        list.setCurrentIndex(3);
        assertEquals(-1, list.getCurrentIndex());
        assertEquals(null, list.getCurrentItem());
    }

    @Test
    public void sequentialNextAndPreviousUnderEachRepeatMode()
    {
        Playlist off = playlist("p", RepeatMode.OFF, PlayMode.SEQUENTIAL);
        // From -1, next lands on 0. Under OFF, previous at the first track and next at the last
        // both fail and leave the index where it was.
        assertTrue(off.moveToNext(AdvanceReason.MANUAL));
        assertEquals(0, off.getCurrentIndex());
        assertFalse(off.moveToPrevious());
        off.setCurrentIndex(2);
        assertFalse(off.moveToNext(AdvanceReason.MANUAL));
        assertEquals(2, off.getCurrentIndex());
        assertTrue(off.moveToPrevious());
        assertEquals(1, off.getCurrentIndex());

        Playlist one = playlist("p", RepeatMode.ONE_TRACK, PlayMode.SEQUENTIAL);
        one.setCurrentIndex(1);
        // Under ONE_TRACK a COMPLETED advance stays on track 1, while the MANUAL advances in the
        // loop below wrap like ALL_TRACKS: the reason decides.
        assertTrue(one.moveToNext(AdvanceReason.COMPLETED));
        assertEquals(1, one.getCurrentIndex());

        for (RepeatMode repeat : new RepeatMode[] { RepeatMode.ALL_TRACKS, RepeatMode.ONE_TRACK })
        {
            Playlist list = playlist("p", repeat, PlayMode.SEQUENTIAL);
            list.setCurrentIndex(2);
            // Wrapping both ways: next from 2 goes to 0, and previous from 0 goes back to 2.
            assertTrue(list.moveToNext(AdvanceReason.MANUAL));
            assertEquals(0, list.getCurrentIndex());
            assertTrue(list.moveToPrevious());
            assertEquals(2, list.getCurrentIndex());
        }
    }

    @Test
    public void shufflePlaysEveryTrackOnceFromTheCurrentOne()
    {
        Playlist list = playlist("p", RepeatMode.OFF, PlayMode.SEQUENTIAL);
        list.setCurrentIndex(1);
        // Shuffle is switched on after track 1 is chosen, so the shuffled order begins at the
        // current track; hasSameOrder shows it differs from the sequential copy.
        list.setPlayMode(PlayMode.SHUFFLE);
        assertFalse(list.hasSameOrder(playlist("p", RepeatMode.OFF, PlayMode.SEQUENTIAL)));

        int[] played = new int[3];
        played[0] = list.getCurrentIndex();
        for (int i = 1; i < 3; i++)
        {
            assertTrue(list.moveToNext(AdvanceReason.MANUAL));
            played[i] = list.getCurrentIndex();
        }
        Set<Integer> distinct = new HashSet<Integer>();
        for (int index : played)
            distinct.add(index);
        assertEquals(1, played[0]);
        assertEquals(3, distinct.size());
        // With repeat OFF the shuffled order ends after three tracks, and previous walks that
        // order back (to played[1]), not the index order.
        assertFalse(list.moveToNext(AdvanceReason.MANUAL));
        assertTrue(list.moveToPrevious());
        assertEquals(played[1], list.getCurrentIndex());

        list.setRepeatMode(RepeatMode.ALL_TRACKS);
        // Back on the last shuffled track, ALL_TRACKS wraps next to the first one in the shuffled
        // order, which is track 1.
        list.setCurrentIndex(played[2]);
        assertTrue(list.moveToNext(AdvanceReason.MANUAL));
        assertEquals(played[0], list.getCurrentIndex());
    }

    @Test
    public void aPlaylistEntryExpandsIntoItsStreams() throws Exception
    {
        File m3u = folder.newFile("radio.m3u");
        FileWriter writer = new FileWriter(m3u);
        // Two stream URLs, one under an EXTINF line and one after a blank line, so the list
        // becomes a.wav plus two streams.
        writer.write("#EXTM3U\n#EXTINF:-1,One\nhttp://127.0.0.1:8000/one\n\nhttp://127.0.0.1:8000/two\n");
        writer.close();
        Playlist list = new PlaylistBuilder("p", "p")
                .addTracks(new String[] { "a.wav", m3u.toURI().toString() }, new String[] { "A", "Radio" },
                        new String[] { "", "" }, new String[] { "ASSET", "PLAYLIST" })
                .build();

        assertEquals(3, list.size());
        assertEquals("http://127.0.0.1:8000/two", list.getItem(2).getUri());
        // Streams take the entry's own title "Radio" rather than the EXTINF name, and get a live
        // type.
        assertTrue(list.getItem(1).getType().isLive());
        assertEquals("Radio", list.getItem(1).getTitle());

        PlaylistBuilder missing = new PlaylistBuilder("p", "p").addTracks(new String[] { new File(folder.getRoot(), "none.m3u").toURI().toString() },
                new String[] { "X" }, new String[] { "" }, new String[] { "PLAYLIST" });
        // An entry whose M3U file does not exist makes build() return null instead of a shorter
        // list.
        assertEquals(null, missing.build());
    }
}
