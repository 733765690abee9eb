package com.ZenvaVex.rokya_chamila;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Gives the action-bar background of a named theme: theme "classic" uses the drawable
 * actionbar_background_classic. An unknown theme gives null.
 */
final class ThemeProvider
{
    Drawable resolve(Context context, String themeName)
    {
        int id = context.getResources().getIdentifier("actionbar_background_" + themeName, "drawable",
                context.getPackageName());
        return (id != 0) ? context.getResources().getDrawable(id) : null;
    }
}
