/*
 * Talks to each forum module's server and keeps the results in one ForumSession per module id,
 * created on first use. A single username/password pair is shared by all modules; setCredentials
 * must come before loadAccount or signOut, which send it form-encoded. Every request goes through
 * call, which treats HTTP 401 as a refusal (null) and other non-200 answers or non-JSON bodies as
 * an IOException. Requests block, so they must run off Android's main thread.
 */
package com.wellaren.manager;

import com.wellaren.entity.forum.ForumSession;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The forums' data: one session per forum module, filled over HTTP from the server that the data
 * file names for that module, and the credentials used to sign in.
 */
public final class ForumDataStore {
    private final DataManager dataManager;
    private final Map<Long, ForumSession> sessions = new HashMap<Long, ForumSession>();
    public String username;
    public String password;

    public ForumDataStore(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    public synchronized ForumSession getSession(long moduleId) {
        ForumSession session = sessions.get(moduleId);
        // Created lazily, so loadForumConfig, loadAccount and callers such as the sign-in screen
        // all get the same object for an id.
        if (session == null) {
            session = new ForumSession(moduleId);
            sessions.put(moduleId, session);
        }
        return session;
    }

    public boolean hasCredentials() {
        return username != null && password != null;
    }

    public void setCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public void loadForumConfig(long moduleId) throws IOException {
        JSONObject json = call(moduleId, "config", null);
        ForumSession.Config config = new ForumSession.Config();
        // optString with a null default leaves a flag null when the server omits it, and
        // ForumSession reads null as off.
        config.peopleEnabled = json.optString("peopleEnabled", null);
        config.signUpEnabled = json.optString("signUpEnabled", null);
        config.guestSearchEnabled = json.optString("guestSearchEnabled", null);
        config.messagesEnabled = json.optString("messagesEnabled", null);
        config.conversationsEnabled = json.optString("conversationsEnabled", null);
        config.restricted = json.optString("restricted", null);
        // The config is swapped in only after a successful call; a failed call keeps the previous
        // config.
        getSession(moduleId).config = config;
    }

    /** Signs in with the stored credentials; true with the session's account set, false when refused or without credentials. */
    public boolean loadAccount(long moduleId) throws IOException {
        ForumSession session = getSession(moduleId);
        // Cleared first, so a refusal, missing credentials or a thrown IOException all leave the
        // session signed out.
        session.account = null;
        if (!hasCredentials()) {
            return false;
        }
        JSONObject json = call(moduleId, "signin", credentials());
        // A 401 from call comes back as null and counts as a refusal.
        if (json == null) {
            return false;
        }
        ForumSession.Account account = new ForumSession.Account();
        account.userId = json.optString("userId", null);
        account.username = json.optString("username", null);
        account.avatarUrl = json.optString("avatarUrl", null);
        session.account = account;
        return true;
    }

    /** Signs the stored user out on the server; true when the server had them signed in. */
    public boolean signOut(long moduleId) {
        try {
            JSONObject json = hasCredentials() ? call(moduleId, "signout", credentials()) : null;
            // optBoolean gives false when signedOut is missing or not true, so only an explicit
            // true counts.
            return json != null && json.optBoolean("signedOut");
        } catch (IOException ex) {
            ExceptionLogger.log(ex);
            return false;
        }
    }

    private String credentials() throws IOException {
        // URLEncoder turns "a b&c" into "a+b%26c", so the separators stay unambiguous; both fields
        // must be non-null.
        return "username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
    }

    /** GETs the path, or POSTs the form when there is one; null when the server refuses the credentials. */
    private JSONObject call(long moduleId, String path, String form) throws IOException {
        // The two-argument URL constructor resolves the path against the base: a base ending in
        // "/forum/" with "signin" gives ".../forum/signin", but a base ending in "/forum" gives
        // ".../signin". An id with no module throws NullPointerException here.
        HttpURLConnection connection = (HttpURLConnection) new URL(new URL(dataManager.getModuleById(moduleId).getForumUrl()), path).openConnection();
        try {
            // Ten-second limits on connecting and on each read; a timeout surfaces as an
            // IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (form != null) {
                // setDoOutput makes HttpURLConnection send a POST; without a form the request
                // stays a GET.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                return null;
            }
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("forum server answered " + code + " for " + path);
            }
            return new JSONObject(DataManager.readText(connection.getInputStream()));
        } catch (org.json.JSONException ex) {
            throw new IOException("forum server sent no JSON for " + path, ex);
        } finally {
            // Runs on every path, including the early null return and thrown exceptions.
            connection.disconnect();
        }
    }
}
