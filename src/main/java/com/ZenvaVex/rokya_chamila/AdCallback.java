package com.ZenvaVex.rokya_chamila;

/**
 * Passed with a banner request (AdNetwork.showInGroup) to hear how it went.
 */
public interface AdCallback
{
}
