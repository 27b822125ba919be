package com.beltavia.kursliste.db;

/**
 * The type of security Id.
 */
public enum SecurityIdType {
    /**
     * ValorSeq is kept for existing callers, and ordinal positions change if constants are
     * reordered.
     */
    Gesellschaft, Valor, @Deprecated ValorSeq, Isin
}
