/*
 * Models one security with mostly fixed values and derives its InstrumentType from the
 * instrumentTypeCode string, using prefix and exact-code rules. At construction the denomination
 * argument is reduced to a CHF flag, and the quotation code becomes the nested QuotationType enum.
 * The constructor then uses the derived type to zero bond interest rates above 99, so
 * getInterestRate can differ from the value passed in. getYearLabel joins the year with the
 * listing date's calendar year, and toString dumps the fields.
 */
package com.beltavia.f.securities;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

public class Security {

    private static final Logger logger = Logger.getLogger(Security.class.getName());

    private final int valor;
    private final String category;
    private final double nominal;
    /**
     * Not final because the constructor may overwrite it once the instrument type is known.
     */
    private double interestRate;
    private final Date listingDate;
    private final double sellingPrice;
    private final double buyingPrice;
    private final int serialNumber;
    private final int year;
    private final String currency;
    /**
     * Derived from the denomination argument, which is not kept itself.
     */
    private final boolean chfDenominated;
    private final String isin;
    private final String country;
    private final String instrumentTypeCode;
    private final Date listedFrom;
    private final QuotationType quotationType;
    private final double entryPrice;
    private final double repaymentPrice;

    /**
     * Maps the integer quotation code to a type; 0, 1 and 2 are the only codes it knows.
     */
    public enum QuotationType {

        NOT_DEFINED(0), PERCENT(1), PIECE(2);

        private int code;

        private QuotationType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Linear search over the constants. An unknown code such as 7 logs a warning and yields
         * NOT_DEFINED instead of throwing, so callers never get null.
         */
        public static QuotationType fromCode(final int code) {
            for (final QuotationType quotationType : QuotationType.values()) {
                if (quotationType.getCode() == code) {
                    return quotationType;
                }
            }
            logger.warning("Unable to find QuotationType for code '" + code + "'.");
            return NOT_DEFINED;
        }

    }

    /**
     * The denomination is compared with CHF ignoring case, so "chf" also sets the flag and null
     * leaves it false. The quotation code goes through QuotationType.fromCode.
     */
    public Security(int valor, String currency, double nominal, double interestRate, Date listingDate, double sellingPrice, double buyingPrice, int serialNumber, int year,
            String denomination, String category, String isin, String country, String instrumentTypeCode, Date listedFrom, int quotationCode, double entryPrice,
            double repaymentPrice) {
        this.valor = valor;
        this.category = category;
        this.currency = currency;
        this.nominal = nominal;
        this.interestRate = interestRate;
        this.year = year;
        this.listingDate = listingDate;
        this.sellingPrice = sellingPrice;
        this.buyingPrice = buyingPrice;
        this.serialNumber = serialNumber;
        this.chfDenominated = "CHF".equalsIgnoreCase(denomination);
        this.isin = isin;
        this.country = country;
        this.instrumentTypeCode = instrumentTypeCode;
        this.listedFrom = listedFrom;
        this.quotationType = QuotationType.fromCode(quotationCode);
        this.entryPrice = entryPrice;
        this.repaymentPrice = repaymentPrice;

        // Bond interest rates above 99 are reset to zero
        if (getInstrumentType() == InstrumentType.Obl && this.interestRate > 99.0) {
            // This check runs last because getInstrumentType reads instrumentTypeCode and
            // chfDenominated, which must already be set. For example, code DEVT.COMBINEDPRODUCT
            // with denomination EUR counts as Obl, so a rate of 120 becomes 0.0. With CHF the same
            // code counts as Akt and the rate stays 120.
            this.interestRate = 0.0;
        }
    }

    public int getValor() {
        return valor;
    }

    public String getCategory() {
        return category;
    }

    public String getCurrency() {
        return currency;
    }

    public double getNominal() {
        return nominal;
    }

    public double getInterestRate() {
        return interestRate;
    }

    public int getYear() {
        return year;
    }

    public Date getListingDate() {
        return listingDate;
    }

    public double getSellingPrice() {
        return sellingPrice;
    }

    public double getBuyingPrice() {
        return buyingPrice;
    }

    @Deprecated
    public int getSerialNumber() {
        return serialNumber;
    }

    /**
     * Returns "" when year is 0 or listingDate is null. Otherwise it returns year, a slash, then
     * the listing date's year in the default time zone: year 7 with a listing date in calendar
     * year 12 gives "7/12".
     */
    public String getYearLabel() {
        if (year == 0 || listingDate == null) {
            return "";
        } else {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(year);
            stringBuffer.append("/");
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(listingDate);
            stringBuffer.append(calendar.get(Calendar.YEAR));
            return stringBuffer.toString();
        }
    }

