package com.ZenvaVex.rokya_chamila;

import android.graphics.Color;

/**
 * Colour helpers.
 */
final class ColorUtils
{
    /**
     * "#rrggbb" or "#aarrggbb" (or a colour name) as a colour int; anything else throws
     * IllegalArgumentException.
     */
    static int parseColor(String color)
    {
        return Color.parseColor(color);
    }
}
