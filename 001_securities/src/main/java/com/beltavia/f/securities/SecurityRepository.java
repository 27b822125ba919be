/*
 * Read contract for looking up Security and BondListing data, MarketQuote prices and search
 * results, plus a version number and the last update date. Bond listings are looked up by an int
 * id, while findSecurity takes a string.
 */
package com.beltavia.f.securities;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public interface SecurityRepository {

    Security findSecurity(String securityId, String securityDescription);

    List<BondListing> findBondListings(int securityId, String securityDescription);

    MarketQuote findQuote(String symbol);

    MarketQuote findLatestQuote(String country);

    List<MarketQuote> listQuotes();

    int getVersion();

    List<SecuritySearchResult> searchSecurities(String term, Collection<String> instrumentTypes, CountryFilter countryFilter, int maxRows);

    Date getLastUpdate();

}
