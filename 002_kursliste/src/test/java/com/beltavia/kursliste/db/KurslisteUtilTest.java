/*
 * Fixes the behaviour of the static KurslisteUtil helpers on boundary inputs: identifier and ISIN
 * recognition, number syntax, SQL quoting, tokenizing, date ranges and valor prefixes. Null cases
 * are checked for most of them, because callers pass user input straight in.
 */
package com.beltavia.kursliste.db;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.Test;

class KurslisteUtilTest {

    @Test
    void identifiersAreNumbersOrIsins() {
        // A valid identifier is all digits, digits with a dot, or an ISIN. A name such as
        // "Nestle", or null, is rejected.
        assertTrue(KurslisteUtil.isValidIdentifier("3886335"));
        assertTrue(KurslisteUtil.isValidIdentifier("123.4"));
        assertTrue(KurslisteUtil.isValidIdentifier("CH0038863350"));
        assertFalse(KurslisteUtil.isValidIdentifier("Nestle"));
        assertFalse(KurslisteUtil.isValidIdentifier(null));

        // Surrounding spaces are ignored. The checks need twelve characters, two leading letters
        // and a final digit: 11 characters, a digit in the first or second place, or a trailing
        // "X" each fail.
        assertTrue(KurslisteUtil.isIsin(" CH0038863350 "));
        assertFalse(KurslisteUtil.isIsin("CH003886335"));
        assertFalse(KurslisteUtil.isIsin("1H0038863350"));
        assertFalse(KurslisteUtil.isIsin("C10038863350"));
        assertFalse(KurslisteUtil.isIsin("CH003886335X"));
        assertFalse(KurslisteUtil.isIsin(null));

        // The number syntax needs at least one leading digit. A trailing dot passes, but a leading
        // dot, an empty string, letters or null fail.
        assertTrue(KurslisteUtil.isNumeric("123."));
        assertTrue(KurslisteUtil.isNumeric("123.45"));
        assertFalse(KurslisteUtil.isNumeric(""));
        assertFalse(KurslisteUtil.isNumeric(".5"));
        assertFalse(KurslisteUtil.isNumeric("12a"));
        assertFalse(KurslisteUtil.isNumeric(null));
    }

    @Test
    void escapeSqlAndTokenize() {
        // A single quote is doubled, and null becomes an empty string.
        assertEquals("O''Neil", KurslisteUtil.escapeSql("O'Neil"));
        assertEquals("", KurslisteUtil.escapeSql(null));
        // "a, b" yields three tokens, because the comma and the space each split, leaving an empty
        // token between them. A null input throws NullPointerException.
        assertArrayEquals(new String[] {"a", "", "b"}, KurslisteUtil.tokenize("a, b"));
        assertThrows(NullPointerException.class, () -> KurslisteUtil.tokenize(null));
    }

    @Test
    void dateRangeIsOpenAtMinAndClosedAtMax() {
        // The lower bound is exclusive and the upper bound inclusive. With min 1000 and max 2000,
        // 1000 fails, 1001 and 2000 pass, and 2001 fails. A null date always passes, and a null
        // bound does not restrict that side.
        Date min = new Date(1000);
        Date max = new Date(2000);
        assertTrue(KurslisteUtil.isDateInRange(null, min, max));
        assertTrue(KurslisteUtil.isDateInRange(new Date(0), null, null));
        assertTrue(KurslisteUtil.isDateInRange(max, null, max));
        assertFalse(KurslisteUtil.isDateInRange(new Date(2001), null, max));
        assertTrue(KurslisteUtil.isDateInRange(new Date(1001), min, null));
        assertFalse(KurslisteUtil.isDateInRange(min, min, null));
        assertTrue(KurslisteUtil.isDateInRange(max, min, max));
        assertFalse(KurslisteUtil.isDateInRange(min, min, max));
        assertFalse(KurslisteUtil.isDateInRange(new Date(2001), min, max));
    }

    @Test
    void prefixChecksIgnoreCase() {
        // Fund prefixes AK, AN, DE, FO, US, AC and AA pass in any case. OB and null do not.
        for (String valor : new String[] {"AK1", "an1", "DE1", "fo123", "US1", "AC1", "aa1"}) {
            assertTrue(KurslisteUtil.hasFundPrefix(valor), valor);
        }
        assertFalse(KurslisteUtil.hasFundPrefix("OB1"));
        assertFalse(KurslisteUtil.hasFundPrefix(null));
        // OB and OA count as obligation prefixes in any case, but OP does not. OP is checked
        // separately by hasOpPrefix, also ignoring case.
        assertTrue(KurslisteUtil.hasObligationPrefix("ob1"));
        assertTrue(KurslisteUtil.hasObligationPrefix("OA1"));
        assertFalse(KurslisteUtil.hasObligationPrefix("OP1"));
        assertTrue(KurslisteUtil.hasKaPrefix("ka1"));
        assertFalse(KurslisteUtil.hasKaPrefix(null));
        assertTrue(KurslisteUtil.hasOpPrefix("Op1"));
        assertFalse(KurslisteUtil.hasOpPrefix("OB1"));
    }
}
