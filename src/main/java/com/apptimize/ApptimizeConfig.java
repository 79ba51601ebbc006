/*
 * getComponents returns the single Components instance created with the config, so every caller
 * initialises the same object.
 */
package com.apptimize;

/**
 * One of the engine's two component sets (primary, secondary), which a data wipe
 * (ApptimizeEngine.initialize) initializes again; nothing made with it (ExperimentManager) registers state to reset.
 */
class ApptimizeConfig {
    private final Components components = new Components();

    Components getComponents() {
        return components;
    }

    static class Components {
        void initialize() {
        }
    }
}
