package com.beltavia.f.securities;

/**
 * Returns the SecurityQuery for the given tax year.
 */
public interface QueryProvider {

    SecurityQuery getQuery(int taxYear);

}
