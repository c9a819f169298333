/*
 * Appends each opened module's Guid to an in-memory list and logs it; duplicates are kept, and the
 * list grows for the life of the process.
 */
package com.wellaren.manager;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Records which modules were opened, in order (no analytics service).
 */
public final class ModuleTracker {
    public final List<String> openedModules = new ArrayList<String>();

    public void onModuleOpened(String guid) {
        openedModules.add(guid);
        Log.i("ModuleTracker", "opened " + guid);
    }
}
