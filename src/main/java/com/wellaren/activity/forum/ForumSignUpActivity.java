package com.wellaren.activity.forum;

/**
 * Signing up for the forum: shows the module, and what else its intent carries.
 */
public class ForumSignUpActivity extends ForumScreenActivity {
}
