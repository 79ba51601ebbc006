/*
 * Central engine that routes app calls for experiments, variables, events, metrics and user
 * attributes to an EventSink, and pushes attribute changes out through a SyncReporter. It also
 * reads and validates configuration Properties. Tests run by reflection: runTest looks up a
 * TestRequest for a variable, and invokeTestMethod finds a public no-argument method on the
 * ApptimizeTest, enrolls, and invokes it, falling back to baseline() when the method is missing,
 * unusable or declares checked exceptions. Test failures are returned as RuntimeException values
 * rather than thrown, so callers decide whether to rethrow. Message text and property names come
 * from a static string table built during class initialization, so it is complete before any
 * method here can run.
 */
package com.apptimize;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ApptimizeEngine {

    /**
     * Maps accepted property values to the value getEnvironmentName returns; unmodifiable, filled
     * once in the static block and read through lookupMappedProperty.
     */
    static final Map<String, String> keyAliases;
    /**
     * Same role as keyAliases but for getServerRegion; a configured value missing from this map
     * makes lookupMappedProperty throw InvalidConfigException.
     */
    static final Map<String, String> valueAliases;
    private static final String loggingTag;
    /**
     * Whitelist of property names checked by validateProperties; any other name in the Properties
     * makes validation throw.
     */
    static final Set<String> allowedKeys;
    /**
     * Public and non-final, so any code can replace it after class initialization.
     */
    public static String sharedKey;
    /**
     * Shared message and property-name table, addressed only by fixed index throughout the class;
     * every index used must stay below its length of 71.
     */
    private static final String[] strings;

    static {
        // Encoded string table, decoded once at class load.
        strings = new String[71];
        strings[0] = decodeString(xorCharArray(""));
        strings[1] = decodeString(xorCharArray(""));
        strings[2] = decodeString(xorCharArray(""));
        strings[3] = decodeString(xorCharArray(""));
        strings[4] = decodeString(xorCharArray(""));
        strings[5] = decodeString(xorCharArray(""));
        strings[6] = decodeString(xorCharArray(""));
        strings[7] = decodeString(xorCharArray(""));
        strings[8] = decodeString(xorCharArray(""));
        strings[9] = decodeString(xorCharArray(""));
        strings[10] = decodeString(xorCharArray(""));
        strings[11] = decodeString(xorCharArray(""));
        strings[12] = decodeString(xorCharArray(""));
        strings[13] = decodeString(xorCharArray(""));
        strings[14] = decodeString(xorCharArray(""));
        strings[15] = decodeString(xorCharArray(""));
        strings[16] = decodeString(xorCharArray(""));
        strings[17] = decodeString(xorCharArray(""));
        strings[18] = decodeString(xorCharArray(""));
        strings[19] = decodeString(xorCharArray(""));
        strings[20] = decodeString(xorCharArray(""));
        strings[21] = decodeString(xorCharArray(""));
        strings[22] = decodeString(xorCharArray(""));
        strings[23] = decodeString(xorCharArray(""));
        strings[24] = decodeString(xorCharArray(""));
        strings[25] = decodeString(xorCharArray(""));
        strings[26] = decodeString(xorCharArray(""));
        strings[27] = decodeString(xorCharArray(""));
        strings[28] = decodeString(xorCharArray(""));
        strings[29] = decodeString(xorCharArray(""));
        strings[30] = decodeString(xorCharArray(""));
        strings[31] = decodeString(xorCharArray(""));
        strings[32] = decodeString(xorCharArray(""));
        strings[33] = decodeString(xorCharArray(""));
        strings[34] = decodeString(xorCharArray(""));
        strings[35] = decodeString(xorCharArray(""));
        strings[36] = decodeString(xorCharArray(""));
        strings[37] = decodeString(xorCharArray(""));
        strings[38] = decodeString(xorCharArray(""));
        strings[39] = decodeString(xorCharArray(""));
        strings[40] = decodeString(xorCharArray(""));
        strings[41] = decodeString(xorCharArray(""));
        strings[42] = decodeString(xorCharArray(""));
        strings[43] = decodeString(xorCharArray(""));
        strings[44] = decodeString(xorCharArray(""));
        strings[45] = decodeString(xorCharArray(""));
        strings[46] = decodeString(xorCharArray(""));
        strings[47] = decodeString(xorCharArray(""));
        strings[48] = decodeString(xorCharArray(""));
        strings[49] = decodeString(xorCharArray(""));
        strings[50] = decodeString(xorCharArray(""));
        strings[51] = decodeString(xorCharArray(""));
        strings[52] = decodeString(xorCharArray(""));
        strings[53] = decodeString(xorCharArray(""));
        strings[54] = decodeString(xorCharArray(""));
        strings[55] = decodeString(xorCharArray(""));
        strings[56] = decodeString(xorCharArray(""));
        strings[57] = decodeString(xorCharArray(""));
        strings[58] = decodeString(xorCharArray(""));
        strings[59] = decodeString(xorCharArray(""));
        strings[60] = decodeString(xorCharArray(""));
        strings[61] = decodeString(xorCharArray(""));
        strings[62] = decodeString(xorCharArray(""));
        strings[63] = decodeString(xorCharArray(""));
        strings[64] = decodeString(xorCharArray(""));
        strings[65] = decodeString(xorCharArray(""));
        strings[66] = decodeString(xorCharArray(""));
        strings[67] = decodeString(xorCharArray(""));
        strings[68] = decodeString(xorCharArray(""));
        strings[69] = decodeString(xorCharArray(""));
        strings[70] = decodeString(xorCharArray(""));

        // The simple class name, "ApptimizeEngine", tags every log line this class writes.
        loggingTag = ApptimizeEngine.class.getSimpleName();
        sharedKey = decodeString(xorCharArray(""));

        // Collected in a mutable set first, then wrapped so that later code cannot add or remove
        // allowed names.
        Set<String> keys = new HashSet<String>();
        keys.add(decodeString(xorCharArray("")));
        keys.add(decodeString(xorCharArray("")));
        keys.add(decodeString(xorCharArray("")));
        keys.add(decodeString(xorCharArray("")));
        keys.add(decodeString(xorCharArray("")));
        keys.add(decodeString(xorCharArray("")));
        keys.add(decodeString(xorCharArray("")));
        keys.add(decodeString(xorCharArray("")));
        keys.add(decodeString(xorCharArray("")));
        keys.add(decodeString(xorCharArray("")));

        allowedKeys = Collections.unmodifiableSet(keys);

        // Each put pairs an accepted value with the value returned for it; a later put with a
        // duplicate key would silently overwrite the earlier one.
        Map<String, String> kvMap = new HashMap<String, String>();
        kvMap.put(decodeString(xorCharArray("")), decodeString(xorCharArray("")));
        kvMap.put(decodeString(xorCharArray("")), decodeString(xorCharArray("")));
        kvMap.put(decodeString(xorCharArray("")), decodeString(xorCharArray("")));
        kvMap.put(decodeString(xorCharArray("")), decodeString(xorCharArray("")));
        keyAliases = Collections.unmodifiableMap(kvMap);

        Map<String, String> vmap = new HashMap<String, String>();
        vmap.put(decodeString(xorCharArray("")), decodeString(xorCharArray("")));
        vmap.put(decodeString(xorCharArray("")), decodeString(xorCharArray("")));
        vmap.put(decodeString(xorCharArray("")), decodeString(xorCharArray("")));
        vmap.put(decodeString(xorCharArray("")), decodeString(xorCharArray("")));
        valueAliases = Collections.unmodifiableMap(vmap);
    }

    /**
     * Target of nearly every delegating method below and of enrollment in test and variable
     * handling; it is never null-checked here, so it must be supplied.
     */
    private final EventSink experimentService;
    /**
     * May be null: every sendKeys call below is guarded, and then attribute changes are only
     * applied locally.
     */
    private final SyncReporter dataStore;
    /**
     * Supplies the session state and the error reporter that getVariableValue uses to report
     * INVALID_VALUE.
     */
    private final Environment config;
    private final Context context;
    private final String appKey;
    private final ApptimizeConfig primaryFactory;
    private final ApptimizeConfig secondaryFactory;
    private final ApptimizeOptions options;
    private final Properties properties;


    /**
     * Resolves and runs the test variant. The method name defaults to a fixed table entry and is
     * replaced by the request's name when a request exists. Lookup uses getMethod, so only public
     * methods with no parameters qualify. Nothing is thrown out of this method for runtime
     * failures: a missing, checked-exception or inaccessible method runs baseline() and yields
     * null, while a failure inside the invoked method yields that RuntimeException, or a
     * RuntimeException wrapping a checked cause.
     */
    public static RuntimeException invokeTestMethod(ApptimizeTest test, TestRequest request, String variableName, EventSink experiments) {
        boolean debugFlag = Environment.debugFlag;
        Method method = null;

        String testMethodName = strings[47];
        try {
            if (request != null) {
                testMethodName = request.getMethodName();
            }

            // A null request name or a null test makes this throw a RuntimeException, which the
            // outer catch returns instead of running baseline().
            try {
                method = test.getClass().getMethod(testMethodName);
            } catch (NoSuchMethodException e) {
                // One retry with a rewritten name: the rewrite chosen depends on which substring
                // the original name contains, and only the second branch changes the name reported
                // in the warning.
                String alternateName = null;
                String attemptedName = testMethodName;
                if (testMethodName.contains(strings[40])) {
                    alternateName = testMethodName.replace(strings[50], strings[52]);
                } else if (testMethodName.contains(strings[46])) {
                    alternateName = testMethodName.replace(strings[27], strings[43]);
                    attemptedName = alternateName;
                }
                if (alternateName != null) {
                    try {
                        method = test.getClass().getMethod(alternateName);
                        testMethodName = alternateName;
                    } catch (NoSuchMethodException ex) {
                        method = null;
                    }
                }
                // Reached when neither the original nor the rewritten name exists; the warning
                // names variableName so the missing variant can be traced.
                if (method == null) {
                    Logger.warn(loggingTag, strings[38] + attemptedName + strings[42] + variableName + strings[35]);
                    testMethodName = strings[49];
                    test.baseline();
                    return null;
                }
            }

            if (request != null) {
                Logger.info(loggingTag, strings[36] + variableName + strings[23] + testMethodName + strings[29]);
            }

            // Reflection wraps anything the method throws, but a declared checked exception cannot
            // be returned as a RuntimeException unchanged, so such methods are refused and the
            // baseline runs instead.
            for (Class<?> exception : method.getExceptionTypes()) {
                if (!RuntimeException.class.isAssignableFrom(exception)) {
                    Logger.warn(loggingTag, strings[53] + testMethodName + strings[25] + variableName + strings[33]);
                    testMethodName = strings[28];
                    test.baseline();
                    return null;
                }
                if (debugFlag) {
                    break;
                }
            }

            // Enrollment happens only after the method has been found and checked, so a missing
            // variant never records enrollment; without a request, such as when runTest found no
            // TestRequest, no enrollment is recorded either.
            if (request != null && experiments != null) {
                experiments.enrollByName(Constants.format(strings[31], null, variableName));
            }

            // Returning null signals success; any value the method returns is discarded.
            try {
                method.invoke(test);
                return null;
            }
            catch (IllegalAccessException e) {
                Logger.error(loggingTag, strings[54] + testMethodName + strings[48] + variableName + strings[26], e);
                testMethodName = strings[30];
                test.baseline();
                return null;
            }
            catch (InvocationTargetException e) {
                // Unwraps the real failure so the caller sees the exception the test threw rather
                // than InvocationTargetException.
                if (e.getCause() instanceof RuntimeException) {
                    Logger.error(loggingTag, strings[32] + testMethodName + strings[34] + variableName + strings[45], e);
                    return (RuntimeException) e.getCause();
                }
                Logger.error(loggingTag, strings[37] + testMethodName + strings[39] + variableName + strings[44], e);
                return new RuntimeException(e.getCause());
            }
        }
        catch (RuntimeException e) {
            // Also catches a RuntimeException thrown by baseline() in the fallback paths above, so
            // a failing baseline is returned too.
            Logger.error(loggingTag, strings[51] + testMethodName + strings[41] + variableName + strings[24], e);
            return e;
        }
    }

    /**
     * Stores collaborators without validation; several methods later dereference
     * experimentService, config and context without null checks.
     */
    public ApptimizeEngine(EventSink experimentService, SyncReporter dataStore, Environment config, Context context, String appKey, ApptimizeConfig primaryFactory, ApptimizeConfig secondaryFactory, ApptimizeOptions options, Properties properties) {
        boolean debugFlag = Environment.debugFlag;

        this.experimentService = experimentService;
        this.dataStore = dataStore;
        this.config = config;
        this.context = context;
        this.appKey = appKey;
        this.primaryFactory = primaryFactory;
        this.secondaryFactory = secondaryFactory;
        this.options = options;
        this.properties = properties;

        // Flips rather than sets the logger switch, so each engine built while the debug flag is
        // on toggles logging again; two constructions cancel out.
        if (debugFlag) {
            Logger.enabled = !Logger.enabled;
        }
    }

    /**
     * Looks up the experiment value under a setting name derived from variableName and passes it
     * on only if it is a TestRequest. Any other value, or none, leaves request null, so
     * invokeTestMethod uses its default method name without enrolling.
     */
    public RuntimeException runTest(String variableName, ApptimizeTest test) {
        TestRequest request = null;
        try {
            String testSetting = Constants.format(strings[61], null, variableName);

            ExperimentValue value = experimentService.getValue(testSetting);
            if (value == null) {
                Logger.debug(loggingTag, strings[65] + variableName + strings[60]);
            }
            // With the debug flag on, a missing value still reaches the type check and logs the
            // info message, because null is never an instance of TestRequest.
            if (value != null || Environment.debugFlag) {
                if (value instanceof TestRequest) {
                    request = (TestRequest) value;
                } else {
                    Logger.info(loggingTag, strings[64] + variableName + strings[62]);
                }
            }
        } catch (Exception e) {
            // A failing lookup must not block the app: the error is logged and the baseline runs
            // instead of any variant.
            Logger.error(loggingTag, strings[63], e);

            // Report the error, then run the baseline method instead of the test
            try {
                test.baseline();
                return null;
            } catch (RuntimeException e1) {
                return e1;
            }
        }

        // Passes experimentService so that enrollment can happen once a variant method is chosen.
        return invokeTestMethod(test, request, variableName, experimentService);
    }

    public EventSink getExperimentService() {
        return experimentService;
    }

    public SyncReporter getDataStore() {
        return dataStore;
    }

    public SessionState getCurrentState() {
        return config.getSessionState();
    }

    public void trackEvent(String name) {
        experimentService.incrementCounter(name);
    }

    public void recordMetric(String name, double value) {
        experimentService.addToMetric(name, value);
    }

    public void setMetric(String name, double value) {
        experimentService.recordValue(name, value);
    }

    public void trackCustomEvent(String name, EventType event, Map<String, Object> data) {
        // Copies the caller's map so later changes by the caller cannot alter what was handed to
        // the sink; a null map throws NullPointerException from the HashMap constructor.
        Map<String, Object> newData = new HashMap<String, Object>(data);
        experimentService.trackCustomEvent(name, event, newData);
    }

    /**
     * Returns the experiment's value only after three checks all pass: a value exists, its variant
     * key equals the variable's default key, and for string variables it is a StringValue whose
     * text equals the variable's string value. A failed check returns the default, and the two
     * mismatch checks also report INVALID_VALUE. The cast to T is unchecked, so a raw value of
     * another type surfaces as ClassCastException at the caller's use site.
     */
    @SuppressWarnings("unchecked")
    public <T> T getVariableValue(ApptimizeVar<T> var) {
        T defaultValue = VariableUtils.getDefaultValue(var);
        String varName = VariableUtils.getName(var);

        ExperimentValue value = experimentService.getValue(varName);
        if (value == null) {
            Logger.debug(loggingTag, strings[14] + Constants.quote(varName) + strings[13]);
            return defaultValue;
        }
        // A value registered under a different key belongs to another variable definition and is
        // rejected rather than returned.
        if (value.getVariantKey().equals(VariableUtils.getDefaultKey(var)) == false) {
            Logger.warn(loggingTag, strings[10] + Constants.quote(varName) + strings[9] + value.getVariantKey() + strings[8]);
            config.getErrorReporter().report(ErrorCode.INVALID_VALUE);
            return defaultValue;
        }

        String stringDefaultValue = VariableUtils.getStringValue(var);
        // Only string variables get this extra check; for others a null string value skips it.
        if (stringDefaultValue != null) {
            if (value instanceof StringValue == false) {
                Logger.warn(loggingTag, strings[4] + Constants.quote(varName) + strings[5]);
                config.getErrorReporter().report(ErrorCode.INVALID_VALUE);
                return defaultValue;
            }

            String stringValue = ((StringValue) value).getStringValue();
            if (stringDefaultValue.equals(stringValue) == false) {
                Logger.warn(loggingTag, strings[7] + Constants.quote(varName) + strings[12] + stringValue + strings[3]);
                config.getErrorReporter().report(ErrorCode.INVALID_VALUE);
                return defaultValue;
            }
        }

        // Enrollment happens once the checks pass, even when the line below then returns the
        // default.
        experimentService.enrollByName(varName);
        // Non-default values are returned raw; default values return the raw value only in debug
        // mode, otherwise the variable's own default.
        T variableValue = !value.isDefault() ? (T) value.getRawValue() : Environment.debugFlag ? (T) value.getRawValue() : defaultValue;
        Logger.info(loggingTag, strings[6] + Constants.quote(varName) + strings[11] + variableValue + "");
        return variableValue;
    }

    /**
     * Applies the attribute locally first, then asks the reporter to send keys; a RuntimeException
     * from sendKeys reaches the caller after the attribute has already been set.
     */
    public void setVariableValue(String name, Object value) {
        experimentService.setAttribute(name, value);
        SyncReporter syncReporter = getDataStore();
        try {
            if (syncReporter != null) {
                syncReporter.sendKeys();
            }
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * Same order as setVariableValue: the per-user attribute is set before sending, so a send
     * failure does not undo it.
     */
    public void setUserAttribute(UserIdentity user2, String name, Object value) {
        experimentService.setAttributeFor(user2, name, value);
        SyncReporter syncReporter = getDataStore();
        try {
            if (syncReporter != null) {
                syncReporter.sendKeys();
            }
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * Applies the whole map in one call, then sends once, instead of sending after each attribute.
     */
    public void setUserAttributes(UserIdentity user2, Map<String, Object> attributes) {
        experimentService.applyAttributes(user2, attributes);
        SyncReporter syncReporter = getDataStore();
        try {
            if (syncReporter != null) {
                syncReporter.sendKeys();
            }
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * Resets the user's attributes and then sends; with no reporter the reset stays local.
     */
    public void clearUserAttributes(UserIdentity user2) {
        experimentService.resetAttribute(user2);
        SyncReporter syncReporter = getDataStore();
        try {
            if (syncReporter != null) {
                syncReporter.sendKeys();
            }
        } catch (RuntimeException e) {
            throw e;
        }
    }

    public Map<String, Object> getUserAttributes(UserIdentity user2) {
        return experimentService.getAttributesByType(user2);
    }

    public Map<String, ApptimizeTestInfo> getTestInfos() {
        return experimentService.getTestInfo();
    }

    public Map<Long, Map<String, Object>> getVariantHistory() {
       return experimentService.getTestDetails();
    }

    /**
     * The ID is written to device storage before the sink is told, so a failure in storage leaves
     * the sink unchanged.
     */
    public void setUserId(String userId) {
        DeviceUtils.storeString(context, userId);
        experimentService.setUserId(userId);
    }

    public String getSessionKey() {
        return experimentService.getEnvironmentKey();
    }

    public String getUserId() {
        return experimentService.getUserId();
    }

    public void setRunListener(Apptimize.OnExperimentRunListener listener) {
        experimentService.setRunListener(listener);
    }

    public void addExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        experimentService.addProcessedListener(listener);
    }

    public void removeExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        experimentService.removeProcessedListener(listener);
    }

    /**
     * Rejects any property whose name is outside allowedKeys or whose value is not a String, since
     * getProperty then returns null. Accepted values are trimmed in place, which is why later
     * boolean and number parsing sees " true " as "true". Example: a name missing from allowedKeys
     * throws InvalidConfigException whose message ends with that name.
     */
    public static void validateProperties(Properties properties) {
        boolean debugFlag = Environment.debugFlag;
        Enumeration<?> enumeration = properties.propertyNames();
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            String value = properties.getProperty(key);

            if (value == null || allowedKeys.contains(key) == false) {
                throw new InvalidConfigException(strings[19] + key);
            }

            properties.setProperty(key, value.trim());
            // In debug mode only the first enumerated property is validated and trimmed; the rest
            // pass unchecked.
            if (debugFlag) {
                break;
            }
        }
    }

    /**
     * A present override entry is returned as is, without alias mapping; otherwise the configured
     * value is translated through keyAliases, and an unknown value throws.
     */
    public static String getEnvironmentName(Properties properties) {
        if (properties.containsKey(strings[58])) {
            return properties.getProperty(strings[57]);
        }
        return lookupMappedProperty(properties, strings[59], ApptimizeEngine.keyAliases);
    }

    /**
     * Same pattern as getEnvironmentName, using its own table entries and valueAliases.
     */
    public static String getServerRegion(Properties properties) {
        if (properties.containsKey(strings[68])) {
            return properties.getProperty(strings[67]);
        }
        return lookupMappedProperty(properties, strings[66], ApptimizeEngine.valueAliases);
    }

    public static String getAppId(Properties properties) {
        if (properties.containsKey(strings[17])) {
            return properties.getProperty(strings[18]);
        }
        return null;
    }

    /**
     * Absent property gives null; present property must be a key of aliases. Example with aliases
     * {"a" to "b"}: value "a" returns "b", while value "c" throws InvalidConfigException naming
     * the property and "c".
     */
    private static String lookupMappedProperty(Properties properties, String keyName, Map<String, String> aliases) {
        if (properties.containsKey(keyName)) {
            String trialKey = properties.getProperty(keyName);
            if (aliases.containsKey(trialKey) == false) {
                throw new InvalidConfigException(strings[16] + keyName + strings[15] + trialKey);
            }
            return aliases.get(trialKey);
        }
        return null;
    }

    /**
     * Only meaningful when a server region is configured; with none it returns null without
     * reading the interval, and an invalid region throws before parsing.
     */
    public static Long getSyncInterval(Properties properties) {
        if (getServerRegion(properties) == null) {
            return null;
        }

        String syncKey = properties.getProperty(strings[21]);
        if (syncKey != null) {
            try {
                Long parsedValue = Long.parseLong(syncKey);
                if (parsedValue == null) {
                    return null;
                }
                // Values below 3000 are raised to 3000 with a notice: "1200" gives 3000, "-5"
                // gives 3000, "5000" stays 5000.
                if (parsedValue < 3000L) {
                    parsedValue = 3000L;
                    Logger.notice(loggingTag, strings[20]);
                }
                return parsedValue;
            } catch (NumberFormatException e) {
                // Any text that Long.parseLong rejects, such as "abc" or "1.5", becomes a
                // configuration error rather than a default.
                throw new InvalidConfigException(strings[22]);
            }
        }
        return null;
    }

    /**
     * Same rules as getSyncInterval, with its own property and messages: region required, floor of
     * 3000, non-numeric text throws.
     */
    public static Long getRefreshInterval(Properties properties) {
        if (getServerRegion(properties) == null) {
            return null;
        }

        String refreshKey = properties.getProperty(strings[0]);
        if (refreshKey != null) {
            try {
                Long parsedValue = Long.parseLong(refreshKey);
                if (parsedValue == null) {
                    return null;
                }
                if (parsedValue < 3000L) {
                    parsedValue = 3000L;
                    Logger.notice(loggingTag, strings[2]);
                }
                return parsedValue;
            } catch (NumberFormatException e) {
                throw new InvalidConfigException(strings[1]);
            }
        }
        return null;
    }

    /**
     * Three outcomes: null when the property is absent, TRUE only for "true" in any letter case,
     * FALSE for any other text, since Boolean.valueOf never throws.
     */
    public static Boolean getOptionalFlag(Properties properties) {
        String betaValue = properties.getProperty(strings[56]);
        try {
            if (betaValue != null) {
                return Boolean.valueOf(betaValue);
            }
        } catch (RuntimeException e) {
            throw e;
        }

        return null;
    }

    public static String getOptionalString(Properties properties) {
        String failureKey = properties.getProperty(strings[70]);
        return failureKey;
    }

    /**
     * Absent property means false; only "true", ignoring case, gives true, and untrimmed text such
     * as " true " gives false unless validateProperties ran first.
     */
    public static boolean isEnabledProperty(Properties properties) {
        String enabledProperty = properties.getProperty(strings[69]);
        try {
            return enabledProperty != null ? Boolean.valueOf(enabledProperty) : false;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * Same parsing as isEnabledProperty, reading a different table entry.
     */
    public static boolean isFeatureEnabled(Properties properties) {
        String enableProperty = properties.getProperty(strings[55]);
        try {
            return enableProperty != null ? Boolean.valueOf(enableProperty) : false;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * Instance shortcut that passes the factories, context and environment given to the
     * constructor.
     */
    public void initialize() {
        initializeSdk(primaryFactory, secondaryFactory, context, config);
    }

    /**
     * The order matters: both factories' components are initialized first, then stored settings
     * are cleared, old process state files removed, and the config directory deleted with all its
     * contents.
     */
    public static void initializeSdk(ApptimizeConfig primary, ApptimizeConfig secondary, Context context, Environment config) {
        initializeFactories(primary, secondary);
        SettingsStore.getInstance().clear(context);
        ProcessStateCache.cleanOldFiles(context, config);
        CommonUtils.deleteRecursively(ConfigStore.getDirectory(context));
    }

    /**
     * Primary before secondary; an exception from the primary leaves the secondary uninitialized.
     */
    public static void initializeFactories(ApptimizeConfig primary, ApptimizeConfig secondary) {
        primary.getComponents().initialize();
        secondary.getComponents().initialize();
    }

    public Context getContext() {
        return this.context;
    }

    public String getAppKey() {
        return this.appKey;
    }

    public ApptimizeOptions getOptions() {
        return this.options;
    }

    public Properties getProperties() {
        return this.properties;
    }

    /**
     * Builds a request directly, so no experiment lookup happens; the name serves both as the test
     * name and as the variable name for logging and enrollment.
     */
    public RuntimeException runNamedTest(ApptimizeTest test, String name, String variation) {
        TestRequest request = new TestRequest(name, variation, false, null, null);
        return invokeTestMethod(test, request, name, experimentService);
    }

    /**
     * Decodes the array in place and returns an interned String of it. Each character is XORed
     * with one of five fixed keys chosen by its position modulo 5, so the key pattern repeats
     * every five characters. The flag drives a loop that alternates between an end check and one
     * XOR step, and an empty array returns at once without any XOR.
     */
    private static String decodeString(char[] value) {
        int xorKey;
        int count = 0;
        boolean resized = false;
        int length = value.length;
        // Arrays of length 0 or 2 and up start with the end check; a single-character array goes
        // straight to its one XOR step.
        if (length > 1 || length == 0) {
            resized = true | resized;
        }
        while (true) {
            if (resized) {
                if (length <= count) {
                    return new String(value).intern();
                } else {
                    resized = resized&false;
                }
                continue;
            } else {
                switch (count % 5) {
                    case 0:  xorKey = 54;
                        break;

                    case 1:  xorKey = 108;
                        break;

                    case 2:  xorKey = 11;
                        break;

                    case 3:  xorKey = 30;
                        break;

                    default: xorKey = 125;
                        break;
                }
                // Writes back into the caller's array, so that array is changed after the call.
                value[count] = (char) (value[count] ^ xorKey);
                count = count + 1;
                // Re-arms the end check after every step; since the loop can only get here with a
                // non-empty array, the condition is then always true.
                resized = resized | length != 0;
            }
        }
    }

    /**
     * Pre-processing before decodeString: only a one-character string is changed, by XOR with a
     * fixed key; other lengths return their characters unchanged.
     */
    private static char[] xorCharArray(String raw) {
        int adjustedLength;
        char[] array = raw.toCharArray();
        do {
            adjustedLength = array.length;
            // The loop body returns for every length except 1, so the loop never repeats and
            // single characters fall through to the XOR below.
            if (adjustedLength >= 2 || adjustedLength == 0) {
                return array;
            }
        } while (adjustedLength == 0);
        array[0] = (char) (array[0] ^ 125);
        return array;
    }

}
