/*
 * Holds one parsed configuration made of bucketing conditions, session targeting, an audience rule
 * set and experiments. fromJson builds it from one JSON object, and toJson writes the same
 * sections back into one object. computeBucket turns the conditions, hashed together with either
 * the application key or the anonymous user ID, into a bucket number. It uses buildDigestInput for
 * the per-condition hashing and hexToBytes to parse the user ID. Instances do not change after
 * construction and serve as a visitable node whose children are the experiments.
 */
package com.apptimize;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A complete configuration snapshot.
 */
public class ConfigSnapshot implements ExperimentContainer, ConfigNode {
    private static final String logTag = ConfigSnapshot.class.getSimpleName();

    /**
     * Not null - unmodifiable
     */
    private final List<Condition> rules;

    private final SessionConfig targeting;

    private final RuleSet audience;

    /**
     * Not null - unmodifiable
     */
    private final List<Experiment> experiments;

    /**
     * Only fromJson calls this, with lists it has just built, so the unmodifiable wrappers leave
     * no other writable reference to them.
     */
    private ConfigSnapshot(List<Condition> rules, SessionConfig sessionConfig, RuleSet ruleSet, List<Experiment> experiments) {
        this.rules = Collections.unmodifiableList(rules);
        this.targeting = sessionConfig;
        this.audience = ruleSet;
        this.experiments = Collections.unmodifiableList(experiments);
    }

    /**
     * Conditions come from the session targeting, not from the bucketing rules list.
     */
    @Override
    public List<Criterion> getConditions() {
        return targeting.getCriteria();
    }

    @Override
    public List<Criterion> getAudiences() {
        return audience.getCriteria();
    }

    /**
     * @param json Not null
     * @return Not null
     */
    public static ConfigSnapshot fromJson(JSONObject json, Environment environment) throws JSONException {
        List<Condition> rules = new ArrayList<Condition>();
        // A missing array gives an empty rules list instead of an exception, and computeBucket
        // then returns null.
        JSONArray rulesJson = json.optJSONArray(strings[8]);
        if (rulesJson != null) {
            for (int i=0; i<rulesJson.length(); i++) {
                rules.add(Condition.fromJson(rulesJson.getJSONObject(i)));
            }
        }

        // Targeting and audience are both read from the same top-level object, not from nested
        // keys.
        SessionConfig sessionConfig = SessionConfig.fromJson(json, environment);
        RuleSet ruleSet = RuleSet.fromJson(json, environment);

        List<Experiment> experiments = new ArrayList<Experiment>();
        JSONArray experimentsJson = json.optJSONArray(strings[7]);
        if (experimentsJson != null) {
            for (int i=0; i<experimentsJson.length(); i++) {
                // An element that is not an object makes getJSONObject throw, so the whole parse
                // fails.
                JSONObject experimentJson = experimentsJson.getJSONObject(i);
                experiments.add(Experiment.fromJson(experimentJson, environment));
            }
        }

        return new ConfigSnapshot(rules, sessionConfig, ruleSet, experiments);
    }

    /**
     * @return bucket ID between 0 and 1073741823,
     *         or null if no conditions to match on or the input is malformed
     */
    public Integer computeBucket(String anonymousUserId, String applicationKey) {
        try {
            // With no rules there is nothing to hash, so no bucket is assigned.
            if (this.rules.isEmpty()) {
                Logger.debug(logTag, strings[9]);
                return null;
            }

            String bucketSource;
            // This one digest collects every per-condition hash, and each buildDigestInput call
            // made with it adds to the same running state.
            final MessageDigest digest = MessageDigest.getInstance(strings[16]);
            if (applicationKey != null) {
                // With an application key, its bytes replace the user ID bytes for UserIdCondition
                // entries. When Flags.enabled is set, a second pass with the user ID bytes is
                // added to the same digest, and bucketSource keeps only that second pass's text.
                bucketSource = buildDigestInput(strings[14], applicationKey.getBytes(strings[18]), digest);
                if (Flags.enabled) {
                    bucketSource = buildDigestInput(anonymousUserId, hexToBytes(anonymousUserId), digest);
                }
            } else {
                bucketSource = buildDigestInput(anonymousUserId, hexToBytes(anonymousUserId), digest);
            }

            final byte[] digestBytes = digest.digest();

            // last four digest bytes, read big-endian
            int n = digestBytes.length-4;
            // Example: last bytes FF 12 34 56 give 0xFF123456, which the mask turns into
            // 0x3F123456 = 1058157654. The mask keeps every result non-negative and within
            // 0..1073741823.
            int bucketId = ((digestBytes[n+3] & 0xFF)<<0 |
                            (digestBytes[n+2] & 0xFF)<<8 |
                            (digestBytes[n+1] & 0xFF)<<16 |
                            (digestBytes[n  ] & 0xFF)<<24) & 0x3FFFFFFF; /* bits 0-29 out of 31 */

            // bucketSource is used only for this log line and does not affect the bucket.
            Logger.debug(logTag, strings[10] + bucketSource +
                            strings[12] + bucketId);

            return bucketId;

        } catch (NoSuchAlgorithmException e) {
            Logger.error(logTag, strings[17], e);

        } catch (UnsupportedEncodingException e) {
            Logger.error(logTag, strings[11], e);
        } catch (IllegalArgumentException e) {
            Logger.debug(logTag, strings[13] + e.getMessage());
        } catch (ConfigException e) {
            Logger.debug(logTag, strings[15] + e.getMessage());
        }
        // Reached only after a caught exception. Bad hex input and unsupported condition types are
        // logged at debug level, and algorithm or encoding failures at error level.
        return null;
    }

