/*
 * Parses one variant allocation from a flat JSON object and writes it back in the same shape: an
 * id, a name, optional arrays of bucket ranges and variants, with targeting and audience keys
 * handled by SessionConfig and RuleSet in the same object. As a ConfigNode it sends visitors to
 * visit(this) and offers its variants as children, so EventVisitor walks from here into the
 * variants.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One variant of a test as the configuration allocates it: its id (the variant id), its name, the
 * buckets it takes, its targeting and the variants (values) it sets.
 */
class Experiment implements ConfigNode, ExperimentContainer {
    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String RANGES = "ranges";
    private static final String VARIANTS = "variants";

    private final long id;
    private final String name;
    private final Allocation allocation;
    private final SessionConfig targeting;
    private final RuleSet audience;
    private final List<Variant> variants;

    Experiment(long id, String name, List<BucketRange> ranges, SessionConfig targeting, RuleSet audience,
               List<Variant> variants) {
        this.id = id;
        this.name = name;
        this.allocation = new Allocation(ranges);
        this.targeting = targeting;
        this.audience = audience;
        this.variants = variants;
    }

    static Experiment fromJson(JSONObject json, Environment environment) throws JSONException {
        List<BucketRange> ranges = new ArrayList<BucketRange>();
        JSONArray rangesJson = json.optJSONArray(RANGES);
        // Each range is a two-number array read as start and end, e.g. [[0,50],[50,100]] gives two
        // ranges; a missing key gives none.
        for (int i = 0; rangesJson != null && i < rangesJson.length(); i++) {
            JSONArray range = rangesJson.getJSONArray(i);
            ranges.add(new BucketRange(range.getInt(0), range.getInt(1)));
        }
        List<Variant> variants = new ArrayList<Variant>();
        JSONArray variantsJson = json.optJSONArray(VARIANTS);
        // A missing variants key gives an empty list rather than a failure.
        for (int i = 0; variantsJson != null && i < variantsJson.length(); i++) {
            variants.add(Variant.fromJson(variantsJson.getJSONObject(i), environment));
        }
        // id and name are required; getLong and getString throw JSONException when either is
        // absent.
        return new Experiment(json.getLong(ID), json.getString(NAME), ranges,
                SessionConfig.fromJson(json, environment), RuleSet.fromJson(json, environment), variants);
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject().put(ID, id).put(NAME, name);
        JSONArray ranges = new JSONArray();
        for (BucketRange range : allocation.getRanges()) {
            ranges.put(new JSONArray().put(range.getStart()).put(range.getEnd()));
        }
        json.put(RANGES, ranges);
        // Targeting and audience add their own keys to this object, so the output stays as flat as
        // the input fromJson reads.
        targeting.writeTo(json);
        audience.writeTo(json);
        JSONArray variantsJson = new JSONArray();
        for (Variant variant : variants) {
            variantsJson.put(variant.toJson());
        }
        return json.put(VARIANTS, variantsJson);
    }

    long getId() {
        return id;
    }

    String getName() {
        return name;
    }

    /** The key under which the experiment counts as active: its name. */
    String getKey() {
        return name;
    }

    Allocation getAllocation() {
        return allocation;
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
        // Returns a fresh list, so callers can't change the experiment's variants through it.
        return new ArrayList<ConfigNode>(variants);
    }

    /** The bucket ranges an experiment takes. */
    static class Allocation {
        private final List<BucketRange> ranges;

        Allocation(List<BucketRange> ranges) {
            this.ranges = ranges;
        }

        List<BucketRange> getRanges() {
            return ranges;
        }
    }
}
