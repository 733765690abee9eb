/*
 * Builds, once at class load, arrays indexed by enum ordinal that turn each listed constant into a
 * case number starting at 1; unlisted constants stay 0. Each store sits in its own try, so a
 * constant missing at run time raises NoSuchFieldError and leaves only its own slot at 0, without
 * stopping the rest.
 */
package com.ZenvaVex.rokya_chamila;

/**
 * Ordinal lookup tables for the Audio69928 enum switches.
 */
final class Audio69928SwitchMaps {
  /**
   * Sized by values().length so every ordinal is in range.
   */
  static final int[] PLAY_MODE = new int[PlayMode.values().length];
  static final int[] PLAYLIST_STATUS;
  static final int[] PLAYER_STATE;
  static final int[] REPEAT_MODE;

  static {
    try {
      PLAY_MODE[PlayMode.SEQUENTIAL.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      PLAY_MODE[PlayMode.SHUFFLE.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    PLAYLIST_STATUS = new int[PlaylistStatus.values().length];
    try {
      PLAYLIST_STATUS[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      PLAYLIST_STATUS[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      PLAYLIST_STATUS[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    PLAYER_STATE = new int[PlayerState.values().length];
    try {
      PLAYER_STATE[PlayerState.Preparing.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      PLAYER_STATE[PlayerState.Stopped.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      PLAYER_STATE[PlayerState.Playing.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      // Example: the slot at Paused's ordinal holds 4, after Preparing 1, Stopped 2 and Playing 3.
      PLAYER_STATE[PlayerState.Paused.ordinal()] = 4;
    } catch (NoSuchFieldError e) {}
    REPEAT_MODE = new int[RepeatMode.values().length];
    try {
      REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
  }
}
