/*
 * Read contract over a security store: a row count, text, ISIN and filtered searches that return
 * SecurityDto lists, and the last update time.
 */
package com.beltavia.f.securities;

import java.time.LocalDateTime;
import java.util.List;

public interface SecurityQuery {

    int getCount();

    List<SecurityDto> findSecurities(String text);

    List<SecurityDto> findSecuritiesByIsin(String isin);

    List<SecurityDto> findSecuritiesFiltered(String institutionName, InstrumentFilter instrumentFilter, int maxRows);

    LocalDateTime getLastUpdated();

}
