/*
 * Attaches one listener object to several ViewGroup methods that take a View, chosen by the
 * platform API level and looked up by reflection. The constructor keeps the factory and its
 * scheduler, then installs the hooks at once, so building an instance has that side effect.
 * Registration goes through MethodHooks.addListenerIfAbsent for each method. If a lookup fails,
 * the failure is logged and registration stops.
 */
package com.apptimize;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

public class ApptimizeViewHost {
    /**
     * Simple class name, used as the log tag.
     */
    static final String tag;
    ComponentFactory host;
    EventScheduler settings;
    /**
     * Filled once in the static block. Indexes 0, 2, 3 and 4 are passed to getDeclaredMethod as
     * ViewGroup method names, and index 1 is the debug message for a failed lookup.
     */
    private static final String[] strings;

    static {
        // Decodes the obfuscated string table.
        String[] encoded = {"", "", "", "", ""};
        char[] key = {42, 83, 27, 46, 92};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int i = 0;
            while (i < chars.length) {
                chars[i] ^= key[i % 5];
                i++;
            }
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
        tag = ApptimizeViewHost.class.getSimpleName();
    }

    public ApptimizeViewHost(ComponentFactory host) {
        this.host = host;
        this.settings = host.getScheduler();
        this.installViewHooks();
    }

    private void installViewHooks() {
        try {
            ViewHookListener viewHookListener = new ViewHookListener(this, null);
            // Below API 14 nothing is hooked. From 14 to 22 the methods at indexes 2 and 0 are
            // hooked, and those at 3 and 4 only when ComponentFactory.flags is nonzero. From 23 on
            // only 3 and 4 are hooked.
            if (Build.VERSION.SDK_INT < 23) {
                if (Build.VERSION.SDK_INT < 14) {
                    return;
                }
                MethodHooks.addListenerIfAbsent(ViewGroup.class.getDeclaredMethod(strings[2], View.class), viewHookListener);
                MethodHooks.addListenerIfAbsent(ViewGroup.class.getDeclaredMethod(strings[0], View.class), viewHookListener);
                if (ComponentFactory.flags == 0) {
                    return;
                }
            }
            MethodHooks.addListenerIfAbsent(ViewGroup.class.getDeclaredMethod(strings[3], View.class), viewHookListener);
            MethodHooks.addListenerIfAbsent(ViewGroup.class.getDeclaredMethod(strings[4], View.class), viewHookListener);
        } catch (NoSuchMethodException e) {
            Logger.debug(tag, strings[1], e);
        }
    }
}
