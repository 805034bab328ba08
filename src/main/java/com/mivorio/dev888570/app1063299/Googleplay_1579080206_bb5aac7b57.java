/*
 * Opens the store page named by a string resource sub-link. DeviceUtils decides which store
 * applies, and openLink gets an app-scheme link plus a web fallback.
 */
package com.mivorio.dev888570.app1063299;

import android.content.Context;
import android.widget.Toast;

public class Googleplay_1579080206_bb5aac7b57 {
    public void runIntent(Context context) {
        String subLink = context.getApplicationContext().getResources().getString(R.string.Googleplay_1579080206_bb5aac7b57_sublink);
        String storeLink = "";

        if (DeviceUtils.isAmazonStore()) {
            storeLink = DeviceUtils.toAmazonLink(subLink);

            // An empty converted link means no page can be addressed, so a short toast is shown
            // instead of opening anything.
            if (storeLink.length() > 0) {
                DeviceUtils.openLink(context, "amzn://apps/" + storeLink, "http://www.amazon.com/gp/mas/dl/" + storeLink);
            } else {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        } else if (DeviceUtils.isOtherStore()) {
            storeLink = DeviceUtils.getOtherStoreLink(context, subLink);

            // Opens nothing when the other-store link is null or empty, and shows no message.
            if ((storeLink != null) && (!storeLink.equals(""))) {
                DeviceUtils.openLink(context, storeLink, storeLink);
            }
        } else {
            String webLink = "";

            // The web prefix depends on how the sub-link starts: "details?" or "developer?" get
            // the http apps path, "dev?" the https apps path, anything else the bare store path.
            // The market: form is tried first.
            if (subLink.startsWith("details?") || subLink.startsWith("developer?")) {
                webLink = "http://play.google.com/store/apps/";
            } else if (subLink.startsWith("dev?")) {
                webLink = "https://play.google.com/store/apps/";
            } else {
                webLink = "http://play.google.com/store/";
            }

            DeviceUtils.openLink(context, "market://" + subLink, webLink + subLink);
        }
    }
}
