/*
 * Enum of instrument kinds, each with a fixed integer code from -1 to 5.
 */
package com.beltavia.f.securities;

public enum InstrumentType {
    Undefined(-1), Obl(0), Akt(1), Anl(2), Opt(3), KObl(4), Edelmetalle(5);

    private final int value;

    private InstrumentType(final int value) {
        this.value = value;
    }
    
    public int getValue() {
        return value;
    }
    
    /**
     * Linear search by code. An unmatched code such as 9 gives Undefined, as does -1 itself, so
     * the result is never null.
     */
    public static InstrumentType fromValue(final int value) {
        for (final InstrumentType instrumentType : InstrumentType.values()) {
            if (instrumentType.getValue() == value) {
                return instrumentType;
            }
        }
        return InstrumentType.Undefined;
    }
}
