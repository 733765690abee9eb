package com.ZenvaVex.rokya_chamila;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * What every screen shares: its theme, the action bar set-up, the app title, and the items of
 * the default options menu.
 */
final class ActivityHelper
{
    /**
     * The index of the app's theme (resource theme_index); it picks the theme's colours.
     */
    static int getThemeIndex(Context context)
    {
        return context.getResources().getInteger(R.integer.theme_index);
    }

    /**
     * Sets whether the action bar shows home as "up", and its background (none when null).
     */
    static void setupActionBar(ActionBar actionBar, boolean homeAsUp, Drawable background)
    {
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
        if (background != null)
        {
            actionBar.setBackgroundDrawable(background);
        }
    }

    /**
     * Shows the screen's title in the action bar in the theme's title colour.
     */
    static void applyTheme(Activity activity, ActionBar actionBar, int themeIndex)
    {
        actionBar.setTitle(colorTitle(activity, activity.getTitle(), themeIndex));
    }

    /**
     * Gives the action bar's current title the theme's title colour again (the screens call it on
     * start).
     */
    static void updateActionBar(ActionBar actionBar, int themeIndex)
    {
        actionBar.setTitle(colorTitle(actionBar.getThemedContext(), actionBar.getTitle(), themeIndex));
    }

    private static CharSequence colorTitle(Context context, CharSequence title, int themeIndex)
    {
        if (title == null)
        {
            return null;
        }
        String[] colors = context.getResources().getStringArray(R.array.theme_title_colors);
        SpannableString colored = new SpannableString(title.toString());
        colored.setSpan(new ForegroundColorSpan(Color.parseColor(colors[themeIndex])), 0,
                colored.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return colored;
    }

    /**
     * The app's title (its label), the same in every theme.
     */
    static String getAppTitle(Context context, int themeIndex)
    {
        return context.getString(R.string.app_name);
    }

    /**
     * Handles the items of R.menu.default_options_menu: About opens dialog 0, the About dialog.
     * Returns false for any other item.
     */
    static boolean handleOptionsItem(Activity activity, MenuItem item)
    {
        if (item.getItemId() == R.id.about)
        {
            activity.showDialog(0);
            return true;
        }
        return false;
    }
}
