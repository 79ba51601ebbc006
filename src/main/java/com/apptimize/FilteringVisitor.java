/*
 * Collects variant keys into a set during a visit, so duplicates collapse, and decides for each
 * variant from keyFilter and timestampHolder; both fields must be assigned before visiting.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

class FilteringVisitor extends AcceptAllVisitor {

    Settings keyFilter;
    FilterSource timestampHolder;

    final Set<String> keys = new HashSet<String>();


    public FilteringVisitor() { }

    @Override
    public boolean visit(Variant variant) {
        // Outside debug mode an enabled filter decides on its own: an active filter adds the key
        // and an inactive one skips it. Only a disabled filter defers to timestampHolder.
        if (keyFilter.isEnabled()) {
            if (keyFilter.isActive()) {
                keys.add(variant.getKey());
                if(!Flags.debugMode) {
                    return true;
                }
            } else {
                return true;
            }
        }
        if (!timestampHolder.isFiltered()) {
            keys.add(variant.getKey());
        }
        return true;
    }
}
