/*
 * Extends SecurityDto with an amount, a total value and three dates, and narrows its entry list to
 * SecurityValuation rows.
 */
package com.beltavia.f.securities;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

public class SecurityDetail extends SecurityDto {

    private BigDecimal amount;
    private LocalDate issueDate;
    private LocalDate maturityDate;
    private LocalDate expiryDate;
    private BigDecimal totalValue;

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public LocalDate getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(LocalDate issueDate) {
        this.issueDate = issueDate;
    }

    public LocalDate getMaturityDate() {
        return maturityDate;
    }

    public void setMaturityDate(LocalDate maturityDate) {
        this.maturityDate = maturityDate;
    }

    public LocalDate getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(LocalDate expiryDate) {
        this.expiryDate = expiryDate;
    }

    public BigDecimal getTotalValue() {
        return totalValue;
    }

    public void setTotalValue(BigDecimal totalValue) {
        this.totalValue = totalValue;
    }

    /**
     * The cast is not checked at run time. A list of another SecurityEntry subtype passed to
     * setEntries gets through here, and fails with ClassCastException only when an element is read
     * as SecurityValuation.
     */
    @Override
    public List<SecurityValuation> getEntries() {
        return (List<SecurityValuation>) super.getEntries();
    }
}
