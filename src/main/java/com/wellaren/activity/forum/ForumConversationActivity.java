package com.wellaren.activity.forum;

/**
 * The user's conversations: shows the module, and what else its intent carries.
 */
public class ForumConversationActivity extends ForumScreenActivity {
}
