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
    private int version;
    public static boolean debugMode;

    private PathIndex(List<ExperimentRunner> entries, Map<ExperimentRunner, Integer> counts) {
        this.entries = entries;
        this.counts = counts;
        this.version = 0;
    }

    private PathIndex(List<ExperimentRunner> entries) {
        this(entries, (Map)null);
    }

    public static PathIndex create() {
        return new PathIndex(new ArrayList<ExperimentRunner>());
    }

    public boolean isEmpty() {
        return this.entries.isEmpty();
    }

    public Integer firstPriority() {
        return this.isEmpty()?null:this.entries.get(0).currentIndex;
    }

    public List<Action> collectValues() {
        boolean e = debugMode;
        ArrayList actions = new ArrayList<>();
        Iterator iterator = this.entries.iterator();

        while(iterator.hasNext()) {
            ExperimentRunner entry = (ExperimentRunner)iterator.next();
            actions.addAll(entry.pending);
            if(e) {
                return actions;
            }
        }

        return actions;
    }

    private <T extends Action> List<T> filterByType(Class<T> clazz) {
        boolean activityWasStopped = debugMode;

        ArrayList results = new ArrayList<>();
        Iterator iterator = this.collectValues().iterator();

        while(iterator.hasNext()) {
            Action action = (Action)iterator.next();
            if(clazz.isInstance(action)) {
                T match = clazz.cast(action);
                results.add(match);
            }

            if(activityWasStopped) {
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

    final void insert(List<PathKey> keys, List<Action> value, int index, int priority) {
        boolean activityWasStopped = debugMode;

        PathKey key = keys.get(index);
        Iterator iterator = this.entries.iterator();

        while(iterator.hasNext()) {
            ExperimentRunner entry = (ExperimentRunner)iterator.next();
            if(entry.owner.equals(key)) {
                entry.insert(keys, value, index + 1, priority);
                return;
            }

            if(activityWasStopped) {
                break;
            }
        }

        List tail = keys.subList(index + 1, keys.size());
        entries.add(ExperimentRunner.create(tail, value, key, priority));
    }

    private void insertFromRoot(List<PathKey> keys, List<Action> value, int priority) {
        this.insert(keys, value, 0, priority);
    }

    boolean pruneBefore(int priority) {
        boolean flag = debugMode;
        boolean changed = false;
        ArrayList filtered = new ArrayList<>();
        Iterator iterator = this.entries.iterator();

        while(iterator.hasNext()) {
            ExperimentRunner entry = (ExperimentRunner)iterator.next();
            if(entry.keepForVersion(priority)) {
                changed = true;
                filtered.add(entry);
            }

            if(flag) {
                break;
            }
        }

        this.entries = filtered;
        return changed;
    }

    public void updateFromList(List<Rule> rules) {
        boolean activityWasStopped = debugMode;
        ++this.version;
        Iterator iterator = rules.iterator();

        while(iterator.hasNext()) {
            Rule value = (Rule)iterator.next();
            this.insertFromRoot(value.path, value.actions, this.version);
            if(activityWasStopped) {
                break;
            }
        }

        this.pruneBefore(this.version);
        if(Logger.enabled) {
            debugMode = !activityWasStopped;
        }

    }

    public PathIndex rankMatches(PathKey key, MatchContext context) {
        boolean activityWasStopped = debugMode;
        ArrayList filtered = new ArrayList<>();
        HashMap scoreMap = new HashMap<>();
        if(!this.entries.isEmpty()) {
            Iterator iterator = this.entries.iterator();

            while(iterator.hasNext()) {
                ExperimentRunner entry = (ExperimentRunner)iterator.next();
                int base = 0;
                if(this.counts != null) {
                    base = ((Integer)this.counts.get(entry)).intValue();
                }

                int score = entry.owner.matchScore(key, context);
                if(score >= 0) {
                    filtered.add(entry);
                    scoreMap.put(entry, base + score);
                }

                if(activityWasStopped) {
                    break;
                }
            }

            Collections.sort(filtered, new ScoreComparator(this, scoreMap));
        }

        return new PathIndex(filtered, scoreMap);
    }

    private PathIndex flatten() {
        boolean activityWasStopped = debugMode;
        ArrayList flatList = new ArrayList<>();
        HashMap countMap = new HashMap<>();
        if(!this.entries.isEmpty()) {
            for (ExperimentRunner parent : this.entries) {
                for (ExperimentRunner entry : parent.state.entries) {
                    flatList.add(entry);
                    countMap.put(entry, this.counts != null ? this.counts.get(parent) : 0);
                    if(activityWasStopped) {
                        break;
                    }
                }
                if(activityWasStopped) {
                    break;
                }
            }
        }

        return new PathIndex(flatList, countMap);
    }

    public PathIndex match(PathKey key, MatchContext context) {
        return this.flatten().rankMatches(key, context);
    }
}
