/*
 * Converts config Numbers to primitives, and rejects any value that cannot be represented instead
 * of coercing it. exactInteger requires a finite whole number within int range, and finiteDecimal
 * requires any finite double.
 */
package net.dorvavan.doomedguns.config;

import java.util.Objects;

/**
 * Strict numeric normalization for config values.
 */
public final class LegacyNumericValue {
    private LegacyNumericValue() {}

    public static int exactInteger(Number number) {
        double value = Objects.requireNonNull(number, "number").doubleValue();
        // For example, 3.0 passes and returns 3, but 3.5 fails the rint test and 2147483648.0
        // fails the upper bound. NaN and infinities are caught by the first test.
        if (!Double.isFinite(value)
                || value != Math.rint(value)
                || value < Integer.MIN_VALUE
                || value > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Expected an exact 32-bit integer");
        }
        return (int) value;
    }

    public static double finiteDecimal(Number number) {
        double value = Objects.requireNonNull(number, "number").doubleValue();
        if (!Double.isFinite(value)) {
            throw new IllegalArgumentException("Expected a finite number");
        }
        return value;
    }
}
