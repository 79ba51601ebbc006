package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One of the engine's two component sets (primary, secondary): the parts made with it add
 * their reset here, and a data wipe (ApptimizeEngine.initialize) runs them again.
 */
class ApptimizeConfig2 {
    private final Components components = new Components();

    Components getComponents() {
        return components;
    }

    static class Components {
        final List<Runnable> resets = new CopyOnWriteArrayList<Runnable>();

        void initialize() {
            for (Runnable reset : resets) {
                reset.run();
            }
        }
    }
}
