/*
 * Applies the context values in a ViewTracker's result to one View in two passes. The first pass
 * resolves each value's path to a MethodBinding through the tracker's property reader and hands
 * the set of found bindings to applyOverridesExcept. The second pass reads each binding's current
 * value, records it once in the tracker's overrides map, and writes the new value when it differs
 * by JSON equality. The view is asked to lay out again only when a write happened and overrides
 * are recorded.
 */
package com.apptimize;

import android.view.View;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;

class ViewLayoutRunnable implements Runnable {
    final View view;
    final ViewTracker tracker;

    private static final String[] warnings;

    static {
        String[] decoded = new String[3];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        warnings = decoded;
    }

    // Each character is XOR-ed with a rotating five-value mask
    private static String decode(String encoded) {
        // The index modulo 5 picks the mask; for example, index 5 wraps back to the first mask, 5.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 5;
                    break;
                case 1:
                    mask = 38;
                    break;
                case 2:
                    mask = 1;
                    break;
                case 3:
                    mask = 71;
                    break;
                default:
                    mask = 126;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    ViewLayoutRunnable(ViewTracker tracker, View view) {
        this.tracker = tracker;
        this.view = view;
    }

    @Override
    public void run() {
        int state = LoopGuard.state;
        // Bindings reached through several paths end up as one entry, as judged by MethodBinding's
        // equals and hashCode.
        Set<MethodBinding> nodesForUpdate = new HashSet<MethodBinding>();
        for (ContextValue change : tracker.result.getContextValues()) {
            final MethodBinding updateNode = tracker.propertyReader.find(view, change.getPath());
            if (updateNode != null) {
                nodesForUpdate.add(updateNode);
            }
            if  (state != 0) {
                break;
            }
        }
        // Runs before any new value is written, with the bindings about to be updated left out.
        tracker.applyOverridesExcept(nodesForUpdate);
        boolean isAnyRequestLayout = false;
        for (ContextValue change : tracker.result.getContextValues()) {
            MethodBinding node = tracker.propertyReader.find(view, change.getPath());
            if (node == null) {
                // Logs the view together with the path that has no matching binding.
                Logger.warn(ViewTracker.logTag, String.format(warnings[1], view.toString(), change.getPath()));
                if (state == 0) {
                    continue;
                }
            }
            // Marks the tracker as updating during the read and write, and restores the earlier
            // flag in finally so that a failure or a nested update leaves it unchanged.
            boolean previouslyUpdating = tracker.updating;
            tracker.updating = true;
            try {
                Object previousValue = node.read(view);

                // Only the first value seen for a binding is stored, so later runs keep the value
                // the view had before any override rather than one written by an earlier run.
                if (!tracker.overrides.containsKey(node))
                    tracker.overrides.put(node, previousValue);

                // JsonUtils.jsonEquals decides equality, so values equal by its rules cause
                // neither a write nor a layout request.
                if (!JsonUtils.jsonEquals(previousValue, change.getValue())) {
                    node.write(view, change.getValue());
                    if (!isAnyRequestLayout)
                        isAnyRequestLayout = true;
                }
            } catch (JSONException e) {
                // The failure is logged with the binding's name and processing moves on to the
                // next value; if the read had already succeeded, that value may already be stored
                // in overrides.
                Logger.error(ViewTracker.logTag, warnings[2] + node.getName(), e);
            } catch (OverrideException e) {
                Logger.error(ViewTracker.logTag, warnings[0] + node.getName(), e);
            } finally {
                tracker.updating = previouslyUpdating;
            }
            if (state != 0) {
                break;
            }
        }
        // Layout is requested once after all writes, not once per write.
        if (!tracker.overrides.isEmpty() && isAnyRequestLayout) {
            view.requestLayout();
        }
    }
}
