package com.ZenvaVex.rokya_chamila;

// Switch maps for the playback order, playlist status, player state and repeat mode enums
final class PlayerSwitchMaps
{
    /**
     * Each array maps an enum constant's ordinal to a fixed case number starting at 1, so a switch
     * stays correct if the constants are reordered. A zero entry matches no case.
     */
    static final int[] $SwitchMap$com$ZenvaVex$rokya_chamila$PlaybackOrder = new int[PlayMode.values().length];
    static final int[] $SwitchMap$com$ZenvaVex$rokya_chamila$PlaylistStatus;
    static final int[] $SwitchMap$com$ZenvaVex$rokya_chamila$PlayerState;
    static final int[] $SwitchMap$com$ZenvaVex$rokya_chamila$RepeatMode;

    /**
     * Each entry is set in its own try. A constant missing from the enum at run time then leaves
     * only that entry at zero, and class initialization still succeeds.
     */
    static
    {
        try
        {
            $SwitchMap$com$ZenvaVex$rokya_chamila$PlaybackOrder[PlayMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError localNoSuchFieldError)
        {
        }
        try
        {
            $SwitchMap$com$ZenvaVex$rokya_chamila$PlaybackOrder[PlayMode.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError localNoSuchFieldError1)
        {
        }
        // Sizes follow values().length, so a newly added constant gets a slot that stays zero
        // until a case number is assigned here.
        $SwitchMap$com$ZenvaVex$rokya_chamila$PlaylistStatus = new int[PlaylistStatus.values().length];
        try
        {
            $SwitchMap$com$ZenvaVex$rokya_chamila$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError localNoSuchFieldError2)
        {
        }
        try
        {
            $SwitchMap$com$ZenvaVex$rokya_chamila$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError localNoSuchFieldError3)
        {
        }
        try
        {
            $SwitchMap$com$ZenvaVex$rokya_chamila$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError localNoSuchFieldError4)
        {
        }
        $SwitchMap$com$ZenvaVex$rokya_chamila$PlayerState = new int[PlayerState.values().length];
        try
        {
            $SwitchMap$com$ZenvaVex$rokya_chamila$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError localNoSuchFieldError5)
        {
        }
        try
        {
            $SwitchMap$com$ZenvaVex$rokya_chamila$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError localNoSuchFieldError6)
        {
        }
        try
        {
            $SwitchMap$com$ZenvaVex$rokya_chamila$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError localNoSuchFieldError7)
        {
        }
        try
        {
            $SwitchMap$com$ZenvaVex$rokya_chamila$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError localNoSuchFieldError8)
        {
        }
        $SwitchMap$com$ZenvaVex$rokya_chamila$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$ZenvaVex$rokya_chamila$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError localNoSuchFieldError9)
        {
        }
        try
        {
            $SwitchMap$com$ZenvaVex$rokya_chamila$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError localNoSuchFieldError10)
        {
        }
        try
        {
            $SwitchMap$com$ZenvaVex$rokya_chamila$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError localNoSuchFieldError11)
        {
        }
    }
}
