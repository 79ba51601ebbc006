package com.apptimize;

import android.content.res.Resources;

/**
 * Scales numbers by a display density, rounding the result to the nearest integer.
 */
public class DensityConverter implements Converter<Number, Number> {
    private float density;

    public DensityConverter(float density) {
        this.density = density;
    }

    /**
     * Create a density converter from a Resources Object.
     *
     * @param resources The Resources object used for the app.
     * @return The created converter.
     */
    public static DensityConverter fromDensity(Resources resources) {
        return new DensityConverter(resources.getDisplayMetrics().density);
    }

    /**
     * Create a scaledDensity converter from a Resources Object.
     *
     * @param resources The Resources object used for the app.
     * @return The created converter.
     */
    public static DensityConverter fromScaledDensity(Resources resources) {
        return new DensityConverter(resources.getDisplayMetrics().scaledDensity);
    }

    @Override
    public Number revert(Number input) {
        return (int) (input.floatValue() / density + 0.5f);
    }

    @Override
    public Number convert(Number input) {
        return (int) (input.floatValue() * density + 0.5f);
    }

    @Override
    public Class<Number> getSourceType() {
        return Number.class;
    }

    @Override
    public Class<Number> getTargetType() {
        return Number.class;
    }
}
