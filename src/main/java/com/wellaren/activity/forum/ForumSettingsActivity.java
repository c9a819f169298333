package com.wellaren.activity.forum;

/**
 * The forum's settings: shows the module, and what else its intent carries.
 */
public class ForumSettingsActivity extends ForumScreenActivity {
}
