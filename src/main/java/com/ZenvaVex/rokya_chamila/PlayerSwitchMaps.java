/*
 * Maps each constant of four enums (play mode, playlist status, player state, repeat mode) from
 * its ordinal to a fixed case number starting at 1, so a switch can index these arrays instead of
 * depending on the enums' declaration order. All tables are filled once, in the static
 * initializer, when the class is first used.
 */
package com.ZenvaVex.rokya_chamila;

// Switch maps for the playback order, playlist status, player state and repeat mode enums
final class PlayerSwitchMaps
{
    /**
     * Sized from the enum's constant count when the class loads; any slot not assigned below stays
     * 0, which matches no case number.
     */
    static final int[] PLAY_MODE = new int[PlayMode.values().length];
    static final int[] PLAYLIST_STATUS;
    static final int[] PLAYER_STATE;
    static final int[] REPEAT_MODE;

    /**
     * Each array is allocated before its entries are set: PLAY_MODE at its declaration, the other
     * three at the start of their own section here.
     */
    static
    {
        // Each constant is guarded on its own, so if one is absent from its enum at run time,
        // NoSuchFieldError is swallowed and only that slot stays 0 while the rest are still
        // filled.
        try
        {
            PLAY_MODE[PlayMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            PLAY_MODE[PlayMode.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        PLAYLIST_STATUS = new int[PlaylistStatus.values().length];
        try
        {
            PLAYLIST_STATUS[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            PLAYLIST_STATUS[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            PLAYLIST_STATUS[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
        PLAYER_STATE = new int[PlayerState.values().length];
        try
        {
            // Example: if Preparing, Stopped, Playing and Paused sat at ordinals 0 to 3, this
            // array would be {1,2,3,4}; reordering the enum moves the indices but keeps each
            // constant's number.
            PLAYER_STATE[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            PLAYER_STATE[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            PLAYER_STATE[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            PLAYER_STATE[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError e)
        {
        }
        REPEAT_MODE = new int[RepeatMode.values().length];
        try
        {
            REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
    }
}
