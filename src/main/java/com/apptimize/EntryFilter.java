/*
 * A predicate over string-keyed map entries; true means the entry is selected.
 */
package com.apptimize;

import java.util.Map;

public interface EntryFilter {
    public boolean matches(Map.Entry<String, Object> entry);
}
