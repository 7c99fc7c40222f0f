/*
 * Static helpers for the app: logging under one logger tag, a private preferences store, reading
 * lines from bundled asset files, picking distinct random indexes, converting between a count of
 * hundredths of a second and an mm:ss:hh string, and launching dialogs, toasts, activities, share
 * and view intents, analytics events and a repeating alarm. The asset readers open the file
 * through getInputStream, so each read starts at the beginning of the asset. Times use
 * timeDivider, so timeToString and stringToTime undo each other for non-negative values.
 * showProgress and dismissProgress share one static dialog field, so dismissProgress must come
 * after showProgress.
 */
package com.bravetia.typinghero.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.bravetia.typinghero.NotificationReceiver;
import com.bravetia.typinghero.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Util {
    private static Context context;

    /**
     * Ticks per second for every stored time: a time of 1 is one hundredth of a second, so 6000 is
     * one minute.
     */
    public static int timeDivider = 100; // 0.01 sec only

    public static String SHARING_FILE_NAME = "typingheroresults.png";

    private static ProgressDialog progressDialog;
    private static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Writes at INFO level to the logger named TYPINGHERO; every helper here logs through it.
     */
    public static void log(String debug) {
        Logger.getLogger("TYPINGHERO").log(Level.INFO, debug);
    }

    public static SharedPreferences getSharedPreference(Context context) {
        return context.getSharedPreferences("PREF_TYPINGHERO", Context.MODE_PRIVATE);
    }


    /**
     * Opens a file from the app's bundled assets; the caller owns the stream and must close it.
     */
    public static InputStream getInputStream(Context context, String filePath) throws Exception {
        return context.getAssets().open(filePath);
    }

    /**
     * Returns a value from 0 to maxNumber - 1; maxNumber must be positive or nextInt throws.
     */
    public static int getRandomNumber(int maxNumber) {
        Random random = new Random();
        return random.nextInt(maxNumber);
    }

    /**
     * Fills an array with size distinct values from 0 to len - 1, drawing again whenever a value
     * is already among the first i entries. size must not exceed len, or no unused value remains
     * and the loop never ends. With size 3 and len 3 the result is some ordering of 0, 1 and 2.
     */
    public static int[] getRandomNumbers(int size, int len) {

        log("getRandomNumbers: size: " + size + " len: " + len);

        int lines[] = new int[size];

        for (int i = 0; i != size; ) {
            int nextNum = getRandomNumber(len);

            // Only the filled prefix is checked, because unfilled slots still hold 0 and would
            // wrongly reject a draw of 0.
            if (Arrays.stream(lines, 0, i).anyMatch(n -> n == nextNum)) {
                continue;
            }
            lines[i] = nextNum;
            log("nextNum: " + nextNum);
            i++;
        }

        return lines;
    }


    /**
     * Spreads count random picks over var buckets and returns how many landed in each; for example
     * var 2 and count 5 might give [3, 2].
     */
    public static int[] getCountOfEachVariable(int var, int count) {

        log("getCountOfEachVariable(): " + var + " count: " + count);
        int[] variable = new int[var];

        for (int i = 0; i != count; i++) {
            try {
                variable[getRandomNumber(var)]++;
                log("var[0]: " + variable[0] + " var[1]: " + variable[1]);
            } catch (Exception e) {
                log("Exception in getCountOfEachVariable: Index out of range. " + i);
            }
        }

        return variable;
    }


    /**
     * Shows a modal alert titled with the app name; the Ok button only closes it, and
     * setCancelable(false) keeps back presses and outside taps from dismissing it.
     */
    public static void showDialog(final Activity activity, String message) {


        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setCancelable(false)
                .show();
    }


    public static void showMessage(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }


    /**
     * Starts the given activity class on top of the current one without calling finish on it.
     */
    public static void goNextScreen(Activity activity, Class className) {
        Intent intent = new Intent(activity, className);
        activity.startActivity(intent);
    }


    /**
     * Estimates the physical diagonal in inches by dividing pixel width and height by their dots
     * per inch and combining them with Pythagoras. For example, 1080 by 1920 pixels at 480 dpi
     * gives 2.25 by 4.0 inches and a diagonal of about 4.59.
     */
    public static double getScreenSize(Activity activity) {

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        double screenWidth = dm.widthPixels / dm.xdpi;
        double screenHeight = dm.heightPixels / dm.ydpi;
        double screenInches = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));

        Util.log("Width: " + dm.widthPixels + ", Height: " + dm.heightPixels);
        Util.log("screenInches : " + screenInches);

        return screenInches;
    }

    /**
     * Returns true as soon as any listed network is in the CONNECTED state. Returns false when the
     * service or the list is missing, or when no network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager conManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conManager == null) {
            return false;
        }

        NetworkInfo[] netInfo = conManager.getAllNetworkInfo();

        if (netInfo != null) {
            for (int i = 0; i < netInfo.length; i++) {
                if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {

                    // Before returning true, it lifts every StrictMode thread restriction on the
                    // calling thread, so network work started on that thread afterwards is not
                    // blocked by the policy.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                        StrictMode.setThreadPolicy(policy);
                    }

                    return true;
                }
            }
        }
        return false;
    }

    public static int readARandomTextFromFile(Context context, String fileName, String separater, ArrayList<String> list) {

        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(Util.getInputStream(context, fileName)));
            String line = null;

            int totalLines = 0;
            ArrayList<Integer> listOfIndex = new ArrayList<>();

            while ((line = in.readLine()) != null) {
                if (line.contains(separater)) {
                    listOfIndex.add(totalLines);
                }

                totalLines++;
            }

            in.close();

            log("list size; " + listOfIndex.size());

            int randomNum = -1;

            // With no separator line, randomNum stays -1 and list comes back unchanged.
            if (listOfIndex.size() > 0) {
                randomNum = getRandomNumber(listOfIndex.size());
            }

            if (randomNum >= 0) {
                in = new BufferedReader(new InputStreamReader(Util.getInputStream(context, fileName)));
                int i = 0;
                int index = listOfIndex.get(randomNum);

                // collect every line after the chosen separator up to the next one
                while ((line = in.readLine()) != null) {
                    // Counts lines until i reaches index + 1; from then on i stops growing, so
                    // every following line falls through to the checks below.
                    if (i != index + 1) {
                        i++;
                        continue;
                    }

                    if (line.contains(separater)) {
                        break;
                    }

                    if (line != null && line.trim().length() > 0) {
                        list.add(line);
                    }
                }

                in.close();
            }

        } catch (Exception e) {
            // Any read failure is printed and swallowed, and list keeps whatever lines were
            // already added.
            e.printStackTrace();
        }

        return list.size();
    }

    /**
     * Replaces list's contents with every line of the asset, blank ones included, and returns the
     * count. A null list returns -1 without opening the file.
     */
    public static int readAllLinesFromFile(Context context, String fileName, ArrayList<String> list) throws Exception {
        if (list == null) {
            return -1;
        }

        list.clear();
        String line = null;
        int size = 0;

        BufferedReader in = new BufferedReader(new InputStreamReader(Util.getInputStream(context, fileName)));

        while ((line = in.readLine()) != null) {
            list.add(line);
            size++;
        }

        log("list size; " + list.size());

        in.close();

        return size;
    }


    /**
     * Returns the asset lines whose 1-based numbers appear in lines, in file order rather than the
     * order given. Reading stops once as many lines as requested are found or the file ends. For
     * lines {3, 1}, the array becomes {1, 3} and the first and third lines come back.
     */
    public static ArrayList<String> readLinesFromFile(Context context, String fileName, int lines[]) throws Exception {

        log("readLinesFromFile: file: " + fileName + " lines: " + lines.length);
        BufferedReader in = new BufferedReader(new InputStreamReader(Util.getInputStream(context, fileName)));
        String line = "";

        ArrayList<String> list = new ArrayList<>();

        int i = 1;

        while (list.size() != lines.length && line != null) {
            line = in.readLine();

            // binarySearch needs a sorted array; this sort also reorders the caller's array in
            // place.
            Arrays.sort(lines);

            if (Arrays.binarySearch(lines, i) > -1) {
                list.add(line);
                log("line:  " + i + " &: " + line);
            }

            i++;
        }

        log("line: " + line + " & list sie; " + list.size());

        in.close();

        return list;
    }

    /**
     * Splits a count of hundredths into minutes, seconds and hundredths, each padded to two
     * digits. For example, 12345 is 2 minutes, 3 seconds and 45 hundredths, printed as 02:03:45.
     */
    public static String timeToString(int time) {
        int min = time / (timeDivider * 60);
        int sec = (time / timeDivider) % 60;
        int hundredths = (time % timeDivider);

        return String.format("%02d", min) + ":" + String.format("%02d", sec) + ":" + String.format("%02d", hundredths);
    }

    /**
     * Upper-cases the first character and lower-cases the rest, so hELLO becomes Hello. text must
     * not be empty, since charAt(0) throws on it.
     */
    public static String getSentenceFormString(String text) {

        String newText = "";
        String caps = text.charAt(0) + "";
        newText = caps.toUpperCase();

        if (text.length() > 1) {
            newText += text.substring(1, text.length()).toLowerCase();
        }

        return newText;
    }

    /**
     * Parses an mm:ss:hh string back into hundredths; 02:03:45 gives 2*6000 + 3*100 + 45 = 12345.
     * The string needs at least three colon-separated numeric parts.
     */
    public static int stringToTime(String time) {

        String parts[] = time.split(":");

        return Integer.parseInt(parts[0]) * 60 * timeDivider + Integer.parseInt(parts[1]) * timeDivider + Integer.parseInt(parts[2]);
    }

    /**
     * Creates a non-cancelable spinner and stores it in the shared field that dismissProgress
     * closes. A second call replaces the reference, so only the latest dialog can be dismissed.
     */
    public static void showProgress(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    public static void dismissProgress() {
        progressDialog.dismiss();
    }

    /**
     * Uses the same inch calculation as getScreenSize, without logging.
     */
    public static double getDeviceInches(Activity activity) {
        DisplayMetrics dmetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dmetrics);
        double inches = Math.sqrt(Math.pow(dmetrics.widthPixels / dmetrics.xdpi, 2) + Math.pow(dmetrics.heightPixels / dmetrics.ydpi, 2));

        return inches;
    }

    /**
     * Adds minutes, seconds and milliseconds into one millisecond total; 1, 2, 3 gives 60000 +
     * 2000 + 3 = 62003. The long total is cast to int, which holds results only up to about 24
     * days.
     */
    public static int getTotalTimeInMilliSec(int min, int sec, int millSec) {

        long millis = TimeUnit.MINUTES.toMillis(min) +
                TimeUnit.SECONDS.toMillis(sec) +
                millSec;

        return (int) millis;
    }

    /**
     * Opens a share chooser with plain text made of the sharing text, then the store path resource
     * followed by this package name.
     */
    public static void shareThisApp(Context context) {
        Intent i = new Intent(Intent.ACTION_SEND);
        String sharingURL = context.getResources().getString(R.string.appSharingPath) + context.getPackageName();

        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name) + ": ");
        i.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.sharingText) + " " + sharingURL);
        context.startActivity(Intent.createChooser(i, context.getString(R.string.shareVia)));

    }

    public static void showOtherApps(Context context) {

        String showAppsURL = context.getResources().getString(R.string.sonuappz);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(showAppsURL));
        context.startActivity(intent);

    }

    public static String getAppPlaystorePath(Context context) {

        // Builds the same link as shareThisApp, with a leading space added.
        String path = " " + context.getResources().getString(R.string.appSharingPath) + context.getPackageName();

        log("Path: " + path);
        return path;
    }

    /**
     * Logs a FirebaseAnalytics event named after screenName, with spaces turned into underscores.
     * The event carries the class's simple name and itemName, and the analytics instance is
     * fetched once and then reused. Any exception, such as one from a null name, is caught and
     * ignored, so the caller carries on.
     */
    public static void shareAnalytics(Context context, Class className, String screenName, String itemName) {

        try {
            if (mFirebaseAnalytics == null) {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            }

            screenName = screenName.replace(" ", "_");
            itemName = itemName.replace(" ", "_");

            Bundle bundle = new Bundle();
            // The screenname parameter holds the class name; the screenName argument is used only
            // as the event name.
            bundle.putString("screenname", className.getSimpleName());
            bundle.putString("item_name", itemName);

            mFirebaseAnalytics.logEvent(screenName, bundle);

        } catch (Exception e) {
        }
    }

    /**
     * Schedules an inexact repeating broadcast to NotificationReceiver every half day. The first
     * one fires about 12 hours after hour 8 of today, keeping the current minutes and seconds.
     * When a matching PendingIntent already exists, nothing is scheduled, so repeated calls do not
     * stack alarms.
     */
    public static void setRepeatAlarm(Context context) {

        Calendar updateTime = Calendar.getInstance();
        updateTime.setTimeInMillis(System.currentTimeMillis());
        updateTime.set(Calendar.HOUR_OF_DAY, 8);

        Intent alertIntent = new Intent(context, NotificationReceiver.class);

        // FLAG_NO_CREATE returns null instead of creating a PendingIntent, so this only checks
        // whether a broadcast with request code 0 and an equal intent is already registered.
        if ((PendingIntent.getBroadcast(context, 0, alertIntent,
                PendingIntent.FLAG_NO_CREATE) == null)) {
            Util.log("Alarm is not existed....");
            PendingIntent mAlarmSender = PendingIntent.getBroadcast(context, 0, alertIntent, 0);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, updateTime.getTimeInMillis() + AlarmManager.INTERVAL_HALF_DAY, AlarmManager.INTERVAL_HALF_DAY, mAlarmSender);

        } else {
            Util.log("Alarm is already existed.");
        }
    }
}
