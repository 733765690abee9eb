package com.ZenvaVex.rokya_chamila;

/**
 * Holder for yet another empty marker class instance.
 */
final class EmptyMarkerHolderTwo
{

    /**
     * Built once, when this holder class is first initialized by the JVM.
     */
    public final static EmptyMarkerTwo instance = new EmptyMarkerTwo((byte)0);
}
