/*
 * Interface with no members, so a type implementing it gains only the type itself.
 */
package com.apptimize;

public interface MarkerInterface {
}
