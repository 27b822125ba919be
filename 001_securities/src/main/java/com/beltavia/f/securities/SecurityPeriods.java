/*
 * Extends SecurityDto with start, end and report dates and a performance figure, and narrows its
 * entries to SecurityDateEntry rows.
 */
package com.beltavia.f.securities;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

public class SecurityPeriods extends SecurityDto {

    private LocalDate startDate;
    private LocalDate endDate;
    private LocalDate reportDate;
    private BigDecimal performance;

    public LocalDate getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }

    public LocalDate getReportDate() {
        return reportDate;
    }

    public void setReportDate(LocalDate reportDate) {
        this.reportDate = reportDate;
    }

    public BigDecimal getPerformance() {
        return performance;
    }

    public void setPerformance(BigDecimal performance) {
        this.performance = performance;
    }

    /**
     * Unchecked cast: setEntries must have been given SecurityDateEntry elements, or reading one
     * as that type throws ClassCastException.
     */
    @Override
    public List<SecurityDateEntry> getEntries() {
        return (List<SecurityDateEntry>) super.getEntries();
    }
}
