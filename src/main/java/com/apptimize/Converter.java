/*
 * Two-way conversion between R and T, with each side's class available through the getters.
 */
package com.apptimize;

/** Converts values between a source (server) form R and a target (device) form T. */
public interface Converter<R, T> {
    T convert(R input);

    R revert(T input);

    Class<R> getSourceType();

    Class<? extends T> getTargetType();
}
