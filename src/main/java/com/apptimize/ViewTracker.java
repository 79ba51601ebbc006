/*
 * Tracks one Android view through a weak reference and keeps a list of child trackers, one for
 * each trackable child of a ViewGroup, created by the component factory. Its result is a PathIndex
 * found by matching this view's target, built from its class and position, against its context's
 * index. Each time a changed result is applied, the children are stopped, the events of the new
 * actions are activated, and a layout update is scheduled. A map from method bindings to stored
 * values lets the tracker write those values back onto the view and report them in its JSON
 * description. The updating flag and the pending-key set keep register from reacting to the
 * tracker's own writes or re-entering for the same binding.
 */
package com.apptimize;

import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewTracker
    implements SyncController
{
    /**
     * Log texts and JSON keys used throughout the class, unmasked once when the class loads and
     * referred to only by index.
     */
    static final String[] STRINGS;

    static {
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", ""
        };
        // Each entry is replaced in place, so the array holds unmasked text before it is assigned
        // to STRINGS.
        for (int i = 0; i < encoded.length; i++) {
            encoded[i] = decode(encoded[i]);
        }
        STRINGS = encoded;
    }

    final static String logTag = ViewTracker.class.getSimpleName();

    /**
     * Held weakly so the tracker does not keep the view alive; most methods that read it fall back
     * to an empty value or skip their work once it has been collected.
     */
    private final WeakReference<View> viewRef;
    private List<SyncController> children;
    private ItemFactory nodeContext;
    PathIndex result;
    final PropertyReader propertyReader;
    private final EventScheduler scheduler;
    private final EventSink eventSink;
    private Integer position;
    /**
     * Stored value per method binding: written back onto the view by applyOverridesExcept, put
     * into the JSON description, and handed to the property resolver when matching.
     */
    Map<MethodBinding<?,?,?>, Object> overrides;
    private final ComponentFactory componentFactory;
    /**
     * Set by reset; after that, attach keeps the old context and position, and updateIfNeeded does
     * nothing unless forced.
     */
    private boolean frozen = false;
    private Integer resultPriority = null;
    private List<AttributeEntry> attributeEntries = new ArrayList<AttributeEntry>();
    /**
     * True while stored values are being written back; register ignores every call made in that
     * window.
     */
    boolean updating = false;
    /**
     * Bindings whose register call is still running, so a nested register for the same binding
     * returns at once.
     */
    private Set<MethodBinding<?,?,?>> pendingKeys = new HashSet<MethodBinding<?, ?, ?>>();

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 60;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interned so that repeated texts share one instance.
        return new String(chars).intern();
    }

    /**
     * The three collaborators are fetched from the factory once here; the result starts empty and
     * the child list stays empty until start or pause builds it.
     */
    public ViewTracker(View view, ItemFactory nodeContext, Integer position, ComponentFactory factory) {
        viewRef = new WeakReference<View>(view);
        this.nodeContext = nodeContext;
        this.position = position;
        overrides = new HashMap<MethodBinding<?,?,?>, Object>();
        componentFactory = factory;
        propertyReader = componentFactory.getPropertyReader();
        scheduler = componentFactory.getScheduler();
        eventSink = componentFactory.getEventSink();
        children = new ArrayList<SyncController>();
        result = PathIndex.create();
    }

    @Override
    public void reset() {
        frozen = true;
    }

    @Override
    public void start() {
        // stop computes and applies the result first, which stops the old children, and only then
        // is the child list rebuilt.
        stop();
        children = buildChildren();
    }

    private PathIndex computeResult() {
        View view = viewRef.get();
        if (view == null){
            return PathIndex.create();
        }
        // Matches this view's own target against the context's index, with a resolver given the
        // property reader, the view and the stored overrides.
        return nodeContext.getIndex().match(createTarget(view), new ViewPropertyResolver(propertyReader, view, overrides));
    }

    @Override
    public void stop() {
        applyResult(computeResult());
    }

    private void applyResult(PathIndex newResult) {
        // Nothing to do when the result stays empty: no log, no child stops, no activations and no
        // layout pass.
        if (result.isEmpty() && newResult.isEmpty()) {
            return;
        }

        // Counted from the old result before it is replaced, so the log reports the actions that
        // were in effect until now.
        List<Action> actions = result.collectValues();
        DebugLog.info(STRINGS[6] + position + STRINGS[5] + actions.size(), viewRef.get());

        this.result = newResult;
        // Children are stopped only after the new result is stored, so any that ask this tracker
        // for its index see the new one.
        for (SyncController child : children) {
            child.stop();
        }

        List<Action> freshActions = result.collectValues();
        // Every action in the new result has its event activated on each applied change, even if
        // the action was already present before.
        for (Action action : freshActions) {
            DebugLog.trace(STRINGS[4], action);
            eventSink.activateExperiment(action.getEvent());
        }

        // Kept for resume and flush, which activate the values of entries with particular names.
        attributeEntries = result.getAttributeEntries();

        scheduleViewUpdate();
        // Taken from the new result; on the empty-to-empty path above it is left unchanged.
        resultPriority = newResult.firstPriority();
    }

    @Override
    public void attach(ItemFactory context, Integer position) {
        // Once frozen, the context and position stay as they were, but the result is still
        // recomputed.
        if (!frozen) {
            nodeContext = context;
            this.position = position;
        }
        stop();
    }

    @Override
    public void resume() {
        // Only entries whose name matches this key activate their value; flush does the same with
        // a different key.
        for (AttributeEntry entry : attributeEntries) {
            if (entry.getName().equals(STRINGS[11])) {
                eventSink.activateExperiment(entry.getValue());
            }
        }
    }

    @Override
    public void flush() {
        for (AttributeEntry entry : attributeEntries) {
            if (entry.getName().equals(STRINGS[25])) {
                eventSink.activateExperiment(entry.getValue());
            }
        }
    }

    @Override
    public void pause() {
        // The new child list replaces the old one before the old trackers are visited, so
        // collectNodes gathers only the new tree.
        List<SyncController> old = children;
        children = buildChildren();
        HashSet<ItemFactory> retain = new HashSet<ItemFactory>();
        collectNodes(retain);
        for (SyncController child : old) {
            // Old trackers absent from the new tree write their stored values back; those still
            // present skip that step but still visit their children, and frozen ones are skipped
            // entirely.
            child.updateIfNeeded(false, retain);
        }
    }

    @Override
    public void collectNodes(Set<ItemFactory> accumulator) {
        // Depth first: each child is added before its own descendants.
        for (SyncController tracker : children) {
            accumulator.add(tracker);
            tracker.collectNodes(accumulator);
        }
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return buildJson();
    }

    protected List<SyncController> buildChildren() {
        List<SyncController> trackers = new ArrayList<SyncController>();
        View view = viewRef.get();
        if (view == null) {
            return trackers;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                if (componentFactory.isTrackable(group.getChildAt(i))) {
                    trackers.add(componentFactory.createTracker(group.getChildAt(i), this, i));
                }
            }
        }
        return trackers;
    }

    private JSONObject buildJson() throws JSONException {
        // Pending scheduled work is dropped before the view is read.
        scheduler.clearPending();
        View view = viewRef.get();
        if (view == null) {
            return new JSONObject();
        }
        JSONObject json = describeView(view);
        JSONArray props = propertyReader.readProperties(view);
        // Gives each property an entry holding the stored override when one exists, otherwise the
        // property's read value.
        applyJsonOverrides(view, props);

        // An empty property list is only logged; the description is still built and returned.
        if(props.length() == 0) {
            Logger.warn(logTag, STRINGS[0] + view.getClass().getName());
        }

        JSONArray childArr = new JSONArray();
        for (SyncController child : children) {
            childArr.put(child.toJson());
        }
        json.put(STRINGS[2], childArr);
        json.put(STRINGS[1], props);

        return json;
    }

    private void applyJsonOverrides(View view, JSONArray props) throws JSONException {
        for (int i = 0; i < props.length(); i++) {
            JSONObject prop = props.getJSONObject(i);
            // The binding is looked up by the property's name entry; if it has no stored override,
            // the property keeps its read value.
            MethodBinding<?,?,?> methodBinding = propertyReader.find(view, prop.getString(STRINGS[23]));
            Object value;
            if (overrides.containsKey(methodBinding)) {
                value = overrides.get(methodBinding);
            } else {
                value = prop.get(STRINGS[22]);
            }
            prop.put(STRINGS[24], value);
        }
    }

    @Override
    public PathIndex getIndex() {
        return result;
    }

    @Override
    public List<PathKey> getTargets() {
        View view = viewRef.get();
        if (view == null) {
            return new ArrayList<PathKey>();
        }
        List<PathKey> targets = nodeContext.getTargets();
        // The context's targets followed by this view's own target; this appends to the list the
        // context returned.
        targets.add(createTarget(view));
        return targets;
    }

    protected PathKey createTarget(View view) {
        // A target combines the view's class, a fixed key and the position given at construction
        // or by attach.
        return TargetFactory.create(view.getClass(), STRINGS[3], position);
    }

    private JSONObject describeView(View view) throws JSONException {
        Point rawOffset = ViewGeometry.getOffset(view);
        // Position is the view's left and top plus an offset from ViewGeometry; for example, left
        // 10 with an offset x of 30 gives 40.
        Integer offsetLeft = view.getLeft() + rawOffset.x;
        Integer offsetTop = view.getTop() + rawOffset.y;
        JSONObject description = new JSONObject();
        description.put(STRINGS[13], offsetLeft);
        description.put(STRINGS[16], view.getClass().getName());
        description.put(STRINGS[18], PathKey.fromTargets(getTargets()));
        description.put(STRINGS[14], describeEvents(view));
        description.put(STRINGS[21], describeContent(view));
        description.put(STRINGS[17], view.getWidth());
        description.put(STRINGS[12], offsetTop);
        description.put(STRINGS[20], view.getHeight());
        description.put(STRINGS[19], ViewGeometry.getDisplayInfo(view));

        if (view instanceof ViewGroup) {
            // The group serialization is added only on API level 18 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                //noinspection ConstantConditions
                description.put(STRINGS[15], ViewGroupSerializer.serialize((ViewGroup) view));
            }
        }
        return description;
    }

    private JSONObject describeContent(View view) {
        return new ViewDescriptor(this, view);
    }


    protected JSONArray describeEvents(View view) {
        JSONArray events = new JSONArray();
        // Clickable views list one event; all others get an empty array.
        if (view.isClickable()) {
            events.put(STRINGS[10]);
        }
        return events;
    }

    @Override
    public void updateIfNeeded(boolean forceReset, Set<ItemFactory> retain) {
        // A frozen tracker and its whole subtree are skipped unless forced; children are always
        // visited unforced.
        if (frozen && !forceReset) {
            return;
        }

        if (!retain.contains(this)) {
            applyAllOverrides();
        }

        for (SyncController child : children) {
            child.updateIfNeeded(false, retain);
        }
    }

    private void applyAllOverrides() {
        applyOverridesExcept(Collections.<MethodBinding>emptySet());
    }

    void applyOverridesExcept(final Collection<MethodBinding> except) {
        
        // Pending scheduled work runs first, before stored values are compared with the view.
        scheduler.runPending();
        final View view = viewRef.get();
        if (view == null) {
            return;
        }
        // Suppress override registration while stored values are being written back.
        boolean oldUpdating = updating;
        updating = true;
        try {
            if (!overrides.isEmpty()) {
                for (Map.Entry<MethodBinding<?,?,?>, Object> entry : overrides.entrySet()) {
                    MethodBinding<?,?,?> key = entry.getKey();
                    // Bindings named in except are left as the view has them.
                    if (except.contains(key)) {// NOPMD
                        continue;
                    }
                    // Defaults to true, so when reading the current value fails, the stored value
                    // is still written.
                    boolean changed = true;
                    try {
                        // A value is written only when it differs from the current one; for
                        // example, a stored 12 with the view already reading 12 is left alone.
                        changed = !JsonUtils.jsonEquals(key.read(view), entry.getValue());
                    } catch (OverrideException e) {
                        Logger.error(logTag, STRINGS[8] + key.getName(), e);
                    } catch (JSONException e) {
                        Logger.error(logTag, STRINGS[7] + key.getName(), e);
                    }
                    if (changed) {
                        key.write(view, entry.getValue());
                    }
                }
            }
        } finally {
            // The previous flag is restored rather than cleared, so a nested call does not end an
            // outer call's suppression early.
            updating = oldUpdating;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void queueOverride(final MethodBinding<?,?,?> methodBinding) {
        // Must run on the main thread; calls from other threads get an exception.
        if (!DeviceUtils.isMainThread()) {
            throw new IllegalStateException(STRINGS[9]);
        }
        // Only bindings that already have a stored value are scheduled.
        if (!overrides.containsKey(methodBinding)) {
            return;
        }
        final View view = viewRef.get();
        if (view == null) {
            return;
        }
        scheduler.schedule(new OverrideTask(this, methodBinding, view));
    }

    private void scheduleViewUpdate() {
        final View view = viewRef.get();

        if (view == null) {
            return;
        }

        // The layout update is scheduled against the view itself.
        scheduler.schedule(view, new ViewLayoutRunnable(this, view));
    }

    protected WeakReference<View> getViewRef() {
        return viewRef;
    }

    @Override
    public void register(MethodBinding<?, ?, ?> binding, Method method) {
        // Don't register overrides while updating views or if registration is already in progress.
        if (updating || pendingKeys.contains(binding)) {
            return;
        }
        try {
            // Marked before recording and scheduling, so a register call they trigger returns
            // early; it is removed in finally even if a step throws.
            pendingKeys.add(binding);
            if (Flags.enabled) {
                MethodRecorder.record(binding, method);
            }
            queueOverride(binding);
            // After queueing, the result is recomputed and applied through stop.
            stop();
        } finally {
            pendingKeys.remove(binding);
        }
    }
}
