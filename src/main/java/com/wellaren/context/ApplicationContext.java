/*
 * Creates, once per process, the objects that every screen reaches by casting getApplication().
 * DataManager reads the data file first, and the config, theme and forum managers are built from
 * it, so that order must hold. Fresco is initialised before any manager is created.
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.wellaren.helper.DownloadHelper;
import com.wellaren.helper.Preferences;
import com.wellaren.manager.ConfigManager;
import com.wellaren.manager.DataManager;
import com.wellaren.manager.ForumDataStore;
import com.wellaren.manager.MediaManager;
import com.wellaren.manager.ModuleTracker;
import com.wellaren.manager.ThemeManager;

/**
 * The application: creates and holds the managers and helpers that the screens read.
 */
public class ApplicationContext extends Application {
    public DataManager dataManager;
    public ConfigManager configManager;
    public ThemeManager themeManager;
    public ForumDataStore forumDataStore;
    public Preferences preferences;
    public DownloadHelper downloadHelper;
    public MediaManager mediaManager;
    public ModuleTracker moduleTracker;
    public String userAgent;

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);

        // Throws IllegalStateException if app.json can't be read, which stops the application from
        // starting.
        dataManager = new DataManager(this);
        configManager = new ConfigManager(dataManager.theme);
        themeManager = new ThemeManager(dataManager.theme);
        forumDataStore = new ForumDataStore(dataManager);
        preferences = new Preferences(this);
        downloadHelper = new DownloadHelper();
        mediaManager = new MediaManager();
        moduleTracker = new ModuleTracker();
        // Build.VERSION.RELEASE puts the device's Android release into the user agent that the
        // WebViews send.
        userAgent = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + ") WellaRen";
    }

    /** The screens start activities through the application, which needs a new task for them. */
    @Override
    public void startActivity(Intent intent) {
        // addFlags returns the same Intent, so the caller's intent is changed as well.
        super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
