package com.ZenvaVex.rokya_chamila;

/**
 * Another empty marker class.
 */
public final class EmptyMarkerTwo
{

    /**
     * The byte constructor is the only one package code can call.
     */
    private EmptyMarkerTwo()
    {
    }

    EmptyMarkerTwo(byte marker)
    {
        this();
    }
}
