/*
 * Entry row that adds an entryDate to the base date and CHF value; SecurityPeriods lists these.
 */
package com.beltavia.f.securities;

import java.time.LocalDate;

public class SecurityDateEntry extends SecurityEntry {

    private LocalDate entryDate;

    public LocalDate getEntryDate() {
        return entryDate;
    }

    public void setEntryDate(LocalDate entryDate) {
        this.entryDate = entryDate;
    }
}
