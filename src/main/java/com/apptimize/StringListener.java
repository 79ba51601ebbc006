/*
 * A callback that receives either a single named update or a named update carrying a set of string
 * values.
 */
package com.apptimize;

import java.util.Set;

interface StringListener {
    public void onUpdated(String name);

    public void onSetUpdated(String name, Set<String> values);
}
