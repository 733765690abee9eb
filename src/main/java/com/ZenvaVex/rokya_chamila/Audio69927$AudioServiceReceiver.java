/*
 * Turns the audio service's broadcasts into updates of the activity's controls, but only while the
 * service's playlist matches the activity's own. State changes drive the seek bar, the play and
 * pause buttons, the time blinking and the title, and then redraw the list. Position, now-playing
 * text and error broadcasts each update a single view. The activity registers this receiver in
 * onStart and removes it in onStop.
 */
package com.ZenvaVex.rokya_chamila;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio69927$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * The activity whose views, fields and service this receiver reads and updates; set once in
     * the constructor.
     */
    final Audio69927 activity;

    public Audio69927$AudioServiceReceiver(Audio69927 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Every broadcast is ignored while the service is unbound or on another playlist, because
        // isPlayingCurrentPlaylist is false then.
        if (activity.isPlayingCurrentPlaylist())
        {
            if ("com.sampledev.rokya_chamila.broadcast.STATE_CHANGED".equals(action))
            {
                String stateName = intent.getStringExtra("com.sampledev.rokya_chamila.extra.STATE");
                // A missing or unknown state name makes PlayerState.valueOf throw, so the sender
                // must always put a valid name in the extra.
                PlayerState state = PlayerState.valueOf(stateName);

                switch (state)
                {
                    case Stopped:
                        activity.resetSeekBar();
                        activity.updatePlayPauseButtons(false);
                        activity.stopTimeBlink();
                        // The title is blanked only when a title was set before and it is not the
                        // no_track text; a null statusText leaves the view as it is.
                        if (activity.statusText != null && activity.statusText.equals(activity.getString(R.string.no_track)) == false)
                        {
                            activity.setTrackTitle("");
                        }
                        break;
    
                    case Preparing:
                        if (activity.audioService != null)
                        {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlink();
                        if (activity.seekBar != null)
                        {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
    
                    case Playing:
                        // refreshSeekBar reads duration and position from the service again and,
                        // while playing, schedules the periodic seek updater.
                        activity.refreshSeekBar();
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlink();
                        break;
    
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        // While paused, the current time blinks until a later state calls
                        // stopTimeBlink.
                        activity.startTimeBlink();
                        break;

                    default:
                        break;
                }
    
                // Each state change redraws the rows so they follow the new state; the cast
                // assumes the list adapter is a BaseAdapter.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.sampledev.rokya_chamila.broadcast.POSITION_CHANGED".equals(action))
            {
                SeekBar seekBar = activity.seekBar;
                if (seekBar != null)
                {
                    // The same position feeds both the bar and the time text; a missing extra
                    // reads as 0 and shows the start.
                    int seekPosition = intent.getIntExtra("com.sampledev.rokya_chamila.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    activity.setCurrentTime(TimeFormatter.format(seekPosition));
                }
            }
            else if ("com.sampledev.rokya_chamila.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlayingText = intent.getStringExtra("com.sampledev.rokya_chamila.extra.NOW_PLAYING_TEXT");
                // Empty or missing text shows the no_track string. Otherwise, when the service
                // reports Stopped and a title other than no_track is shown, the title is blanked,
                // so a stale track name becomes "" after a stop.
                if (nowPlayingText == null || nowPlayingText.length() == 0)
                {
                    nowPlayingText = activity.getString(R.string.no_track);
                }
                else
                {
                    if (activity.audioService != null)
                    {
                        PlayerState state = activity.audioService.getPlayerState();
                        if (state == PlayerState.Stopped)
                        {
                            if (activity.statusText != null && activity.statusText.equals(activity.getString(R.string.no_track)) == false)
                            {
                                nowPlayingText = "";
                            }
                        }
                    }
                }
                activity.setTrackTitle(nowPlayingText);
            }
            else if ("com.sampledev.rokya_chamila.broadcast.TRACK_CHANGED".equals(action))
            {
                // Nothing to do when the track changes
            }
            else if ("com.sampledev.rokya_chamila.broadcast.ERROR".equals(action))
            {
                // Only a non-null error message replaces the title; without one the current title
                // stays.
                String msg = intent.getStringExtra("com.sampledev.rokya_chamila.extra.ERROR_MESSAGE");
                if (msg != null)
                {
                    activity.setTrackTitle(msg);
                }
            }
        }
    }
}
