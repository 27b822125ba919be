/*
 * Entry type with no fields of its own; SecurityDetail lists these as its entries.
 */
package com.beltavia.f.securities;

public class SecurityValuation extends SecurityEntry {

}
