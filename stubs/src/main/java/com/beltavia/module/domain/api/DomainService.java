// Stand-in for the platform's DomainService interface, which the program that loads these bundles provides.
package com.beltavia.module.domain.api;

/**
 * A named service of the platform.
 */
public interface DomainService {

    String getName();

}
