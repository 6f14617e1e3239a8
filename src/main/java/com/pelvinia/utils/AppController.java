package com.pelvinia.utils;

import android.app.Application;
import android.content.SharedPreferences;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelvinia.webservices.VolleySetup;

/**
 * The application: holds the preferences where the signed-in user is kept, and sets up the Volley
 * queue and the image loader once at start.
 */
public class AppController extends Application {

    public static SharedPreferences prefs;

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences("pelvinia", MODE_PRIVATE);
        VolleySetup.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
