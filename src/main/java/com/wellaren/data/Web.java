/*
 * Immutable pair that DataManager builds from a module's optional Web object; getType decides how
 * getData is to be read.
 */
package com.wellaren.data;

/**
 * A web module's page: Type "Link" with a URL as data, or any other type with HTML as data.
 */
public final class Web {
    private final String type;
    private final String data;

    public Web(String type, String data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