    /**
     * Tab-separated dump.
     */
    @Override
    public String toString() {
        // Prints every field except buyingPrice and chfDenominated. Null dates and strings print
        // as "null", interestRate shows the value after any reset, and quotationType is never null
        // because fromCode always returns a constant.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("Valor: ");
        stringBuffer.append(valor);
        stringBuffer.append("\tKat: \"");
        stringBuffer.append(category);
        stringBuffer.append("\"");
        stringBuffer.append("\tWähr: \"");
        stringBuffer.append(currency);
        stringBuffer.append("\"");
        stringBuffer.append("\tWert: \"");
        stringBuffer.append(nominal);
        stringBuffer.append("\"");
        stringBuffer.append("\tZins: \"");
        stringBuffer.append(interestRate);
        stringBuffer.append("\"");
        stringBuffer.append("\tJahr: \"");
        stringBuffer.append(year);
        stringBuffer.append("\"");
        stringBuffer.append("\tRD: \"");
        stringBuffer.append(listingDate);
        stringBuffer.append("\"");
        stringBuffer.append("\tSW: \"");
        stringBuffer.append(sellingPrice);
        stringBuffer.append("\"");
        stringBuffer.append("\tSN: \"");
        stringBuffer.append(serialNumber);
        stringBuffer.append("\"");
        stringBuffer.append("\tISIN: \"");
        stringBuffer.append(isin);
        stringBuffer.append("\"");
        stringBuffer.append("\tCountry: \"");
        stringBuffer.append(country);
        stringBuffer.append("\"");
        stringBuffer.append("\tInstrument Type: \"");
        stringBuffer.append(instrumentTypeCode);
        stringBuffer.append("\"");
        stringBuffer.append("\tKotiertAb: \"");
        stringBuffer.append(listedFrom);
        stringBuffer.append("\"");
        stringBuffer.append("\tQT: \"");
        stringBuffer.append(quotationType.name());
        stringBuffer.append("\"");
        stringBuffer.append("\tEP: \"");
        stringBuffer.append(entryPrice);
        stringBuffer.append("\"");
        stringBuffer.append("\tRP: \"");
        stringBuffer.append(repaymentPrice);
        stringBuffer.append("\"");

        return stringBuffer.toString();
    }

    /**
     * These prefixes are matched with startsWith, while each DEVT code below must equal the whole
     * code.
     */
    private static final String BOND_PREFIX = "BOND.";
    private static final String SHARE_PREFIX = "SHARE.";
    private static final String FUND_PREFIX = "FUND.";
    private static final String OPTION_PREFIX = "OPTION.";
    private static final String COINBULL_PREFIX = "COINBULL.";

    private static final String COMBINED_PRODUCT_CODE = "DEVT.COMBINEDPRODUCT";
    private static final String INDEX_BASKET_CODE = "DEVT.INDEXBASKET";
    private static final String FUND_SIMILAR_ASSET_CODE = "DEVT.FUNDSIMILARASSET";

    /**
     * Tests run in order and the first match wins. A null code is treated as "" and falls through
     * to Undefined. A combined product counts as Akt only when CHF-denominated and as Obl
     * otherwise. The result is recomputed on each call, and KObl is never returned here.
     */
    public InstrumentType getInstrumentType() {
        final String code = nullToEmpty(getInstrumentTypeCode());
        if (code.startsWith(BOND_PREFIX)) {
            return InstrumentType.Obl;
        } else if (code.equals(COMBINED_PRODUCT_CODE)) {
            return isChfDenominated() ? InstrumentType.Akt : InstrumentType.Obl;
        } else if (code.startsWith(SHARE_PREFIX)) {
            return InstrumentType.Akt;
        } else if (code.equals(INDEX_BASKET_CODE)) {
            return InstrumentType.Akt;
        } else if (code.startsWith(FUND_PREFIX)) {
            return InstrumentType.Anl;
        } else if (code.equals(FUND_SIMILAR_ASSET_CODE)) {
            return InstrumentType.Anl;
        } else if (code.startsWith(OPTION_PREFIX)) {
            return InstrumentType.Opt;
        } else if (code.startsWith(COINBULL_PREFIX)) {
            return InstrumentType.Edelmetalle;
        } else {
            return InstrumentType.Undefined;
        }
    }

    private String nullToEmpty(final String value) {
        return value != null ? value : ""; //$NON-NLS-1$
    }

    /**
     * Same as isSwissCountry: true only for country CH in any letter case, and false for null.
     */
    public boolean isSwiss() {
        return isSwissCountry();
    }

    public boolean isSwissCountry() {
        return "CH".equalsIgnoreCase(getCountry());
    }

    public boolean isChfDenominated() {
        return chfDenominated;
    }

    public String getIsin() {
        return isin;
    }

    public String getCountry() {
        return country;
    }

    public String getInstrumentTypeCode() {
        return instrumentTypeCode;
    }

    public Date getListedFrom() {
        return listedFrom;
    }

    public QuotationType getQuotationType() {
        return this.quotationType;
    }

    public double getEntryPrice() {
        return entryPrice;
    }

    public double getRepaymentPrice() {
        return repaymentPrice;
    }

}
