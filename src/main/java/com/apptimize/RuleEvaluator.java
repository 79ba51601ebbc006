/*
 * EventVisitor subclass that only fixes the visitor type to RuleVisitor; all of the walk is
 * inherited.
 */
package com.apptimize;

/** The tree walk of the rules pass. */
class RuleEvaluator extends EventVisitor {
    RuleEvaluator(RuleVisitor visitor) {
        super(visitor);
    }
}
