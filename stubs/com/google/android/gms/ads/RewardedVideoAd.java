/*
 * Stand-in for a rewarded video ad. The ad network is not here: a video is loaded on the next turn
 * of the main loop, and show() reports it watched to its end with REWARD_AMOUNT, then closed;
 * with closesEarly set, it closes without the reward.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardedVideoAd {

    public static final int REWARD_AMOUNT = 10;
    public static boolean closesEarly;

    public interface Listener {
        void onRewarded(int amount);

        void onRewardedVideoAdClosed();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(() -> loaded = true);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (!closesEarly) {
            // The library passes a RewardItem, not an int.
            listener.onRewarded(REWARD_AMOUNT);
        }
        listener.onRewardedVideoAdClosed();
    }
}
