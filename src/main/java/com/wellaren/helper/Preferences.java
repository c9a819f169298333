/*
 * Wraps the app's private SharedPreferences file "wellaren". Forum credentials sit under keys
 * suffixed with the module id, so each forum module keeps its own pair.
 */
package com.wellaren.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.entity.forum.ForumSession;

/**
 * The user's settings and the saved forum credentials, one pair per forum module.
 */
public final class Preferences {
    private final SharedPreferences prefs;

    public Preferences(Context context) {
        prefs = context.getSharedPreferences("wellaren", Context.MODE_PRIVATE);
    }

    public boolean isWifiOnlyDownload() {
        return prefs.getBoolean("wifi_only_download", false);
    }

    public String getForumUsername(ForumSession session) {
        // Null until a sign-in has saved a username for this module; module 5 uses the key
        // "forum_username_5".
        return prefs.getString("forum_username_" + session.moduleId, null);
    }

    public String getForumPassword(ForumSession session) {
        return prefs.getString("forum_password_" + session.moduleId, null);
    }

    public void setForumUsername(ForumSession session, String username) {
        // apply writes asynchronously, and the username and password are stored in two separate
        // edits.
        prefs.edit().putString("forum_username_" + session.moduleId, username).apply();
    }

    public void setForumPassword(ForumSession session, String password) {
        prefs.edit().putString("forum_password_" + session.moduleId, password).apply();
    }
}
