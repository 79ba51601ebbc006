/*
 * Table-driven tests of Criterion evaluation. Each row builds a rule through the private
 * constructor, evaluates it against one fixed EvaluationContext, and compares the result with
 * TRUE, FALSE or null. The context mixes SDK attributes, an app ValueStore, a flag map and a tag
 * map, so the rows cover number and string coercion, regex, list, set, map and key-existence
 * operators, and three-valued AND, OR and NOT.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Criterion's operators and its three-valued result: TRUE, FALSE, null (can't tell). */
@RunWith(RobolectricTestRunner.class)
public class CriterionTest {
    /**
     * U is a null Boolean, and assertEquals treats two nulls as equal, so a row can expect "can't
     * tell".
     */
    private static final Boolean T = true, F = false, U = null;

    // Every JSON key of fromJson is a hidden "", so rules are built through its own constructor.
    private static Criterion rule(Operator op, Source source, Object operand) throws Exception {
        // The parameter types must match the declared constructor exactly, or
        // getDeclaredConstructor throws NoSuchMethodException. typeOf derives the operand layout
        // from the operator, and the environment is passed as null.
        Constructor<Criterion> c = Criterion.class.getDeclaredConstructor(
                ValueType.class, Source.class, Operator.class, Object.class, Environment.class);
        c.setAccessible(true);
        return c.newInstance(Criterion.typeOf(op), source, op, operand, null);
    }

    /** As EventSink.buildState builds it: SDK attributes (compared as versions), the app's store, flags, tags. */
    private static EvaluationContext context() {
        Map<String, Object> sdk = new HashMap<>();
        sdk.put("appVersion", "1.10");
        Map<String, Object> app = new HashMap<>();
        app.put("n", 3);
        // A numeric string, so rows can check that a string value is read as a number, for example
        // 10 GREATER_THAN 9 gives TRUE.
        app.put("t", "10");
        app.put("s", "Pixel");
        // A key mapped to null, so EXISTS (FALSE) and HAS_KEY (TRUE) disagree on it.
        app.put("nul", null);
        // The second entry lacks a name, which lets HAS_MATCHING_ENTRY match on id alone.
        app.put("list", Arrays.asList(map("id", 1, "name", "a"), map("id", 2)));
        Map<String, Set<String>> tags = new HashMap<>();
        tags.put("tags", set("x", "y"));
        // The flag map holds only on=true, which the ExpressionSource rows read, and the tag map
        // holds one set under "tags", which the ContextSource rows read.
        return new EvaluationContext(new ValueStore(app), sdk, new HashMap<String, Object>(),
                Collections.singletonMap("on", true), null, tags, 0L, 0);
    }

    /** Rows of {source (a String names a LookupAttribute), operator, operand, expected}. */
    private static void check(Object[][] rows) throws Exception {
        // Built once per table and shared by all its rows.
        EvaluationContext ctx = context();
        for (Object[] row : rows) {
            // A String becomes a LookupAttribute. A null cell fails instanceof and casts to a null
            // Source, which gives the sourceless rows.
            Source source = row[0] instanceof String ? new LookupAttribute((String) row[0]) : (Source) row[0];
            Boolean result = rule((Operator) row[1], source, row[2]).evaluate(ctx);
            // The row's cells form the failure message, so a failing assertion names its row.
            assertEquals(row[0] + " " + row[1] + " " + row[2], row[3], result);
        }
    }

    @Test
    public void comparisons() throws Exception {
        // Traces: n is 3, so GREATER_THAN 3.000000001 gives FALSE while GREATER_OR_EQUAL gives
        // TRUE, because the gap is inside the tolerance and the two count as equal. s is Pixel, so
        // EQUALS pixel gives TRUE and NOT_EQUALS PIXEL gives FALSE, because string equality
        // ignores case. NOT_MATCHES pix gives TRUE because the pattern must cover the whole
        // string. The closing check expects describeAll to give two entries for two sourceless
        // rules.
        check(new Object[][] {
                {"n", Operator.EQUALS, 3.0, T},
                {"n", Operator.EQUALS, "3", T},               // string operand read as a number
                {"n", Operator.NOT_EQUALS, 4, T},
                {"n", Operator.GREATER_THAN, 3.000000001, F}, // within the tolerance
                {"n", Operator.GREATER_OR_EQUAL, 3.000000001, T},
                {"n", Operator.LESS_THAN, 4, T},
                {"n", Operator.LESS_OR_EQUAL, 2, F},
                {"n", Operator.EQUALS, "three", U},           // types don't meet
                {"n", Operator.MATCHES, "3", U},
                {"t", Operator.GREATER_THAN, 9, T},           // string value read as a number
                {"s", Operator.EQUALS, "pixel", T},
                {"s", Operator.NOT_EQUALS, "PIXEL", F},
                {"s", Operator.GREATER_THAN, "a", U},         // plain strings have no order
                {"s", Operator.MATCHES, "pix.*", T},
                {"s", Operator.NOT_MATCHES, "pix", T},        // whole-string match
                {"s", Operator.MATCHES, "(", U},              // bad regex
                {new ExpressionSource("on"), Operator.IS_TRUE, null, T},
                {new ExpressionSource("on"), Operator.EQUALS, "true", U}, // hidden true/false words
                {"missing", Operator.EQUALS, "x", U},
                {null, Operator.EQUALS, "x", U},              // no source
                {"appVersion", Operator.EQUALS, "1.10", U},   // hidden version pattern
                {"appVersion", Operator.MATCHES, "1\\..*", T},
        });
        // a rule with no source is described too, without a value
        assertEquals(2, Criterion.describeAll(Arrays.asList(rule(Operator.EQUALS, null, "x"),
                rule(Operator.IN, null, Arrays.asList(1))), context()).length());
    }

