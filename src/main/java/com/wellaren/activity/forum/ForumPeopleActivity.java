package com.wellaren.activity.forum;

/**
 * The forum's people: shows the module, and what else its intent carries.
 */
public class ForumPeopleActivity extends ForumScreenActivity {
}
