package com.wellaren.activity.forum;

/**
 * The user's messages: shows the module, and what else its intent carries.
 */
public class ForumMessageActivity extends ForumScreenActivity {
}
