/*
 * A stateless final class whose instances come from its package-private byte constructor.
 */
package com.ZenvaVex.rokya_chamila;

/**
 *  Empty marker class.
 */
public final class EmptyMarker
{

    private EmptyMarker()
    {
    }

    EmptyMarker(byte marker)
    {
        this();
    }
}
