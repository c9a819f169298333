/*
 * Immutable record of one module as read from the data file. It serves as the list row, where
 * toString gives the name, and is looked up by id.
 */
package com.wellaren.data;

/**
 * One module of the data file; Type "Web" or "Forum".
 */
public final class Module {
    private final long id;
    private final String guid;
    private final String name;
    private final String type;
    /**
     * Null unless the data file gives a ForumUrl; ForumDataStore resolves its request paths
     * against it.
     */
    private final String forumUrl;

    public Module(long id, String guid, String name, String type, String forumUrl) {
        this.id = id;
        this.guid = guid;
        this.name = name;
        this.type = type;
        this.forumUrl = forumUrl;
    }

    public long getId() {
        return id;
    }

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /** The forum server's base URL, for a forum module. */
    public String getForumUrl() {
        return forumUrl;
    }

    @Override
    public String toString() {
        return name;
    }
}
