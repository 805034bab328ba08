/*
 * Stand-in for the ad network's banner loader, which is not rebuilt here: it shows no ad and
 * hides the banner's place.
 */
package com.mivorio.dev888570.app1063299;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public class AdBannerLoader {
    public static void load(Activity activity, LinearLayout container, AdConfig.Placement placement) {
        container.setVisibility(View.GONE);
    }
}
