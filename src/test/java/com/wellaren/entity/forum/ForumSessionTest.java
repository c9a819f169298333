/*
 * Checks ForumSession's rule getters. With no config and no account every getter is false. Each
 * config flag set to "1" turns its rule on and "0" leaves it off, and any Account object makes
 * isSignedIn true.
 */
package com.wellaren.entity.forum;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ForumSessionTest {

    @Test
    public void rulesFollowTheConfigFlagsAndTheAccount() {
        ForumSession session = new ForumSession(3);
        assertFalse(session.canGuestSearch() || session.isRestricted() || session.isMessageEnabled()
                || session.isConversationEnabled() || session.isSignedIn());

        session.config = new ForumSession.Config();
        session.config.guestSearchEnabled = "1";
        session.config.restricted = "1";
        session.config.messagesEnabled = "1";
        // One flag left at "0" checks the off case next to three flags that are on.
        session.config.conversationsEnabled = "0";
        session.account = new ForumSession.Account();
        assertTrue(session.canGuestSearch() && session.isRestricted() && session.isMessageEnabled() && session.isSignedIn());
        assertFalse(session.isConversationEnabled());
    }
}
