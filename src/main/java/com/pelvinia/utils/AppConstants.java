/*
 * Gathers static helpers used across the app. The saved user and settings live in
 * AppController.prefs, which AppController.onCreate creates, so the preference methods need the
 * application to have started first. Writes go through apply, so a read in the same process sees
 * the new value at once while the disk write finishes later. Dates move between the server's form
 * and the display form through parse, which returns null on bad text so the converters can hand
 * the input back unchanged. The countdown helpers split a total of seconds into days, hours,
 * minutes and seconds.
 */
package com.pelvinia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.pelvinia.R;
import com.pelvinia.model.LotteryNumber;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Shared helpers: logging, connectivity, the saved user and settings (in AppController.prefs),
 * the countdown split, date conversions and the image loader options.
 */
public class AppConstants {

    private static final String TAG = "Pelvinia";

    private static final String PREF_USER_ID = "user_id";
    private static final String PREF_EMAIL = "email";
    private static final String PREF_FULL_NAME = "full_name";
    private static final String PREF_PROFILE_IMAGE = "profile_image";
    private static final String PREF_NOTIFICATION_ON = "notification_on";
    private static final String PREF_SUBSCRIBED = "is_subscribed";
    private static final String PREF_REMAINING_TICKETS = "remaining_tickets";
    private static final String PREF_MAX_NUMBER = "max_number";

    /** Dates as the server sends and expects them. */
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd";
    /** Dates as the screens show them, and as the filter's date pickers write them. */
    private static final String DISPLAY_DATE_FORMAT = "dd MMM, yyyy";

    /**
     * A shared, writable total of seconds to the next draw, which getDays to getSeconds can split.
     */
    public static long TOTAL_SECONDS_REMAINING_FOR_DRAW;

