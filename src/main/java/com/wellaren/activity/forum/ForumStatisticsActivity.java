package com.wellaren.activity.forum;

/**
 * The forum's statistics: shows the module, and what else its intent carries.
 */
public class ForumStatisticsActivity extends ForumScreenActivity {
}
