/*
 * Turns a Playlist into list rows: getCount and getView read whichever playlist is held at that
 * moment, and setPlaylist swaps it and tells the list to redraw. Only the current track's row
 * shows a state icon, picked from the playlist's player state.
 */
package com.ZenvaVex.rokya_chamila;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A playlist's tracks as list rows, in the screen's row layout: title, description, and on the
 * current track's row an icon for the player state. Row position = playlist index.
 */
final class PlaylistAdapter extends BaseAdapter
{
    private final LayoutInflater inflater;
    private final int rowLayout;
    /**
     * Replaced by setPlaylist; null gives an empty list through getCount, while getItem and
     * getView read it without a null check.
     */
    private Playlist playlist;

    PlaylistAdapter(Context context, Playlist playlist, int rowLayout)
    {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    /**
     * Shows another playlist (or the same one after a change).
     */
    void setPlaylist(Playlist playlist)
    {
        this.playlist = playlist;
        // Needed after a change to the same playlist too, since the list re-reads its rows only
        // when notified.
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return (playlist != null) ? playlist.size() : 0;
    }

    @Override
    public AudioItem getItem(int position)
    {
        return playlist.getItem(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Rows have no ids of their own, so the position, which is also the playlist index,
        // serves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row keeps what it showed before, so every field below is set or hidden on
        // each call.
        View row = (convertView != null) ? convertView : inflater.inflate(rowLayout, parent, false);
        AudioItem item = playlist.getItem(position);

        ((TextView) row.findViewById(R.id.row_title)).setText(item.getTitle());

        TextView description = (TextView) row.findViewById(R.id.row_description);
        String text = item.getDescription();
        description.setText(text);
        // GONE rather than INVISIBLE, so a track with no description takes no space.
        description.setVisibility((text != null && text.length() > 0) ? View.VISIBLE : View.GONE);

        ImageView state = (ImageView) row.findViewById(R.id.row_state);
        if (playlist.isCurrentIndex(position))
        {
            state.setImageResource(getStateIcon(playlist.getPlayerState()));
            state.setVisibility(View.VISIBLE);
        }
        else
        {
            // INVISIBLE, unlike GONE, keeps the icon's space in the row.
            state.setVisibility(View.INVISIBLE);
        }
        return row;
    }

    private static int getStateIcon(PlayerState playerState)
    {
        // Stopped, and any state not listed, gets the stopped icon.
        switch (playerState)
        {
        case Preparing:
            return R.drawable.ic_row_preparing;
        case Playing:
            return R.drawable.ic_row_playing;
        case Paused:
            return R.drawable.ic_row_paused;
        default:
            return R.drawable.ic_row_stopped;
        }
    }
}
