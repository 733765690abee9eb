/*
 * Turns the audio service's broadcasts into screen updates for the activity passed to the
 * constructor: player state, seek position, now-playing text and error text. Each branch reads one
 * extra from the intent and calls the activity's helpers, which update its seekBar, time views and
 * statusText. Nothing happens unless the activity's playlist matches the one the service holds.
 * TRACK_CHANGED and any other unhandled action leave the screen alone.
 */
package com.ZenvaVex.rokya_chamila;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio69928$AudioServiceReceiver extends BroadcastReceiver {

        final Audio69928 activity;
        
        public Audio69928$AudioServiceReceiver(final Audio69928 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            // Only update the UI if the current list view has 
            // been loaded into the service.
            if (activity.isPlayingCurrentPlaylist()) {

                if ("com.sampledev.rokya_chamila.broadcast.STATE_CHANGED".equals(action)) {

                    final String playerState = intent.getStringExtra("com.sampledev.rokya_chamila.extra.STATE");
                    intent.getIntExtra("com.sampledev.rokya_chamila.extra.PLAYER_TYPE", 0);

                    // The STATE extra must hold the exact name of a PlayerState constant; valueOf
                    // throws IllegalArgumentException for any other name and NullPointerException
                    // when the extra is missing.
                    switch(PlayerState.valueOf(playerState)) {

                        // Preparing shows the pause button and zeroes the position at once, so the
                        // previous track's time does not linger while the new one loads.
                        case Preparing:
                            if (activity.audioService != null)
                            {
                                activity.setTrackTitle(activity.audioService.getNowPlayingText());
                            }

                            activity.updatePlayPauseButtons(true);
                            activity.stopTimeBlink();

                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setCurrentTime("0:00");
                            break;

                        // The title is blanked unless it shows the no-track placeholder, so that
                        // placeholder survives a stop.
                        case Stopped:
                            activity.resetSeekBar();
                            activity.updatePlayPauseButtons(false);
                            activity.stopTimeBlink();
                                
                            // Only clear the status text if it has been set to the current song
                            if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                                activity.setTrackTitle("");    
                            }
                            break;

                        case Playing:
                            activity.updateSeekBar();
                            activity.updatePlayPauseButtons(true);
                            activity.stopTimeBlink();
                            break;

                        // Paused keeps the position and blinks the time; every other handled state
                        // stops the blink, which makes the time visible again.
                        case Paused:
                            activity.updatePlayPauseButtons(false);
                            activity.startTimeBlink();
                            break;

                        default:
                            break;
                    }

                    // The rows are redrawn after every state change, whatever the state.
                    BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }

                else if ("com.sampledev.rokya_chamila.broadcast.POSITION_CHANGED".equals(action)) {

                    if (activity.seekBar != null) {
                        // The position uses the seek bar's units, whose maximum updateSeekBar
                        // takes from the service's duration; a missing extra reads as 0.
                        final int position = intent.getIntExtra("com.sampledev.rokya_chamila.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(position);
                        activity.setCurrentTime(TimeFormatter.format(position));
                    }
                }

                else if ("com.sampledev.rokya_chamila.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

                    String nowPlayingText = intent.getStringExtra("com.sampledev.rokya_chamila.extra.NOW_PLAYING_TEXT");
                    
                    // A null or empty text is replaced by the no-track placeholder.
                    if ((nowPlayingText == null) || (nowPlayingText.length() == 0))
                    {
                        nowPlayingText = activity.getString(R.string.no_track);
                    }
                    else
                    {
                        // While the service is stopped and the title shows something other than
                        // the placeholder, a non-empty text is blanked, matching the Stopped
                        // branch, so a late broadcast does not bring back the stopped track's
                        // name.
                        if ((activity.audioService != null) && (activity.audioService.getPlayerState() == PlayerState.Stopped)
                                && (activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        {
                            nowPlayingText = "";
                        }
                    }
                    
                    activity.setTrackTitle(nowPlayingText);
                }

                else if (!"com.sampledev.rokya_chamila.broadcast.TRACK_CHANGED".equals(action)
                        && "com.sampledev.rokya_chamila.broadcast.ERROR".equals(action)) {
                    
                    // Reached only for ERROR, because an ERROR action never equals TRACK_CHANGED;
                    // a missing message leaves the title as it is.
                    String errorMessage = intent.getStringExtra("com.sampledev.rokya_chamila.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        activity.setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }
