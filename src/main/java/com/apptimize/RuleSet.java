/*
 * SessionConfig of audience criteria stored under the audiences key; DEFAULT is a shared instance
 * with no criteria.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** A node's audience: rules of which one must hold to take the user in. */
class RuleSet extends SessionConfig {
    private static final String KEY = "audiences";
    static final RuleSet DEFAULT = new RuleSet(Collections.<Criterion>emptyList());

    RuleSet(List<Criterion> criteria) {
        super(KEY, criteria);
    }

    static RuleSet fromJson(JSONObject json, Environment environment) throws JSONException {
        // Criteria are read from that same key of the given JSON through the inherited
        // readCriteria.
        return new RuleSet(readCriteria(json, KEY, environment));
    }
}
