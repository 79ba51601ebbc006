/*
 * Tree-shaped index that stores each Rule's actions under its path of PathKeys, with one
 * ExperimentRunner per key at each level. updateFromList raises the version, inserts each rule's
 * path and actions under that version, and then prunes with the same number. match goes down one
 * level: flatten gathers the children of all current entries and gives each the score of its
 * parent, and rankMatches keeps the children whose key scores zero or more against the given key,
 * sorts them and stores parent score plus own score. collectValues and the typed getters read the
 * pending actions at the current level.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PathIndex {
    private List<ExperimentRunner> entries;
    private Map<ExperimentRunner, Integer> counts;
    /**
     * Starts at 0 and is raised once per updateFromList, before insertion, so the rules of one
     * update all share one number.
     */
    private int version;
    /**
     * Static, so its value is shared by every PathIndex. When true, the loops below stop after
     * their first element.
     */
    public static boolean debugMode;

    private PathIndex(List<ExperimentRunner> entries, Map<ExperimentRunner, Integer> counts) {
        this.entries = entries;
        this.counts = counts;
        this.version = 0;
    }

    private PathIndex(List<ExperimentRunner> entries) {
        this(entries, null);
    }

    public static PathIndex create() {
        return new PathIndex(new ArrayList<ExperimentRunner>());
    }

    public boolean isEmpty() {
        return this.entries.isEmpty();
    }

    public Integer firstPriority() {
        // Returns null when the index is empty. Otherwise it returns currentIndex of the first
        // entry, which after rankMatches is the first in ScoreComparator order.
        return this.isEmpty()?null:this.entries.get(0).currentIndex;
    }

    public List<Action> collectValues() {
        boolean debug = debugMode;
        ArrayList<Action> actions = new ArrayList<>();
        Iterator<ExperimentRunner> iterator = this.entries.iterator();

        while(iterator.hasNext()) {
            ExperimentRunner entry = iterator.next();
            actions.addAll(entry.pending);
            if(debug) {
                return actions;
            }
        }

        return actions;
    }

    private <T extends Action> List<T> filterByType(Class<T> clazz) {
        boolean debug = debugMode;

        ArrayList<T> results = new ArrayList<>();
        Iterator<Action> iterator = this.collectValues().iterator();

        while(iterator.hasNext()) {
            Action action = iterator.next();
            if(clazz.isInstance(action)) {
                results.add(clazz.cast(action));
            }

            if(debug) {
                break;
            }
        }

        return results;
    }

    public List<ContextValue> getContextValues() {
        return this.filterByType(ContextValue.class);
    }

    public List<AttributeEntry> getAttributeEntries() {
        return this.filterByType(AttributeEntry.class);
    }

    /**
     * index must be less than keys.size(), or keys.get throws. If an entry owns keys[index], the
     * insert continues one level down in that entry. Otherwise a new runner is added for the
     * remaining keys. For example, with keys [a,b,c], index 0 and no entry for a, this calls
     * create([b,c], value, a, priority).
     */
    final void insert(List<PathKey> keys, List<Action> value, int index, int priority) {
        boolean debug = debugMode;

        PathKey key = keys.get(index);
        Iterator<ExperimentRunner> iterator = this.entries.iterator();

        while(iterator.hasNext()) {
            ExperimentRunner entry = iterator.next();
            if(entry.owner.equals(key)) {
                entry.insert(keys, value, index + 1, priority);
                return;
            }

            if(debug) {
                break;
            }
        }

        entries.add(ExperimentRunner.create(keys.subList(index + 1, keys.size()), value, key, priority));
    }

    private void insertFromRoot(List<PathKey> keys, List<Action> value, int priority) {
        this.insert(keys, value, 0, priority);
    }

    /**
     * Replaces entries with a new list of the entries that keepForVersion accepts. Returns true
     * only if at least one was kept.
     */
    boolean pruneBefore(int priority) {
        boolean debug = debugMode;
        boolean anyKept = false;
        ArrayList<ExperimentRunner> filtered = new ArrayList<>();
        Iterator<ExperimentRunner> iterator = this.entries.iterator();

        while(iterator.hasNext()) {
            ExperimentRunner entry = iterator.next();
            if(entry.keepForVersion(priority)) {
                anyKept = true;
                filtered.add(entry);
            }

            if(debug) {
                break;
            }
        }

        this.entries = filtered;
        return anyKept;
    }

    public void updateFromList(List<Rule> rules) {
        boolean debug = debugMode;
        ++this.version;
        Iterator<Rule> iterator = rules.iterator();

        while(iterator.hasNext()) {
            Rule rule = iterator.next();
            this.insertFromRoot(rule.path, rule.actions, this.version);
            if(debug) {
                break;
            }
        }

        this.pruneBefore(this.version);
        if(Logger.enabled) {
            debugMode = !debug;
        }

    }

    public PathIndex rankMatches(PathKey key, MatchContext context) {
        boolean debug = debugMode;
        ArrayList<ExperimentRunner> filtered = new ArrayList<>();
        HashMap<ExperimentRunner, Integer> scoreMap = new HashMap<>();
        if(!this.entries.isEmpty()) {
            Iterator<ExperimentRunner> iterator = this.entries.iterator();

            while(iterator.hasNext()) {
                ExperimentRunner entry = iterator.next();
                int base = 0;
                // counts is null only for an index made by create. flatten and rankMatches always
                // pass a map, and flatten puts an entry for each child it adds, so the lookup
                // finds a value.
                if(this.counts != null) {
                    base = this.counts.get(entry).intValue();
                }

                int score = entry.owner.matchScore(key, context);
                // A negative score means no match and drops the entry. For example, base 2 and
                // score 3 store 5, which flatten passes on to that entry's children at the next
                // level.
                if(score >= 0) {
                    filtered.add(entry);
                    scoreMap.put(entry, base + score);
                }

                if(debug) {
                    break;
                }
            }

            Collections.sort(filtered, new ScoreComparator(this, scoreMap));
        }

        // Returns a new index, which is empty if nothing matched. This index is left unchanged.
        return new PathIndex(filtered, scoreMap);
    }

    private PathIndex flatten() {
        boolean debug = debugMode;
        ArrayList<ExperimentRunner> flatList = new ArrayList<>();
        HashMap<ExperimentRunner, Integer> countMap = new HashMap<>();
        if(!this.entries.isEmpty()) {
            for (ExperimentRunner parent : this.entries) {
                for (ExperimentRunner entry : parent.state.entries) {
                    flatList.add(entry);
                    // Each child starts from its parent's accumulated score, or 0 at the root
                    // where counts is null.
                    countMap.put(entry, this.counts != null ? this.counts.get(parent) : 0);
                    if(debug) {
                        break;
                    }
                }
                if(debug) {
                    break;
                }
            }
        }

        return new PathIndex(flatList, countMap);
    }

    public PathIndex match(PathKey key, MatchContext context) {
        // Moves one level down: this index's children are ranked against key, and the result is a
        // new index for the next call.
        return this.flatten().rankMatches(key, context);
    }
}
