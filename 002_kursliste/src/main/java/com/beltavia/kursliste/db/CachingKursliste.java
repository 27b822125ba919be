package com.beltavia.kursliste.db;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.beltavia.f.securities.SecuritySearchResult;
import com.beltavia.f.securities.CountryFilter;
import com.beltavia.f.securities.MarketQuote;
import com.beltavia.f.securities.BondListing;
import com.beltavia.f.securities.SecurityRepository;
import com.beltavia.f.securities.Security;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

/**
 * This class holds an implementation of an in-memory caching kursliste.
 */
public class CachingKursliste implements SecurityRepository {

    /**
     * Each memoized value and each cache entry is held for up to 300 seconds.
     */
    public static final int DEFAULT_EXPIRATION_SECONDS = 300;
    public static final int DEFAULT_MAXIMUM_SIZE = 50;

    private SecurityRepository delegate;

    private int expirationSeconds = DEFAULT_EXPIRATION_SECONDS;
    private int maximumSize = DEFAULT_MAXIMUM_SIZE;

    private Supplier<Integer> taxYearSupplier;
    private Supplier<List<MarketQuote>> quotesSupplier;
    private Supplier<Date> dateSupplier;
    /**
     * Each LoadingCache is bounded to maximumSize entries and expires entries 300 seconds after
     * they are loaded.
     */
    private LoadingCache<String, Optional<MarketQuote>> currencyCache;
    private LoadingCache<String, Optional<MarketQuote>> countryCache;

    /**
     * This must be called after setDelegate and before any read, or the suppliers and caches are
     * null. It also captures the current expirationSeconds, so changes made later have no effect
     * until it is called again.
     */
    public void initCaches() {
        if (delegate == null) {
            throw new IllegalStateException("No wrapped IKursliste instance provided!");
        }
        // Values are memoized for the whole time window, so getVersion, listQuotes and
        // getLastUpdate can be up to expirationSeconds out of date.
        taxYearSupplier = Suppliers.memoizeWithExpiration(delegate::getVersion, expirationSeconds, TimeUnit.SECONDS);
        quotesSupplier = Suppliers.memoizeWithExpiration(delegate::listQuotes, expirationSeconds, TimeUnit.SECONDS);
        dateSupplier = Suppliers.memoizeWithExpiration(delegate::getLastUpdate, expirationSeconds, TimeUnit.SECONDS);
        currencyCache = CacheBuilder
                .newBuilder()
                .expireAfterWrite(expirationSeconds, TimeUnit.SECONDS)
                .maximumSize(maximumSize)
                .build(CacheLoader.from(code -> Optional.ofNullable(delegate.findQuote(code))));
        countryCache = CacheBuilder
                .newBuilder()
                .expireAfterWrite(expirationSeconds, TimeUnit.SECONDS)
                .maximumSize(maximumSize)
                .build(CacheLoader.from(country -> Optional.ofNullable(delegate.findLatestQuote(country))));
    }

    public void setExpirationSeconds(int expirationSeconds) {
        this.expirationSeconds = expirationSeconds;
    }

    public void setDelegate(SecurityRepository delegate) {
        this.delegate = delegate;
    }

    /**
     * findSecurity, findBondListings and searchSecurities are not cached and always go to the
     * delegate.
     */
    @Override
    public Security findSecurity(String securityId, String securityDescription) {
        return delegate.findSecurity(securityId, securityDescription);
    }
    @Override
    public List<BondListing> findBondListings(int securityId, String securityDescription) {
        return delegate.findBondListings(securityId, securityDescription);
    }

    @Override
    public MarketQuote findQuote(String currency) {
        // A Guava cache cannot store null, so an unknown code is cached as an empty Optional and
        // answered with null, as the delegate does. Checked failures come back wrapped in
        // UncheckedExecutionException.
        return currencyCache.getUnchecked(currency).orElse(null);
    }

    @Override
    public MarketQuote findLatestQuote(String country) {
        return countryCache.getUnchecked(country).orElse(null);
    }

    @Override
    public List<MarketQuote> listQuotes() {
        return quotesSupplier.get();
    }

    @Override
    public int getVersion() {
        // The value is auto-unboxed, so a null tax year from the delegate would throw a
        // NullPointerException here.
        return taxYearSupplier.get();
    }

    @Override
    public List<SecuritySearchResult> searchSecurities(String term, Collection<String> instrumentTypes,
                                        CountryFilter countryFilter, int maxRows) {
        return delegate.searchSecurities(term, instrumentTypes, countryFilter, maxRows);
    }

    @Override
    public Date getLastUpdate() {
        return dateSupplier.get();
    }
}
