package com.beltavia.kursliste.db;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.beltavia.kursliste.api.CompanyListItem;
import com.beltavia.kursliste.api.CountryFilter;
import com.beltavia.kursliste.api.Currency;
import com.beltavia.kursliste.api.Distribution;
import com.beltavia.kursliste.api.IKursliste;
import com.beltavia.kursliste.api.KurslisteResult;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * This class holds an implementation of an in-memory caching kursliste.
 */
public class CachingKursliste implements IKursliste {

    /**
     * Each memoized value and each cache entry is held for up to 300 seconds.
     */
    public static final int DEFAULT_EXPIRATION_SECONDS = 300;
    public static final int DEFAULT_MAXIMUM_SIZE = 50;

    private IKursliste delegate;

    private int expirationSeconds = DEFAULT_EXPIRATION_SECONDS;
    private int maximumSize = DEFAULT_MAXIMUM_SIZE;

    private Supplier<Integer> countSupplier;
    private Supplier<List<Currency>> allSupplier;
    private Supplier<Date> dateSupplier;
    /**
     * Each LoadingCache is bounded to maximumSize entries and expires entries after 300 seconds
     * without access.
     */
    private LoadingCache<String, Currency> identifierCache;
    private LoadingCache<String, Currency> alternateCache;

    /**
     * This must be called after setDelegate and before any read, or the suppliers and caches are
     * null. It also captures the current expirationSeconds, so changes made later have no effect
     * until it is called again.
     */
    public void initCaches() {
        if (delegate == null) {
            throw new IllegalStateException("No wrapped IKursliste instance provided!");
        }
        // Values are memoized for the whole time window, so count, getAll and getDate can be up to
        // expirationSeconds out of date.
        countSupplier = Suppliers.memoizeWithExpiration(delegate::count, expirationSeconds, TimeUnit.SECONDS);
        allSupplier = Suppliers.memoizeWithExpiration(delegate::getAll, expirationSeconds, TimeUnit.SECONDS);
        dateSupplier = Suppliers.memoizeWithExpiration(delegate::getDate, expirationSeconds, TimeUnit.SECONDS);
        identifierCache = CacheBuilder
                .newBuilder()
                .expireAfterAccess(expirationSeconds, TimeUnit.SECONDS)
                .maximumSize(maximumSize)
                .build(CacheLoader.from(delegate::findByIdentifier));
        alternateCache = CacheBuilder
                .newBuilder()
                .expireAfterAccess(expirationSeconds, TimeUnit.SECONDS)
                .maximumSize(maximumSize)
                .build(CacheLoader.from(delegate::findByAlternateIdentifier));
    }

    public void setExpirationSeconds(int expirationSeconds) {
        this.expirationSeconds = expirationSeconds;
    }

    public void setDelegate(IKursliste delegate) {
        this.delegate = delegate;
    }

    /**
     * query, queryRecords and search are not cached and always go to the delegate.
     */
    @Override
    public KurslisteResult query(String isoDate, String identifier) {
        return delegate.query(isoDate, identifier);
    }
    @Override
    public List<Distribution> queryRecords(int offset, String isoDate) {
        return delegate.queryRecords(offset, isoDate);
    }

    @Override
    public Currency findByIdentifier(String valorOrIsin) {
        // A null result from the delegate cannot be stored by a Guava cache, and the loader then
        // throws InvalidCacheLoadException. Checked failures come back wrapped in
        // UncheckedExecutionException.
        return identifierCache.getUnchecked(valorOrIsin);
    }

    @Override
    public Currency findByAlternateIdentifier(String alternateIdentifier) {
        return alternateCache.getUnchecked(alternateIdentifier);
    }

    @Override
    public List<Currency> getAll() {
        return allSupplier.get();
    }

    @Override
    public int count() {
        // The value is auto-unboxed, so a null count from the delegate would throw a
        // NullPointerException here.
        return countSupplier.get();
    }

    @Override
    public List<CompanyListItem> search(String query, Collection<String> tokens,
                                        CountryFilter country, int limit) {
        return delegate.search(query, tokens, country, limit);
    }

    @Override
    public Date getDate() {
        return dateSupplier.get();
    }
}
