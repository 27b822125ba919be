package com.beltavia.f.securities;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Lookup operations over securities, bond listings and market quotes for one repository.
 */
public interface SecurityRepository {

    Security findSecurity(String isin, String valorNumber);

    List<BondListing> findBondListings(int valor, String propId);

    MarketQuote findQuote(String symbol);

    MarketQuote findLatestQuote(String isin);

    List<MarketQuote> listQuotes();

    int getVersion();

    List<SecuritySearchResult> searchSecurities(String text, Collection<String> propIds, CountryFilter countryFilter, int limit);

    Date getLastUpdate();

}
