/*
 * Entry row that adds a recordDate to the base values; SecurityHistoryDto narrows its entries to
 * this type.
 */
package com.beltavia.f.securities;

import java.time.LocalDate;

public class SecurityRecordEntry extends SecurityEntry {

    private LocalDate recordDate;

    public LocalDate getRecordDate() {
        return recordDate;
    }

    public void setRecordDate(LocalDate recordDate) {
        this.recordDate = recordDate;
    }
}
