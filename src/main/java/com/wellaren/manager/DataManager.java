/*
 * Parses assets/app.json once, in the constructor, into the theme, an ordered module list and a
 * map of web pages keyed by module id. A missing required key or an unreadable file aborts
 * construction with IllegalStateException. getModules returns the internal list itself.
 */
package com.wellaren.manager;

import android.content.Context;

import com.wellaren.data.Module;
import com.wellaren.data.Theme;
import com.wellaren.data.Web;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the app's data file (assets/app.json): the theme and the modules.
 */
public final class DataManager {
    public final Theme theme = new Theme();
    private final List<Module> modules = new ArrayList<Module>();
    private final Map<Long, Web> webs = new HashMap<Long, Web>();

    public DataManager(Context context) {
        try {
            JSONObject root = new JSONObject(readText(context.getAssets().open("app.json")));

            JSONObject t = root.getJSONObject("Theme");
            theme.PrimaryBgColor = t.getString("PrimaryBgColor");
            theme.ActionBarBgColor = t.getString("ActionBarBgColor");

            JSONArray list = root.getJSONArray("Modules");
            for (int i = 0; i < list.length(); i++) {
                JSONObject m = list.getJSONObject(i);
                long id = m.getLong("Id");
                // Id, Guid, Name and Type are required; ForumUrl is optional and null when absent.
                modules.add(new Module(id, m.getString("Guid"), m.getString("Name"), m.getString("Type"), m.optString("ForumUrl", null)));
                // Modules without a Web object get no map entry, so getWebByModuleId returns null
                // for them.
                JSONObject web = m.optJSONObject("Web");
                if (web != null) {
                    // A duplicate Id overwrites the earlier web page in the map, while both
                    // modules stay in the list.
                    webs.put(id, new Web(web.getString("Type"), web.getString("Data")));
                }
            }
        } catch (Exception ex) {
            throw new IllegalStateException("app.json can't be read", ex);
        }
    }

    /** Reads the stream to its end as UTF-8 text and closes it. */
    static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies 4096-byte chunks until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    public List<Module> getModules() {
        return modules;
    }

    public Module getModuleById(long moduleId) {
        // Linear search in list order: with duplicate ids the first module wins, and an unknown id
        // gives null.
        for (Module module : modules) {
            if (module.getId() == moduleId) {
                return module;
            }
        }
        return null;
    }

    public Web getWebByModuleId(long moduleId) {
        return webs.get(moduleId);
    }
}
