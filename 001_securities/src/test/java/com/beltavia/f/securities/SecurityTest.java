/*
 * Checks how Security derives its instrument type, interest rate, year label, quotation type,
 * Swiss flag and text form from constructor arguments. Two helpers build every instance from the
 * few arguments each case varies.
 */
package com.beltavia.f.securities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class SecurityTest {

    /**
     * Only the parameters named here vary. Valor 555, currency CHF, nominal value 100.0 and the
     * other positional values stay fixed for every test.
     */
    private static Security security(String instrumentTypeCode, String denomination, double interestRate, int year, Date listingDate, String country) {
        return new Security(555, "CHF", 100.0, interestRate, listingDate, 101.5, 101.0, 0, year, denomination, "Obligationen", "CH0005550001", country,
                instrumentTypeCode, null, 1, 100.5, 100.0);
    }

    /**
     * Reads the type from a security with rate 1.5, year 0, no listing date and country CH, so
     * only the code and the denomination can change the result.
     */
    private static InstrumentType type(String code, String denomination) {
        return security(code, denomination, 1.5, 0, null, "CH").getInstrumentType();
    }

    @Test
    void instrumentTypeFromCodePrefixesAndExactCodes() {
        // Expected mapping, by code family: BOND gives Obl, SHARE and DEVT.INDEXBASKET give Akt,
        // FUND and DEVT.FUNDSIMILARASSET give Anl, OPTION gives Opt and COINBULL gives
        // Edelmetalle. DEVT.COMBINEDPRODUCT depends on the denomination: lowercase "chf" still
        // gives Akt, while "EUR" gives Obl. An unknown DEVT code, or a null code, gives Undefined.
        assertEquals(InstrumentType.Obl, type("BOND.BOND", "CHF"));
        assertEquals(InstrumentType.Akt, type("DEVT.COMBINEDPRODUCT", "chf"));
        assertEquals(InstrumentType.Obl, type("DEVT.COMBINEDPRODUCT", "EUR"));
        assertEquals(InstrumentType.Akt, type("SHARE.COMMON", "CHF"));
        assertEquals(InstrumentType.Akt, type("DEVT.INDEXBASKET", "CHF"));
        assertEquals(InstrumentType.Anl, type("FUND.DISTRIBUTION", "CHF"));
        assertEquals(InstrumentType.Anl, type("DEVT.FUNDSIMILARASSET", "CHF"));
        assertEquals(InstrumentType.Opt, type("OPTION.CALL", "CHF"));
        assertEquals(InstrumentType.Edelmetalle, type("COINBULL.GOLD", "CHF"));
        assertEquals(InstrumentType.Undefined, type("DEVT.OTHER", "CHF"));
        assertEquals(InstrumentType.Undefined, type(null, "CHF"));
    }

    @Test
    void bondInterestRateAbove99IsResetToZero() {
        // These cases mark the boundary: a bond rate of 99.5 is reset to 0 while 99.0 is kept, and
        // a share keeps 150.0. So the reset applies to bonds above 99 only.
        assertEquals(0.0, security("BOND.BOND", "CHF", 99.5, 0, null, "CH").getInterestRate());
        assertEquals(99.0, security("BOND.BOND", "CHF", 99.0, 0, null, "CH").getInterestRate());
        assertEquals(150.0, security("SHARE.COMMON", "CHF", 150.0, 0, null, "CH").getInterestRate());
    }

    @Test
    void yearLabelNeedsYearAndListingDate() {
        // The month in GregorianCalendar counts from zero, so 5 is June. The label joins the year
        // argument and the listing year, "5/2010", and is empty when the year is 0 or the date is
        // null.
        Date listingDate = new GregorianCalendar(2010, 5, 30).getTime();
        assertEquals("5/2010", security("BOND.BOND", "CHF", 1.5, 5, listingDate, "CH").getYearLabel());
        assertEquals("", security("BOND.BOND", "CHF", 1.5, 0, listingDate, "CH").getYearLabel());
        assertEquals("", security("BOND.BOND", "CHF", 1.5, 5, null, "CH").getYearLabel());
    }

    @Test
    void quotationTypeFromCode() {
        assertEquals(Security.QuotationType.PERCENT, Security.QuotationType.fromCode(1));
        assertEquals(Security.QuotationType.PIECE, Security.QuotationType.fromCode(2));
        // Code 1 maps to PERCENT and 2 to PIECE; any other code, such as 7, maps to NOT_DEFINED.
        assertEquals(Security.QuotationType.NOT_DEFINED, Security.QuotationType.fromCode(7));
    }

    @Test
    void isSwissIgnoresCase() {
        // Lowercase "ch" still counts as Swiss, and a null country gives false rather than an
        // exception.
        assertTrue(security("BOND.BOND", "CHF", 1.5, 0, null, "ch").isSwiss());
        assertFalse(security("BOND.BOND", "CHF", 1.5, 0, null, "DE").isSwiss());
        assertFalse(security("BOND.BOND", "CHF", 1.5, 0, null, null).isSwiss());
    }

    @Test
    void toStringQuotesTheNominalValueOnce() {
        // The expected fragment is tab-separated and quotes the nominal value 100.0, the third
        // constructor argument, exactly once.
        assertTrue(security("BOND.BOND", "CHF", 1.5, 0, null, "CH").toString().contains("\tWert: \"100.0\"\tZins: \"1.5\""));
    }
}
