package com.wellaren.activity.forum;

/**
 * A search of the forum: shows the module, and what else its intent carries.
 */
public class ForumSearchActivity extends ForumScreenActivity {
}
