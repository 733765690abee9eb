package com.ZenvaVex.rokya_chamila;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Store links. Which store the build is for is the MARKET setting: "google" (the default),
 * "amazon", or "other", whose app pages start with OTHER_MARKET_URL.
 */
final class MarketUtils
{
    static final String MARKET = "google";
    static final String OTHER_MARKET_URL = "";

    static boolean isAmazonMarket()
    {
        return MARKET.equals("amazon");
    }

    static boolean isOtherMarket()
    {
        return MARKET.equals("other");
    }

    /**
     * The Amazon app id of a "details?id=package" link, "android?p=package"; empty for any other link.
     */
    static String extractAppId(String link)
    {
        String prefix = "details?id=";
        return link.startsWith(prefix) ? "android?p=" + link.substring(prefix.length()) : "";
    }

    /**
     * The other store's page for a "details?id=package" link; null when that store has no address.
     */
    static String resolveMarketId(Context context, String link)
    {
        String prefix = "details?id=";
        if (OTHER_MARKET_URL.length() == 0 || !link.startsWith(prefix))
        {
            return null;
        }
        return OTHER_MARKET_URL + link.substring(prefix.length());
    }

    /**
     * Opens main, or alt when no app takes main.
     */
    static void openLink(Context context, String main, String alt)
    {
        try
        {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(main)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        catch (ActivityNotFoundException e)
        {
            try
            {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(alt)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            catch (ActivityNotFoundException e2)
            {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
