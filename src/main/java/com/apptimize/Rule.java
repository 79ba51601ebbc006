/*
 * A view rule pairs a path of PathKeys with a list of actions and converts to and from a JSON
 * array. The kind of each action is chosen by the extra key it carries: name makes an
 * AttributeEntry, path a ContextValue, and neither a plain Action. toJsonArray writes the same
 * keys back, chosen by instanceof.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A view rule: the actions for the views at the end of a path. */
public class Rule {
    public final List<PathKey> path;
    public final List<Action> actions;

    public Rule(List<PathKey> path, List<Action> actions) {
        this.path = path;
        this.actions = actions;
    }

    private static final String PATH = "path";
    private static final String ACTIONS = "actions";
    private static final String EVENT = "event";
    private static final String VALUE = "value";
    private static final String NAME = "name";

    static List<Rule> fromJsonArray(JSONArray json) throws JSONException {
        List<Rule> rules = new ArrayList<Rule>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject ruleJson = json.getJSONObject(i);
            List<PathKey> path = new ArrayList<PathKey>();
            // Every rule requires path and actions; a missing one throws JSONException and aborts
            // the whole array.
            JSONArray pathJson = ruleJson.getJSONArray(PATH);
            for (int j = 0; j < pathJson.length(); j++) {
                path.add(new PathKey(JsonUtils.jsonObjectToStringMap(pathJson.getJSONObject(j))));
            }
            List<Action> actions = new ArrayList<Action>();
            JSONArray actionsJson = ruleJson.getJSONArray(ACTIONS);
            for (int j = 0; j < actionsJson.length(); j++) {
                JSONObject action = actionsJson.getJSONObject(j);
                // Every action requires an event that reads as a long; value is optional and is
                // null when absent.
                long event = action.getLong(EVENT);
                Object value = action.opt(VALUE);
                // name is checked before path, so an action with both becomes an AttributeEntry.
                // For that kind value is required and read as a long, so {event: 1, name: "n",
                // value: "x"} throws.
                if (action.has(NAME)) {
                    actions.add(new AttributeEntry(event, action.getString(NAME), action.getLong(VALUE)));
                } else if (action.has(PATH)) {
                    actions.add(new ContextValue(event, action.getString(PATH), value));
                } else {
                    actions.add(new Action(event, value));
                }
            }
            rules.add(new Rule(path, actions));
        }
        return rules;
    }

    static JSONArray toJsonArray(List<Rule> rules) throws JSONException {
        JSONArray json = new JSONArray();
        for (Rule rule : rules) {
            JSONArray actions = new JSONArray();
            for (Action action : rule.actions) {
                // value goes through put, so a null value leaves the key out of the written
                // action.
                JSONObject actionJson = new JSONObject().put(EVENT, action.getEvent()).put(VALUE, action.getValue());
                // Each subtype adds its distinguishing key so that fromJsonArray builds the same
                // class again; any other Action is written with only event and value.
                if (action instanceof AttributeEntry) {
                    actionJson.put(NAME, ((AttributeEntry) action).getName());
                } else if (action instanceof ContextValue) {
                    actionJson.put(PATH, ((ContextValue) action).getPath());
                }
                actions.put(actionJson);
            }
            json.put(new JSONObject().put(PATH, PathKey.fromTargets(rule.path)).put(ACTIONS, actions));
        }
        return json;
    }
}
