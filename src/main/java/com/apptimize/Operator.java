/*
 * Rule operators, parsed from wire text by an exact, case-sensitive match on the constant names.
 */
package com.apptimize;

/** The operators of a targeting rule; the wire name is the constant's name. */
enum Operator {
    EQUALS, NOT_EQUALS, MATCHES, NOT_MATCHES, GREATER_THAN, GREATER_OR_EQUAL, LESS_THAN, LESS_OR_EQUAL,
    IS_TRUE, HAS_MATCHING_ENTRY, IN, NOT_IN, INTERSECTS, AND, OR, NOT, IS_UNDEFINED, IS_DEFINED,
    DOES_NOT_EXIST, EXISTS, HAS_KEY, LACKS_KEY, IS_KNOWN_OPERATOR, IS_UNKNOWN_OPERATOR, UNKNOWN;

    /** The operator of that name; UNKNOWN for any other name, "" or null. */
    static Operator fromString(String name) {
        for (Operator operator : values()) {
            // Skipping UNKNOWN leaves it only as the fallback. Calling equals on the constant's
            // name also lets a null name fall through. Example: "EQUALS" gives EQUALS, but
            // "equals" gives UNKNOWN.
            if (operator != UNKNOWN && operator.name().equals(name)) {
                return operator;
            }
        }
        return UNKNOWN;
    }
}
