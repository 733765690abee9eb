/*
 * Reacts to the playlist manager's broadcasts for the activity it was built with. A loaded or
 * expanded playlist replaces the activity's playlist, takes the modes stored in preferences, is
 * handed to the audio service and is bound to the list. If nothing was loaded, an expansion is
 * requested instead. keepPlaying is computed before the activity's playlist is replaced, because
 * it compares the service's list with the old one.
 */
package com.ZenvaVex.rokya_chamila;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69928$PlaylistManagerReceiver extends BroadcastReceiver {

        final Audio69928 activity;

        public Audio69928$PlaylistManagerReceiver(final Audio69928 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            if ("com.sampledev.rokya_chamila.Audio69928.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                
                // Keep the music playing if the service holds the same playlist.
                boolean keepPlaying = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().matches(activity.playlist));
                
                // Repeat and shuffle come from the activity's preferences, so the modes the user
                // last chose replace whatever the loaded playlist carried.
                final RepeatMode repeatMode = activity.getRepeatMode();
                final PlayMode playMode = activity.getShuffleMode();
                
                Playlist playlist = Audio69928_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    
                    // The field is replaced before syncServicePlaylist runs, because that method
                    // compares the service's list with the activity's playlist field; both must be
                    // the new list.
                    activity.playlist = playlist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlayMode(playMode);

                    activity.syncServicePlaylist(activity.playlist);

                    activity.bindListAdapter(activity.getListView());

                    activity.updateModeIndicators();

                    // Only the loaded branch saves; expandPlaylist already asks the manager to
                    // save after expanding.
                    activity.savePlaylist();
                    
                    // keepPlaying is also true when the service had no playlist. In that case, or
                    // when the service's list matched the old one, the new list is set and
                    // applied.
                    if (keepPlaying) {
                        
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.applyPlaylist();
                    }

                    activity.updateSeekBar();

                    // A paused service gets its blinking time back, since the screen was rebuilt.
                    if ((activity.audioService != null) && activity.isPlayingCurrentPlaylist() && (activity.audioService.getPlayerState() == PlayerState.Paused))
                    {
                        activity.startTimeBlink();
                    }
                }
            }

            else if ("com.sampledev.rokya_chamila.Audio69928.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

                // No stored playlist was loaded, so one is built from the track resources;
                // progress shows until an EXPANDED or ERROR_EXPANDING broadcast hides it.
                activity.expandPlaylist();
            }

            else if ("com.sampledev.rokya_chamila.Audio69928.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

                // Keep the music playing if the service holds the same playlist.
                boolean keepPlaying = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().matches(activity.playlist));

                final RepeatMode repeatMode = activity.getRepeatMode();
                final PlayMode playMode = activity.getShuffleMode();

                Playlist playlist = Audio69928_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {

                    activity.playlist = playlist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlayMode(playMode);

                    activity.syncServicePlaylist(activity.playlist);

                    activity.bindListAdapter(activity.getListView());

                    activity.updateModeIndicators();

                    if (keepPlaying) {

                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.applyPlaylist();
                    }
                }

                // Progress is hidden even when the manager had no current playlist.
                activity.hideProgressIndicator();
            }

            else if (!"com.sampledev.rokya_chamila.Audio69928.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.sampledev.rokya_chamila.Audio69928.PlaylistManager.broadcast.ERROR".equals(action)) {

                // Reached only for ERROR; PLAYLIST_SAVED matches no branch and is ignored. The
                // STATUS extra must name a PlaylistStatus constant or valueOf throws, and only
                // ERROR_EXPANDING has an effect.
                final String statusText = intent.getStringExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.STATUS");
                if (statusText != null) {

                    final PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusText);
                    switch (playlistStatus) {

                        case ERROR_EXPANDING:
                            
                            activity.hideProgressIndicator();
                            
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }
