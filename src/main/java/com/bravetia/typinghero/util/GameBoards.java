/*
 * Wraps Play Games for one activity: a sign-in started through that activity, the account the
 * activity hands back with setGoogleSignInAccount, and score submission and the leaderboards
 * screen, which both need that account.
 */
package com.bravetia.typinghero.util;

import android.app.Activity;

import com.bravetia.typinghero.R;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;

/** Play Games: the player's sign-in, a leaderboard a difficulty, and the leaderboards screen. */
public class GameBoards {

    /**
     * Public so the activity can match this code in onActivityResult.
     */
    public static final int RC_SIGN_IN = 9001;
    private static final int RC_LEADERBOARDS = 9002;

    private final Activity activity;
    private GoogleSignInAccount account;

    public GameBoards(Activity activity) {
        this.activity = activity;
    }

    /** The sign-in screen answers in the activity's onActivityResult, for RC_SIGN_IN. */
    public void signInToGoogle() {
        // Does nothing once an account is set.
        if (account == null) {
            activity.startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(), RC_SIGN_IN);
        }
    }

    public void setGoogleSignInAccount(GoogleSignInAccount account) {
        this.account = account;
    }

    public void showLeaderBoards() {
        // Without an account this call only starts sign-in; a later call opens the boards.
        if (account == null) {
            signInToGoogle();
        } else {
            activity.startActivityForResult(Games.getLeaderboardsClient(activity, account).getAllLeaderboardsIntent(), RC_LEADERBOARDS);
        }
    }

    /** Free text has no leaderboard. */
    public void submitScore(String difficulty, int score) {
        int leaderboard;
        switch (difficulty) {
            case "EASY": leaderboard = R.string.leaderboard_easy; break;
            case "MEDIUM": leaderboard = R.string.leaderboard_medium; break;
            case "HARD": leaderboard = R.string.leaderboard_hard; break;
            case "HARDER": leaderboard = R.string.leaderboard_harder; break;
            // FREETEXT or any other value returns here without submitting.
            default: return;
        }
        // A score from a player who is not signed in is dropped, not kept for later.
        if (account != null) {
            Games.getLeaderboardsClient(activity, account).submitScore(activity.getString(leaderboard), score);
        }
    }
}
