/*
 * exactInteger accepts a double or long only when it has an exact int value, down to
 * Integer.MIN_VALUE. Fractions, NaN, 2147483648 and 2^40 throw IllegalArgumentException.
 * finiteDecimal widens 4.5F to 4.5 and refuses infinity.
 */
package net.dorvavan.doomedguns.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class LegacyNumericValueTest {
    @Test
    void onlyExactIntegersAndFiniteDecimalsPass() {
        assertEquals(3, LegacyNumericValue.exactInteger(3.0D));
        assertEquals(Integer.MIN_VALUE, LegacyNumericValue.exactInteger((long) Integer.MIN_VALUE));
        for (Number refused : new Number[] {3.5D, Double.NaN, 2147483648.0D, 1L << 40}) {
            assertThrows(IllegalArgumentException.class, () -> LegacyNumericValue.exactInteger(refused));
        }
        assertEquals(4.5D, LegacyNumericValue.finiteDecimal(4.5F));
        assertThrows(IllegalArgumentException.class, () -> LegacyNumericValue.finiteDecimal(Double.POSITIVE_INFINITY));
    }
}
