package com.beltavia.f.securities;

/**
 * Returns the SecurityQuery for the given portal id.
 */
public interface QueryProvider {

    SecurityQuery getQuery(int portalId);

}
