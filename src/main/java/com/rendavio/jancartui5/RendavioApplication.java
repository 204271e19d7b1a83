/*
 * Application subclass that sets up crash reporting, image loading, the sharing SDK and app
 * settings on each process start. Its public static fields are process-wide state shared across
 * screens: login details, the current customer, checkout data and cached home, category, store,
 * news and video lists. On the first run with no saved flag it also picks the app language from
 * the device locale before settings are loaded.
 */
package com.rendavio.jancartui5;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;

import cn.sharesdk.framework.ShareSDK;

import com.crashlytics.android.Crashlytics;
import com.rendavio.jancartapi.Model.JCCategory;
import com.rendavio.jancartapi.Model.JCCustomer;
import com.rendavio.jancartapi.Model.JCHome;
import com.rendavio.jancartapi.Model.JCStore;
import com.rendavio.jancartui5.Helper.JCCheckoutHelper;
import com.rendavio.jancartui5.Helper.SettingManager;
import com.rendavio.jancartui5.extendapi.NewsObject;
import com.rendavio.jancartui5.extendapi.YoutubeObject;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Locale;

public class RendavioApplication extends Application {

    public static boolean justStartApp = true;

    //youtube cache
    public static ArrayList<YoutubeObject> youtubeCacheData;
    public static ArrayList<String> youtubeCacheDataId;
    //news cache
    public static ArrayList<NewsObject> newsCacheData;
    public static ArrayList<Integer> newsCacheDataId;

    //home
    public static JCHome homeCache;
    public static JCHome discoverCache;
    //Is login
    public static boolean isLogined = false;
    public static String username;
    public static String password;
    public static JCCustomer customer;
    public static JCCheckoutHelper.JCCheckoutData checkoutData;


    //category
    public static ArrayList<JCCategory> categoryCache;
    public static ArrayList<JCStore> store;

    //rootacticity
    public static int rootClickIndex;

    @Override
    public void onCreate() {
        super.onCreate();

        // Crash reporting starts first. The image loader then defaults to caching in memory and on
        // disk, downsampling by integer factors and decoding as RGB_565 at 2 bytes per pixel, with
        // a weak-reference memory cache, 3 loader threads, a disk cache of 50 * 1024 * 1024 =
        // 52,428,800 bytes and one size per image in memory; it has to be initialised before any
        // screen displays an image through it.
        Fabric.with(this, new Crashlytics());

        //Set up imageloader
        DisplayImageOptions setOptions;
        //Display Options
        setOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .resetViewBeforeLoading()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        //Configure ImageLoader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(setOptions)
                .memoryCache(new WeakMemoryCache())
                .threadPoolSize(3)
                .diskCacheSize(50 * 1024 * 1024)
                .denyCacheImageMultipleSizesInMemory()
                .build();

        //Initialize
        ImageLoader.getInstance().init(config);

        ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");

        SettingManager setting = SettingManager.sharedManager();

        // The manager receives the application context before the language and settings calls
        // below go through it.
        setting.setContext(this);

        // firstIn is true only on the first run with no saved flag, so the device language is
        // applied once and later runs skip it.
        if (firstIn()) {
            adjustLanguage();
        }

        setting.getSetting();
    }

    /**
     * Clears the video, news, home and category caches; discoverCache, store, login data and
     * checkout data are left as they are.
     */
    public static void setAllCacheToNull() {
        youtubeCacheData = null;
        youtubeCacheDataId = null;
        newsCacheData = null;
        newsCacheDataId = null;
        homeCache = null;
        categoryCache = null;
    }

    private void adjustLanguage() {
        SettingManager setting = SettingManager.sharedManager();

        //Load last language type
        setting.getCurrentLanguageType();

        //Check the system language, Chinese first then English
        Configuration con = this.getResources().getConfiguration();
        // Exact locale matches: zh_TW maps to traditional, zh_CN to simplified, and zh_HK, checked
        // by its string form, also to traditional; every other locale, including other Chinese
        // variants, falls to English.
        if (con.locale.equals(Locale.TRADITIONAL_CHINESE)) {
            //当前语言是繁中
            setting.changeLanguage(SettingManager.LanguageType.TC);
        } else if (con.locale.equals(Locale.SIMPLIFIED_CHINESE)) {
            //当前语言是简中
            setting.changeLanguage(SettingManager.LanguageType.SC);
        } else if (con.locale.toString().equals("zh_HK")) {
            //当前语言是繁中
            setting.changeLanguage(SettingManager.LanguageType.TC);
        } else {
            setting.changeLanguage(SettingManager.LanguageType.ENG);
        }
    }

    /**
     * Reads the flag with a default of true and writes false at once with a synchronous commit, so
     * only the first call with fresh preferences returns true.
     */
    private Boolean firstIn() {
        final String PREFS_NAME = "FirstIn";
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        Boolean firstIn = sharedPreferences.getBoolean("firstIn", true);
        if (firstIn) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("firstIn", false);
            editor.commit();
        }
        return firstIn;
    }
}
