/*
 * Carries one search hit as nine fixed values: a numeric company id and eight text fields. They
 * are set together in the constructor and only read back through getters, so a caller gets the
 * whole row at once and can never alter it.
 */
package com.beltavia.f.securities;

/**
 * Immutable row of SecurityRepository.searchSecurities: a company and, where the search lists
 * them, one of its securities.
 */
public final class SecuritySearchResult {

    private final int companyId;
    private final String name;
    private final String shortName;
    private final String subFund;
    private final String city;
    /**
     * Kept as text, not a number, so a caller compares it as a string, for example "908440".
     */
    private final String valorNumber;
    private final String currency;
    private final String instrumentType;
    private final String country;

    /**
     * The arguments are stored in the order given, with no checks. Eight of them are Strings, so
     * swapping two of them, say currency and country, still compiles and goes unnoticed; null
     * values are kept as they are.
     */
    public SecuritySearchResult(int companyId, String name, String shortName, String subFund, String city, String valorNumber, String currency,
            String instrumentType, String country) {
        this.companyId = companyId;
        this.name = name;
        this.shortName = shortName;
        this.subFund = subFund;
        this.city = city;
        this.valorNumber = valorNumber;
        this.currency = currency;
        this.instrumentType = instrumentType;
        this.country = country;
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public String getSubFund() {
        return subFund;
    }

    public String getCity() {
        return city;
    }

    public String getValorNumber() {
        return valorNumber;
    }

    public String getCurrency() {
        return currency;
    }

    public String getInstrumentType() {
        return instrumentType;
    }

    public String getCountry() {
        return country;
    }
}
