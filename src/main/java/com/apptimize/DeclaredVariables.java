/*
 * A process-wide registry of declared variables, grouped by name. One name can hold several
 * variables; all of them are kept, in the order they were added.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The dynamic variables the app has declared, by name.
 */
class DeclaredVariables {
    private static final Map<String, List<ApptimizeVar>> variables = new HashMap<>();

    static synchronized void add(ApptimizeVar var) {
        String name = VariableUtils.getName(var);
        List<ApptimizeVar> list = variables.get(name);
        if (list == null) {
            list = new ArrayList<>();
            variables.put(name, list);
        }
        list.add(var);
    }

    /**
     * Returns copies of the map and of each list, made under the lock. A caller gets a consistent
     * snapshot and can't change the registry through it.
     */
    static synchronized Map<String, List<ApptimizeVar>> getAll() {
        Map<String, List<ApptimizeVar>> copy = new HashMap<>();
        for (Map.Entry<String, List<ApptimizeVar>> entry : variables.entrySet()) {
            copy.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        return copy;
    }
}
