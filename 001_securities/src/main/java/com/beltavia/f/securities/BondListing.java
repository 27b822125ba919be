/*
 * Holds one bond listing as a set of values fixed at construction, plus a mutable list of
 * BondListingDetail rows that starts empty and is filled only through the list getDetails returns.
 * Remarks can be read as stored or with their line breaks flattened into commas. toString renders
 * most values as one tab-separated line with short labels.
 */
package com.beltavia.f.securities;

import java.util.ArrayList;
import java.util.List;

public class BondListing {

    private final int id;
    private final String exDate;
    private final String remarks;
    private final int valorNumber;
    private final String maturityDate;
    private final String coupon;
    private final double yieldRate;
    private final double amount;
    private final int sequence;
    private final String abbreviation;
    private final double interest;
    private final String interestDate;
    private final boolean cancelable;
    private final boolean callable;
    private final boolean taxable;
    private final boolean convertible;
    private final boolean listed;
    /**
     * Starts empty and has no setter, so rows are added by callers through the list returned by
     * getDetails.
     */
    private final List<BondListingDetail> details = new ArrayList<>();

    /**
     * The value argument is stored as yieldRate; every other argument goes to the field of the
     * same name.
     */
    public BondListing(int id, String exDate, String remarks, int valorNumber, String maturityDate, String coupon, double value, double amount, int sequence,
            String abbreviation, double interest, String interestDate, boolean cancelable, boolean callable, boolean taxable, boolean convertible, boolean listed) {
        super();
        this.id = id;
        this.exDate = exDate;
        this.remarks = remarks;
        this.valorNumber = valorNumber;
        this.maturityDate = maturityDate;
        this.coupon = coupon;
        this.yieldRate = value;
        this.amount = amount;
        this.sequence = sequence;
        this.abbreviation = abbreviation;
        this.interest = interest;
        this.interestDate = interestDate;
        this.cancelable = cancelable;
        this.callable = callable;
        this.taxable = taxable;
        this.convertible = convertible;
        this.listed = listed;
    }

    public int getId() {
        return id;
    }

    public String getExDate() {
        return exDate;
    }

    public int getValorNumber() {
        return valorNumber;
    }

    public String getMaturityDate() {
        return maturityDate;
    }

    public String getCoupon() {
        return coupon;
    }

    public double getAmount() {
        return amount;
    }

    public int getSequence() {
        return sequence;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public String getInterestDate() {
        return interestDate;
    }

    public double getInterest() {
        return interest;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public boolean isCallable() {
        return callable;
    }

    public boolean isTaxable() {
        return taxable;
    }

    public boolean isConvertible() {
        return convertible;
    }

    public boolean isListed() {
        return listed;
    }

    public double getEffectiveYield() {
        if (amount == 0) {
            return yieldRate;
        } else {
            return amount;
        }
    }

    public double getEffectiveAmount() {
        if (amount == 0) {
            return amount;
        } else {
            return yieldRate;
        }
    }

    /**
     * Keeps line breaks, so it is the same as getRemarks(true) and returns the stored text
     * unchanged.
     */
    public String getRemarks() {
        return getRemarks(true);
    }

    /**
     * With lineBreaks true, or remarks null, the stored value is returned as is, so null stays
     * null.
     */
    public String getRemarks(boolean lineBreaks) {
        String withLineBreaks = remarks;
        if (!lineBreaks && remarks != null) {
            // CRLF is turned into LF first so each Windows break becomes a single separator:
            // "a\r\nb\nc" gives "a, b, c", whereas replacing only LF would leave "a\r, b, c". The
            // patterns hold no regex metacharacters, so replaceAll acts as a literal replace here.
            withLineBreaks = remarks.replaceAll("\r\n", "\n").replaceAll("\n", ", ");
        }
        return withLineBreaks;
    }

    /**
     * Returns the live list, not a copy, so anything a caller adds or removes changes this
     * listing.
     */
    public List<BondListingDetail> getDetails() {
        return details;
    }

    /**
     * Prints id, dates, remarks, valor number, coupon, yieldRate, amount, sequence, abbreviation,
     * interest and interest date, each with a short label. The boolean flags and the details are
     * left out, and remarks are printed raw, including any line breaks.
     */
    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("ID: ");
        stringBuffer.append(id);
        stringBuffer.append("\tEXd: \"");
        stringBuffer.append(exDate);
        stringBuffer.append("\"");
        stringBuffer.append("\tBem: \"");
        stringBuffer.append(remarks);
        stringBuffer.append("\"");
        stringBuffer.append("\tVal: \"");
        stringBuffer.append(valorNumber);
        stringBuffer.append("\"");
        stringBuffer.append("\tBis: \"");
        stringBuffer.append(maturityDate);
        stringBuffer.append("\"");
        stringBuffer.append("\tCoup: \"");
        stringBuffer.append(coupon);
        stringBuffer.append("\"");
        stringBuffer.append("\tErtr: \"");
        stringBuffer.append(yieldRate);
        stringBuffer.append("\"");
        stringBuffer.append("\tBetr: \"");
        stringBuffer.append(amount);
        stringBuffer.append("\"");
        stringBuffer.append("\tSeq: \"");
        stringBuffer.append(sequence);
        stringBuffer.append("\"");
        stringBuffer.append("\tAbk: \"");
        stringBuffer.append(abbreviation);
        stringBuffer.append("\"");
        stringBuffer.append("\tZZ: \"");
        stringBuffer.append(interest);
        stringBuffer.append("\"");
        stringBuffer.append("\tZD: \"");
        stringBuffer.append(interestDate);
        stringBuffer.append("\"");
        return stringBuffer.toString();
    }

}
