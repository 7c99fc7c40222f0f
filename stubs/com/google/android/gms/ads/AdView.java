/* Stand-in for a banner ad: a grey placeholder strip, shown once loaded. The ad network is not here. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
        setPadding(0, 20, 0, 20);
        setVisibility(View.GONE);
    }

    /**
     * The library's loadAd needs an AdRequest.
     */
    public void loadAd() {
        setVisibility(View.VISIBLE);
    }
}
