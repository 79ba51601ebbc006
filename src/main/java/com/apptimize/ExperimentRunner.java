/*
 * Holds the actions attached to one owner key, plus a PathIndex for deeper paths, and records in
 * currentIndex the version of the last actions applied here. insert walks a key path: at the
 * path's end the actions go into pending, and otherwise PathIndex.insert takes them.
 * keepForVersion later reconciles the runner with a version, clearing stale pending actions and
 * asking the index to prune.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ExperimentRunner {

    /**
     * Log formats for applyActions: the first is for the version line, the second for each
     * action's value.
     */
    private static final String[] messages = { decode(""), decode("") };

    PathKey owner;

    List<Action> pending;
    int currentIndex;
    PathIndex state;

    public ExperimentRunner(PathKey owner) {
        this.owner = owner;
        this.pending = new ArrayList<Action>();
        this.state = PathIndex.create();
    }

    public static ExperimentRunner create(List<PathKey> keys, List<Action> actions, PathKey owner, int version) {
        ExperimentRunner runner = new ExperimentRunner(owner);
        runner.insert(keys, actions, 0, version);
        return runner;
    }

    private void applyActions(List<Action> actions, int version) {
        boolean isDebugMode = PathIndex.debugMode;
        DebugLog.log(messages[0], version);

        Iterator<Action> actionsIterator = actions.iterator();
        while (actionsIterator.hasNext()) {
            Action action = actionsIterator.next();
            DebugLog.log(messages[1], action.getValue());
            if (isDebugMode) {
                break;
            }
        }

        // currentIndex still holds the previous version here, because insert updates it only after
        // this call. For example, with currentIndex 2, version 3 replaces pending with a copy of
        // the actions, while version 2 appends them.
        if (this.currentIndex < version) {
            /*
             * A later state replaces the pending actions.
             */
            pending = new ArrayList<Action>(actions);
            if (!isDebugMode) {
                return;
            }
        }

        /*
         * Otherwise the actions are added to the pending ones.
         */

        pending.addAll(actions);
    }

    public void insert(List<PathKey> pathKeys, List<Action> actions, int index, int version) {
        if (index == pathKeys.size()) {
            applyActions(actions, version);
            // Recorded after applyActions so that the comparison there sees the old version.
            this.currentIndex = version;
            if (!PathIndex.debugMode) {
                return;
            }
        }

        state.insert(pathKeys, actions, index, version);
    }

    /**
     * Returns true when version equals currentIndex or the index keeps something for it, and then
     * adopts version. For example, currentIndex 3 with version 4 and nothing kept clears pending,
     * returns false and leaves currentIndex at 3.
     */
    public boolean keepForVersion(int version) {
        boolean debug = PathIndex.debugMode;
        boolean sameState = version == currentIndex;
        if (sameState) {
            if (debug) {
                Logger.flowToggle = !Logger.flowToggle;
            }
        }

        // Pending actions are dropped when the state changes.
        if (!sameState || debug) {
            if (!pending.isEmpty()) {
                pending = new ArrayList<Action>();
            }
        }

        boolean anyKept = state.pruneBefore(version);
        if (sameState || anyKept) {
            currentIndex = version;
            return true;
        } else {
            return false;
        }
    }

    // Reverses the XOR obfuscation applied to string literals.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 78;
                    break;
                case 1:
                    mask = 5;
                    break;
                case 2:
                    mask = 104;
                    break;
                case 3:
                    mask = 59;
                    break;
                default:
                    mask = 126;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
