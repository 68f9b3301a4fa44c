/*
 * Adds getters for type and data to Module; ModuleManager builds one for every non-forum entry.
 */
package com.wellaren.data;

/**
 * A web module: a "Link" module's data is its URL, any other type's data is inline HTML.
 */
public final class Web extends Module {
    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
