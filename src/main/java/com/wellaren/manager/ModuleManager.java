/*
 * Builds every module from the config's modules array once, then finds them by id; the same
 * objects serve all screens.
 */
package com.wellaren.manager;

import com.wellaren.data.Module;
import com.wellaren.data.Web;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's modules in the order of the config; every module that is not a forum is a web module.
 */
public final class ModuleManager {
    private final List<Module> modules = new ArrayList<Module>();

    public ModuleManager(JSONArray config) throws JSONException {
        for (int i = 0; i < config.length(); i++) {
            JSONObject json = config.getJSONObject(i);
            // Only the type "Forum" makes a plain Module; any other type makes a Web, which getWeb
            // relies on.
            Module module = json.getString("type").equals("Forum") ? new Module() : new Web();
            module.id = json.getLong("id");
            module.guid = json.getString("guid");
            module.name = json.getString("name");
            module.type = json.getString("type");
            // A module without data gets "" rather than null.
            module.data = json.optString("data");
            modules.add(module);
        }
    }

    public List<Module> getModules() {
        // Returns the list itself, not a copy, so positions match across callers.
        return modules;
    }

    /**
     * Scans in order and returns the first module with that id, or null.
     */
    public Module getModule(long id) {
        for (Module module : modules) {
            if (module.id == id) {
                return module;
            }
        }
        return null;
    }

    public Web getWeb(long id) {
        return (Web) getModule(id);
    }
}
