/*
 * Mutable set of four flags that selects the instrument kinds for
 * SecurityQuery.findSecuritiesFiltered. All four start false until a setter changes them.
 */
package com.beltavia.f.securities;

public class InstrumentFilter {

    private boolean share;
    private boolean bond;
    private boolean fund;
    private boolean derivative;

    public boolean isShare() {
        return share;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    public boolean isBond() {
        return bond;
    }

    public void setBond(boolean bond) {
        this.bond = bond;
    }

    public boolean isFund() {
        return fund;
    }

    public void setFund(boolean fund) {
        this.fund = fund;
    }

    public boolean isDerivative() {
        return derivative;
    }

    public void setDerivative(boolean derivative) {
        this.derivative = derivative;
    }

    @Override
    public String toString() {
        // The printed label is InstrumentTypeFilter, not the class name, followed by all four
        // flags.
        return "InstrumentTypeFilter [share=" + share + ", bond=" + bond + ", fund=" + fund + ", derivative=" + derivative + "]";
    }
}
