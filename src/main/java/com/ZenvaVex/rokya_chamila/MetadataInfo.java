package com.ZenvaVex.rokya_chamila;

/**
 * A live stream's server status, as a SHOUTcast server reports it on its /7.html page: one line
 * of comma separated values "current listeners, status, peak listeners, max listeners, unique
 * listeners, bitrate, song title". Status 1 means the source is on air, 0 that it is not.
 */
final class MetadataInfo
{
    private static final MetadataInfo EMPTY = new MetadataInfo(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    MetadataInfo(int currentListeners, int status, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String songTitle)
    {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle != null ? songTitle : "";
    }

    /**
     * The shared instance for "no status could be read"; callers compare with it by identity.
     */
    static MetadataInfo empty()
    {
        return EMPTY;
    }

    /**
     * Reads the body of a /7.html page, for example
     * "&lt;html&gt;&lt;body&gt;3,1,10,100,5,128,Artist - Song&lt;/body&gt;&lt;/html&gt;". The song
     * title may itself hold commas. A page of another form gives empty().
     */
    static MetadataInfo parse(String page)
    {
        if (page == null)
        {
            return EMPTY;
        }
        String text = page.replaceAll("<[^>]*>", "").trim();
        String[] fields = text.split(",", 7);
        if (fields.length < 7)
        {
            return EMPTY;
        }
        try
        {
            return new MetadataInfo(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
                    Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
                    Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6].trim());
        }
        catch (NumberFormatException e)
        {
            return EMPTY;
        }
    }

    int getCurrentListeners()
    {
        return currentListeners;
    }

    int getStatus()
    {
        return status;
    }

    int getPeakListeners()
    {
        return peakListeners;
    }

    int getMaxListeners()
    {
        return maxListeners;
    }

    int getUniqueListeners()
    {
        return uniqueListeners;
    }

    /**
     * In kbit/s.
     */
    int getBitrate()
    {
        return bitrate;
    }

    String getSongTitle()
    {
        return songTitle;
    }
}
