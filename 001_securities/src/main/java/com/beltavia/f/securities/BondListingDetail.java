/*
 * Holds one labelled text and the numeric id of the listing it belongs to, all set once in the
 * constructor and only read back afterwards.
 */
package com.beltavia.f.securities;

/**
 * Immutable remark of a bond listing, held in BondListing.getDetails.
 */
public final class BondListingDetail {

    private final int listingId;
    private final String label;
    private final String text;

    /**
     * No argument is checked, so a null label or text is kept and later returned unchanged.
     */
    public BondListingDetail(int listingId, String label, String text) {
        this.listingId = listingId;
        this.label = label;
        this.text = text;
    }

    public int getListingId() {
        return listingId;
    }

    public String getLabel() {
        return label;
    }

    public String getText() {
        return text;
    }
}
