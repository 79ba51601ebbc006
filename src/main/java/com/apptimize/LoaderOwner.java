/*
 * The private constructor means no instance can exist, so null is the only value.
 */
package com.apptimize;

/** Access tag of package constructors; callers pass null. */
final class LoaderOwner {
    private LoaderOwner() {
    }
}
