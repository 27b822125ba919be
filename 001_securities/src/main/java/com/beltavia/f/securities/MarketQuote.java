/*
 * Immutable price quote for one symbol, holding a name, a currency, the last price, a percent
 * change and a decimals count.
 */
package com.beltavia.f.securities;

public final class MarketQuote {

    private final String symbol;
    private final double lastPrice;
    private final double changePercent;
    private final int decimals;
    private final String currency;
    private final String name;

    /**
     * Arguments come in a different order from the fields: name and currency follow symbol, and
     * decimals comes before changePercent, so positional calls must keep this order.
     */
    public MarketQuote(String symbol, String name, String currency, double lastPrice, int decimals, double changePercent) {
        this.symbol = symbol;
        this.name = name;
        this.currency = currency;
        this.lastPrice = lastPrice;
        this.changePercent = changePercent;
        this.decimals = decimals;
    }

    public String getSymbol() {
        return symbol;
    }

    /**
     * Returns exactly what getLastPrice returns.
     */
    @Deprecated
    public double getLastPriceLegacy() {
        return getLastPrice();
    }

    public double getLastPrice() {
        return lastPrice;
    }

    public double getChangePercent() {
        return changePercent;
    }

    public int getDecimals() {
        return decimals;
    }

    public String getCurrency() {
        return currency;
    }

    public String getName() {
        return name;
    }
}
