package com.ZenvaVex.rokya_chamila;

/**
 * Holder for the empty marker class instance.
 */
final class EmptyMarkerHolder
{

    /**
     * Built once, when this holder class is first initialized by the JVM.
     */
    public final static EmptyMarker instance = new EmptyMarker((byte)0);
}
