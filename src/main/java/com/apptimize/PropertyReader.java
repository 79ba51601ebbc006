/*
 * Registry of MethodBindings, each pairing a property name with an accessor and the view class it
 * applies to. The constructor registers text and paddingBottom, then hands the registry to
 * LayoutHelper. find and readProperties scan the list in registration order, matching by name and
 * by appliesTo.
 */
package com.apptimize;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The registry of view properties that rules can read and change. */
class PropertyReader {
    static final String LOG_TAG = PropertyReader.class.getSimpleName();

    private final List<MethodBinding<?, ?, ?>> bindings = new ArrayList<MethodBinding<?, ?, ?>>();

    PropertyReader() {
        register(MethodBinding.of("text",
                ReflectiveProperty.create(TextView.class, CharSequence.class, "text", "getText", "setText"),
                TextView.class));
        register(MethodBinding.of("paddingBottom",
                new PaddingBottomSetter(View.class, Integer.class, "paddingBottom"), View.class));
        // LayoutHelper receives this registry while the constructor is still running, after the
        // two built-in bindings are added.
        LayoutHelper.attachLayout(this);
    }

    void register(MethodBinding<?, ?, ?> binding) {
        bindings.add(binding);
    }

    List<MethodBinding<?, ?, ?>> getBindings() {
        return bindings;
    }

    /** The binding of the named property for this view, or null. */
    MethodBinding<?, ?, ?> find(View view, String name) {
        // The first match wins: among bindings of the same name, the one registered earliest that
        // applies to the view is returned.
        for (MethodBinding<?, ?, ?> binding : bindings) {
            if (binding.getName().equals(name) && binding.appliesTo(view)) {
                return binding;
            }
        }
        return null;
    }

    /** The view's properties with their current values (keys as ViewTracker reads them). */
    JSONArray readProperties(View view) throws JSONException {
        JSONArray properties = new JSONArray();
        for (MethodBinding<?, ?, ?> binding : bindings) {
            if (!binding.appliesTo(view)) {
                continue;
            }
            // A property that fails to read is logged and skipped, so one failing binding doesn't
            // drop the rest; a JSONException still propagates.
            try {
                Object value = binding.read(view);
                JSONObject property = new JSONObject();
                property.put(ViewTracker.STRINGS[23], binding.getName());
                // A null value is stored as JSONObject.NULL because put with a null value removes
                // the key instead.
                property.put(ViewTracker.STRINGS[22], value == null ? JSONObject.NULL : value);
                properties.put(property);
            } catch (OverrideException e) {
                Logger.warn(LOG_TAG, binding.getName(), e);
            }
        }
        return properties;
    }
}
