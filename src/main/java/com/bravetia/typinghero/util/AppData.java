package com.bravetia.typinghero.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravetia.typinghero.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The game's state, shared by MenuActivity and GameActivity: the chosen settings, the lines of the
 * current game and the lines finished in it.
 */
public class AppData {

    /** The link that GameActivity's intent filter takes; its last path segment is the challenge. */
    public static final String CHALLENGE_URL = "typinghero://challenge/";

    /** The line that starts each block of the free-text file. */
    private static final String FREE_TEXT_SEPARATOR = "#####";

    public static GameBoards gameBoards;

    /** All lines of the current level's file, or the free-text block being played. */
    public static ArrayList<String> AVAILABLE_TEXT_LINES = new ArrayList<>();

    /** A challenge's 1-based line numbers in its level file; empty in any other game. */
    public static ArrayList<Integer> LIST_CHALLANGE_LINE_NUMBERS = new ArrayList<>();

    /** Each line finished in this game, with the time it took. */
    public static LinkedHashMap<String, String> currentLevelWords = new LinkedHashMap<>();

    /** How long a line takes to move through the word area at each speed, in milliseconds. */
    public static HashMap<String, Long> mapTextAnimationSpeedDuration = new HashMap<>();

    static {
        // FAST's 8000 ms is what GameActivityTest expects of the moving line.
        mapTextAnimationSpeedDuration.put("SLOW", 12000L);
        mapTextAnimationSpeedDuration.put("FAST", 8000L);
        mapTextAnimationSpeedDuration.put("FASTER", 5000L);
    }

    /** The file AVAILABLE_TEXT_LINES was read from. */
    private static String linesFile;

    /** The lines still to come in this game, in the order they are played; null until drawn. */
    private static ArrayList<String> gameLines;

    public static class GAME {
        public static String SELECTED_DIFFICULTY = "EASY";
        public static String SELECTED_TEXTSPEED = "SLOW";
        public static boolean ISTIMERON = true;
        public static int TIME_LIMIT = 85;
        public static int OVERALLSCORE = 0;

        /** A game opened from a challenge link has no menu, so no GameBoards, behind it. */
        public static void submitScore(String difficulty, int score) {
            if (gameBoards != null) {
                gameBoards.submitScore(difficulty, score);
            }
        }
    }

    public static void saveUserGameData(Context context) {
        SharedPreferences.Editor editor = Util.getSharedPreference(context).edit();
        editor.putString("USERTYPINGLEVEL", GAME.SELECTED_DIFFICULTY);
        editor.putString("TEXTSPEED", GAME.SELECTED_TEXTSPEED);
        editor.putBoolean("ISTIMERON", GAME.ISTIMERON);
        editor.commit();
    }

    public static boolean isFreeTextGame() {
        return "FREETEXT".equals(GAME.SELECTED_DIFFICULTY);
    }

    /**
     * The next line to type, or null when the game's lines are used up. A normal game draws the
     * level's lines in a random order, again and again; a challenge plays its linked lines and a
     * free-text game its block, each once.
     */
    public static String getNextWord(Context context) {
        try {
            String file = GAME.SELECTED_DIFFICULTY.toLowerCase() + ".txt";
            // The file follows the difficulty, e.g. MEDIUM reads medium.txt; a new difficulty or
            // an emptied list reloads it.
            if (AVAILABLE_TEXT_LINES.isEmpty() || !file.equals(linesFile)) {
                AVAILABLE_TEXT_LINES.clear();
                if (isFreeTextGame()) {
                    Util.readARandomTextFromFile(context, file, FREE_TEXT_SEPARATOR, AVAILABLE_TEXT_LINES);
                } else {
                    Util.readAllLinesFromFile(context, file, AVAILABLE_TEXT_LINES);
                }
                linesFile = file;
                // Drops the lines drawn from the old file.
                gameLines = null;
            }

            boolean isNormalGame = !isFreeTextGame() && LIST_CHALLANGE_LINE_NUMBERS.isEmpty();
            // Only a normal game refills when used up; a challenge or free-text game stays empty
            // and so ends with null.
            if (gameLines == null || (gameLines.isEmpty() && isNormalGame)) {
                gameLines = new ArrayList<>();
                if (isFreeTextGame()) {
                    gameLines.addAll(AVAILABLE_TEXT_LINES);
                } else if (!isNormalGame) {
                    // Util.readLinesFromFile takes the line numbers as an int array.
                    int[] lineNumbers = new int[LIST_CHALLANGE_LINE_NUMBERS.size()];
                    for (int i = 0; i < lineNumbers.length; i++) {
                        lineNumbers[i] = LIST_CHALLANGE_LINE_NUMBERS.get(i);
                    }
                    gameLines.addAll(Util.readLinesFromFile(context, file, lineNumbers));
                } else {
                    int size = AVAILABLE_TEXT_LINES.size();
                    for (int index : Util.getRandomNumbers(size, size)) {
                        gameLines.add(AVAILABLE_TEXT_LINES.get(index));
                    }
                }
            }

            // remove(0) hands the lines out in the order they were put in.
            return gameLines.isEmpty() ? null : gameLines.remove(0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Starts the game's lines over: Replay plays the same challenge or free text again. */
    public static void reset() {
        gameLines = null;
    }

    public static int[] getWordAnimation() {
        return new int[]{R.anim.word_move};
    }

    public static int getBGImage() {
        return R.drawable.bg_game;
    }

    /** mSec is in hundredths, the unit of Util.timeToString. */
    public static String getTimeTaken(int min, int sec, int mSec) {
        // e.g. 1 min, 2 s and 3 hundredths give 62 * Util.timeDivider + 3.
        return Util.timeToString((min * 60 + sec) * Util.timeDivider + mSec);
    }

    /**
     * Difficulty digit, speed digit, the count of finished lines in 2 digits, then each line's
     * 1-based number in its level file in 3 digits; GameActivity.onNewIntent reads it back.
     */
    public static String prepareChallangeUrl() {
        String difficulty = GAME.SELECTED_DIFFICULTY;
        String speed = GAME.SELECTED_TEXTSPEED;
        StringBuilder lineNumbers = new StringBuilder();
        int count = 0;
        for (String line : currentLevelWords.keySet()) {
            // At most 99 lines, so the count fits its two digits.
            if (count == 99) {
                break;
            }
            // Three digits hold line numbers up to 999.
            lineNumbers.append(String.format("%03d", AVAILABLE_TEXT_LINES.indexOf(line) + 1));
            count++;
        }
        return CHALLENGE_URL
                + ("EASY".equals(difficulty) ? 1 : "MEDIUM".equals(difficulty) ? 2 : "HARD".equals(difficulty) ? 3 : 4)
                + ("SLOW".equals(speed) ? 1 : "FAST".equals(speed) ? 2 : 3)
                + String.format("%02d", count) + lineNumbers;
    }
}
