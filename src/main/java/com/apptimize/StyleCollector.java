package com.apptimize;

import java.util.List;

/**
 * Gathers style values into the caller's list as the visitor walks the config.
 */
class StyleCollector extends AcceptAllVisitor {

    final UpdateEvent updateEvent;
    final List styles;

    StyleCollector(UpdateEvent updateEvent, List styles) {
        this.updateEvent = updateEvent;
        this.styles = styles;
    }

    @Override
    public boolean visit(Constants constants) {
        // Constants add their own styles directly to the list, while each Style contributes its
        // single value.
        constants.addStylesTo(styles);
        return true;
    }

    @Override
    public boolean visit(Style style) {
        styles.add(style.getValue());
        return true;
    }
}
