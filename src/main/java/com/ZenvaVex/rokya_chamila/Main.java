/*
 * Shows the launcher_labels strings as a plain list and, on a tap, starts the screen named at the
 * same position of TARGETS.
 */
package com.ZenvaVex.rokya_chamila;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The start screen: lists the audio screens and the market link, and opens the tapped one.
 */
public class Main extends SherlockListActivity
{
    /**
     * Parallel to the launcher_labels array: the tapped row's position indexes this array, so both
     * must keep the same order, and a row past this array's length would throw.
     */
    private static final String[] TARGETS = { "Audio69925", "Audio69926", "Audio69927", "Audio69928", "Market63042" };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.launcher_labels)));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // The tapped row's own label is passed along with the target name.
        ActivityLauncher.launchActivityByName(this, TARGETS[position], (String) l.getItemAtPosition(position));
    }
}