    @Test
    public void listSetMapAndLookupOperators() throws Exception {
        // Traces: IN [1, "3"] gives TRUE for n because "3" is read as a number. IN [null, 1] gives
        // null because nothing matches and the null member can't be ruled out, while IN [null, 3]
        // gives TRUE because a match outranks the unknown. The map {id: 2.0} matches the list
        // entry {id: 2} because numbers compare by value. The map {id: 1, name: b} gives FALSE
        // against {id: 1, name: a}. With a null operand, EXISTS gives FALSE and LACKS_KEY gives
        // TRUE.
        check(new Object[][] {
                {"n", Operator.IN, Arrays.asList(1, "3"), T},
                {"s", Operator.IN, Arrays.asList("a", "PIXEL"), T},
                {"n", Operator.IN, Arrays.asList(null, 1), U},
                {"n", Operator.IN, Arrays.asList(null, 3), T},
                {"n", Operator.NOT_IN, Arrays.asList(1, 2), T},
                {new ContextSource("tags", null), Operator.INTERSECTS, set("y", "z"), T},
                {new ContextSource("tags", null), Operator.INTERSECTS, set("z"), F},
                {"list", Operator.HAS_MATCHING_ENTRY, map("id", 2.0), T},
                {"list", Operator.HAS_MATCHING_ENTRY, map("id", 1, "name", "b"), F},
                {null, Operator.EXISTS, "n", T},
                {null, Operator.EXISTS, "nul", F},
                {null, Operator.HAS_KEY, "nul", T},
                {null, Operator.DOES_NOT_EXIST, "missing", T},
                {null, Operator.LACKS_KEY, "n", F},
                {null, Operator.IS_KNOWN_OPERATOR, "INTERSECTS", T},
                {null, Operator.IS_UNKNOWN_OPERATOR, "LIKE", T},
                {null, Operator.EXISTS, null, F},
                {null, Operator.LACKS_KEY, null, T},
        });
    }

    @Test
    public void logicWithUnknowns() throws Exception {
        // The three building blocks known TRUE, known FALSE and unknown, which the rows combine.
        Criterion t = rule(Operator.EXISTS, null, "n");
        Criterion f = rule(Operator.EXISTS, null, "missing");
        Criterion u = rule(Operator.UNKNOWN, null, null);
        // Traces: a FALSE decides AND even next to an unknown (u, f gives F), and a TRUE decides
        // OR (u, t gives T). Otherwise an unknown makes the result null. An empty AND is null, not
        // TRUE. NOT needs exactly one operand, so (t, f) gives null. IS_DEFINED is TRUE for any
        // known result, FALSE included, and FALSE only for an unknown. IS_UNDEFINED of a null
        // criterion is TRUE.
        check(new Object[][] {
                {null, Operator.AND, Arrays.asList(t, t), T},
                {null, Operator.AND, Arrays.asList(t, u), U},
                {null, Operator.AND, Arrays.asList(u, f), F},
                {null, Operator.AND, Collections.emptyList(), U},
                {null, Operator.OR, Arrays.asList(f, u), U},
                {null, Operator.OR, Arrays.asList(u, t), T},
                {null, Operator.OR, Arrays.asList(f, f), F},
                {null, Operator.NOT, Arrays.asList(f), T},
                {null, Operator.NOT, Arrays.asList(u), U},
                {null, Operator.NOT, Arrays.asList(t, f), U},
                {null, Operator.IS_DEFINED, Arrays.asList(f), T},
                {null, Operator.IS_DEFINED, Arrays.asList(u), F},
                {null, Operator.IS_UNDEFINED, Arrays.asList((Criterion) null), T},
        });
    }

    @Test
    public void hiddenStringsStopOnlyTheirStep() throws Exception {
        // No "" key: the rule has an unknown operator and can't tell.
        assertNull(Criterion.fromJson(new JSONObject(), null).evaluate(context()));
        // A "" key names every source at once: the one-source guard rejects the rule.
        try {
            Criterion.fromJson(new JSONObject("{\"\":\"EXISTS\"}"), null);
            // Reached only if fromJson accepted the rule, which fails the test.
            fail();
        } catch (JSONException expected) {
        }
        // The digest name is "": a snapshot with a bucketing seed gives no bucket.
        ConfigSnapshot snapshot = ConfigSnapshot.fromJson(
                new JSONObject("{\"\":[{\"value\":\"seed\",\"id\":1,\"name\":\"e\"}]}"), null);
        assertNull(snapshot.computeBucket("0a1b", "key"));
    }

    /**
     * Reads the arguments as key, value pairs with String keys. An odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Set<String> set(String... s) {
        // Duplicate arguments collapse into one element.
        return new HashSet<>(Arrays.asList(s));
    }
}
