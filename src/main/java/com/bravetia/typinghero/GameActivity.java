/*
 * Runs one round of a typing game: it shows a word or line of text, checks each key release
 * against the next expected character, keeps score and a running clock, and ends with a results
 * dialog. onCreate reads any incoming challenge link through onNewIntent, sizes the word area and
 * calls startGame. startGame resets state, loads the first line and starts the timer. onKeyUp
 * moves through each line and loads the next one. The round ends when lines run out, when the time
 * limit is reached or when Back is pressed; gameOver then saves the overall score and calls
 * showResultsDialog. Game settings, finished lines and challenge line numbers live in static
 * AppData fields, so the dialog's buttons and the next round read what this round wrote.
 */
package com.bravetia.typinghero;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bravetia.typinghero.util.AdClass;
import com.bravetia.typinghero.util.AppData;
import com.bravetia.typinghero.util.Util;

import java.io.File;
import java.io.FileOutputStream;

public class GameActivity extends Activity implements Animation.AnimationListener {
    private AdClass adClass;
    private String currentWordOrLine;
    private TextView textWord;
    private TextView textTimer;
    private TextView textScore;
    private TextView textFreeTextLines;
    private RelativeLayout layoutMain;
    private int score;
    /**
     * Position in currentWordOrLine of the next character the player must type; getNextWord sets
     * it back to 0 for each new line.
     */
    private int userTypedCharIndex;
    /**
     * Built when the activity is constructed, so its posted runnables run on that thread's looper,
     * which lets the timer update views directly.
     */
    private Handler customHandler = new Handler();
    private Runnable updateTimerThread;
    /**
     * Written on every timer tick and read when a line is finished and when the results are shown;
     * mSec holds hundredths, not milliseconds.
     */
    int min = 0;
    int sec = 0;
    int mSec = 0;
    private Animation animation;
    /**
     * Clock reading, from getTotalTimeInMilliSec, at which the previous line was finished; reset
     * sets it to 0 at the start of each round.
     */
    private int prevTime = 0;
    /**
     * Set by the timer limit, by the last line being finished, or by startGame when there is no
     * first line; the timer checks it on each tick.
     */
    private boolean isGameOver = false;
    /**
     * True once onNewIntent has taken a VIEW link with data; getNextWord then ends the round as
     * soon as the challenge line list is empty.
     */
    private boolean isChallangeGame = false;
    /**
     * Base for the view ids given to the dialog's button row (+10) and challenge button (+20), so
     * goShareResults can find and hide them before the screenshot.
     */
    private final int ID_RESULT_TABLE = 77777;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.log("Inside onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The views below come from this layout, so it must be set before any findViewById call.
        setContentView(R.layout.activity_game);
        userTypedCharIndex = 0;

        // Each GameActivity has its own ad helper, so its ads show on this screen.
        adClass = new AdClass(this);
        adClass.showBannerAdd();

        layoutMain = findViewById(R.id.layoutMain);
        textWord = findViewById(R.id.textWord);
        textTimer = findViewById(R.id.textTimer);
        textScore = findViewById(R.id.textScore);
        textFreeTextLines = findViewById(R.id.textFreeTextLines);
        // Starts blank, so nothing stale shows until getNextWord puts in the first line.
        textWord.setText("");

        if(AppData.isFreeTextGame()) {
            // Free text lines can be longer than the word area, so they are made scrollable and
            // centred instead of animated.
            textWord.setMovementMethod(new ScrollingMovementMethod());
            ((RelativeLayout)textWord.getParent()).setGravity(Gravity.CENTER);
        }

        // Called by hand with the launching intent so a challenge link sets difficulty, speed and
        // line numbers before startGame picks the first line.
        onNewIntent(getIntent());

        resizeGameLayout();
        startGame();
        // Asks for the soft keyboard to stay open while the round runs; showResultsDialog switches
        // this to hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }


    /**
     * Sets the height of the word area's parent from the screen height: 30% in landscape and 45%
     * in portrait. For example, a 1080x1920 portrait screen gives 1920*45/100 = 864 px, and the
     * same screen in landscape gives 1080*30/100 = 324 px.
     */
    private void resizeGameLayout(){
        int widthPx = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        int heightPx = getApplicationContext().getResources().getDisplayMetrics().heightPixels;
        int textWordLayoutHeight = 0;
        if(widthPx > heightPx) {
            Util.shareAnalytics(GameActivity.this, GameActivity.class, "Orientation", "Landscape");
            textWordLayoutHeight = heightPx * 30 / 100;
        }else{
            Util.shareAnalytics(GameActivity.this, GameActivity.class, "Orientation", "Potrait");
            textWordLayoutHeight = heightPx * 45 / 100;
        }
        ((View) textWord.getParent()).getLayoutParams().height = textWordLayoutHeight;
    }

    /**
     * Loads the next line into currentWordOrLine and the word view. It returns 0 on success, or -1
     * when a challenge has no line numbers left or AppData has no next line; callers take -1 to
     * mean the round is over.
     */
    private int getNextWord() {
        userTypedCharIndex = 0;
        if(isChallangeGame && AppData.LIST_CHALLANGE_LINE_NUMBERS.size() == 0)
            return -1;
        currentWordOrLine = AppData.getNextWord(this);
        if(currentWordOrLine == null)
            return -1;

        // The position label comes from indexOf on the untrimmed line, so for a list of 10 lines
        // the third shows "Text: (3/10)". A repeated line shows the position of its first copy.
        if(AppData.isFreeTextGame())
            textFreeTextLines.setText("Text: ("+ (AppData.AVAILABLE_TEXT_LINES.indexOf(currentWordOrLine)+1)+"/"+ AppData.AVAILABLE_TEXT_LINES.size()  +")");
        else{
            // Outside free text mode the label shows how many lines have been finished so far, and
            // each new line starts the moving-word animation.
            textFreeTextLines.setText("Lines: ("+ AppData.currentLevelWords.size()+")");
            getNextAnimation();
        }

            // Trimmed after the label is built, so the text the player types and the key stored in
            // currentLevelWords have no outer spaces.
            currentWordOrLine = currentWordOrLine.trim();
            textWord.setText(currentWordOrLine);
        return 0;
    }

    /**
     * Starts the first animation resource that AppData gives, with a duration looked up by the
     * selected text speed. Because this activity is the listener, onAnimationEnd calls this again,
     * so the word keeps moving until it is typed.
     */
    private void getNextAnimation() {
        int animationArray [] = AppData.getWordAnimation();
        animation = AnimationUtils.loadAnimation(getApplicationContext(), animationArray[0]);
        animation.setAnimationListener(this);
        animation.setDuration(AppData.mapTextAnimationSpeedDuration.get(AppData.GAME.SELECTED_TEXTSPEED));
        textWord.startAnimation(animation);

    }

    /**
     * Clears the clock, score, finished lines and shared AppData state for a fresh round;
     * startGame calls it before loading the first line.
     */
    private void reset() {
        min = 0; sec = 0; mSec = 0; score = 0; prevTime = 0;
        textScore.setText("Score: " + score);
        AppData.currentLevelWords.clear();
        textWord.setVisibility(View.VISIBLE);
        AppData.reset();
    }

    /**
     * The View parameter is not read, and callers here pass null. Making the main layout focusable
     * lets it take key events from the soft keyboard that toggleSoftInput brings up.
     */
    public void showKeyBoard(View view) {
        layoutMain.setFocusable(true);
        layoutMain.setFocusableInTouchMode(true);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Above API 23, a space key release is passed straight to onKeyUp and the keyboard is
        // shown again. The event then still goes on to the normal dispatch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M &&
                event.getAction() == KeyEvent.ACTION_UP &&
                event.getKeyCode() == KeyEvent.KEYCODE_SPACE) {

            onKeyUp(event.getKeyCode(), event);
            showKeyBoard(null);
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Every key except Back is treated as typing; Back ends the round through onBackPressed.
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            // The catch also covers charAt calls past the end of the line, for example the space
            // check just after a line's last character, and a null line when AppData has nothing
            // to give.
            try {
                // A key with no printable character gives 0 from getUnicodeChar, so it matches no
                // text character, and a wrong key changes nothing.
                if ((char) event.getUnicodeChar() == currentWordOrLine.charAt(userTypedCharIndex)) {

                    SpannableString spanText = new SpannableString(currentWordOrLine);
                    // The span's end is exclusive, so userTypedCharIndex + 1 colours every
                    // character up to and including the one just typed.
                    spanText.setSpan(new ForegroundColorSpan(Color.RED), 0, userTypedCharIndex + 1, 0);
                    textWord.setText(spanText, TextView.BufferType.SPANNABLE);
                    userTypedCharIndex++;
                    // Each correct character scores 1, and a finished line adds 5 more. For "hi
                    // there" that is 7 typed characters (the space is skipped) plus 5, for 12
                    // points.
                    addScore(1);

                    if (userTypedCharIndex == currentWordOrLine.length()) {
                        addScore(5);

                        // Stops the moving word so the next line starts its own animation from
                        // getNextWord.
                        textWord.clearAnimation();
                        // Stores the time since the previous finished word, e.g. finishing at 3000
                        // ms after one at 1200 ms records 1800. prevTime then holds 3000.
                        int finishTime = Util.getTotalTimeInMilliSec(min, sec, mSec);
                        // The time is stored as a string, keyed by the trimmed line text.
                        AppData.currentLevelWords.put(currentWordOrLine, (finishTime - prevTime) + "");
                        prevTime = finishTime;
                        if (getNextWord() == -1) {
                            // The timer is removed here because gameOver is called directly
                            // instead of waiting for the next tick.
                            customHandler.removeCallbacks(updateTimerThread);
                            isGameOver = true;
                            gameOver();
                        }
                    }
                }
                // Spaces are skipped for the player: when the next expected character is a space,
                // the index moves past it. With "hi there", after typing 'i' the next key is
                // checked against 't'.
                if (' ' == currentWordOrLine.charAt(userTypedCharIndex)) {
                    userTypedCharIndex++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            onBackPressed();
        }
        // Returns false, so the key release is not marked as handled here.
        return false;
    }

    private void addScore(int value) {
        score += value;
        // The label set here starts with spaces, unlike the one set in reset.
        textScore.setText("   Score: " + score);
    }

    /**
     * Used both on first launch and by the Replay button. It stays in this activity, so the
     * previous round's challenge link and shared settings are kept.
     */
    private void startGame() {
        isGameOver = false;
        layoutMain.setBackgroundResource(AppData.getBGImage());
        reset();
        // The lifetime total is reloaded from preferences at the start of each round, so gameOver
        // adds this round's score to the saved value.
        AppData.GAME.OVERALLSCORE = Util.getSharedPreference(GameActivity.this).getInt("OVERALLSCORE", 0);
        // With no line to play (a challenge link whose lines can't be read), the timer's first
        // tick ends the game.
        if (getNextWord() == -1)
            isGameOver = true;
        // The timer starts even when there is no line, because its first tick is what calls
        // gameOver in that case.
        showTimer();
        showKeyBoard(null);
    }

    /**
     * Ticks every 10 ms and shows the time since it started; the third field is hundredths.
     */
    public void showTimer() {
        // The start time is captured once per call, so a replay that calls showTimer again counts
        // from zero. Each call puts a new Runnable in updateTimerThread.
        final long startTime = SystemClock.uptimeMillis();
        updateTimerThread = new Runnable() {
            public void run() {
                // Read from the clock, not counted in ticks: a tick waits for the screen's next
                // frame, so it can come later than 10 ms after the last one.
                int hundredths = (int) ((SystemClock.uptimeMillis() - startTime) / 10);
                // Splits hundredths into parts. For example, 6523 hundredths gives min 6523/6000 =
                // 1, sec 65 % 60 = 5 and mSec 23, shown as "01:05:23".
                min = hundredths / 6000;
                sec = hundredths / 100 % 60;
                mSec = hundredths % 100;
                String timerText = "Timer: " + String.format("%02d", min) + ":" + String.format("%02d", sec) + ":" + String.format("%02d", mSec);
                textTimer.setText(timerText);
                // The limit is in whole seconds and is checked on every tick. A TIME_LIMIT of 90
                // ends the round on the first tick that reads 01:30, and the check is skipped when
                // the timer is switched off.
                if (AppData.GAME.ISTIMERON && ((min * 60) + sec) == AppData.GAME.TIME_LIMIT) {
                    isGameOver = true;
                }
                if (isGameOver) {
                    // On game over the runnable stops reposting itself; otherwise it schedules the
                    // next tick 10 ms later.
                    customHandler.removeCallbacks(updateTimerThread);
                    gameOver();
                } else
                    customHandler.postDelayed(this, 10);
            }
        };
        // The first tick is posted with no delay, so the clock label updates at once.
        customHandler.postDelayed(updateTimerThread, 0);
    }

    private void gameOver() {
        textWord.clearAnimation();
        textWord.setVisibility(View.INVISIBLE);
        // The round's score is added to the lifetime total, and commit writes it to preferences
        // synchronously before the dialog appears.
        AppData.GAME.OVERALLSCORE += score;

        SharedPreferences.Editor editor = Util.getSharedPreference(GameActivity.this).edit();
        editor.putInt("OVERALLSCORE", AppData.GAME.OVERALLSCORE);
        editor.commit();

        String level = AppData.GAME.SELECTED_DIFFICULTY;
        String speed = AppData.GAME.SELECTED_TEXTSPEED;
        boolean isTimerOn = AppData.GAME.ISTIMERON;
        int timer = AppData.GAME.TIME_LIMIT;
        // The analytics label joins the round's settings with underscores. For example, EASY,
        // SLOW, timer off, a limit of 60 and 10 finished lines give "EASY_SLOW_false_60_2".
        int lines = AppData.currentLevelWords.size()/5;

        Util.shareAnalytics(GameActivity.this, GameActivity.class, "UserGame", level+"_"+speed+"_"+isTimerOn+"_"+timer+"_"+lines);

        showResultsDialog();
    }

    private void showResultsDialog() {
        // Hiding the soft input here keeps the keyboard from covering the results dialog.
        adClass.showInterstitialAd();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        final Context context = GameActivity.this;
        //Submitting score
        AppData.GAME.submitScore(AppData.GAME.SELECTED_DIFFICULTY, score);

        //get the Dialog to set the custom view
        final Dialog resultsDialog = new Dialog(context);
        String title = getString(R.string.app_name) + " - " + getString(R.string.stResults);
        resultsDialog.setTitle(Html.fromHtml("<font color='#FF4081' face='serif'>" + title + "</font>"));
        // Not cancelable, so the dialog can only be closed through its buttons.
        resultsDialog.setCancelable(false);

        //layout for dialog
        LinearLayout linearLayoutDialog = new LinearLayout(context);
        linearLayoutDialog.setOrientation(LinearLayout.VERTICAL);
        linearLayoutDialog.setGravity(Gravity.CENTER);
        linearLayoutDialog.setPadding(30,30,30,30);

        LinearLayout.LayoutParams  linearLayoutDialogParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutDialogParams.setMargins(0, 10, 0, 0);

        // The red "game over" heading appears only when isGameOver was set; onBackPressed reaches
        // this dialog without setting it.
        if(isGameOver) {
            TextView gameover = new TextView(context, null, android.R.attr.textAppearanceLarge);
            gameover.setText(getString(R.string.stGameOver));
            gameover.setTypeface(Typeface.create("serif", Typeface.NORMAL));
            gameover.setTextColor(Color.RED);
            gameover.setGravity(Gravity.CENTER);
            linearLayoutDialog.addView(gameover, linearLayoutDialogParams);
        }

        //layout for Table of Results Data
        TableLayout tableResults = new TableLayout(context);
        tableResults.setGravity(Gravity.CENTER);
        TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        tableRowParams.setMargins(30, 0, 0, 0);

        //First Row: Selected difficulty level
        TableRow tRowDiff = new TableRow(context);

        TextView tvLabelDiff = new TextView(context);
        tvLabelDiff.setText(getString(R.string.stDifficulty));
        tvLabelDiff.setTextAppearance(context,R.style.StyleResultLabelTextView);
        tRowDiff.addView(tvLabelDiff);

        TextView tvDiff = new TextView(context);
        tvDiff.setText(Util.getSentenceFormString(AppData.GAME.SELECTED_DIFFICULTY));
        tvDiff.setTextAppearance(context,R.style.StyleResultValueTextView);
        tRowDiff.addView(tvDiff, tableRowParams);


        tableResults.addView(tRowDiff);

        //Second Row: Selected speed level
        TableRow tRowSpeed = new TableRow(context);

        TextView tvLabelSpeed = new TextView(context);
        tvLabelSpeed.setText(getString(R.string.stSpeed));
        tvLabelSpeed.setTextAppearance(context,R.style.StyleResultLabelTextView);
        tRowSpeed.addView(tvLabelSpeed);

        TextView tvSpeed = new TextView(context);
        tvSpeed.setText(Util.getSentenceFormString(AppData.GAME.SELECTED_TEXTSPEED));
        tvSpeed.setTextAppearance(context,R.style.StyleResultValueTextView);
        tRowSpeed.addView(tvSpeed, tableRowParams);

        tableResults.addView(tRowSpeed);

        //Third Row: Time played
        TableRow tRowTime = new TableRow(context);

        TextView tvLabelTime = new TextView(context);
        tvLabelTime.setText(getString(R.string.stTimePlayed));
        tvLabelTime.setTextAppearance(context,R.style.StyleResultLabelTextView);
        tRowTime.addView(tvLabelTime);

        TextView tvTime = new TextView(context);
        tvTime.setText(AppData.getTimeTaken(min, sec, mSec)+" (m:s:ms)");
        tvTime.setTextAppearance(context,R.style.StyleResultValueTextView);
        tRowTime.addView(tvTime, tableRowParams);

        tableResults.addView(tRowTime);

        //Fourth Row: Total words types
        TableRow tRowWords = new TableRow(context);

        TextView tvLabelWords = new TextView(context);
        tvLabelWords.setText(getString(R.string.stTotalLines));
        tvLabelWords.setTextAppearance(context,R.style.StyleResultLabelTextView);
        tRowWords.addView(tvLabelWords);

        TextView tvWords = new TextView(context);
        // Counts words by splitting each finished line on single spaces. For example, "hi there"
        // adds 2, and a one-word line adds 1.
        int totalWords = 0;
        for(String key: AppData.currentLevelWords.keySet())
            totalWords += key.split(" ").length;
        tvWords.setText(totalWords+"");
        tvWords.setTextAppearance(context,R.style.StyleResultValueTextView);
        tRowWords.addView(tvWords, tableRowParams);

        tableResults.addView(tRowWords);


        //Fith Row: Total Score
        TableRow tRowScore = new TableRow(context);

        TextView tvLabelScore = new TextView(context);
        tvLabelScore.setText(getString(R.string.stScore));
        tvLabelScore.setTextAppearance(context,R.style.StyleResultLabelTextView);
        tRowScore.addView(tvLabelScore);

        TextView tvScore = new TextView(context);
        tvScore.setText(score+"");
        tvScore.setTextAppearance(context,R.style.StyleResultValueTextView);
        tvScore.setTypeface(null, Typeface.BOLD_ITALIC);
        tRowScore.addView(tvScore, tableRowParams);

        tableResults.addView(tRowScore);

        //Sixth Row: Overall Score
        TableRow tRowOAScore = new TableRow(context);

        TextView tvLabelOAScore = new TextView(context);
        tvLabelOAScore.setText(getString(R.string.overallscore));
        tvLabelOAScore.setTextAppearance(context,R.style.StyleResultLabelTextView);
        tRowOAScore.addView(tvLabelOAScore);

        final TextView tvOAScore = new TextView(context);
        tvOAScore.setText(AppData.GAME.OVERALLSCORE+"");
        tvOAScore.setTextAppearance(context,R.style.StyleResultValueTextView);
        tRowOAScore.addView(tvOAScore, tableRowParams);


        tableResults.addView(tRowOAScore);

        // add table tag to dialog
        linearLayoutDialog.addView(tableResults, linearLayoutDialogParams);

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // The reward link appears only if a video is already loaded. Clicking it passes the
        // overall-score view to the ad helper and then hides the link, so it can be used only once
        // per dialog.
        if(adClass.isRewardVideoLoaded()) {
            String text = "<a><i><u>" + getString(R.string.watchvideoad) + " </u></i></a>";
            TextView watchAdTxtView = new TextView(context);
            watchAdTxtView.setText(Html.fromHtml(text));
            watchAdTxtView.setTextAppearance(context, R.style.StyleResultValueTextView);
            watchAdTxtView.setGravity(Gravity.CENTER);
            watchAdTxtView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adClass.setTvScore(tvOAScore);
                    adClass.showRewardVideoAd(-1);
                    view.setVisibility(View.GONE);
                }
            });
            watchAdTxtView.setPadding(0, 50, 0, 50);
            linearLayoutDialog.addView(watchAdTxtView);
        }
        //===== Button Options =====

