/*
 * SecurityDto whose entries are read, through an unchecked cast, as SecurityRecordEntry rows.
 */
package com.beltavia.f.securities;

import java.util.List;

public class SecurityHistoryDto extends SecurityDto {

    @Override
    public List<SecurityRecordEntry> getEntries() {
        return (List<SecurityRecordEntry>) super.getEntries();
    }
}
