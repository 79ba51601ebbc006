/*
 * Lets callers read a node's targeting conditions and audiences without knowing its type.
 */
package com.apptimize;

import java.util.List;

/** A node with targeting conditions and audiences. */
interface ExperimentContainer {
    List<Criterion> getConditions();

    List<Criterion> getAudiences();
}
