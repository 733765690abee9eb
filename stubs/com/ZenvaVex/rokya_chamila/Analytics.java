// Stand-in for the outside analytics service (its SDK cannot be had here): it records nothing.
package com.ZenvaVex.rokya_chamila;

final class Analytics
{
    static void init()
    {
    }
}
