/*
 * Collects every Variant and VariantGroup reached during a visit into one caller-supplied list, in
 * visit order, so both kinds end up mixed together.
 */
package com.apptimize;

import java.util.List;

class VariantCollector extends AcceptAllVisitor {

    final UpdateEvent updateEvent;
    final List variants;

    VariantCollector(UpdateEvent updateEvent, List variants) {
        this.updateEvent = updateEvent;
        this.variants = variants;
    }

    @Override
    public boolean visit(Variant variant) {
        variants.add(variant);
        return true;
    }

    @Override
    public boolean visit(VariantGroup variantGroup) {
        variants.add(variantGroup);
        return true;
    }
}
