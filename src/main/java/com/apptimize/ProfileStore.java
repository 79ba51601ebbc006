/*
 * Holds a copy of the given profile list and an upload flag wrapped in Config.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The user's profiles that targeting sees, and whether results may be uploaded.
 */
class ProfileStore {
    private final List<Map<String, Object>> profiles;
    private final Config config;

    ProfileStore(List<Map<String, Object>> profiles, boolean uploadEnabled) {
        // Copying detaches the store from later changes to the caller's list, but the maps inside
        // are shared.
        this.profiles = new ArrayList<Map<String, Object>>(profiles);
        this.config = new Config(uploadEnabled);
    }

    List<Map<String, Object>> getAll() {
        // Returns the stored list itself, not a copy.
        return profiles;
    }

    Config getConfig() {
        return config;
    }

    static class Config {
        private final boolean enabled;

        Config(boolean enabled) {
            this.enabled = enabled;
        }

        boolean isEnabled() {
            return enabled;
        }
    }
}
