package com.beltavia.kursliste.db;

import java.util.Date;

/**
 * Package utility class.
 */
public final class KurslisteUtil {

    private KurslisteUtil() throws InstantiationException {
        throw new InstantiationException("Attempt to instantiate KLUtil class");
    }

    /**
     * @param identifier
     * @return true if is numeric or isin.
     */
    public static boolean isValidIdentifier(String identifier) {
        // A numeric value with a decimal part, such as "123.4", counts as a valid identifier too.
        return isNumeric(identifier) || isIsin(identifier);
    }

    /**
     * This is only a shape check: after trimming, the value must be 12 characters, start with two
     * letters and end in a digit; the middle characters and the check digit are not verified.
     */
    public static boolean isIsin(String id) {
        if (id == null) {
            return false;
        }
        String isin = id.trim();
        if (isin.length() != 12) {
            return false;
        }
        if (!Character.isLetter(isin.charAt(0))) {
            return false;
        }
        if (!Character.isLetter(isin.charAt(1))) {
            return false;
        }
        if (!Character.isDigit(isin.charAt(11))) {
            return false;
        }
        return true;
    }

    public static boolean isNumeric(String id) {
        if (id == null) {
            return false;
        }
        // This accepts digits with an optional dot and fraction, for example "123", "123." and
        // "123.45"; an empty string or a leading dot does not match.
        return id.matches("\\d+(\\.\\d*)?");
    }

    public static String escapeSql(String s) {
        // Doubles single quotes, so O'Neil becomes O''Neil; a null input gives "" rather than
        // null.
        return s != null ? s.replaceAll("\\'", "''") : "";
    }

    public static String[] tokenize(String query) {
        // Any punctuation or whitespace splits the query, so runs of separators leave empty
        // tokens, such as "a, b" giving "a", "" and "b". A null query throws an exception.
        return query.split("[\\p{Punct}\\s]");
    }

    /**
     * The range is exclusive at minDate and inclusive at maxDate, and a null bound leaves that
     * side open. A null d is treated as in range.
     */
    public static boolean isDateInRange(Date d, Date minDate, Date maxDate) {
        if (d == null) {
            return true;
        }
        if ((minDate == null) && (maxDate == null)) {
            return true;
        } else if ((minDate == null) && (maxDate != null)) {
            return d.compareTo(maxDate) <= 0;
        } else if ((maxDate == null) && (minDate != null)) {
            return d.compareTo(minDate) > 0;
        } else {
            return (d.compareTo(minDate) > 0) && (d.compareTo(maxDate) <= 0);
        }
    }

    /**
     * Check if the valor starts with any of the 7 recognized fund prefixes
     *
     * @param valor the valor name to check against.
     * @return true if the valor has a fund prefix.
     */
    public static boolean hasFundPrefix(String valor) {
        // The comparison ignores case, so "fo123" matches, and only the first two characters are
        // checked.
        return valor != null && (valor.toUpperCase().startsWith("AK") || valor.toUpperCase().startsWith("AN") || valor.toUpperCase().startsWith("DE")
                || valor.toUpperCase().startsWith("FO") || valor.toUpperCase().startsWith("US") || valor.toUpperCase().startsWith("AC") || valor.toUpperCase().startsWith("AA"));
    }

    /**
     * Check if the valor has an obligation prefix
     *
     * @param valor the valor name to check against.
     * @return true if the valor starts with OB or OA.
     */
    public static boolean hasObligationPrefix(String valor) {
        return valor != null && (valor.toUpperCase().startsWith("OB") || valor.toUpperCase().startsWith("OA"));
    }

    /**
     * Check if the valor has a cash prefix
     *
     * @param valor the valor name to check against.
     * @return true if the valor starts with KA.
     */
    public static boolean hasKaPrefix(String valor) {
        return valor != null && (valor.toUpperCase().startsWith("KA"));
    }

    /**
     * Check if the valor has an option prefix
     *
     * @param valor the valor name to check against.
     * @return true if the valor starts with OP.
     */
    public static boolean hasOpPrefix(String valor) {
        return (valor != null) && (valor.toUpperCase().startsWith("OP"));
    }
}
