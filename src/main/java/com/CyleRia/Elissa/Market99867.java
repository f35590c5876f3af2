package com.CyleRia.Elissa;

import android.content.Context;
import android.widget.Toast;

public class Market99867{
	public void runIntent(Context context){
		String sub = context.getApplicationContext().getResources().getString(
				R.string.Market99867_sublink);
		if (MarketLinkHelper.isAmazonAvailable()){
			String id = MarketLinkHelper.getAmazonId(sub);
			// An empty Amazon id shows a short toast instead of opening anything.
			if (id.length() > 0)
				MarketLinkHelper.openMarketLink(context, "amzn://apps/" + id, "http://www.amazon.com/gp/mas/dl/" + id);
			else
				Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
		}else if (MarketLinkHelper.isGooglePlayAvailable()){
			String url = MarketLinkHelper.resolveMarketId(context, sub);
			// A null or empty resolved URL opens nothing and shows no message.
			if (url != null && !url.equals(""))
				MarketLinkHelper.openMarketLink(context, url, url);
		}else{
			String market = "market://";
			String web = "http://play.google.com/store/";
			// App and developer links live under the "apps/" path on the web store
			if (sub.startsWith("details?") || sub.startsWith("developer?")){
				market += sub;
				web += "apps/" + sub;
			}else{
				// Any other fragment is appended unchanged to both bases.
				market += sub;
				web += sub;
			}
			MarketLinkHelper.openMarketLink(context, market, web);
		}
	}
}
