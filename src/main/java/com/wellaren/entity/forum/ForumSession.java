/*
 * Holds one forum module's state. ForumDataStore creates it once per module and fills it: the
 * config from the config call, the account from sign-in. The flag checks return false while config
 * is null, that is before the config has loaded, and for any value other than the exact string
 * "1".
 */
package com.wellaren.entity.forum;

/**
 * One forum module's state: the forum's config and the signed-in account, as the server answered.
 * A flag is on when its value is "1".
 */
public final class ForumSession {

    public static final class Config {
        public String peopleEnabled;
        public String signUpEnabled;
        public String guestSearchEnabled;
        public String messagesEnabled;
        public String conversationsEnabled;
        public String restricted;
    }

    public static final class Account {
        public String userId;
        public String username;
        public String avatarUrl;
    }

    /**
     * Final key under which Preferences stores this module's credentials.
     */
    public final long moduleId;
    public Config config;
    public Account account;

    public ForumSession(long moduleId) {
        this.moduleId = moduleId;
    }

    public boolean isSignedIn() {
        return account != null;
    }

    public boolean canGuestSearch() {
        return config != null && "1".equals(config.guestSearchEnabled);
    }

    public boolean isRestricted() {
        return config != null && "1".equals(config.restricted);
    }

    public boolean isMessageEnabled() {
        return config != null && "1".equals(config.messagesEnabled);
    }

    public boolean isConversationEnabled() {
        return config != null && "1".equals(config.conversationsEnabled);
    }
}
