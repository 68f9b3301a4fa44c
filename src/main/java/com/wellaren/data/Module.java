/*
 * Holds one entry of the config's modules array as ModuleManager reads it; forum entries stay
 * plain Module, the others become Web.
 */
package com.wellaren.data;

/**
 * A module of the app, as its config names it.
 */
public class Module {
    public long id;
    public String guid;
    public String name;
    /** "Forum" for a forum module; a web module's type, "Link" or inline HTML. */
    public String type;
    public String data;

    public String getGuid() {
        return guid;
    }
}
