/*
 * Stand-in for the ad network's banner, which is not rebuilt here: show(container) puts a plain banner
 * in the container.
 */
package com.wellaren.helper;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public final class AdBanner {
    private final Activity activity;

    public AdBanner(Activity activity) {
        this.activity = activity;
    }

    public void show(ViewGroup container) {
        TextView banner = new TextView(activity);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setBackgroundColor(Color.rgb(255, 193, 7));
        banner.setTextColor(Color.BLACK);
        banner.setMinHeight((int) (50 * activity.getResources().getDisplayMetrics().density));
        container.removeAllViews();
        container.addView(banner);
    }
}
