/*
 * Comparator that reads precomputed scores from a map and compares b against a, so higher scores
 * sort first.
 */
package com.apptimize;

import java.util.Comparator;
import java.util.Map;

/** Orders rule entries by their match score, highest first. */
class ScoreComparator implements Comparator<ExperimentRunner> {
    final PathIndex index;
    private final Map<ExperimentRunner, Integer> scores;

    ScoreComparator(PathIndex index, Map<ExperimentRunner, Integer> scores) {
        this.index = index;
        this.scores = scores;
    }

    @Override
    public int compare(ExperimentRunner a, ExperimentRunner b) {
        // Every compared entry needs a score, because a missing one unboxes null. Example: a
        // scored 3 and b scored 1 gives 1.compareTo(3) = -1, so a comes first.
        return scores.get(b).compareTo(scores.get(a));
    }
}
