/*
 * Stand-in for Play Games' leaderboards, which live in the Google Play services app and on Google's
 * servers (neither here): the leaderboards screen's intent, and score submissions written to the
 * log under the tag "PlayGames".
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient(account);
    }

    public static class LeaderboardsClient {

        private final GoogleSignInAccount account;

        LeaderboardsClient(GoogleSignInAccount account) {
            this.account = account;
        }

        /**
         * The library returns a Task<Intent> instead.
         */
        public Intent getAllLeaderboardsIntent() {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS").setPackage("com.google.android.gms");
        }

        public void submitScore(String leaderboardId, long score) {
            Log.i("PlayGames", "submitScore " + leaderboardId + " " + score + " " + account.getId());
        }
    }
}
