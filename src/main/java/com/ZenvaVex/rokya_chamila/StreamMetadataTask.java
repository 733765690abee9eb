/*
 * doInBackground turns the stream URI into its server's status address with getStatusUrl, reads
 * the whole reply and hands it to MetadataInfo.parse. It gives the empty result early for a URI
 * without a host or a reply other than 200. onPostExecute passes the result to the listener on the
 * main thread, and onCancelled drops the listener so a cancelled task keeps no reference to it.
 */
package com.ZenvaVex.rokya_chamila;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a live stream's server status (on air or not, listeners, bitrate, current song) from
 * the /7.html page of the server that serves the stream. A failed fetch gives MetadataInfo.empty().
 */
final class StreamMetadataTask extends AsyncTask<String, Void, MetadataInfo> implements TrackInfoTask
{
    /**
     * Ten seconds, set separately for connecting and for each read.
     */
    private static final int TIMEOUT = 10000;

    private MetadataListener listener;

    StreamMetadataTask(MetadataListener listener)
    {
        this.listener = listener;
    }

    /**
     * The status page of the stream's server: "http://host:8000/stream" gives
     * "http://host:8000/7.html".
     */
    static String getStatusUrl(String streamUri)
    {
        Uri uri = Uri.parse(streamUri);
        // A URI without a host, such as a bare path, has no server to ask.
        if (uri.getHost() == null)
        {
            return null;
        }
        String scheme = "https".equals(uri.getScheme()) ? "https" : "http";
        String port = uri.getPort() != -1 ? ":" + uri.getPort() : "";
        return scheme + "://" + uri.getHost() + port + "/7.html";
    }

    @Override
    protected MetadataInfo doInBackground(String... params)
    {
        String statusUrl = getStatusUrl(params[0]);
        if (statusUrl == null)
        {
            return MetadataInfo.empty();
        }
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection) new URL(statusUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // SHOUTcast servers answer /7.html only to clients that name themselves a browser.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                return MetadataInfo.empty();
            }
            InputStream in = connection.getInputStream();
            try
            {
                ByteArrayOutputStream page = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int count;
                while ((count = in.read(buffer)) != -1)
                {
                    page.write(buffer, 0, count);
                }
                // ISO-8859-1 maps every byte to one char, so decoding cannot fail whatever charset
                // the page uses.
                return MetadataInfo.parse(page.toString("ISO-8859-1"));
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return MetadataInfo.empty();
        }
        finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }

    /**
     * A cancelled task never delivers.
     */
    @Override
    protected void onPostExecute(MetadataInfo info)
    {
        // Covers a cancel that lands after doInBackground has returned but before delivery.
        if (!isCancelled() && (listener != null))
        {
            listener.onMetadataResult(info);
        }
    }

    @Override
    protected void onCancelled()
    {
        listener = null;
    }
}
