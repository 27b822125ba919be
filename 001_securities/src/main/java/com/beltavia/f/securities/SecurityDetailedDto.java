/*
 * SecurityDto whose entries are read, through an unchecked cast, as SecurityFlagEntry rows.
 */
package com.beltavia.f.securities;

import java.util.List;

public class SecurityDetailedDto extends SecurityDto {

    @Override
    public List<SecurityFlagEntry> getEntries() {
        return (List<SecurityFlagEntry>) super.getEntries();
    }
}
