package com.beltavia.f.securities;

/**
 * Returns the SecurityRepository for the given tax year.
 */
public interface RepositoryProvider {

    SecurityRepository getRepository(int taxYear);

}
