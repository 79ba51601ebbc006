/*
 * Lists the operand shapes an operator can take, with UNKNOWN as the fallback.
 */
package com.apptimize;

/** The operand layout of an operator. */
enum ValueType {
    SINGLE, LIST, SET, MAP, COMPOUND, LOOKUP, UNKNOWN
}
