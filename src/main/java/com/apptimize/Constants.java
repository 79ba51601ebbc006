/*
 * The base for leaf configuration nodes. Each one carries a targeting set and an audience rule set
 * and exposes their criteria as conditions and audiences. It visits itself and has no children;
 * subclasses read their own payload in handlePayload. Static helpers format strings in a locale,
 * quote text, and parse a configured value's JSON into the matching kind of ExperimentValue.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A configuration node that carries a typed payload under its own targeting and audience.
 * Also the string helpers and the parser of configured values.
 */
public abstract class Constants implements ConfigNode, SecondaryContainer {
    private final SessionConfig targeting;
    private final RuleSet audience;

    Constants(SessionConfig targeting, RuleSet audience) {
        this.targeting = targeting;
        this.audience = audience;
    }

    protected abstract void handlePayload(JSONObject payload);

    public abstract String getType();

    /** Adds this node's styles; a plain constants node has none of its own. */
    void addStylesTo(List styles) {
    }

    @Override
    public List<Criterion> getConditions() {
        return targeting.getCriteria();
    }

    @Override
    public List<Criterion> getAudiences() {
        return audience.getCriteria();
    }

    @Override
    public boolean accept(ConfigVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<ConfigNode> getChildren() {
        // A leaf, so the walker never goes below a constants node.
        return Collections.emptyList();
    }

    /** String.format in the given locale (null: the root locale). */
    static String format(String format, Object locale, Object... args) {
        // Locale.ROOT keeps the output independent of the device's language, so decimal points
        // stay dots. A non-null locale must be a Locale, or the cast throws.
        return String.format(locale == null ? Locale.ROOT : (Locale) locale, format, args);
    }

    static String quote(String text) {
        // No escaping: any quote inside the text is kept as it is.
        return "\"" + text + "\"";
    }

    /** A configured value from its JSON: a test request, a typed container value or a plain value. */
    static ExperimentValue parse(JSONObject json, Environment environment) throws JSONException {
        String type = json.getString(ExperimentValue.TYPE);
        boolean isDefault = json.optBoolean(ExperimentValue.DEFAULT);
        // A test request is checked first and takes its value as a string, without reading the raw
        // value or the element type.
        if (json.optBoolean(TestRequest.TEST)) {
            return new TestRequest(type, json.getString(ExperimentValue.VALUE), isDefault, null, null);
        }
        Object raw = ExperimentValue.rawValueOf(json);
        // An element type marks a container value; without one, the raw value becomes a plain
        // ExperimentValue.
        if (json.has(StringValue.ELEMENT_TYPE)) {
            return new StringValue(type, json.getString(StringValue.ELEMENT_TYPE), raw, isDefault);
        }
        return new ExperimentValue(type, raw, isDefault);
    }
}
