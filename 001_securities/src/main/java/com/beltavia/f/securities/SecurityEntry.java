/*
 * Base entry row shared by the SecurityDto subclasses, holding a date, a CHF value, an included
 * flag and a description. All are mutable and start null or false.
 */
package com.beltavia.f.securities;

import java.math.BigDecimal;
import java.time.LocalDate;

public class SecurityEntry {

    private LocalDate date;
    private BigDecimal valueChf;
    private boolean included;
    private String description;

    public LocalDate getDate() {
        return date;
    }

    public void setDate(LocalDate date) {
        this.date = date;
    }

    public BigDecimal getValueChf() {
        return valueChf;
    }

    public void setValueChf(BigDecimal valueChf) {
        this.valueChf = valueChf;
    }

    public boolean isIncluded() {
        return included;
    }

    public void setIncluded(boolean included) {
        this.included = included;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Only date and valueChf are printed.
     */
    @Override
    public String toString() {
        // getSimpleName makes the label follow the runtime subclass, as in "SecurityFlagEntry
        // [date=..., valueChf=...]", and null fields print as null.
        return getClass().getSimpleName() + " [date=" + date + ", valueChf=" + valueChf + "]";
    }

}
