/*
 * Pins exact values for the derived getters of BondListing, for InstrumentType.fromValue and for
 * SecurityValuation.toString, building every listing through one helper.
 */
package com.beltavia.f.securities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;

class BondListingTest {

    /**
     * Fixes every other constructor argument, so each test varies only the remarks and the two
     * numbers passed in.
     */
    private static BondListing listing(String remarks, double yieldRate, double amount) {
        return new BondListing(1, "2023-06-30", remarks, 555, "2023-07-01", "7", yieldRate, amount, 0, "ZINS", 1.5, "2023-06-30", false, false, true, false,
                true);
    }

    @Test
    void effectiveYieldAndAmountDependOnAmountBeingZero() {
        // Traced: with amount 0, the effective yield is the yield rate (3.5) and the effective
        // amount is 0. With amount 100 the roles swap: the yield is 100.0 and the amount is 3.5.
        assertEquals(3.5, listing(null, 3.5, 0).getEffectiveYield());
        assertEquals(100.0, listing(null, 3.5, 100).getEffectiveYield());
        assertEquals(0.0, listing(null, 3.5, 0).getEffectiveAmount());
        assertEquals(3.5, listing(null, 3.5, 100).getEffectiveAmount());
    }

    @Test
    void remarksWithoutLineBreaks() {
        // Each break, "\r\n" as well as a lone "\n", becomes one ", ". The no-argument getter
        // returns the text untouched, and null remarks stay null.
        BondListing listing = listing("a\r\nb\nc", 3.5, 0);
        assertEquals("a, b, c", listing.getRemarks(false));
        assertEquals("a\r\nb\nc", listing.getRemarks());
        assertNull(listing(null, 3.5, 0).getRemarks(false));
    }

    @Test
    void instrumentTypeFromValue() {
        assertEquals(InstrumentType.KObl, InstrumentType.fromValue(4));
        // Both -1 and 9 fall outside the known codes and map to Undefined, while 4 maps to KObl.
        assertEquals(InstrumentType.Undefined, InstrumentType.fromValue(-1));
        assertEquals(InstrumentType.Undefined, InstrumentType.fromValue(9));
    }

    @Test
    void entryToStringOpensItsBracket() {
        SecurityValuation valuation = new SecurityValuation();
        valuation.setDate(LocalDate.of(2023, 6, 30));
        valuation.setValueChf(new BigDecimal("15.0"));
        // The whole string is compared, so any change to the field order, the separators or the
        // brackets breaks this test.
        assertEquals("SecurityValuation [date=2023-06-30, valueChf=15.0]", valuation.toString());
    }
}
