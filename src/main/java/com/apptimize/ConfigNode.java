/*
 * The node contract walked by ConfigVisitor: what accept returns decides whether getChildren is
 * walked next.
 */
package com.apptimize;

import java.util.List;

/** A node of the configuration tree. */
interface ConfigNode {
    /** Lets the visitor see this node; true when the visitor wants the children too. */
    boolean accept(ConfigVisitor visitor);

    List<ConfigNode> getChildren();
}
