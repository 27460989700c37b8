// Stand-in for the ads SDK's AdView: the ad service can't be had here. It is an empty view that
// logs each load request and shows no ad; it opens no connection.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        // Only logs; the SDK's AdView fetches and shows an ad.
        Log.i("AdView", "loadAd " + adRequest);
    }
}
