/*
 * Entry row that adds a second date, entryDate, and a flagged marker to the base values. flagged
 * stays false until it is set.
 */
package com.beltavia.f.securities;

import java.time.LocalDate;

public class SecurityFlagEntry extends SecurityEntry {

    private LocalDate entryDate;
    private boolean flagged;

    public LocalDate getEntryDate() {
        return entryDate;
    }

    public void setEntryDate(LocalDate entryDate) {
        this.entryDate = entryDate;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }
}
