/*
 * Keeps one SyncController per view and gives every tracker the same reader, scheduler and sink.
 * The constructor hooks each binding's setter through MethodHooks. A setter call is then looked up
 * in the tracker map and passed to the tracker of the object it was called on. createTracker is
 * what fills that map, so setter calls on views that have no tracker go nowhere. The map is read
 * under this object's lock in getTracker and written under the same lock in createTracker.
 */
package com.apptimize;

import android.view.View;
import android.widget.AdapterView;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.WeakHashMap;

/** Makes (and keeps) the tracker of each view, and gives trackers their services. */
class ComponentFactory {
    static final String TAG = ComponentFactory.class.getSimpleName();
    static int flags;

    private final PropertyReader propertyReader;
    private final EventScheduler scheduler;
    private final EventSink eventSink;
    /**
     * Keys are held weakly, so a view's entry goes away once the view is garbage collected. A
     * WeakHashMap is not thread-safe, which is why each access here takes this object's lock.
     */
    private final Map<View, SyncController> trackers = new WeakHashMap<View, SyncController>();

    ComponentFactory(PropertyReader propertyReader, EventScheduler scheduler, EventSink eventSink) {
        this.propertyReader = propertyReader;
        this.scheduler = scheduler;
        this.eventSink = eventSink;
        // App calls of a property's setter reach the tracker of the view called.
        for (final MethodBinding<?, ?, ?> binding : propertyReader.getBindings()) {
            try {
                MethodHooks.addListenerIfAbsent(binding.getSetterMethod(), new MethodListener() {
                    @Override
                    public void onMethodCalled(Method method, Object receiver, Object[] args) {
                        // The receiver is the object the setter was called on; a null result means
                        // no tracker was made for it, and the call is dropped.
                        SyncController tracker = getTracker(receiver);
                        if (tracker != null) {
                            tracker.register(binding, method);
                        }
                    }
                });
            } catch (NoSuchMethodException e) {
                Logger.debug(TAG, binding.getName(), e);
            }
        }
    }

    PropertyReader getPropertyReader() {
        return propertyReader;
    }

    EventScheduler getScheduler() {
        return scheduler;
    }

    EventSink getEventSink() {
        return eventSink;
    }

    boolean isTrackable(View view) {
        return view != null;
    }

    /**
     * Takes an Object so that the hook can pass its raw receiver; anything that is not a tracked
     * view yields null.
     */
    synchronized SyncController getTracker(Object view) {
        return trackers.get(view);
    }

    /** The view's tracker, attached at its place under parent (made and started if new). */
    SyncController createTracker(View view, ItemFactory parent, int position) {
        SyncController tracker = getTracker(view);
        // A view seen before keeps its tracker and its state; it is only moved to the new parent
        // and position, and is not started again.
        if (tracker != null) {
            tracker.attach(parent, position);
            return tracker;
        }
        // An AdapterView gets a collector for its items; every other view, including other view
        // groups, gets a plain ViewTracker.
        if (view instanceof AdapterView) {
            tracker = new AdapterElementCollector((AdapterView) view, parent, position, this);
        } else {
            tracker = new ViewTracker(view, parent, position, this);
        }
        synchronized (this) {
            trackers.put(view, tracker);
        }
        // Started only after it is in the map, so a hooked setter call made while it starts
        // already finds this tracker.
        tracker.start();
        return tracker;
    }
}
