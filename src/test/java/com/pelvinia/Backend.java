package com.pelvinia;

import android.os.Looper;

import com.pelvinia.utils.AppConstants;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tests' side of the local backend (stubs/backend/server.py) and of the main looper. */
public final class Backend {

    /** Posts form fields (name, value, ...) to a call of the backend and answers its JSON. */
    public static JSONObject post(String path, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(URLEncoder.encode(fields[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8")).append('&');
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(
                System.getProperty("server.base.url") + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
        }
        return new JSONObject(answer.toString("UTF-8"));
    }

    /** Registers a new user with a unique email and password "secret1"; answers the email. */
    public static String register(String fullName) throws Exception {
        String email = "user" + System.nanoTime() + "@example.com";
        JSONObject answer = post("register", "fullname", fullName, "email_id", email, "password", "secret1",
                "country", "India", "mobile", "9876543210", "age", "30", "encrypted_data", AppConstants.encode("0"));
        assertTrue(answer.toString(), answer.getBoolean("status"));
        return email;
    }

    /** Signs a user in as the login screen would, saving the user; answers the user id. */
    public static String signIn(String email, String password) throws Exception {
        JSONObject user = post("login", "email_id", email, "password", password, "device_type", "A",
                "device_id", "", "timezone_string", "UTC", "encrypted_data", AppConstants.encode("0"))
                .getJSONObject("User");
        AppConstants.saveUserPreference(user.getString("user_id"), email, user.getString("fullname"),
                user.getString("profile_image"));
        return user.getString("user_id");
    }

    /** Registers and signs in a new user; answers the user id. */
    public static String signInNewUser() throws Exception {
        return signIn(register("Test User"), "secret1");
    }

    /**
     * Runs the main looper, its clock going on with real time, until the condition holds (Volley
     * answers arrive there), at most 10 s.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Runs the main looper, its clock going on with real time, for a while. */
    public static void settle(long millis) throws Exception {
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
