/*
 * Represents one targeting rule, made of a value source (provider), an operator, and an operand
 * whose shape depends on the operator's value type. fromJson builds a rule and recurses into
 * compound children, and toJson writes it back out. evaluate resolves the provider's value against
 * an EvaluationContext and dispatches to single-value comparison, list membership, set
 * intersection, map-entry matching, boolean grouping or value-store lookup. Results are
 * three-valued: null means undetermined. Static helpers build URLs from templates and compare
 * version strings, and the static initializer must fill strings, className, operatorTypes and
 * versionPattern before any of this code runs.
 */
package com.apptimize;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Criterion {
    /**
     * Source of the value being tested; null when the JSON names no source, in which case evaluate
     * reports undetermined for the value-based types.
     */
    private final Source provider;
    private final Operator operator;
    /**
     * Shape follows valueType: COMPOUND holds an unmodifiable List<Criterion> with null slots for
     * children that failed to parse; LIST holds String, Number or null items; SET holds
     * Set<String>; MAP holds Map<String,Object>; SINGLE and LOOKUP hold a String or Number. It is
     * null when the JSON lacks the operand.
     */
    private final Object operand;
    /**
     * Derived from the operator through typeOf rather than read from JSON, so it always agrees
     * with the operator.
     */
    private final ValueType valueType;
    private Environment environment;

    private Criterion(ValueType valueType, Source provider, Operator operator, Object operand, Environment environment) {
        this.valueType = valueType;
        this.provider = provider;
        this.operator = operator;
        this.operand = operand;
        this.environment = environment;
    }

    /**
     * Reads the source keys in a fixed order, with a later key overwriting the provider chosen by
     * an earlier one; the check at the end then rejects any JSON with two or more of them. For
     * example, JSON with both a lookup key and a template key gives countNonNull = 2 and throws
     * JSONException. The operand is parsed according to the operator's value type, and compound
     * children are parsed recursively with the same environment.
     */
    public static Criterion fromJson(JSONObject json, Environment environment) throws JSONException {
        Source provider = null;
        // Passing null as the default makes optString return null for an absent key, which is what
        // the presence tests below rely on.
        String lookup = json.optString(strings[70], null);
        if (lookup != null) {
            provider = new LookupAttribute(lookup);
        }
        String template = json.optString(strings[78], null);
        if (template != null) {
            provider = new TemplateSource(template);
        }
        String expression = json.optString(strings[77], null);
        if (expression != null) {
            provider = new ExpressionSource(expression);
        }
        String context = json.optString(strings[75], null);
        if (context != null) {
            provider = new ContextSource(context, environment);
        }
        String stringValue = json.optString(strings[68], null);
        if (stringValue != null) {
            provider = new OptionalStringValue(stringValue);
        }

        // When the key is absent, optString without a default yields an empty string, which
        // parseOperator then handles like any other text.
        Operator operator = parseOperator(json.optString(strings[73]));
        ValueType valueType = typeOf(operator);
        Object value;
        if (valueType == ValueType.COMPOUND) {
            JSONArray array = json.optJSONArray(strings[79]);
            if (array == null) {
                value = null;
            } else {
                List<Criterion> tmpValue = new ArrayList<Criterion>();
                // A child that throws while parsing is stored as a null placeholder so positions
                // are preserved; evaluateGroup treats such a slot as undetermined.
                for (int i=0; i!=array.length(); ++i) {
                    try {
                        tmpValue.add(fromJson(array.getJSONObject(i), environment));
                    } catch (Exception e) {
                        tmpValue.add(null);
                    }
                }
                value = Collections.unmodifiableList(tmpValue);
            }
        } else if (valueType == ValueType.LIST) {
            JSONArray array = json.optJSONArray(strings[74]);
            if (array == null) {
                value = null;
            } else {
                List<Object> tmpValue = new ArrayList<Object>();
                for (int i=0; i!=array.length(); ++i) {
                    // Elements that are neither String nor Number, such as booleans or nested
                    // objects, become null, and matchesAny later treats them as undetermined.
                    if (array.isNull(i) || (!(array.get(i) instanceof String) && !(array.get(i) instanceof Number))) {
                        tmpValue.add(null);
                    } else {
                        tmpValue.add(array.get(i));
                    }
                }
                value = Collections.unmodifiableList(tmpValue);
            }
        } else if (valueType == ValueType.SET && operator == Operator.INTERSECTS) {
            JSONArray array = json.optJSONArray(strings[71]);
            if (array == null) {
                value = null;
            } else {
                Set<String> tmpValue = new HashSet<String>();
                for (int i=0; i!=array.length(); ++i) {
                    if (array.isNull(i)) {
                        tmpValue.add(null);
                    } else if (array.get(i) instanceof String) {
                        tmpValue.add((String) array.get(i));
                    } else if (array.get(i) instanceof Integer || array.get(i) instanceof Number) {
                        tmpValue.add(array.get(i).toString());
                    } else {
                        tmpValue.add(null);
                    }
                }
                value = Collections.unmodifiableSet(tmpValue);
            }
        } else if (valueType == ValueType.MAP && operator == Operator.HAS_MATCHING_ENTRY) {
            JSONObject object = json.optJSONObject(strings[69]);
            if (object == null) {
                value = null;
            } else {
                value = Collections.unmodifiableMap(CommonUtils.filterByKeyType(JsonUtils.jsonObjectToMap(object), String.class));
            }
        } else if (valueType == ValueType.SINGLE || valueType == ValueType.LOOKUP) {
            // Operands that are neither String nor Number, such as a boolean or an object, are
            // dropped to null.
            if (!json.isNull(strings[80])) {
                value = json.get(strings[67]);
                if (!(value instanceof String) && !(value instanceof Number)) {
                    value = null;
                }
            } else {
                value = null;
            }
        } else {
            // Operator without a known operand layout: keep the raw value.
            Logger.debug(className, strings[76]);
            // The raw value is kept so toJson can write it back; evaluate still returns null for
            // the UNKNOWN type.
            value = json.opt(strings[72]);
        }
        // This check runs only after the operand is parsed, so operand parsing errors surface
        // before the multiple-source error.
        if (CommonUtils.countNonNull(lookup, template, expression, context, stringValue) > 1) {
            throw new JSONException(strings[81]);
        }
        return new Criterion(valueType, provider, operator, value, environment);
    }

    /**
     * Lets the provider write its own key, adds the operator name, then serializes the operand by
     * value type; a null operand is simply omitted.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        if (provider != null) {
            provider.writeTo(json);
        }
        json.put(strings[15], operatorName(operator));
        if (operand == null) {
        } else if (valueType == ValueType.COMPOUND) {
            JSONArray array = new JSONArray();
            // This unchecked cast relies on fromJson having stored a List<Criterion> for COMPOUND.
            List<Criterion> value = (List<Criterion>) operand;
            for (Criterion criterion : value) {
                if (criterion == null) {
                    // Null children are written as JSONObject.NULL so the array keeps the same
                    // positions as the parsed list.
                    array.put(JSONObject.NULL);
                } else {
                    array.put(criterion.toJson());
                }
            }
            json.put(strings[14], array);
        } else if (valueType == ValueType.LIST) {
            JSONArray array = new JSONArray();
            List<Object> value = (List<Object>) operand;
            for (Object obj : value) {
                array.put(obj);
            }
            json.put(strings[11], array);
        } else if (valueType == ValueType.SET) {
            JSONArray array = new JSONArray();
            Set<String> value = (Set<String>) operand;
            for (String str : value) {
                array.put(str);
            }
            json.put(strings[12], array);
        } else if (valueType == ValueType.MAP && operator == Operator.HAS_MATCHING_ENTRY) {
            Map<String, Object> map = (Map<String, Object>) operand;
            // Builds the JSON object from the map's current entries.
            json.put(strings[10], new JSONObject(map));
        } else {
            // SINGLE, LOOKUP and UNKNOWN operands are written exactly as stored.
            json.put(strings[13], operand);
        }
        return json;
    }

    /**
     * Every element must be non-null, because calling toJson on a null element would throw
     * NullPointerException.
     */
    public static JSONArray toJsonArray(List<Criterion> criteria) throws JSONException {
        JSONArray array = new JSONArray();
        for (Criterion criterion : criteria) {
            array.put(criterion.toJson());
        }
        return array;
    }

    /**
     * Only SINGLE and LIST criteria produce a description: their JSON form plus the value
     * currently resolved from the provider. Other types return null, and describeAll skips them.
     * Resolving the value can also trigger the provider's missing-value report.
     */
    public JSONObject describe(EvaluationContext environment) throws JSONException {
        if ((valueType == ValueType.SINGLE || valueType == ValueType.LIST)) {
            JSONObject object = toJson();
            object.put(strings[9], provider == null ? null : resolveValue(environment));
            return object;
        }
        return null;
    }

    /**
     * Only an explicit TRUE counts, so criteria evaluating to false or null are left out.
     * Criterion does not override equals or hashCode, so each instance counts once.
     */
    public static Set<Criterion> filterMatching(List<Criterion> criteria, EvaluationContext environment) {
        Set<Criterion> matches = new HashSet<Criterion>();
        for (Criterion criterion : criteria) {
            if (Boolean.TRUE.equals(criterion.evaluate(environment))) {
                matches.add(criterion);
            }
        }
        return matches;
    }

    /**
     * The complement of filterMatching, so it includes both false and undetermined criteria. For
     * example, with a→TRUE, b→FALSE and c→null the result is {b, c}.
     */
    public static Set<Criterion> filterNotMatching(List<Criterion> criteria, EvaluationContext environment) {
        Set<Criterion> fails = new HashSet<Criterion>(criteria);
        fails.removeAll(filterMatching(criteria, environment));
        return fails;
    }

    public static JSONArray describeAll(Collection<Criterion> criteria, EvaluationContext environment) throws JSONException {
        JSONArray describedCriteria = new JSONArray();
        for (Criterion criterion: criteria) {
            JSONObject description = criterion.describe(environment);
            if (description != null) {
                describedCriteria.put(description);
            }
        }
        return describedCriteria;
    }

    /**
     * Returns TRUE, FALSE or null (undetermined). Value-based types resolve the provider first,
     * COMPOUND recurses into its children, and LOOKUP queries the value store by the operand's
     * name.
     */
    public Boolean evaluate(EvaluationContext environment) {
        if (valueType == ValueType.UNKNOWN) {
            // Anything involving unknown operators always evaluates null.
            Logger.debug(className,strings[62]);
            return null;
        } else if (valueType == ValueType.SINGLE || valueType == ValueType.LIST || valueType == ValueType.MAP || valueType == ValueType.SET) {
            if (provider == null) {
                Logger.warn(className, strings[61]);
                return null;
            }
            // This is computed before resolving the value; compareStrings uses it to choose
            // version ordering over case-insensitive equality.
            final boolean contextLessPreserved = provider.isVersionValue(environment);
            Object value = resolveValue(environment);
            // A missing value is undetermined, and resolveValue has already reported it to the
            // provider.
            if (value == null) {
                return null;
            }
            if (valueType == ValueType.SINGLE) {
                return matchSingle(value, contextLessPreserved);
            } else if (valueType == ValueType.LIST) {
                return matchesAny(value, contextLessPreserved);
            } else if (valueType == ValueType.SET) {
                return intersects(value);
            } else {
                return matchesAnyMap(value);
            }
        } else if (valueType == ValueType.COMPOUND) {
            return evaluateGroup(environment);
        } else if (valueType == ValueType.LOOKUP) {
            // LOOKUP ignores the provider entirely and uses the operand as a key into the store.
            return evaluateLookup(environment.getValueStore());
        } else {
            Logger.error(className,strings[60] + valueType);
            return null;
        }
    }

    private Boolean matchSingle(Object value, boolean contextLessPreserved) {
        if (valueType != ValueType.SINGLE) {
            throw new IllegalStateException();
        }
        if (value == null) {
            Logger.debug(className, strings[88]);
            return null;
        }
        return compareValues(value, operator, operand, contextLessPreserved);
    }

    /**
     * Coerces one side when a Number meets a String, then dispatches on the value's type. For
     * example, value 5 with operand "5.0" turns the operand into 5.0, so EQUALS gives true; with
     * operand "abc" the conversion fails, the operand stays a String, and the Number branch logs
     * an error and returns null.
     */
    private static Boolean compareValues(Object value, Operator operator, Object operand, boolean contextLessPreserved) {
        if (value == null) {
            return null;
        }

        // If the operand has another type than the value, try to convert the string side to a number.
        if ((value instanceof Number) && (operand instanceof String)) {
            try {
                operand = Double.valueOf((String) operand);
            } catch (NumberFormatException e) {
                // No problem. The operand does not encode a number.
            }
        }
        // For example, value "10" with operand 9 becomes 10.0, so GREATER_THAN yields true.
        if ((value instanceof String) && (operand instanceof Number)) {
            try {
                value = Double.valueOf((String) value);
            } catch (NumberFormatException e) {
                // No problem. The value string does not encode a number.
            }
        }

        Boolean result;
        if (value instanceof String) {
            if (operand == null) {
                Logger.error(className, strings[44]);
                return null;
            } else if (!(operand instanceof String)) {
                Logger.error(className, strings[42] + operand + strings[46] + operand.getClass() + strings[39]);
                return null;
            } else {
                result = compareStrings((String) value, operator, (String) operand, contextLessPreserved);
            }
        } else if (value instanceof Number) {
            if (operand == null) {
                Logger.error(className, strings[40]);
                return null;
            } else if (!(operand instanceof Number)) {
                Logger.error(className, strings[49] + operand + strings[48] + operand.getClass() + strings[41]);
                return null;
            } else {
                result = compareNumbers(((Number)value).doubleValue(), operator, ((Number)operand).doubleValue());
            }
        } else if (value instanceof Boolean && operand == null && operator == Operator.IS_TRUE) {
            result = (Boolean)value;
        } else if (value instanceof Boolean && operand instanceof String) {
            final Boolean booleanValue;
            if (operand.equals(strings[43])) {
                booleanValue = true;
            } else if (operand.equals(strings[47])) {
                booleanValue = false;
            } else {
                Logger.error(className, strings[45] + operand);
                return null;
            }
            result = compareBooleans(((Boolean)value).booleanValue(), operator, booleanValue.booleanValue());
        } else {
            // Other combinations, such as a Boolean value with a Number operand, are undetermined.
            return null;
        }
        return result;
    }

    private static Boolean compareBooleans(boolean value, Operator operator, boolean operand) {
        Logger.verbose(className,strings[82] + operatorName(operator) + strings[83] + value + strings[85] + operand);
        if (operator == Operator.EQUALS) {
            return value == operand;
        } else {
            Logger.error(className,strings[84] + operator);
            return null;
        }
    }

    /**
     * Compares using an absolute tolerance, so nearly equal doubles count as equal and not as
     * strictly ordered.
     */
    private static Boolean compareNumbers(double value, Operator operator, double operand) {
        Logger.verbose(className,strings[20] + operatorName(operator) + strings[19] + value + strings[18] + operand);

        // For example, 0.1 + 0.2 against 0.3 differs by about 5.5e-17, so EQUALS is true and
        // GREATER_THAN is false; 1.000000005 against 1.0 differs by 5e-9, which is also treated as
        // equal.
        final double tolerance = 1.0e-08;
        double fuzzyDelta = value - operand;
        if (operator == Operator.EQUALS) {
            return Math.abs(fuzzyDelta) < tolerance; // Equal
        } else if (operator == Operator.NOT_EQUALS) {
            return Math.abs(fuzzyDelta) > tolerance; // Not equal
        } else if (operator == Operator.GREATER_THAN) {
            return fuzzyDelta > tolerance; // Strictly greater
        } else if (operator == Operator.GREATER_OR_EQUAL) {
            return fuzzyDelta > -tolerance; // Greater or almost equal
        } else if (operator == Operator.LESS_THAN) {
            return fuzzyDelta < -tolerance; // Strictly less
        } else if (operator == Operator.LESS_OR_EQUAL) {
            return fuzzyDelta < tolerance; // Less or almost equal
        } else {
            // Not a numeric comparison.
            return null;
        }
    }

    /**
     * Regex operators apply regardless of the flag. Without the flag, only EQUALS and NOT_EQUALS
     * are supported, compared case-insensitively, and ordering operators fall through to null.
     * With the flag, all six comparison operators use compareVersions.
     */
    private static Boolean compareStrings(String value, Operator operator, String operand, boolean contextLessPreserved) {
        Logger.verbose(className,strings[53] + operatorName(operator) + strings[51] + value + strings[52] + operand);
        boolean result;
        if (operator == Operator.MATCHES) {
            return matchesRegex(value, operand);
        } else if (operator == Operator.NOT_MATCHES) {
            Boolean regexMatch = matchesRegex(value, operand);
            if (regexMatch != null) {
                return !regexMatch.booleanValue();
            } else {
                return null;
            }
        } else if (!contextLessPreserved) {
            if (operator == Operator.EQUALS) {
                return value.toLowerCase().equals(operand.toLowerCase());
            } else if (operator == Operator.NOT_EQUALS) {
                return !value.toLowerCase().equals(operand.toLowerCase());
            }
        } else {
            // compareVersions throws NumberFormatException when a matched segment is not a valid
            // int, and that is caught here as undetermined.
            try {
                if (operator == Operator.EQUALS) {
                    result = compareVersions(value, operand) == 0;
                } else if (operator == Operator.NOT_EQUALS) {
                    result = compareVersions(value, operand) != 0; // Not equal
                } else if (operator == Operator.GREATER_THAN) {
                    result = compareVersions(value, operand) > 0; // Strictly greater
                } else if (operator == Operator.GREATER_OR_EQUAL) {
                    result = compareVersions(value, operand) >= 0; // Greater or equal
                } else if (operator == Operator.LESS_THAN) {
                    result = compareVersions(value, operand) < 0; // Strictly less
                } else if (operator == Operator.LESS_OR_EQUAL) {
                    result = compareVersions(value, operand) <= 0; // Less or equal
                } else {
                    return null;
                }
                return result;
            } catch (NumberFormatException e) {
                Logger.error(className,strings[50], e);
                return null;
            }
        }
        return null;
    }

    /**
     * matches() requires the whole string to match, case-insensitively. For example, "Pixel 7"
     * against "pixel.*" is true, but against "pix" it is false. An invalid pattern yields null
     * rather than an exception.
     */
    private static Boolean matchesRegex(String value, String operand) {
        try {
            final Pattern regex = Pattern.compile(operand, Pattern.CASE_INSENSITIVE);
            Matcher matcher = regex.matcher(value);
            return matcher.matches();
        } catch (PatternSyntaxException ex) {
            Logger.notice(className,strings[30] + operand);
            return null;
        }
    }

    /**
     * Works only for an OptionalStringValue provider, whose value names a URL template in the
     * config; the template is then expanded with the context's attributes and user id.
     */
    private String resolveOperand(EvaluationContext env) throws MalformedURLException, UnsupportedEncodingException {
        if (!(provider instanceof OptionalStringValue)) {
            return null;
        }
        OptionalStringValue v = (OptionalStringValue) provider;
        String templateID = v.value;
        // A null template id skips the lookup and falls through to the ConfigException below, just
        // as an unknown id does.
        String string = (templateID != null)?(String) env.getConfig().getUrlTemplates().get(templateID):null;
        if (string == null) {
            throw new ConfigException(strings[29]);
        }

        string = buildUrl(string, env.getAttributes(), env.getUserId());
        return string;
    }

    /**
     * Substitutes attributes into the template and returns null if any placeholder has no
     * attribute. Otherwise it parses the result as a URL, letting MalformedURLException propagate,
     * and appends the user id as a query parameter.
     */
    public static String buildUrl(String urlTemplate, Map<String, Object> attributes, int userID) throws MalformedURLException, UnsupportedEncodingException {
        String urlString = substitutePlaceholders(urlTemplate, attributes);
        if (urlString == null) {
            return null;
        }

        URL url;
        try {
            url = new URL(urlString);
            url = appendQuery(url, strings[89], Integer.toString(userID));
        } catch (MalformedURLException e) {
            throw e;
        }

        return url.toString();
    }

    /**
     * Group 1 of each match is an attribute name, and its value is URL-encoded and replaces the
     * match.
     */
    static String substitutePlaceholders(String urlTemplate, Map<String, Object> attributes) throws UnsupportedEncodingException {
        final String parmRegexpPattern = strings[65];
        final String encoding = strings[66];
        String urlString = urlTemplate;

        final Pattern pattern = Pattern.compile(parmRegexpPattern);
        Matcher matcher = pattern.matcher(urlString); // get a matcher object
        while(matcher.find()) {
            String key = matcher.group(1);
            final Object value = attributes.get(key);
            // A single missing attribute yields null for the whole URL, even if other placeholders
            // were resolved; buildUrl passes this null on.
            if (value == null) {
                // A missing attribute yields no URL.
                return null;
            }
            // URLEncoder turns spaces into "+" and escapes reserved characters, so inserted values
            // cannot add URL structure.
            String encodedValue = URLEncoder.encode(value.toString(), encoding);
            urlString = matcher.replaceFirst(encodedValue);
            // The string has changed, so the matcher is rebuilt and its region starts just past
            // the inserted value; the next find() therefore skips text already substituted.
            int pos = matcher.start(0) + encodedValue.length();
            // Continue scanning the rewritten URL after the inserted value.
            matcher = pattern.matcher(urlString);
            matcher.region(pos, urlString.length());
        }
        return urlString;
    }

    /**
     * URL-encodes the name and value with charsets from the string table, appends them to the
     * URL's text and reparses the result; a MalformedURLException from that parse propagates.
     */
    static URL appendQuery(URL url, String name, String value) throws MalformedURLException, UnsupportedEncodingException {
        String query = url.getQuery();

        String queryPart = (query != null && query.length() != 0) ? "" : "";
        queryPart += URLEncoder.encode(name.toString(), strings[7]) + "" + URLEncoder.encode(value.toString(), strings[8]);
        try {
            return new URL(url.toString() + queryPart);
        } catch (MalformedURLException ex) {
            throw ex;
        }
    }

    /**
     * Returns at most one name: the expanded URL. The set is empty when there is no
     * OptionalStringValue provider or when the expansion is empty. A missing template or a bad URL
     * propagates as an exception.
     */
    public Set<String> resolveNames(EvaluationContext env) throws MalformedURLException, UnsupportedEncodingException {
        Set<String> names = new HashSet<String>();
        final String operand = resolveOperand(env);
        if (operand == null || "".compareTo(operand) == 0) {
            return names;
        }
        names.add(operand);
        return names;
    }

    /**
     * Compiled once in the static initializer; each match it finds in a version string is one
     * numeric segment.
     */
    final private static Pattern versionPattern;

    /**
     * Compares versions segment by segment numerically, treating a missing segment as 0. For
     * example, segments 1,10 against 1,9 return 1 on the second round. Segments 1,2 against 1,2,0
     * compare 0 with 0 on the third round, then both matchers are exhausted and the result is 0.
     */
    static int compareVersions(String v1, String v2) {
        boolean hasNext1 = true;
        boolean hasNext2 = true;
        Matcher m1 = versionPattern.matcher(v1);
        Matcher m2 = versionPattern.matcher(v2);
        // The loop runs until both matchers are exhausted, so the longer version decides any
        // difference in its extra segments.
        while (hasNext1 || hasNext2) {
            Integer versionPart1 = 0;
            hasNext1 = m1.find();
            if (hasNext1) {
                versionPart1 = Integer.parseInt(m1.group());
            }

            Integer versionPart2 = 0;
            hasNext2 = m2.find();
            if (hasNext2) {
                versionPart2 = Integer.parseInt(m2.group());
            }

            if (versionPart1 < versionPart2) {
                return -1;
            } else if (versionPart1 > versionPart2) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Computes a three-valued OR of equality over the operand list, stops at the first match, and
     * negates for NOT_IN. For example, v "b" with ["a", null] gives null, while [null, "b"] gives
     * true because a later match overrides the earlier null.
     */
    private Boolean matchesAny(Object v, boolean contextLessPreserved) {
        if (valueType != ValueType.LIST) {
            throw new IllegalStateException();
        }
        if (operand == null) {
            return null;
        }
        List<Object> pattern = (List<Object>) operand;
        if (v == null) {
            Logger.debug(className, strings[34]);
            return null;
        }

        Logger.verbose(className,strings[37] + operatorName(operator) + strings[38] + v + strings[36] + pattern);
        Boolean result = false; // Boolean rather than boolean because null values complicate the result.
        for (Object p : pattern) {
            if (p == null) {
                result = null;
                Logger.verbose(className,strings[35] + v + strings[31]);
                continue;
            }
            Boolean tmp;
            // A plain equals check is tried first; compareValues then adds numeric coercion and
            // case-insensitive or version equality, so 3 matches "3" and "ABC" matches "abc".
            if (v.equals(p)) {
                result = true;
                Logger.verbose(className,strings[33] + v + strings[32] + p);
                break;
            } else {
                tmp = compareValues(v, Operator.EQUALS, p, contextLessPreserved);
                if (tmp == null) {
                    // Undetermined does not stop the loop, so a later true entry can still decide
                    // the result.
                    result = null;
                } else if (tmp) {
                    result = true;
                    break;
                }
            }
        }
        if (result == null) {
            return null;
        }
        if (operator == Operator.NOT_IN) {
            return !result;
        } else if (operator == Operator.IN) {
            return result;
        } else {
            return null;
        }
    }

    /**
     * True when the operand set and the user's value share at least one element. The provider's
     * value must be a Set<String>, and the operand is copied so retainAll never alters it.
     */
    private Boolean intersects(Object v) {
        if (valueType != ValueType.SET) {
            throw new IllegalStateException();
        }
        if (operand == null) {
            return null;
        }
        Set<String> pattern = (Set<String>) operand;
        if (v == null) {
            Logger.debug(className, strings[26]);
            return null;
        }

        Logger.verbose(className,strings[28] + operatorName(operator) + strings[25] + v + strings[27] + pattern);
        Set<String> userAttr = (Set<String>) v;
        Set<String> copy = new HashSet<String>(pattern);
        copy.retainAll(userAttr);
        return new Boolean(!copy.isEmpty());
    }

    /**
     * The value must be a list of maps. Each map becomes a PathKey compared with the operand's
     * PathKey, and the first comparison that returns zero or more gives true. An empty list gives
     * false.
     */
    private Boolean matchesAnyMap(Object v) {
        if (valueType != ValueType.MAP) {
            throw new IllegalStateException();
        }
        if (operator != Operator.HAS_MATCHING_ENTRY) {
            Logger.warn(className, strings[1] + operator);
            return null;
        }
        if (operand == null) {
            return null;
        }
        Map<String, Object> pattern = (Map<String, Object>) operand;
        // The cast comes before the null check; a null value passes through the cast and is then
        // caught by the check below.
        List<Map<String, Object>> userAttr = (List<Map<String, Object>>) v;
        if (v == null) {
            Logger.debug(className, strings[4]);
            return null;
        }

        Logger.verbose(className,strings[3] + operatorName(operator) + strings[0] + v + strings[2] + pattern);
        PathKey pathKey = new PathKey(pattern);
        for (Map<String, Object> p : userAttr) {
            PathKey valueKey = new PathKey(p);
            if (pathKey.compare(valueKey, new Ordering()) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses three-valued logic. AND returns false as soon as a child is false, otherwise null if
     * any child is null or undetermined, and otherwise true; OR mirrors this. For example, AND
     * over [true, null, false] yields false, while AND over [true, null] yields null.
     */
    private Boolean evaluateGroup(EvaluationContext environment) {
        if (valueType != ValueType.COMPOUND) {
            throw new IllegalStateException();
        }
        if (operand == null) {
            return null;
        }
        List<Criterion> criteria = (List<Criterion>) operand;
        // An empty group is undetermined rather than vacuously true or false.
        if (criteria.size() < 1) {
            Logger.info(className,strings[22]);
            return null;
        }
        if (operator == Operator.AND ) {
            Boolean result = true;
            for (Criterion c: criteria) {
                if (c == null) {
                    result = null;
                    continue;
                }
                Boolean r = c.evaluate(environment);
                if (r == null) {
                    result = null;
                } else if (!r) {
                    result = false;
                    break;
                }
            }
            return result;
        }
        else if (operator == Operator.OR) {
            Boolean result = false;
            for (Criterion c: criteria) {
                if (c == null) {
                    result = null;
                    continue;
                }
                Boolean r = c.evaluate(environment);
                if (r == null) {
                    result = null;
                } else if (r) {
                    result = true;
                    break;
                }
            }
            return result;
        } else if (operator == Operator.NOT) {
            if (criteria.size() != 1) {
                Logger.error(className,strings[24]);
                return null;
            }
            Criterion tmp = criteria.get(0);
            if (tmp == null) {
                return null;
            }
            Boolean result = tmp.evaluate(environment);
            if (result == null) {
                return null;
            }
            return !result;
        } else if (operator == Operator.IS_UNDEFINED || operator == Operator.IS_DEFINED) {
            if (criteria.size() != 1) {
                Logger.error(className, strings[23] + operatorName(operator) + strings[21]);
                return null;
            } else {
                Criterion tmp = criteria.get(0);
                if (tmp == null) return operator == Operator.IS_UNDEFINED;
                Boolean result = tmp.evaluate(environment);
                if (result == null) return operator == Operator.IS_UNDEFINED;
                return operator != Operator.IS_UNDEFINED;
            }
        } else {
            return null;
        }
    }

    /**
     * The operand is a key name or operator text. When it is missing or not a String, the negative
     * operators return true and the positive ones return false.
     */
    private Boolean evaluateLookup(ValueStore valueStore) {
        if (operand != null && operand instanceof String) {
            if (operator == Operator.DOES_NOT_EXIST) {
                // lookupValue also returns null when the key holds a null or its read throws, so
                // such a key counts as not existing here even though HAS_KEY would report it.
                return (lookupValue((String) operand, valueStore) == null);
            } else if (operator == Operator.EXISTS) {
                return (lookupValue((String) operand, valueStore) != null);
            } else if (operator == Operator.HAS_KEY) {
                return hasKey((String) operand, valueStore);
            } else if (operator == Operator.LACKS_KEY) {
                return !hasKey((String) operand, valueStore);
            } else if (operator == Operator.IS_KNOWN_OPERATOR) {
                // Checks whether the operand text parses as a known operator; an unknown operand
                // also logs a warning through parseOperator.
                return parseOperator((String) operand) != Operator.UNKNOWN;
            } else if (operator == Operator.IS_UNKNOWN_OPERATOR) {
                return parseOperator((String) operand) == Operator.UNKNOWN;
            } else {
                Logger.error(className,strings[17] + operatorName(operator));
                return null;
            }
        } else {
            if (operator == Operator.DOES_NOT_EXIST || operator == Operator.LACKS_KEY || operator == Operator.IS_UNKNOWN_OPERATOR) {
                return true;
            } else if (operator == Operator.EXISTS || operator == Operator.HAS_KEY || operator == Operator.IS_KNOWN_OPERATOR) {
                return false;
            } else {
                Logger.error(className,strings[16] + operatorName(operator));
                return null;
            }
        }
    }

    /**
     * Valid only for the four value-based types; describe and evaluate call it only for those
     * types. A null result triggers the provider's missing-value report.
     */
    private Object resolveValue(EvaluationContext environment) {
        if (valueType == ValueType.SINGLE || valueType == ValueType.LIST || valueType == ValueType.MAP || valueType == ValueType.SET) {
            Object v = provider.getValue(environment);
            if (v == null) provider.reportMissingValue();
            return v;
        } else {
            throw new IllegalStateException(strings[54]);
        }
    }

    // Returns null when the value is missing or cannot be read.
    static Object lookupValue(String name, ValueStore valueStore) {
        // Checking the key first means an absent key is logged and skipped without reading the
        // store. A RuntimeException thrown by the store is caught and turned into null.
        if (!hasKey(name, valueStore)) {
            return null;
        }
        try {
            Object value = valueStore.getValue(name);
            if (value == null) {
                Logger.info(className,strings[59] + name);
            }
            return value;
        } catch (RuntimeException ex) {
            Logger.error(className,strings[57] + name, ex);
            Logger.info(className,strings[58] + name);
            return null;
        }
    }

    private static boolean hasKey(String name, ValueStore valueStore) {
        final boolean tmp = valueStore.hasValue(name);
        if (!tmp) {
            Logger.info(className,strings[55] + name + strings[56]);
        }
        return tmp;
    }

    /**
     * An unknown name yields UNKNOWN, which has no entry in operatorTypes, so typeOf returns
     * ValueType.UNKNOWN and evaluate returns null.
     */
    static Operator parseOperator(String operator) {
        final Operator result = Operator.fromString(operator);
        if (result == Operator.UNKNOWN) {
            Logger.warn(className,strings[87] + operator + strings[86]);
        }
        return result;
    }

    /**
     * Used for log text and for toJson. An unknown operator is written as UNKNOWN's own text, so
     * the operator text read from JSON is not preserved.
     */
    static String operatorName(Operator operator) {
        if (operator == Operator.UNKNOWN) {
            Logger.error(className,strings[6] + operator + strings[5]);
        }
        return operator.toString();
    }

    /**
     * Set from the simple class name in the static initializer and used as the log tag.
     */
    static final String className;

    /**
     * Maps each supported operator to its operand shape; filled once in the static initializer and
     * only read afterwards.
     */
    private final static Map<Operator, ValueType> operatorTypes;

    /**
     * Any operator missing from the map, including UNKNOWN, yields ValueType.UNKNOWN after an
     * error is logged.
     */
    static ValueType typeOf(Operator operator) {
        if (operatorTypes.containsKey(operator)) {
            return operatorTypes.get(operator);
        } else {
            // Operator without a known value type.
            Logger.error(className,strings[64] + operator + strings[63]);
            return ValueType.UNKNOWN;
        }
    }

    /**
     * A decoded table of JSON keys and log texts that every method reads by fixed index, so
     * existing positions must not shift.
     */
    static final String[] strings;

    static {
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""
        };
        // Each entry is decoded on its own into the same index, so positions match the encoded
        // array.
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            strings[n] = decode(encoded[n]);
        }

        className = Criterion.class.getSimpleName();

        operatorTypes = new HashMap<Operator, ValueType>();
        operatorTypes.put(Operator.EQUALS, ValueType.SINGLE);
        operatorTypes.put(Operator.NOT_EQUALS, ValueType.SINGLE);
        operatorTypes.put(Operator.MATCHES, ValueType.SINGLE);
        operatorTypes.put(Operator.NOT_MATCHES, ValueType.SINGLE);
        operatorTypes.put(Operator.GREATER_THAN, ValueType.SINGLE);
        operatorTypes.put(Operator.GREATER_OR_EQUAL, ValueType.SINGLE);
        operatorTypes.put(Operator.LESS_THAN, ValueType.SINGLE);
        operatorTypes.put(Operator.LESS_OR_EQUAL, ValueType.SINGLE);
        operatorTypes.put(Operator.IS_TRUE, ValueType.SINGLE);

        operatorTypes.put(Operator.HAS_MATCHING_ENTRY, ValueType.MAP);

        operatorTypes.put(Operator.IN, ValueType.LIST);
        operatorTypes.put(Operator.NOT_IN, ValueType.LIST);

        operatorTypes.put(Operator.INTERSECTS, ValueType.SET);

        operatorTypes.put(Operator.AND, ValueType.COMPOUND);
        operatorTypes.put(Operator.OR, ValueType.COMPOUND);
        operatorTypes.put(Operator.NOT, ValueType.COMPOUND);
        operatorTypes.put(Operator.IS_UNDEFINED, ValueType.COMPOUND);
        operatorTypes.put(Operator.IS_DEFINED, ValueType.COMPOUND);

        operatorTypes.put(Operator.DOES_NOT_EXIST, ValueType.LOOKUP);
        operatorTypes.put(Operator.EXISTS, ValueType.LOOKUP);
        operatorTypes.put(Operator.HAS_KEY, ValueType.LOOKUP);
        operatorTypes.put(Operator.LACKS_KEY, ValueType.LOOKUP);
        operatorTypes.put(Operator.IS_KNOWN_OPERATOR, ValueType.LOOKUP);
        operatorTypes.put(Operator.IS_UNKNOWN_OPERATOR, ValueType.LOOKUP);

        // The version pattern is decoded through the same routine as the string table.
        versionPattern = Pattern.compile(decode(""));
    }

    // Reverses the XOR masking of the string constants.
    private static String decode(String encoded) {
        // Each character is XORed with a key chosen by its position modulo 5, so positions 2, 7
        // and 12 share one key. Because XOR is its own inverse, the same routine also encodes.
        char[] chars = encoded.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 114;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