    /**
     * Caches in memory and on disk without placeholders; getDisplayProfileOption adds the profile
     * placeholder for loading, an empty URI and a failure.
     */
    public static DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public static DisplayImageOptions getDisplayProfileOption(Context context) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_profile_placeholder)
                .showImageForEmptyUri(R.drawable.ic_profile_placeholder)
                .showImageOnFail(R.drawable.ic_profile_placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public static void LOG_ERROR(String message) {
        // Joining with "" turns a null message into the text "null", so Log always receives a
        // string.
        Log.e(TAG, "" + message);
    }

    public static void LOG_JSON_DATA(String json) {
        Log.d(TAG, "" + json);
    }

    public static void LOG_PARAMS(Map<String, String> params) {
        Log.d(TAG, "" + params);
    }

    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, which reads as not connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isUserLoggedIn() {
        // Signed in means a non-empty saved user id; after logoutUser the default "" makes this
        // false.
        return !TextUtils.isEmpty(getCurrentLoggedInUserId());
    }

    public static boolean validateEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The API's encrypted_data: Base64 (no line wrap) of the UTF-8 bytes of the text.
     */
    public static String encode(String text) {
        // For example "ab" becomes "YWI="; NO_WRAP keeps longer results on one line with no line
        // breaks.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String getCurrentTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static void saveUserPreference(String userId, String email, String fullName, String profileImage) {
        // All four values go in one edit, so they are stored together.
        AppController.prefs.edit()
                .putString(PREF_USER_ID, userId)
                .putString(PREF_EMAIL, email)
                .putString(PREF_FULL_NAME, fullName)
                .putString(PREF_PROFILE_IMAGE, profileImage)
                .apply();
    }

    public static String getCurrentLoggedInUserId() {
        return AppController.prefs.getString(PREF_USER_ID, "");
    }

    public static String getCurrentUserProfilePic() {
        return AppController.prefs.getString(PREF_PROFILE_IMAGE, "");
    }

    /**
     * Forgets the signed-in user and the values saved for them. The highest ticket number is
     * the same for everyone and stays.
     */
    public static void logoutUser() {
        AppController.prefs.edit()
                .remove(PREF_USER_ID)
                .remove(PREF_EMAIL)
                .remove(PREF_FULL_NAME)
                .remove(PREF_PROFILE_IMAGE)
                .remove(PREF_NOTIFICATION_ON)
                .remove(PREF_SUBSCRIBED)
                .remove(PREF_REMAINING_TICKETS)
                .apply();
    }

    public static void saveNotificationSettings(boolean isOn) {
        AppController.prefs.edit().putBoolean(PREF_NOTIFICATION_ON, isOn).apply();
    }

    public static boolean isNotificationOn() {
        // False until saveNotificationSettings runs, and false again after logoutUser removes it.
        return AppController.prefs.getBoolean(PREF_NOTIFICATION_ON, false);
    }

    public static void setIsUserSubscribedToAnyPlan(boolean isSubscribed) {
        AppController.prefs.edit().putBoolean(PREF_SUBSCRIBED, isSubscribed).apply();
    }

    public static void setRemainingTicketsToPreference(int remainingTickets) {
        AppController.prefs.edit().putInt(PREF_REMAINING_TICKETS, remainingTickets).apply();
    }

    public static int getRemainingTicketsFromPreference() {
        return AppController.prefs.getInt(PREF_REMAINING_TICKETS, 0);
    }

    public static void setMaxTicketNumber(int maxNumber) {
        AppController.prefs.edit().putInt(PREF_MAX_NUMBER, maxNumber).apply();
    }

    public static int getMaxTicketNumber() {
        // 0 until setMaxTicketNumber runs; logoutUser keeps it.
        return AppController.prefs.getInt(PREF_MAX_NUMBER, 0);
    }

    /**
     * For 90061 seconds: 90061 / 86400 = 1 day; 90061 % 86400 = 3661, / 3600 = 1 hour; 90061 %
     * 3600 = 61, / 60 = 1 minute; 90061 % 60 = 1 second. Negative totals give negative parts.
     */
    public static long getDays(long totalSeconds) {
        return totalSeconds / 86400;
    }

    public static long getHours(long totalSeconds) {
        return totalSeconds % 86400 / 3600;
    }

    public static long getMinutes(long totalSeconds) {
        // Taking the remainder by 3600 is enough, since every whole hour, and so every whole day,
        // is dropped.
        return totalSeconds % 3600 / 60;
    }

    public static long getSeconds(long totalSeconds) {
        return totalSeconds % 60;
    }

    /**
     * Disables the view for a second, so a quick second tap does nothing.
     */
    public static void preventDoubleClick(final View view) {
        // Disabled at once; postDelayed runs the re-enable on the view's thread after 1000 ms.
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 1000);
    }

    public static boolean checkSpaceInPassword(String password) {
        // Only the plain space character counts; tabs and other whitespace pass.
        return password.contains(" ");
    }

    /**
     * "05 Mar, 2024" (the filter's picker text, written in the device's language) to "2024-03-05".
     * Text that is no such date is returned unchanged.
     */
    public static String convertDateForFilter(String date) {
        // The device's language comes first because the pickers write month names in it; English
        // is the fallback for text already in English, such as convertDateFormat's output.
        // SimpleDateFormat is lenient, so "32 Mar, 2024" becomes "2024-04-01".
        Date parsed = parse(date, DISPLAY_DATE_FORMAT, Locale.getDefault());
        if (parsed == null) {
            parsed = parse(date, DISPLAY_DATE_FORMAT, Locale.ENGLISH);
        }
        // The output always uses English, so the server gets ASCII digits whatever the device's
        // language.
        return parsed == null ? date : new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.ENGLISH).format(parsed);
    }

    /**
     * "2024-03-05" to "05 Mar, 2024". Text that is no such date is returned unchanged.
     */
    public static String convertDateFormat(String date) {
        // Lenient parsing rolls impossible days over: "2024-02-30" becomes "01 Mar, 2024".
        Date parsed = parse(date, SERVER_DATE_FORMAT, Locale.ENGLISH);
        return parsed == null ? date : new SimpleDateFormat(DISPLAY_DATE_FORMAT, Locale.ENGLISH).format(parsed);
    }

    public static String convertDateForHeader(String date) {
        return convertDateFormat(date);
    }

    public static String getCurrentDateForTheHeader() {
        // Uses the device's clock and default time zone, with English month names unlike the
        // picker text.
        return new SimpleDateFormat(DISPLAY_DATE_FORMAT, Locale.ENGLISH).format(new Date());
    }

    /**
     * A new formatter on every call means no SimpleDateFormat, which is not thread-safe, is shared
     * between callers; only a ParseException is turned into null.
     */
    private static Date parse(String date, String pattern, Locale locale) {
        try {
            return new SimpleDateFormat(pattern, locale).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * A ticket from its numbers: the first seven fill numberOne..numberSeven (missing ones stay
     * ""), and number is them joined with commas.
     */
    public static LotteryNumber getLotteryNumberFromString(String[] numbers) {
        // An empty array joins to "", which leaves all seven numbers "".
        return new LotteryNumber(TextUtils.join(",", numbers));
    }
}
