/*
 * Runs the game's start menu: it sizes and highlights option buttons for difficulty, text speed,
 * timer mode and time limit, keeps the chosen values in the shared AppData.GAME fields, and starts
 * GameActivity with them. onCreate restores saved choices and paints each group. doAction handles
 * every menu tap: it edits a local copy of the settings, then repaints only the groups whose value
 * changed. A free-text game opens only after a rewarded video ad. The back key opens a dialog for
 * rating, sharing, other apps or exit.
 */
package com.bravetia.typinghero;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.bravetia.typinghero.util.AdClass;
import com.bravetia.typinghero.util.AppData;
import com.bravetia.typinghero.util.GameBoards;
import com.bravetia.typinghero.util.Util;

public class MenuActivity extends Activity  {



    /**
     * Each MenuActivity, including one recreated after rotation, builds its own AdClass, so its
     * ads show on this screen.
     */
    private AdClass adClass;
	
	/**
	 * Option buttons looked up once in onCreate; initMenuButtons resizes them and the
	 * set*Selection methods recolour them, so all must be assigned before either of those runs.
	 */
	Button btEasy;
    Button btMedium;
    Button btHard;
    Button btHarder;
    Button btFreeText;
    Button btSlow;
    Button btFast;
    Button btFaster;
    Button btTimer;
    Button btNotimer;
    Button btNinetyNineSec;
    Button btFortyFiveSec;
    Button btSixtyFiveSec;
    Button btEightyFiveSec;
    Button btPlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);

        // The banner is requested right after setContentView, so the ad object is bound to this
        // activity's inflated layout.
        adClass = new AdClass(this);

        adClass.showBannerAdd();
        
        btEasy = findViewById(R.id.btEasy);
        btMedium = findViewById(R.id.btMedium);
        btHard = findViewById(R.id.btHard);
        btHarder = findViewById(R.id.btHarder);
        btFreeText = findViewById(R.id.btFreeText);

        btSlow = findViewById(R.id.btSlow);
        btFast = findViewById(R.id.btFast);
        btFaster = findViewById(R.id.btFaster);

        btTimer = findViewById(R.id.btTimer);
        btNotimer = findViewById(R.id.btNoTimer);

        btNinetyNineSec = findViewById(R.id.btNintyNineSec);
        btFortyFiveSec = findViewById(R.id.btFortyFiveSec);
        btSixtyFiveSec = findViewById(R.id.btSixtyFiveSec);
        btEightyFiveSec = findViewById(R.id.btEightyFiveSec);

        btPlay = findViewById(R.id.btPlay);


        // Must follow every findViewById above, because initMenuButtons calls setWidth on each of
        // these fields.
        initMenuButtons();

        Util.setRepeatAlarm(this);

        SharedPreferences settings = Util.getSharedPreference(this);

        // Defaults apply when a key was never saved, so a first run starts on EASY, SLOW, with the
        // timer on.
        AppData.GAME.SELECTED_DIFFICULTY = settings.getString("USERTYPINGLEVEL", "EASY");
        AppData.GAME.SELECTED_TEXTSPEED = settings.getString("TEXTSPEED", "SLOW");
        AppData.GAME.ISTIMERON = settings.getBoolean("ISTIMERON", true);
        // The time limit is not read from preferences; each onCreate sets it to 85, so the
        // 85-second button is the one shown as selected.
        AppData.GAME.TIME_LIMIT = 85;

        // Each call colours the button matching the stored value as selected and the rest of its
        // group as options; a stored value matching no button leaves the whole group unselected.
        setDifficultySelection(AppData.GAME.SELECTED_DIFFICULTY, true);
        setTextSpeedSelection(AppData.GAME.SELECTED_TEXTSPEED, true);
        setGameTypeSelection(AppData.GAME.ISTIMERON, true);
        setTimeLimitSelection(AppData.GAME.TIME_LIMIT, true);

        String source = getIntent().getStringExtra("source");

        // A VIEW intent carrying data is only logged and not counted as an open source. Otherwise
        // the "source" extra decides: null gives Direct, "notification" in any letter case gives
        // Ntfn, and any other text gives Others.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction()) &&
                getIntent().getDataString() != null) {
            Util.log("TakeChallenge");
        } else {
            if(source == null){
                Util.shareAnalytics(this, MenuActivity.class, "AppOpenSource", "Direct");
            }else if("notification".equalsIgnoreCase(source)){
                Util.shareAnalytics(this, MenuActivity.class, "AppOpenSource", "Ntfn");
            }else{
                Util.shareAnalytics(this, MenuActivity.class, "AppOpenSource", "Others");
            }

        }

        // AppData.gameBoards is replaced on every onCreate, so onStart, doAction and
        // onActivityResult reach the instance built for this activity. Because onStart follows
        // onCreate, a fresh launch calls signInToGoogle twice.
        AppData.gameBoards = new GameBoards(this);
        AppData.gameBoards.signInToGoogle();

        checkPermissions();
    }

    private void checkPermissions() {
        // Requested on every onCreate with request code 1; the answer arrives in
        // onRequestPermissionsResult.
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int requestCode = 1;
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    private void initMenuButtons() {
        // Widths are raw pixels from integer division of the current screen width. For a width of
        // 1080: two-column buttons are 540 - 60 = 480, the full-row buttons are 480 * 2 + 10 =
        // 970, three-column buttons are 360 - 45 = 315, and four-column buttons are 270 - 35 =
        // 235.
        int screenWidth = this.getApplicationContext().getResources().getDisplayMetrics().widthPixels;

        Util.log("screen width: " + screenWidth);

        int buttonWidth = (screenWidth/2) - 60;
        Util.log("Difficulty button width: " + buttonWidth);
        btEasy.setWidth(buttonWidth);
        btMedium.setWidth(buttonWidth);
        btHard.setWidth(buttonWidth);
        btHarder.setWidth(buttonWidth);
        btTimer.setWidth(buttonWidth);
        btNotimer.setWidth(buttonWidth);
        // A full-row button spans two half-width buttons plus a 10-pixel gap.
        btFreeText.setWidth(buttonWidth*2+10);

        btPlay.setWidth(buttonWidth*2+10);

        buttonWidth = (screenWidth/3) - 45;
        Util.log("Speed button width: " + buttonWidth);
        btSlow.setWidth(buttonWidth);
        btFast.setWidth(buttonWidth);
        btFaster.setWidth(buttonWidth);

        buttonWidth = (screenWidth/4) - 35;
        Util.log("Time limit button width: " + buttonWidth);
        btNinetyNineSec.setWidth(buttonWidth);
        btFortyFiveSec.setWidth(buttonWidth);
        btSixtyFiveSec.setWidth(buttonWidth);
        btEightyFiveSec.setWidth(buttonWidth);
    }


    /**
     * Called only for configuration changes the activity declares it handles, in which case it is
     * not recreated; widthPixels then differs after rotation, so every width is recomputed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Util.log("Inside onConfigurationChanged: ");
        initMenuButtons();
    }

	/**
	 * Runs each time the menu becomes visible again, for example on return from GameActivity, so
	 * sign-in is retried then too.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		AppData.gameBoards.signInToGoogle();
	}

    /**
     * Changes the colour of the button's existing background, which must be a GradientDrawable or
     * the cast throws. Views inflated from one drawable share its state, so the background is
     * mutated first to give each button its own colour.
     */
    private void setButtonBGColor(Button target, boolean isSelection){
        GradientDrawable bgShape = (GradientDrawable) target.getBackground().mutate();
        if(isSelection){
            bgShape.setColor(getResources().getColor(R.color.colorButtonSelectionBackground));
        }else{
            bgShape.setColor(getResources().getColor(R.color.colorButtonOptionBackground));
        }
    }

    /**
     * Each level is tested on its own, so exactly one button is selected for a known level.
     * "FREETEXT" matches none, leaving all four unselected.
     */
    private void setDifficultySelection(String selectedLevel, boolean isAppinIt){
	    if("EASY".equals(selectedLevel)){
            setButtonBGColor(btEasy, true);
        }else{
            setButtonBGColor(btEasy, false);
        }

        if("MEDIUM".equals(selectedLevel)){
            setButtonBGColor(btMedium, true);
        }else{
            setButtonBGColor(btMedium, false);
        }

        if("HARD".equals(selectedLevel)){
            setButtonBGColor(btHard, true);
        }else{
            setButtonBGColor(btHard, false);
        }

        if("HARDER".equals(selectedLevel)){
            setButtonBGColor(btHarder, true);
        }else{
            setButtonBGColor(btHarder, false);
        }
    }

    /**
     * Same pattern as the difficulty group: one test per speed, so an unknown speed string leaves
     * all three buttons unselected.
     */
    private void setTextSpeedSelection(String selectedSpeed, boolean isAppinIt){
        if("SLOW".equals(selectedSpeed)){
            setButtonBGColor(btSlow, true);
        }else{
            setButtonBGColor(btSlow, false);
        }

        if("FAST".equals(selectedSpeed)){
            setButtonBGColor(btFast, true);
        }else{
            setButtonBGColor(btFast, false);
        }


        if("FASTER".equals(selectedSpeed)){
            setButtonBGColor(btFaster, true);
        }else{
            setButtonBGColor(btFaster, false);
        }
    }

    /**
     * The time-limit row only matters with the timer on. INVISIBLE keeps the row's space in the
     * layout, unlike GONE.
     */
    private void setGameTypeSelection(boolean isTimerOn, boolean isAppinIt){
        LinearLayout layoutTimeLimits = findViewById(R.id.layoutTimeLimits);

	    if(isTimerOn){
            setButtonBGColor(btTimer, true);
            setButtonBGColor(btNotimer, false);
            layoutTimeLimits.setVisibility(LinearLayout.VISIBLE);
        }else{
            setButtonBGColor(btTimer, false);
            setButtonBGColor(btNotimer, true);
            layoutTimeLimits.setVisibility(LinearLayout.INVISIBLE);
        }
    }

    /**
     * All four buttons are reset first, so a limit other than 99, 45, 65 or 85 leaves none of them
     * selected.
     */
    private void setTimeLimitSelection(int selectedTime, boolean isAppinIt){
        setButtonBGColor(btNinetyNineSec, false);
        setButtonBGColor(btFortyFiveSec, false);
        setButtonBGColor(btSixtyFiveSec, false);
        setButtonBGColor(btEightyFiveSec, false);

        switch (selectedTime){
            case 99:
                setButtonBGColor(btNinetyNineSec, true);
                break;
            case 45:
                setButtonBGColor(btFortyFiveSec, true);
                break;
            case 65:
                setButtonBGColor(btSixtyFiveSec, true);
                break;
            case 85:
                setButtonBGColor(btEightyFiveSec, true);
                break;
        }
    }


    /**
     * Public with one View parameter, the signature a layout's onClick attribute can name; the
     * shown code sets no click listener on these buttons. Settings are copied into locals, and the
     * switch overwrites at most one. Taps that change no setting return early. For the others the
     * block after the switch compares each local with AppData.GAME. Example: with MEDIUM stored,
     * tapping btHard gives "HARD" ≠ "MEDIUM", so the stored level becomes HARD and the group is
     * repainted. Tapping the already selected button changes nothing.
     */
    public void doAction(View v) {
	    String difficultyLevel = AppData.GAME.SELECTED_DIFFICULTY;
	    String textSpeed = AppData.GAME.SELECTED_TEXTSPEED;
        boolean isTimerOn = AppData.GAME.ISTIMERON;
        int timeLimit = AppData.GAME.TIME_LIMIT;

        switch(v.getId()) {
            case R.id.btEasy:
                difficultyLevel = "EASY";
                break;
            case R.id.btMedium:
                difficultyLevel = "MEDIUM";
                break;
            case R.id.btHard:
                difficultyLevel = "HARD";
                break;
            case R.id.btHarder:
                difficultyLevel = "HARDER";
                break;
            // The listener sets the free-text settings and starts the game only once the ad
            // reports completion; otherwise it shows the error dialog. The return skips the
            // comparison block, so the menu highlights are left as they were.
            case R.id.btFreeText:
                final Activity currentActivity = this;
                int adStatus = adClass.showFreeTextRewardVideoAd(new AdClass.RewardAdListener() {
                    @Override
                    public void onRewardAdCompleted() {
                        AppData.GAME.SELECTED_DIFFICULTY = "FREETEXT";
                        AppData.GAME.SELECTED_TEXTSPEED = "SLOW";
                        AppData.GAME.ISTIMERON = false;
                        onPlayGame();
                    }

                    @Override
                    public void onRewardAdNotCompleted() {
                        Util.showDialog(currentActivity, getString(R.string.freeTextErrorMsg));
                    }
                });

                // A status of -1 shows the no-network dialog and 0 shows the please-wait dialog;
                // any other status shows nothing here and leaves the outcome to the listener.
                if(-1==adStatus)
                    Util.showDialog(this, getString(R.string.nonetwork));
                else if(0==adStatus)
                    Util.showDialog(this, getString(R.string.pleasewait));

                return;

            case R.id.btSlow:
                textSpeed = "SLOW";
                break;
            case R.id.btFast:
                textSpeed = "FAST";
                break;
            case R.id.btFaster:
                textSpeed = "FASTER";
                break;
            case R.id.btTimer:
                isTimerOn = true;
                break;
            case R.id.btNoTimer:
                isTimerOn = false;
                break;
            case R.id.btNintyNineSec:
                timeLimit = 99;
                break;
            case R.id.btFortyFiveSec:
                timeLimit = 45;
                break;
            case R.id.btSixtyFiveSec:
                timeLimit = 65;
                break;
            case R.id.btEightyFiveSec:
                timeLimit = 85;
                break;
             // Any exception from logging or opening the leaderboards is caught and dropped,
             // leaving the menu unchanged.
             case R.id.btTops:
                try {
                    Util.shareAnalytics(this, MenuActivity.class, "VisitLeaderboards", "VisitLeaderboards");
                    AppData.gameBoards.showLeaderBoards();
                }catch (Exception e){

                }
                return;
            case R.id.btInfo:
                Util.shareAnalytics(this, MenuActivity.class, "Info", "Info");
                Intent intent = new Intent(this, WebViewActivity.class);
                startActivity(intent);
                return;
            case R.id.btShare:
                Util.shareThisApp(this);
                Util.shareAnalytics(this, MenuActivity.class, "ShareApp", "ShareApp ");
                return;
            // Settings are saved before the game starts. There is no break, so control falls into
            // the comparison block, where every local still equals AppData.GAME and nothing is
            // repainted.
            case R.id.btPlay:
                AppData.saveUserGameData(this);
                onPlayGame();
        }

        // Only a difficulty change empties AppData.AVAILABLE_TEXT_LINES; speed, timer and
        // time-limit changes leave it intact. Each set*Selection method recolours its whole group
        // from the value it is given, so the call with the new value decides the final colours.
        if(!AppData.GAME.SELECTED_DIFFICULTY.equals(difficultyLevel)){
            AppData.AVAILABLE_TEXT_LINES.clear();
            setDifficultySelection(AppData.GAME.SELECTED_DIFFICULTY, false);
	        AppData.GAME.SELECTED_DIFFICULTY = difficultyLevel;
            setDifficultySelection(AppData.GAME.SELECTED_DIFFICULTY, true);
        }
        if(!AppData.GAME.SELECTED_TEXTSPEED.equals(textSpeed)){
            setTextSpeedSelection(AppData.GAME.SELECTED_TEXTSPEED, false);
            AppData.GAME.SELECTED_TEXTSPEED = textSpeed;
            setTextSpeedSelection(AppData.GAME.SELECTED_TEXTSPEED, true);
        }

        // Switching the timer also shows or hides the time-limit row, through
        // setGameTypeSelection.
        if(AppData.GAME.ISTIMERON != isTimerOn){
            setGameTypeSelection(AppData.GAME.ISTIMERON, false);
            AppData.GAME.ISTIMERON = isTimerOn;
            setGameTypeSelection(AppData.GAME.ISTIMERON, true);
        }
        if(AppData.GAME.TIME_LIMIT != timeLimit){
            setTimeLimitSelection(AppData.GAME.TIME_LIMIT, false);
            AppData.GAME.TIME_LIMIT = timeLimit;
            setTimeLimitSelection(AppData.GAME.TIME_LIMIT, true);
        }

	}

	/**
	 * Logs each setting as its own event and then one combined event, for example
	 * "EASY_SLOW_true_85". The intent carries no extras; the choices are left in the AppData.GAME
	 * fields.
	 */
	private void onPlayGame() {
        String difficultyLevel = AppData.GAME.SELECTED_DIFFICULTY;
        Util.shareAnalytics(this, GameActivity.class, "UserGame", "Difficulty_" + difficultyLevel);
        String textSpeed = AppData.GAME.SELECTED_TEXTSPEED;
        Util.shareAnalytics(this, GameActivity.class, "UserGame", "Speed_" + textSpeed);
        boolean isTimerOn = AppData.GAME.ISTIMERON;
        Util.shareAnalytics(this, GameActivity.class, "UserGame", "IsTimer_" + isTimerOn);
        int timeLimit = AppData.GAME.TIME_LIMIT;
        Util.shareAnalytics(this, GameActivity.class, "UserGame", "TimeLimit_" + timeLimit);

        String gameParams = AppData.GAME.SELECTED_DIFFICULTY + "_" + AppData.GAME.SELECTED_TEXTSPEED + "_" + AppData.GAME.ISTIMERON + "_" + AppData.GAME.TIME_LIMIT;
        Util.shareAnalytics(this, GameActivity.class, "UserGame", gameParams);
        Intent intent = new Intent(this, GameActivity.class);
        startActivity(intent);
    }

	/**
	 * Builds the whole dialog in code: a vertical LinearLayout holding a gray serif message and
	 * four buttons styled alike. One LayoutParams object, full width with 10-pixel margins on
	 * every side but the bottom, is passed to each addView.
	 */
	private void showRateDialog()
	{
		String APPLICATION_NAME = getString(R.string.app_name);
		final String APP_PNAME = getPackageName();// Package Name
		
		//Start Rate dialog
		final Context context = this;
		final Dialog dialog = new Dialog(context);
		dialog.setTitle(APPLICATION_NAME);
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(30, 10, 30, 70);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(10, 10, 10, 0);
		
		TextView tv = new TextView(context, null, android.R.attr.textAppearanceMedium);
		tv.setText(getString(R.string.exitText));
		
		tv.setTextColor(Color.GRAY);
		tv.setTypeface(Typeface.create("serif", Typeface.NORMAL));
		ll.addView(tv);

		Button btRate = new Button(context);

		btRate.setTextColor(Color.WHITE);
		btRate.setPadding(0, 30, 0, 30);
		btRate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		btRate.setTypeface(null, Typeface.BOLD);
		btRate.setBackgroundResource(R.drawable.buttonoption);

		btRate.setText("Rate this app");
		btRate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.shareAnalytics(context, MenuActivity.this.getClass(), "ExitDialog", "RatingApp");
				// A market: URI needs an app that handles it; if none is installed, the store's web
				// page is opened instead.
				try {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
	                        .parse("market://details?id="
	                                + APP_PNAME)));
				} catch (ActivityNotFoundException e) {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.appSharingPath) + APP_PNAME)));
				}
			}
		});
		ll.addView(btRate, params);

		Button btShare = new Button(context);
		btShare.setTextColor(Color.WHITE);
		btShare.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		btShare.setTypeface(null, Typeface.BOLD);
		btShare.setPadding(0, 30, 0, 30);
		btShare.setBackgroundResource(R.drawable.buttonoption);

		btShare.setText("Share this app");
		btShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.shareAnalytics(context, MenuActivity.this.getClass(), "ExitDialog", "SharingApp");
				Util.shareThisApp(context);
			}
		});
		ll.addView(btShare, params);

        Button btOtherApps = new Button(context);
        btOtherApps.setTextColor(Color.WHITE);
        btOtherApps.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        btOtherApps.setTypeface(null, Typeface.BOLD);
        btOtherApps.setPadding(0, 30, 0, 30);
        btOtherApps.setBackgroundResource(R.drawable.buttonoption);

        btOtherApps.setText("Other Apps");
        btOtherApps.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.shareAnalytics(context, MenuActivity.this.getClass(), "ExitDialog", "VisitingOtherApps");
                Util.showOtherApps(context);
            }
        });
        ll.addView(btOtherApps, params);
		
		Button btExit = new Button(context);
		btExit.setTextColor(Color.WHITE);
		btExit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		btExit.setTypeface(null, Typeface.BOLD);
		btExit.setPadding(0, 30, 0, 30);
		btExit.setBackgroundResource(R.drawable.buttonoption);

		btExit.setText("Exit");
		// context is this activity, so the cast holds. The dialog is dismissed before finish so
		// its window does not outlive the activity.
		btExit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					dialog.dismiss();

					((Activity)context).finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});		
		ll.addView(btExit, params);

		dialog.setContentView(ll);
		
		dialog.show();
	}


	/**
	 * super is never called, so the back key alone never leaves the menu; only the dialog's Exit
	 * button finishes it.
	 */
	@Override
	public void onBackPressed() {
		showRateDialog();
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the sign-in request code is handled. A null or unsuccessful result leaves the
        // stored account as it was, and every result is still passed on to super afterwards.
        if (requestCode == GameBoards.RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if(result != null){
                if (result.isSuccess()) {
                    GoogleSignInAccount account = result.getSignInAccount();
                    AppData.gameBoards.setGoogleSignInAccount(account);
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // grantResults can be empty when the permission request is interrupted, hence the length
        // check; the menu carries on whatever the answer.
        if (grantResults.length > 0) {
            int res = grantResults[0];
        }
        return;
    }
}
