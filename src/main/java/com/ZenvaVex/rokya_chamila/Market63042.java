/*
 * Opens a store page named by a string resource, picking the link format from which store
 * MarketUtils reports and passing a primary link plus a fallback to MarketUtils.openLink.
 */
package com.ZenvaVex.rokya_chamila;

import android.content.Context;
import android.widget.Toast;

public class Market63042
{
	public void runIntent(final Context context)
	{
		String marketLink = context.getApplicationContext().getResources().getString(R.string.Market63042_sublink);

		if (MarketUtils.isAmazonMarket())
		{
			String appId = MarketUtils.extractAppId(marketLink);

			// An empty extracted id means no usable link, so a short toast is shown instead.
			if (appId.length() > 0)
			{
				final String main = "amzn://apps/" + appId;
				final String alt = "http://www.amazon.com/gp/mas/dl/" + appId;
				MarketUtils.openLink(context, main, alt);
			}
			else
			{
				Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
			}
		}
		else if (MarketUtils.isOtherMarket())
		{
			String resolvedMarketId = MarketUtils.resolveMarketId(context, marketLink);

			// When no id resolves, nothing opens and no toast appears; otherwise the resolved id
			// serves as both links.
			if ((resolvedMarketId != null) && (!resolvedMarketId.equals("")))
			{
				final String main = resolvedMarketId;
				final String alt = resolvedMarketId;
				MarketUtils.openLink(context, main, alt);
			}
		}
		else
		{
			final String main = "market://" + marketLink;
			final String alt;

			// App and developer pages live under the "apps/" path of the web store
			if ((marketLink.startsWith("details?")) || (marketLink.startsWith("developer?")))
			{
				alt = "http://play.google.com/store/apps/" + marketLink;
			}
			else
			{
				alt = "http://play.google.com/store/" + marketLink;
			}

			MarketUtils.openLink(context, main, alt);
		}
	}
}