    /**
     * Hashes each rule in list order with md and feeds that hash into digest, so reordering rules
     * changes the bucket. md.digest() resets md, which keeps each condition's hash independent of
     * the ones before it. Any other Condition subtype aborts with ConfigException.
     */
    private String buildDigestInput(final String userId, final byte[] userHex, MessageDigest digest)
            throws NoSuchAlgorithmException, UnsupportedEncodingException, ConfigException {
        String bucketSource = "";
        final MessageDigest md = MessageDigest.getInstance(strings[4]);
        for (Condition condition: rules) {
            if (condition instanceof ValueCondition) {
                final String value = ((ValueCondition)condition).getValue();

                md.update(value.getBytes(strings[5]));

                digest.update(md.digest());

                bucketSource += value + strings[3];

            } else if (condition instanceof UserIdCondition) {
                // userHex is the application key bytes or the parsed user ID bytes, whichever
                // computeBucket passed in.
                md.update(userHex);

                digest.update(md.digest());

                bucketSource += userId + strings[6];
            } else {
                throw new ConfigException(strings[2] + condition);
            }
        }
        return bucketSource;
    }

    /**
     * Example: "0aff" gives {10, -1}, from 0*16+10 and from 15*16+15 = 255 cast to byte. An odd
     * length or any non-hex character throws IllegalArgumentException, which computeBucket turns
     * into null.
     */
    private static byte[] hexToBytes(String hex) {
        hex = hex.replace("", "");

        int len = hex.length();
        if (len % 2 != 0) {
            throw new IllegalArgumentException(strings[20] + hex);
        }
        byte[] bytes = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            int digit1 = hexDigit(hex.charAt(i));
            int digit2 = hexDigit(hex.charAt(i + 1));
            if (digit1 == -1 || digit2 == -1) {
                throw new IllegalArgumentException(strings[19] + hex);
            }
            bytes[i / 2] = (byte) (digit1 * 16 + digit2);
        }
        return bytes;
    }

    /**
     * Character.digit accepts upper and lower case and returns -1 for anything that is not a hex
     * digit.
     */
    private static int hexDigit(char c) {
        return Character.digit(c, 16);
    }

    /**
     * @return Not null
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        // Empty lists are left out, and fromJson's optJSONArray reads an absent key back as an
        // empty list.
        if (!this.rules.isEmpty()) {
            JSONArray rulesJSON = new JSONArray();
            for (Condition condition : this.rules) {
                rulesJSON.put(condition.toJson());
            }
            json.put(strings[0], rulesJSON);
        }

        // Both write their fields straight into the top-level object, the same way fromJson reads
        // them.
        targeting.writeTo(json);
        audience.writeTo(json);

        if (!experiments.isEmpty()) {
            JSONArray experimentsJSON = new JSONArray();
            for (Experiment experiment : experiments) {
                experimentsJSON.put(experiment.toJson());
            }
            json.put(strings[1], experimentsJSON);
        }

        return json;
    }

    @Override
    public boolean accept(ConfigVisitor visitor) {
        // Double dispatch: the visitor's overload for this type decides the returned boolean.
        return visitor.visit(this);
    }

    @Override
    public List<ConfigNode> getChildren() {
        // Each call returns a new copy widened to ConfigNode. Rules, targeting and audience are
        // not treated as children.
        return Collections.<ConfigNode>unmodifiableList(new ArrayList<ConfigNode>(experiments));
    }

    /**
     * Looked up by index throughout the class and built once at class initialization.
     */
    private static final String strings[] = {
       decode(""),
       decode(""),
       decode(""),
       decode(""),
       decode(""),
       decode(""),
       decode(""),
       decode(""),
       decode(""),
       decode(""),
       decode(""),
       decode(""),
       decode(""),
       decode(""),
       decode(""),
       decode(""),
       decode(""),
       decode(""),
       decode(""),
       decode(""),
       decode("")
    };

    // Strings are stored XOR-obfuscated with a rotating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats by position, so index 7 uses the case 2 key and index 10 wraps back
            // to case 0. Applying the same XOR twice restores the input.
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 39;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 32;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
