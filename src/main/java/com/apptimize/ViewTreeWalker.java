/*
 * Anchors view tracking at an activity's content view. It builds one root tracker for that view
 * and a rule index whose key comes from the activity's class alone. update loads rules into the
 * index and then stops the root tracker. getIndex ranks the index's matches for that key against
 * the content view's properties. collectNodes, toJson and updateIfNeeded are passed through to the
 * root tracker.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The root of a tracked view tree: holds the rules for an activity (a PathIndex, keyed by the
 * activity's class) and the tracker of its content view.
 */
class ViewTreeWalker implements ItemFactory {
    private final PathIndex index = PathIndex.create();
    private final PathKey key;
    private final View rootView;
    private final ComponentFactory factory;
    private final SyncController root;

    ViewTreeWalker(Activity activity, ComponentFactory factory) {
        this.rootView = activity.findViewById(android.R.id.content);
        this.factory = factory;
        // Built from the class with the other two parts null, so every activity of the same class
        // gets an equal key.
        this.key = TargetFactory.create(activity.getClass(), null, null);
        // Assigned last, so index, key, rootView and factory are already set when the factory
        // receives this walker.
        this.root = factory.createTracker(rootView, this, 0);
    }

    /** Takes the rules that now apply and has the tree match them again. */
    void update(List<Rule> rules) {
        // The index is refreshed before the root is stopped, so the tree works from the new rules.
        index.updateFromList(rules);
        root.stop();
    }

    @Override
    public PathIndex getIndex() {
        // A fresh HashMap on each call, so nothing resolved during one ranking carries into the
        // next.
        return index.rankMatches(key, new ViewPropertyResolver(factory.getPropertyReader(), rootView,
                new HashMap<MethodBinding<?, ?, ?>, Object>()));
    }

    @Override
    public List<PathKey> getTargets() {
        // Always a new one-element list, so callers may modify it.
        List<PathKey> targets = new ArrayList<PathKey>();
        targets.add(key);
        return targets;
    }

    @Override
    public void collectNodes(Set<ItemFactory> accumulator) {
        // The root is added before its descendants.
        accumulator.add(root);
        root.collectNodes(accumulator);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return root.toJson();
    }

    @Override
    public void updateIfNeeded(boolean forceReset, Set<ItemFactory> retain) {
        root.updateIfNeeded(forceReset, retain);
    }
}
