package com.apptimize;

import java.util.HashSet;
import java.util.Set;

class FilteringVisitor extends AcceptAllVisitor {

    private Settings settings;
    private FilterSource filterSource;

    private final Set<String> pendingKeys = new HashSet<String>();


    public FilteringVisitor() { }

    @Override
    public boolean visit(Variant variant) {
        if (settings.isEnabled()) {
            if (settings.isActive()) {
                pendingKeys.add(variant.getKey());
                if(!BuildFlags.debugMode) {
                    return true;
                }
            } else {
                return true;
            }
        }
        if (!filterSource.isFiltered()) {
            pendingKeys.add(variant.getKey());
        }
        return true;
    }

    static Settings _access$602(FilteringVisitor visitor, Settings settings) {
        visitor.settings = settings;
        return settings;
    }

    static FilterSource _access$702(FilteringVisitor visitor, FilterSource filterSource) {
        visitor.filterSource = filterSource;
        return filterSource;
    }

    static Set _access$800(FilteringVisitor visitor) {
        return visitor.pendingKeys;
    }
}
