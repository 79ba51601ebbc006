/*
 * Builds child trackers for the items an AdapterView currently shows, and describes which events a
 * view supports. buildChildren walks the container's child views and asks the ComponentFactory
 * whether each one is trackable. For each match it creates a tracker, passing this collector as
 * the parent and the child's adapter position. Because the AdapterView is held weakly,
 * buildChildren returns an empty list once that view has been collected. describeEvents returns a
 * JSON array that holds one tag when the view is clickable.
 */
package com.apptimize;

import android.view.View;
import android.widget.AdapterView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AdapterElementCollector extends ViewTracker {

    private final ComponentFactory factory;
    private final WeakReference<AdapterView> adapterViewRef;

    public AdapterElementCollector(AdapterView adapterView,
            ItemFactory parent, Integer position, ComponentFactory factory) {
        super(adapterView, parent, position, factory);
        adapterViewRef = new WeakReference<AdapterView>(adapterView);
        this.factory = factory;
    }

    @Override protected List<SyncController> buildChildren() {
        // Read once, so the whole loop sees a single value.
        final int flags = ComponentFactory.flags;
        List<SyncController> foundChildren = new ArrayList<SyncController>();
        AdapterView<?> container = adapterViewRef.get();
        if (container == null) {
            return foundChildren;
        } else {
            for (int numChildren = container.getChildCount(), i = 0; i < numChildren; ++i) {
                // A nonzero ComponentFactory.flags skips the trackability test, and the break
                // below then keeps at most the first child.
                if (factory.isTrackable(container.getChildAt(i)) || flags != 0) {
                    View child = container.getChildAt(i);
                    // getPositionForView gives the adapter position, which can differ from the
                    // child index i: in a list scrolled to item 20, the first visible child has i
                    // 0 and position 20.
                    foundChildren.add(factory.createTracker(child, this, container.getPositionForView(child)));
                    if (flags != 0) {
                        break;
                    }
                }
            }
            return foundChildren;
        }
    }


    private static final String CLICKABLE_TAG;

    static {
        // The tag is stored XOR-masked and decoded once at class load.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is chosen by position modulo 5, so characters 0, 5 and 10 share a key.
            switch (i % 5) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key = 42;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        CLICKABLE_TAG = new String(chars).intern();
    }

    @Override protected JSONArray describeEvents(View view) {
        JSONArray eventsJsonArray = new JSONArray();
        if (view.isClickable()) {
            eventsJsonArray.put(CLICKABLE_TAG);
        }
        // A view that is not clickable gets an empty array, never null.
        return eventsJsonArray;
    }
}
