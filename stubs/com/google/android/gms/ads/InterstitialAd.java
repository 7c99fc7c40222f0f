/*
 * Stand-in for an interstitial ad. The ad network is not here: it loads at once, and show() logs
 * under the tag "Ads" and closes.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    public interface Listener {
        void onAdClosed();
    }

    private Listener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Closes even when unloaded, unlike the library.
     */
    public void show() {
        loaded = false;
        Log.i("Ads", "interstitial shown");
        listener.onAdClosed();
    }
}
