/*
 * Loads and shows one activity's ads: a banner, an interstitial and a rewarded video. The
 * interstitial and the video start loading at construction and load again each time one closes, so
 * the show calls only have to check isLoaded. A rewarded video either adds its amount to the
 * stored overall score or, when shown for free text, reports to the listener on close.
 */
package com.bravetia.typinghero.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.RewardedVideoAd;

/**
 * The screen's ads: a banner, an interstitial after each game, and the rewarded videos that unlock
 * Free Text or add bonus points to the overall score.
 */
public class AdClass {

    private static final int FREE_TEXT_VIDEO = 1;

    public interface RewardAdListener {
        void onRewardAdCompleted();

        void onRewardAdNotCompleted();
    }

    private final Activity activity;
    private final InterstitialAd interstitialAd;
    private final RewardedVideoAd rewardedVideoAd;
    private RewardAdListener rewardAdListener;
    private TextView tvScore;
    private int videoFor;
    private boolean isRewarded;

    public AdClass(Activity activity) {
        this.activity = activity;

        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdListener(new InterstitialAd.Listener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd();
            }
        });
        interstitialAd.loadAd();

        rewardedVideoAd = new RewardedVideoAd(activity);
        rewardedVideoAd.setListener(new RewardedVideoAd.Listener() {
            @Override
            public void onRewarded(int amount) {
                isRewarded = true;
                // The free-text video adds no points; its reward is the unlock that is reported on
                // close.
                if (videoFor != FREE_TEXT_VIDEO) {
                    addReward(amount);
                }
            }

            @Override
            public void onRewardedVideoAdClosed() {
                rewardedVideoAd.loadAd();
                // Reports only on close, after onRewarded has had its chance to set isRewarded; a
                // video closed without a reward reports not completed.
                if (videoFor == FREE_TEXT_VIDEO) {
                    if (isRewarded) {
                        rewardAdListener.onRewardAdCompleted();
                    } else {
                        rewardAdListener.onRewardAdNotCompleted();
                    }
                }
            }
        });
        rewardedVideoAd.loadAd();
    }

    /** The banner goes at the bottom of the screen that made this AdClass. */
    public void showBannerAdd() {
        AdView adView = new AdView(activity);
        // Each call adds one more AdView over the screen's content, pinned to the bottom by the
        // gravity.
        activity.addContentView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        adView.loadAd();
    }

    public void showInterstitialAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    public boolean isRewardVideoLoaded() {
        return rewardedVideoAd.isLoaded();
    }

    /** -1: no network, 0: the video is not loaded yet, 1: the video is shown. */
    public int showFreeTextRewardVideoAd(RewardAdListener listener) {
        // The network check comes first, so with no network the answer is -1 even when a video is
        // loaded.
        if (!Util.isNetworkAvailable(activity)) {
            return -1;
        }
        if (!isRewardVideoLoaded()) {
            return 0;
        }
        rewardAdListener = listener;
        showRewardVideoAd(FREE_TEXT_VIDEO);
        return 1;
    }

    public void setTvScore(TextView tvScore) {
        this.tvScore = tvScore;
    }

    /** Any videoFor but FREE_TEXT_VIDEO adds the video's reward to the overall score. */
    public void showRewardVideoAd(int videoFor) {
        this.videoFor = videoFor;
        // Cleared on each show so a reward from an earlier video does not count for this one.
        isRewarded = false;
        rewardedVideoAd.show();
    }

    private void addReward(int amount) {
        AppData.GAME.OVERALLSCORE += amount;
        // commit writes the total at once; for example, a stored 40 plus an amount of 10 is stored
        // and shown as 50.
        Util.getSharedPreference(activity).edit().putInt("OVERALLSCORE", AppData.GAME.OVERALLSCORE).commit();
        // With no score view set, the reward is still added and saved.
        if (tvScore != null) {
            tvScore.setText(AppData.GAME.OVERALLSCORE + "");
        }
    }
}
