package com.wellaren.activity.forum;

/**
 * A user's profile: shows the module, and what else its intent carries.
 */
public class ForumProfileActivity extends ForumScreenActivity {
}
