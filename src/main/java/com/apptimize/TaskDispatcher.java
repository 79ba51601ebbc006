package com.apptimize;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs an event's apply action once the values it needs are loaded. For an UpdateEvent it resolves
 * the evaluation context, gathers the keys of interest and keeps only the matching loaded values
 * in the processor. It then submits a SyncTask on the processor's executor for each key still
 * missing, and each task gets a CountdownCallback that shares one counter and the apply action.
 * Any other event runs apply at once.
 */
class TaskDispatcher implements Listener {

    private static final String tag =
            decode("");

    final UpdateProcessor processor;

    TaskDispatcher(UpdateProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void preprocess(final Event event, Runnable apply) {
        // preprocess skips apply when config resolution fails, whereas dispatchAlways still runs
        // it.
        dispatchWithPolicy(event, apply, DispatchMode.SKIP_ON_ERROR);
    }

    @Override
    public void dispatchAlways(final Event event, Runnable apply) {
        dispatchWithPolicy(event, apply, DispatchMode.RUN_ON_ERROR);
    }

    private void dispatchWithPolicy(final Event event, final Runnable apply, DispatchMode dispatchMode) {
        boolean debugMode = Flags.debugMode;
        EvaluationContext context;
        if (event instanceof UpdateEvent) {
            UpdateEvent updateEvent = (UpdateEvent) event;

            Set<String> keysOfInterest = null;
            try {
                context = resolveContext(event);
                keysOfInterest = UpdateProcessor.collectKeys(updateEvent, context);
            } catch (ConfigException e) {
                Logger.error(UpdateProcessor.className, tag, e);
                // On a ConfigException nothing is fetched, and only RUN_ON_ERROR runs apply before
                // returning.
                if (dispatchMode == DispatchMode.RUN_ON_ERROR) {
                    apply.run();
                }
                return;
            }

            processor.retainLoaded(keysOfInterest);

            // Only keys without a loaded value still have to be fetched.
            Set<String> keysToLoad = new HashSet<String>(keysOfInterest);
            keysToLoad.removeAll(processor.loadedValues.keySet());

            if (keysToLoad.isEmpty()) {
                apply.run();
            } else {
                // The counter starts at the number of keys to fetch, two in that example. In debug
                // mode it starts at 1 and only one task is submitted.
                AtomicInteger pendingCount = new AtomicInteger(debugMode ? 1 : keysToLoad.size());

                for (String key : keysToLoad) {
                    submit(key, new CountdownCallback(this, pendingCount, apply, dispatchMode));
                    if (debugMode) {
                        break;
                    }
                }
            }
        } else {
            apply.run();
        }
    }

    private EvaluationContext resolveContext(Event event) {
        // The context comes from the processor's current context registry, looked up by the
        // event's context key.
        return processor.contexts.get().lookup(event.getContextKey());
    }

    private void submit(final String key, final StringListener listener) {
        processor.executor.submit(new SyncTask(this, key, listener));
    }


    // Reverses the XOR obfuscation applied to string literals.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 46;
                    break;
                case 1:
                    mask = 41;
                    break;
                case 2:
                    mask = 96;
                    break;
                case 3:
                    mask = 127;
                    break;
                default:
                    mask = 31;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
