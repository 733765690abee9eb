package com.ZenvaVex.rokya_chamila;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The playback settings kept in the app's default preferences.
 */
final class PodcastPreferences
{
    static final String PLAYER_TYPE = "player_type";

    /**
     * How tracks are played (a PlayerType name under "player_type"); STREAM when not set.
     */
    static PlayerType getPlayerType(Context context)
    {
        return PlayerType.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PLAYER_TYPE, PlayerType.STREAM.name()));
    }
}
