package com.ZenvaVex.rokya_chamila;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Gives the action-bar background of a named theme: theme "classic" uses the drawable
 * actionbar_background_classic. Another theme gives null.
 */
final class ThemeProvider
{
    Drawable resolve(Context context, String themeName)
    {
        return themeName.equals("classic")
                ? context.getResources().getDrawable(R.drawable.actionbar_background_classic) : null;
    }
}
