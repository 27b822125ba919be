/*
 * Mutable holder for one security as returned by the SecurityQuery search methods, with string and
 * BigDecimal fields and a list of SecurityEntry rows. Subclasses add their own fields and override
 * getEntries with an unchecked cast to their entry subtype. The list given to setEntries must
 * therefore hold that subtype. All fields start null except entries, which starts as an empty
 * list.
 */
package com.beltavia.f.securities;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SecurityDto {

    /**
     * The row id in its security group's table, by which its details and payments are read.
     */
    private Long id;
    private String valorNumber;
    private String securityName;
    private String currency;
    private String securityType;
    private String institutionName;
    private String maturityText;
    private String status;
    private String symbol;
    private String country;
    private BigDecimal nominalAmount;
    private String category;
    private BigDecimal marketValue;
    private String isin;
    private String city;
    private String quotationType;

    /**
     * Declared with a wildcard so each subclass can hold its own entry type. getEntries returns an
     * empty list until setEntries is called, and null after setEntries(null).
     */
    private List<? extends SecurityEntry> entries = new ArrayList<>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getValorNumber() {
        return valorNumber;
    }

    public void setValorNumber(String valorNumber) {
        this.valorNumber = valorNumber;
    }

    public String getSecurityName() {
        return securityName;
    }

    public void setSecurityName(String securityName) {
        this.securityName = securityName;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getSecurityType() {
        return securityType;
    }

    public void setSecurityType(String securityType) {
        this.securityType = securityType;
    }

    public String getInstitutionName() {
        return institutionName;
    }

    public void setInstitutionName(String institutionName) {
        this.institutionName = institutionName;
    }

    public String getMaturityText() {
        return maturityText;
    }

    public void setMaturityText(String maturityText) {
        this.maturityText = maturityText;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public BigDecimal getNominalAmount() {
        return nominalAmount;
    }

    public void setNominalAmount(BigDecimal nominalAmount) {
        this.nominalAmount = nominalAmount;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public BigDecimal getMarketValue() {
        return marketValue;
    }

    public void setMarketValue(BigDecimal marketValue) {
        this.marketValue = marketValue;
    }

    public String getIsin() {
        return isin;
    }

    public void setIsin(String isin) {
        this.isin = isin;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getQuotationType() {
        return quotationType;
    }

    public void setQuotationType(String quotationType) {
        this.quotationType = quotationType;
    }

    /**
     * Stores the given list itself, not a copy, so later changes by the caller show through
     * getEntries.
     */
    public void setEntries(List<? extends SecurityEntry> values) {
        this.entries = values;
    }

    /**
     * Returns the live list. Because the element type is a wildcard, callers cannot add to it
     * through this type, only through a subclass's narrowed override.
     */
    public List<? extends SecurityEntry> getEntries() {
        return entries;
    }

    /**
     * Shows only valorNumber, securityType and institutionName; every other field and the entries
     * are left out.
     */
    @Override
    public String toString() {
        return "SecurityDto [valorNumber=" + valorNumber + ", securityType=" + securityType + ", institutionName=" + institutionName + "]";
    }
}
