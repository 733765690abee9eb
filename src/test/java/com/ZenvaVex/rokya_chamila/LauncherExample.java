package com.ZenvaVex.rokya_chamila;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start under Robolectric, the host: opens the launcher and prints what it shows, row by row.
 * Run by the README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherExample
{
    @Test
    public void start()
    {
        Main main = Robolectric.buildActivity(Main.class).setup().visible().get();
        System.out.println(main.getTitle());
        ListView list = main.getListView();
        for (int i = 0; i < list.getCount(); i++)
        {
            System.out.println((i + 1) + ". " + list.getItemAtPosition(i));
        }
    }
}