        //Linear layout to keep all the game over screen's button option
        LinearLayout linearLayoutOption = new LinearLayout(context);
        linearLayoutOption.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutOption.setGravity(Gravity.CENTER);

        // Each option button is a quarter of the screen width; for example, 1080 px gives 270 px.
        int btnWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels / 4;

        //First button on game over screen: Close button
        Button btnClose = new Button(new ContextThemeWrapper(context, R.style.styleButtonOption));
        btnClose.setTextColor(getResources().getColor(R.color.colorButtonOptionText));
        btnClose.setText(getString(R.string.stClose));
        btnClose.setWidth(btnWidth);
        btnClose.setBackgroundResource(R.drawable.buttonoption);
        ((GradientDrawable)btnClose.getBackground().mutate()).setColor(Color.DKGRAY);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // After a challenge round, the challenge lines are cleared so later rounds
                    // started from the menu don't replay them.
                    if (Intent.ACTION_VIEW.equals(getIntent().getAction()) && getIntent().getDataString() != null) {
                        AppData.AVAILABLE_TEXT_LINES.clear();
                        AppData.LIST_CHALLANGE_LINE_NUMBERS.clear();
                        isChallangeGame = false;
                    }
                    resultsDialog.dismiss();
                    // Free text mode resets difficulty to EASY and drops the loaded text before
                    // going back to the menu.
                    if(AppData.isFreeTextGame()) {
                        AppData.GAME.SELECTED_DIFFICULTY = "EASY";
                        AppData.AVAILABLE_TEXT_LINES.clear();
                    }
                    // This activity is finished before the menu starts, so Back from the menu
                    // doesn't return to the finished round.
                    finish();
                    Intent myIntent = new Intent(context, MenuActivity.class);
                    startActivity(myIntent);
                } catch (Exception e) {

                }
            }
        });

        //Second button on game over screen: Replay button
        Button btnReplay = new Button(new ContextThemeWrapper(context, R.style.styleButtonOption));
        btnReplay.setTextColor(getResources().getColor(R.color.colorButtonOptionText));
        btnReplay.setText(getString(R.string.stReplay));
        btnReplay.setBackgroundResource(R.drawable.buttonoption);
        ((GradientDrawable)btnReplay.getBackground().mutate()).setColor(getResources().getColor(R.color.colorReplayButtonBG));
        btnReplay.setWidth(btnWidth);
        btnReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // This round's dialog is done with; startGame restarts the timer and words in
                    // this same activity, and the next game over builds a new dialog.
                    resultsDialog.dismiss();
                    startGame();
                    Util.shareAnalytics(context, GameActivity.class, "GameDialog", "Replaygame");
                } catch (Exception e) {

                }
            }
        });


        //Third option: Share results
        Button btnShare = new Button(new ContextThemeWrapper(context, R.style.styleButtonOption));
        btnShare.setText(getString(R.string.stShare));
        btnShare.setTextColor(getResources().getColor(R.color.colorButtonOptionText));
        btnShare.setWidth(btnWidth);
        btnShare.setBackgroundResource(R.drawable.buttonoption);
        ((GradientDrawable)btnShare.getBackground().mutate()).setColor(getResources().getColor(R.color.colorPrimary));
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares a screenshot of this dialog together with the sharing text and the store
                // path.
                goShareResults(resultsDialog, getString(R.string.sharingText)+Util.getAppPlaystorePath(context));
                Util.shareAnalytics(context, GameActivity.class, "GameDialog", "ShareResults ");
            }
        });

        //add all the button options
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        btnParams.setMargins(18, 0, 0, 0);
        linearLayoutOption.addView(btnClose);
        linearLayoutOption.addView(btnReplay, btnParams);
        linearLayoutOption.addView(btnShare, btnParams);
        // This id is what goShareResults uses to hide the whole button row in the screenshot.
        linearLayoutOption.setId(ID_RESULT_TABLE+10);
        LinearLayout.LayoutParams btnParamsMain = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        btnParamsMain.setMargins(0, 50, 0, 0);
        linearLayoutDialog.addView(linearLayoutOption, btnParamsMain);


        if(!AppData.isFreeTextGame()) {
            Button btnChallenge = new Button(new ContextThemeWrapper(context, R.style.styleButtonOption));
            btnChallenge.setId(ID_RESULT_TABLE + 20);
            btnChallenge.setText(getString(R.string.stChallenge));
            btnChallenge.setTextColor(getResources().getColor(R.color.colorButtonOptionText));
            btnChallenge.setBackgroundResource(R.drawable.buttonoption);
            ((GradientDrawable) btnChallenge.getBackground().mutate()).setColor(getResources().getColor(R.color.colorChallengeBG));
            btnChallenge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // doInBackground only posts its work back to the UI thread, because building
                    // the share text, showing a dialog and starting the share chooser all need
                    // views and activity calls.
                    new AsyncTask<Void, Void, Void>() {
                        private ProgressBar progressBar;

                        @Override
                        protected void onPreExecute() {
                            progressBar = new ProgressBar(context);
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        protected Void doInBackground(Void... voids) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // A round with no finished lines gives nothing to challenge
                                    // with, so an error dialog is shown instead of a link.
                                    if (AppData.currentLevelWords.size() == 0) {
                                        Util.showDialog((Activity) context, getString(R.string.challengeError));
                                        return;
                                    }
                                    String textToShare = getString(R.string.challengeText) + "\n" + AppData.prepareChallangeUrl()
                                            + "\n\n" + getString(R.string.appInstallText)
                                            + Util.getAppPlaystorePath(context);

                                    goShareResults(resultsDialog, textToShare);
                                    Util.shareAnalytics(context, GameActivity.class, "UserGame", "Challenge");
                                    int lines = AppData.currentLevelWords.size()/5;
                                    Util.shareAnalytics(context, GameActivity.class, "UserGame", "Challenge_"+lines);
                                }
                            });

                            return null;
                        }
                    }.execute();
                }
            });
            LinearLayout.LayoutParams btnParamsMainChallenge = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            btnParamsMainChallenge.setMargins(55, 30, 55, 50);
            linearLayoutDialog.addView(btnChallenge, btnParamsMainChallenge);
        }


        resultsDialog.setContentView(linearLayoutDialog);
        /** Finally, show the Dialog */
        try {
            resultsDialog.show();
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        // Stops the timer and goes straight to the results. The activity itself stays open until
        // Close is pressed.
        customHandler.removeCallbacks(updateTimerThread);
        gameOver();
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The identity check ignores any animation other than the current word's.
        if(animation == this.animation){
            textWord.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if(animation == this.animation) {
            // The word is hidden between runs, and getNextAnimation starts the next run, so the
            // animation repeats until the line is typed or cleared.
            textWord.setVisibility(View.INVISIBLE);
            getNextAnimation();
        }
    }


    private void goShareResults(Dialog resultsDialog, String textToShare) {
        File imageFile = null;
        // Takes the whole dialog window, so the screenshot has the same size as the dialog on
        // screen.
        View screenView = resultsDialog.getWindow().getDecorView().getRootView();
        // the challenge button is not present in free text games
        View challengeView = screenView.findViewById(ID_RESULT_TABLE+20);
        // The buttons are hidden before drawing so the shared image shows only the results, and
        // they are shown again after shareImage has started the chooser.
        screenView.findViewById(ID_RESULT_TABLE+10).setVisibility(View.GONE);
        if (challengeView != null)
            challengeView.setVisibility(View.GONE);
        Bitmap bitmap = Bitmap.createBitmap( screenView.getWidth(), screenView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasScreenShot = new Canvas(bitmap);
        screenView.draw(canvasScreenShot);
        // A null file (save failed) passes to shareImage, which then does nothing.
        imageFile = saveBitmap(bitmap, Util.SHARING_FILE_NAME);
        shareImage(imageFile, textToShare);
        screenView.findViewById(ID_RESULT_TABLE+10).setVisibility(View.VISIBLE);
        if (challengeView != null)
            challengeView.setVisibility(View.VISIBLE);

    }


    private void shareImage(File imageFile, String messageString) {
        // Nothing is shared when saving the screenshot failed.
        if(imageFile == null)
            return;
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("image/png");
        Uri imageUri = Uri.fromFile(imageFile);
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + ": ");
        sendIntent.putExtra(Intent.EXTRA_TEXT, messageString);
        sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        startActivity(Intent.createChooser(sendIntent, getString(R.string.shareVia)));
    }

    private String getDirectoryPath(){
        // A folder named after the app at the root of external storage; saveBitmap creates it when
        // needed.
        return Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name);
    }

    private File saveBitmap(Bitmap bitmap,
                            String fileName) {
        File folder = new File(getDirectoryPath());
        // mkdir creates only this last folder level, which is enough because the external storage
        // root already exists.
        if (!folder.exists())
            folder.mkdir();
        // The fixed file name means each share overwrites the previous screenshot.
        File file = new File(getDirectoryPath() + "/" + fileName);
        try {
            FileOutputStream fileoutputstream = new FileOutputStream(file);
            // The quality value is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileoutputstream);
            fileoutputstream.flush();
            fileoutputstream.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Any write failure returns null, which tells shareImage to skip sharing.
            return null;
        }

        return file;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        final String action = intent.getAction();
        final String data = intent.getDataString();
        Util.log("Inside onNewIntent- action: " + action + ", data: " + data);
        // Only VIEW intents with a data string are read as challenges; other launches keep the
        // settings AppData already has.
        if (Intent.ACTION_VIEW.equals(action)) {
            if (data != null) {
                isChallangeGame = true;
                Util.shareAnalytics(GameActivity.this, getClass(), "UserGame", "TakeChallenge");
                Util.shareAnalytics(GameActivity.this, MenuActivity.class, "AppOpenSource", "TakeChallenge");
                // Only the part after the last '/' is parsed.
                String lastText = data.substring(data.lastIndexOf("/") + 1);
                Util.log("request: " + lastText);

                // first char: difficulty level, second char: speed level
                // next 2 chars: number of text lines
                // from char 5 onwards: the line numbers, 3 digits each

                if (null != lastText  && lastText.trim().length() > 4) {
                    lastText = lastText.trim();
                    try {
                        // For example, "2102004057": the first character 2 gives MEDIUM, the
                        // second character 1 gives SLOW, and "02" says there are 2 lines. "004057"
                        // then has 6 = 2*3 characters, which give line numbers 4 and 57.
                        int lineNumberLength = Integer.parseInt(lastText.substring(2, 4));
                        String lineNumbers = lastText.substring(4, lastText.length());

                        if(lineNumbers.length() == lineNumberLength * 3) {

                            // A non-digit character makes parseInt throw, which ends in the URL
                            // error dialog. Digits other than 1 to 3 map to HARDER.
                            int difficulty = Integer.parseInt("" + lastText.charAt(0));
                            AppData.GAME.SELECTED_DIFFICULTY = (difficulty == 1 ? "EASY" : difficulty == 2 ? "MEDIUM" : difficulty == 3 ? "HARD" : "HARDER");

                            int speed = Integer.parseInt("" + lastText.charAt(1));
                            // Digits other than 1 and 2 map to FASTER.
                            AppData.GAME.SELECTED_TEXTSPEED = (speed == 1 ? "SLOW" : speed == 2 ? "FAST" : "FASTER");

                            // Challenges always run with the timer off.
                            AppData.GAME.ISTIMERON = false;

                            // The old list is cleared first so this link's numbers replace any
                            // earlier ones.
                            AppData.LIST_CHALLANGE_LINE_NUMBERS.clear();
                            for (int i = 0; i < lineNumbers.length(); i += 3) {
                                String temp = lineNumbers.substring(i, i + 3);
                                AppData.LIST_CHALLANGE_LINE_NUMBERS.add(Integer.parseInt(temp));
                            }
                            Util.log("LIST_CHALLANGE_LINE_NUMBERS: " + AppData.LIST_CHALLANGE_LINE_NUMBERS);
                            int lines = AppData.LIST_CHALLANGE_LINE_NUMBERS.size()/5;
                            Util.shareAnalytics(GameActivity.this, getClass(), "UserGame", "TakeChallenge_"+lines);

                        } else{
                            // On a count mismatch, no settings are changed, but isChallangeGame is
                            // already true. The empty challenge list then makes startGame end the
                            // round at once.
                            Util.showDialog(GameActivity.this, getString(R.string.urlError));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Util.showDialog(GameActivity.this, getString(R.string.urlError));
                    }
                }else{
                    Util.showDialog(GameActivity.this, getString(R.string.urlError));
                }
            }
        }

    }
}
