package com.beltavia.f.securities;

/**
 * Returns the SecurityRepository for the given portal id.
 */
public interface RepositoryProvider {

    SecurityRepository getRepository(int portalId);

}
