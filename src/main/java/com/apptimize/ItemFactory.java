/*
 * Interface for each node of the tracked tree: its rule index and path, a JSON form, and update
 * and collection calls that each take a caller-supplied set of nodes.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/** A node of the tracked view tree: the root or a view's tracker. */
public interface ItemFactory {
    /** The rule entries that this node's children are matched against. */
    PathIndex getIndex();

    /** A fresh list of the path keys from the root to this node. */
    List<PathKey> getTargets();

    void collectNodes(Set<ItemFactory> accumulator);

    JSONObject toJson() throws JSONException;

    void updateIfNeeded(boolean forceReset, Set<ItemFactory> retain);
}
