package com.apptimize;

import android.widget.LinearLayout;

public class LayoutHelper {

    private static final String bindingName = "".intern();

    /**
     * Registers a binding for {@link LinearLayout} with the given reader.
     * @param dispatcher the reader to register with
     */
    public static void attachLayout(PropertyReader dispatcher) {
        dispatcher.register(
                MethodBinding.of(
                        bindingName,
                        Hooks.wrap(new LayoutHook()),
                        LinearLayout.class
                )
        );
    }

    static final String TAG = LayoutHelper.class.getSimpleName();

}
