/*
 * Enum of the country choices that SecurityRepository.searchSecurities takes.
 */
package com.beltavia.f.securities;

public enum CountryFilter {
    Alle, NurCH, NurAuslaendisische, NurUS,
}
