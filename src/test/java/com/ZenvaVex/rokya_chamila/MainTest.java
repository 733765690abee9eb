/*
 * Opens Main and clicks its fifth list row, checking which view intent it starts. By default
 * Robolectric starts an intent without checking for a handler, so the market link goes out. The
 * second case turns checking on and registers only an http browser, so the market link finds no
 * handler and the web store address is started instead.
 */
package com.ZenvaVex.rokya_chamila;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainTest
{
    @Test
    public void marketRowOpensTheStorePage()
    {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ListView list = main.getListView();
        // Five rows; position 4 is the last.
        assertEquals(5, list.getCount());

        // No view is passed; position and id are both 4.
        list.performItemClick(null, 4, 4);
        // Idling runs any start that was posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=com.ZenvaVex.rokya_chamila", started.getDataString());
    }

    @Test
    public void marketRowFallsBackToTheWebStoreWhenNoAppTakesTheMarketLink()
    {
        Application app = RuntimeEnvironment.getApplication();
        // With checks on, starting an intent no registered activity takes fails.
        shadowOf(app).checkActivities(true);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("http");
        // The default category is needed for an implicit intent passed to startActivity to match
        // this filter.
        web.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName browser = new ComponentName("org.example.browser", "Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.getListView().performItemClick(null, 4, 4);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("http://play.google.com/store/apps/details?id=com.ZenvaVex.rokya_chamila",
                shadowOf(app).getNextStartedActivity().getDataString());
    }
}
