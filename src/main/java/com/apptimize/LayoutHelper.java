package com.apptimize;

import android.widget.LinearLayout;

public class LayoutHelper {

    private static final String layoutTag = "".intern();

    /**
     * Registers a binding for {@link LinearLayout} with the given reader.
     * @param dispatcher the reader to register with
     */
    public static void attachLayout(PropertyReader dispatcher) {
        dispatcher.register(
                MethodBinding.of(
                        layoutTag,
                        Hooks.wrap(new LayoutHook()),
                        LinearLayout.class
                )
        );
    }

    static final String TAG = LayoutHelper.class.getSimpleName();

}
