package com.beltavia.kursliste.db;

import com.beltavia.f.securities.SecurityDetail;
import com.beltavia.f.securities.SecurityValuation;
import com.beltavia.f.securities.SecurityPeriods;
import com.beltavia.f.securities.SecurityDateEntry;
import com.beltavia.f.securities.SecurityHistoryDto;
import com.beltavia.f.securities.SecurityRecordEntry;
import com.beltavia.f.securities.SecurityQuery;
import com.beltavia.f.securities.SecurityDto;
import com.beltavia.f.securities.InstrumentFilter;
import com.beltavia.f.securities.SecurityDetailedDto;
import com.beltavia.f.securities.SecurityFlagEntry;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

public class JdbcKurslisteService implements SecurityQuery {

    private final Logger log = LoggerFactory.getLogger(JdbcKurslisteService.class);
    private final String securityColumns =
            "v.id, v.isin, v.securityGroup, v.securityType, v.institutionname, v.securityname, v.valornumber, v.currency, inst.country, inst.city";
    private final String institutionJoin = "left join institution inst on v.institutionid = inst.id";
    private final DataSource dataSource;
    private final JdbcTemplate jdbcTemplate;
    private final NamedParameterJdbcTemplate namedJdbcTemplate;

    public JdbcKurslisteService(final DataSource dataSource) {
        this.dataSource = dataSource;
        jdbcTemplate = new JdbcTemplate(dataSource);
        namedJdbcTemplate = new NamedParameterJdbcTemplate(dataSource);
    }

    @Override
    public int getCount() {
        final String query = "Select year from settings";
        return jdbcTemplate.queryForObject(query, Integer.class);
    }

    @Override
    public List<SecurityDto> findSecurities(final String number) {
        if (StringUtils.isBlank(number)) {
            return Collections.emptyList();
        }

        final String query =
                "select id, isin, securityGroup, securityType, institutionname, securityname from share where valorNumber = :securitiesNumber "
                        + "union select id, isin, securityGroup, securityType, institutionname, securityname from bond where valorNumber = :securitiesNumber "
                        + "union select id, isin, securityGroup, securityType, institutionname, securityname from fund where valorNumber = :securitiesNumber "
                        + "union select id, isin, securityGroup, securityType, institutionname, securityname from derivative where valorNumber = :securitiesNumber";

        final List<SecurityDto> securities =
                namedJdbcTemplate.query(query, Collections.singletonMap("securitiesNumber", number),
                        new RowMapper<SecurityDto>() {
                            @Override
                            public SecurityDto mapRow(ResultSet rs, int rowNum) throws SQLException {
                                final SecurityDto security = new SecurityDto();
                                security.setId(rs.getLong(1));
                                security.setValorNumber(number);
                                security.setIsin(rs.getString(2));
                                security.setCategory(rs.getString(3));
                                security.setSecurityType(rs.getString(4));
                                security.setInstitutionName(rs.getString(5));
                                security.setSecurityName(rs.getString(6));
                                return security;
                            }
                        });

        return loadDetails(securities);
    }

    @Override
    public List<SecurityDto> findSecuritiesByIsin(final String isin) {
        if (StringUtils.isBlank(isin)) {
            return Collections.emptyList();
        }
        final String query =
                "select id, isin, securityGroup, securityType, valornumber from share where isin = :isin "
                        + "union select id, isin, securityGroup, securityType, valornumber from bond where isin = :isin "
                        + "union select id, isin, securityGroup, securityType, valornumber from fund where isin = :isin "
                        + "union select id, isin, securityGroup, securityType, valornumber from derivative where isin = :isin";

        final List<SecurityDto> securities =
                namedJdbcTemplate.query(query, Collections.singletonMap("isin", isin), new RowMapper<SecurityDto>() {
                    @Override
                    public SecurityDto mapRow(ResultSet rs, int rowNum) throws SQLException {
                        final SecurityDto security = new SecurityDto();
                        security.setId(rs.getLong(1));
                        security.setIsin(rs.getString(2));
                        security.setCategory(rs.getString(3));
                        security.setSecurityType(rs.getString(4));
                        security.setValorNumber(rs.getString(5));
                        return security;
                    }
                });

        return loadDetails(securities);
    }

    @Override
    public List<SecurityDto> findSecuritiesFiltered(final String institutionName,
                                                                  final InstrumentFilter securityFilter,
                                                                  final int maxResult) {
        final List<SecurityDto> securities = Collections.emptyList();
        if (StringUtils.isBlank(institutionName) || securityFilter == null) {
            return securities;
        }

        final boolean shares = securityFilter.isShare();
        final boolean bonds = securityFilter.isBond();
        final boolean funds = securityFilter.isFund();
        final boolean derivatives = securityFilter.isDerivative();

        final StringBuilder query = new StringBuilder();
        if (shares) {
            query.append("select ").append(securityColumns).append(" from share v ").append(institutionJoin)
                    .append(" ").append("where lower(v.institutionname) like :searchParam ");
        }

        if (bonds) {
            if (query.length() > 0) {
                query.append("union ");
            }
            query.append("select ").append(securityColumns).append(" from bond v ").append(institutionJoin)
                    .append(" ").append("where lower(v.institutionname) like :searchParam ");
        }
        if (funds) {
            if (query.length() > 0) {
                query.append("union ");
            }
            query.append("select ").append(securityColumns).append(" from fund v ").append(institutionJoin)
                    .append(" ").append("where lower(v.institutionname) like :searchParam ");
        }
        if (derivatives) {
            if (query.length() > 0) {
                query.append("union ");
            }
            query.append("select ").append(securityColumns).append(" from derivative v ").append(institutionJoin)
                    .append(" ").append("where lower(v.institutionname) like :searchParam ");
        }
        if (query.length() == 0) {
            return securities;
        }
        if (maxResult > 0) {
            query.append("limit " + maxResult);
        }

        return namedJdbcTemplate.query(query.toString(),
                Collections.singletonMap("searchParam", "%" + institutionName.toLowerCase() + "%"),
                new RowMapper<SecurityDto>() {
                    @Override
                    public SecurityDto mapRow(ResultSet rs, int rowNum) throws SQLException {
                        final SecurityDto security = new SecurityDto();
                        security.setIsin(rs.getString(2));
                        security.setCategory(rs.getString(3));
                        security.setSecurityType(rs.getString(4));
                        security.setInstitutionName(rs.getString(5));
                        security.setSecurityName(rs.getString(6));
                        security.setValorNumber(rs.getString(7));
                        security.setCurrency(rs.getString(8));
                        security.setCountry(rs.getString(9));
                        security.setCity(rs.getString(10));
                        return security;
                    }
                });
    }

    // Replaces each found security by its fully loaded variant including its payments
    private List<SecurityDto> loadDetails(List<SecurityDto> securities) {
        return securities.stream().map(sec -> {
            if (StringUtils.isNotBlank(sec.getCategory())) {
                final String valorNumber = sec.getValorNumber();

                switch (sec.getCategory()) {
                    case "SHARE":
                        final String detailQuery =
                                "select share.id, share.isin, share.securityGroup, share.securityType, share.institutionname, share.securityname, share.country, share.currency, share.nominalvalue, yearendshare.quotationtype, yearendshare.taxvaluechf, inst.city from share "
                                        + "left join yearendshare on share.id = yearendshare.shareid "
                                        + "left join institution inst on inst.id = share.institutionid "
                                        + "where share.id = :securityId";

                        final SecurityDetailedDto share = namedJdbcTemplate.queryForObject(detailQuery,
                                Collections.singletonMap("securityId", sec.getId()),
                                new RowMapper<SecurityDetailedDto>() {
                                    @Override
                                    public SecurityDetailedDto mapRow(ResultSet rs, int rowNum) throws SQLException {
                                        final SecurityDetailedDto share = new SecurityDetailedDto();
                                        share.setValorNumber(valorNumber);
                                        share.setIsin(rs.getString(2));
                                        share.setCategory(rs.getString(3));
                                        share.setSecurityType(rs.getString(4));
                                        share.setInstitutionName(rs.getString(5));
                                        share.setSecurityName(rs.getString(6));
                                        share.setCountry(rs.getString(7));
                                        share.setCity(rs.getString(12));
                                        share.setCurrency(rs.getString(8));
                                        share.setNominalAmount(rs.getBigDecimal(9));
                                        share.setQuotationType(rs.getString(10));
                                        share.setMarketValue(rs.getBigDecimal(11));
                                        return share;
                                    }
                                });

                        final String paymentQuery =
                                "select paymentdate, paymentvaluechf, withholdingtax, exdate, gratis, sign  from paymentshare "
                                        + "where shareid = :securityId "
                                        + "order by paymentdate, id";
                        final List<SecurityFlagEntry> sharePayments = namedJdbcTemplate.query(paymentQuery,
                                Collections.singletonMap(
                                        "securityId", sec.getId()),
                                new RowMapper<SecurityFlagEntry>() {
                                    @Override
                                    public SecurityFlagEntry mapRow(ResultSet rs, int rowNum) throws SQLException {
                                        final SecurityFlagEntry payment = new SecurityFlagEntry();
                                        payment.setDate(readLocalDate(rs, 1));
                                        payment.setValueChf(rs.getBigDecimal(2));
                                        payment.setIncluded(rs.getBoolean(3));
                                        payment.setEntryDate(readLocalDate(rs, 4));
                                        payment.setFlagged(rs.getBoolean(5));
                                        payment.setDescription(rs.getString(6));
                                        return payment;
                                    }
                                });
                        share.getEntries().addAll(sharePayments);
                        return share;

                    case "FUND":
                        final String detailQueryFund =
                                "select fund.id, fund.isin, fund.securityGroup, fund.securityType, fund.institutionname, fund.securityname, fund.country, fund.currency, fund.nominalvalue, yearendfund.quotationtype, yearendfund.taxvaluechf, inst.city from fund "
                                        + "left join yearendfund on fund.id = yearendfund.fundid "
                                        + "left join institution inst on inst.id = fund.institutionid "
                                        + " where fund.id = :securityId";

                        final SecurityHistoryDto fund = namedJdbcTemplate.queryForObject(detailQueryFund,
                                Collections.singletonMap("securityId", sec.getId()),
                                new RowMapper<SecurityHistoryDto>() {
                                    @Override
                                    public SecurityHistoryDto mapRow(ResultSet rs, int rowNum) throws SQLException {
                                        final SecurityHistoryDto fund = new SecurityHistoryDto();
                                        fund.setValorNumber(valorNumber);
                                        fund.setIsin(rs.getString(2));
                                        fund.setCategory(rs.getString(3));
                                        fund.setSecurityType(rs.getString(4));
                                        fund.setInstitutionName(rs.getString(5));
                                        fund.setSecurityName(rs.getString(6));
                                        fund.setCountry(rs.getString(7));
                                        fund.setCity(rs.getString(12));
                                        fund.setCurrency(rs.getString(8));
                                        fund.setNominalAmount(rs.getBigDecimal(9));
                                        fund.setQuotationType(rs.getString(10));
                                        fund.setMarketValue(rs.getBigDecimal(11));
                                        return fund;
                                    }
                                });

                        final String paymentQueryFund =
                                "select paymentdate, paymentvaluechf, withholdingtax, exdate, sign  from paymentfund "
                                        + "where fundid = :securityId "
                                        + "order by paymentdate, id";
                        final List<SecurityRecordEntry> fundPayments = namedJdbcTemplate.query(paymentQueryFund,
                                Collections.singletonMap(
                                        "securityId", sec.getId()),
                                new RowMapper<SecurityRecordEntry>() {
                                    @Override
                                    public SecurityRecordEntry mapRow(ResultSet rs, int rowNum) throws SQLException {
                                        final SecurityRecordEntry payment = new SecurityRecordEntry();
                                        payment.setDate(readLocalDate(rs, 1));
                                        payment.setValueChf(rs.getBigDecimal(2));
                                        payment.setIncluded(rs.getBoolean(3));
                                        payment.setRecordDate(readLocalDate(rs, 4));
                                        payment.setDescription(rs.getString(5));

                                        return payment;
                                    }
                                });
                        fund.getEntries().addAll(fundPayments);
                        return fund;
                    case "DEVT":
                        final String detailQueryDerivative =
                                "select derivative.id, derivative.isin, derivative.securityGroup, derivative.securityType, derivative.institutionname, derivative.securityname, derivative.country, derivative.currency, derivative.nominalvalue, derivative.issueDate, derivative.redemptionDate, derivative.redemptiondateearly, yearendderivative.quotationtype, yearendderivative.percent, yearendderivative.taxvaluechf, inst.city from derivative "
                                        + "left join yearendderivative on derivative.id = yearendderivative.derivativeid "
                                        + "left join institution inst on inst.id = derivative.institutionid "
                                        + "where derivative.id = :securityId";

                        final SecurityPeriods derivative = namedJdbcTemplate.queryForObject(detailQueryDerivative,
                                Collections.singletonMap("securityId", sec.getId()),
                                new RowMapper<SecurityPeriods>() {
                                    @Override
                                    public SecurityPeriods mapRow(ResultSet rs, int rowNum) throws SQLException {
                                        final SecurityPeriods derivative = new SecurityPeriods();
                                        derivative.setValorNumber(valorNumber);
                                        derivative.setIsin(rs.getString(2));
                                        derivative.setCategory(rs.getString(3));
                                        derivative.setSecurityType(rs.getString(4));
                                        derivative.setInstitutionName(rs.getString(5));
                                        derivative.setSecurityName(rs.getString(6));
                                        derivative.setCountry(rs.getString(7));
                                        derivative.setCity(rs.getString(16));
                                        derivative.setCurrency(rs.getString(8));
                                        derivative.setNominalAmount(rs.getBigDecimal(9));
                                        derivative.setStartDate(readLocalDate(rs, 10));
                                        derivative.setEndDate(readLocalDate(rs, 11));
                                        derivative.setReportDate(readLocalDate(rs, 12));
                                        derivative.setQuotationType(rs.getString(13));
                                        derivative.setPerformance(rs.getBigDecimal(14));
                                        derivative.setMarketValue(rs.getBigDecimal(15));
                                        return derivative;
                                    }
                                });

                        final String paymentQueryDerivative =
                                "select paymentdate, paymentvaluechf, withholdingtax, exdate, sign  from paymentderivative "
                                        + "where derivativeid = :securityId "
                                        + "order by paymentdate, id";
                        final List<SecurityDateEntry> derivativePayments = namedJdbcTemplate.query(
                                paymentQueryDerivative,
                                Collections.singletonMap(
                                        "securityId", sec.getId()),
                                new RowMapper<SecurityDateEntry>() {
                                    @Override
                                    public SecurityDateEntry mapRow(ResultSet rs, int rowNum) throws SQLException {
                                        final SecurityDateEntry payment = new SecurityDateEntry();
                                        payment.setDate(readLocalDate(rs, 1));
                                        payment.setValueChf(rs.getBigDecimal(2));
                                        payment.setIncluded(rs.getBoolean(3));
                                        payment.setEntryDate(readLocalDate(rs, 4));
                                        payment.setDescription(rs.getString(5));
                                        return payment;
                                    }
                                });
                        derivative.getEntries().addAll(derivativePayments);
                        return derivative;
                    case "BOND":
                        final String detailQueryBond =
                                "select bond.id, bond.isin, bond.securityGroup, bond.securityType, bond.institutionname, bond.securityname, bond.country, bond.currency, bond.nominalvalue, bond.interestrate, "
                                        + " bond.issueDate, bond.redemptionDate, bond.redemptiondateearly, yearendbond.quotationtype, yearendbond.percent, yearendbond.taxvaluechf, inst.city from bond "
                                        + "left join yearendbond on bond.id = yearendbond.bondid "
                                        + " left join institution inst on inst.id = bond.institutionid "
                                        + "where bond.id = :securityId";

                        final SecurityDetail bond = namedJdbcTemplate.queryForObject(detailQueryBond,
                                Collections.singletonMap("securityId", sec.getId()),
                                new RowMapper<SecurityDetail>() {
                                    @Override
                                    public SecurityDetail mapRow(ResultSet rs, int rowNum) throws SQLException {
                                        final SecurityDetail bond = new SecurityDetail();
                                        bond.setValorNumber(valorNumber);
                                        bond.setIsin(rs.getString(2));
                                        bond.setCategory(rs.getString(3));
                                        bond.setSecurityType(rs.getString(4));
                                        bond.setInstitutionName(rs.getString(5));
                                        bond.setSecurityName(rs.getString(6));
                                        bond.setCountry(rs.getString(7));
                                        bond.setCity(rs.getString(17));
                                        bond.setCurrency(rs.getString(8));
                                        bond.setNominalAmount(rs.getBigDecimal(9));
                                        bond.setAmount(rs.getBigDecimal(10));
                                        bond.setIssueDate(readLocalDate(rs, 11));
                                        bond.setMaturityDate(readLocalDate(rs, 12));
                                        bond.setExpiryDate(readLocalDate(rs, 13));
                                        bond.setQuotationType(rs.getString(14));
                                        bond.setTotalValue(rs.getBigDecimal(15));
                                        bond.setMarketValue(rs.getBigDecimal(16));
                                        return bond;
                                    }
                                });

                        final String paymentQueryBond =
                                "select paymentdate, paymentvaluechf, withholdingtax, sign  from paymentbond "
                                        + "where bondid = :securityId "
                                        + "order by paymentdate, id";
                        final List<SecurityValuation> bondPayments = namedJdbcTemplate.query(paymentQueryBond,
                                Collections.singletonMap(
                                        "securityId", sec.getId()),
                                new RowMapper<SecurityValuation>() {
                                    @Override
                                    public SecurityValuation mapRow(ResultSet rs, int rowNum) throws SQLException {
                                        final SecurityValuation payment = new SecurityValuation();
                                        payment.setDate(readLocalDate(rs, 1));
                                        payment.setValueChf(rs.getBigDecimal(2));
                                        payment.setIncluded(rs.getBoolean(3));
                                        payment.setDescription(rs.getString(4));
                                        return payment;
                                    }
                                });
                        bond.getEntries().addAll(bondPayments);
                        return bond;
                }
            }
            return sec;
        }).collect(Collectors.toList());

    }

    @Override
    public LocalDateTime getLastUpdated() {
        final String query = "SELECT creationdate FROM SETTINGS LIMIT 1";

        return namedJdbcTemplate.queryForObject(query, Collections.emptyMap(), LocalDateTime.class);
    }

    private LocalDate readLocalDate(ResultSet rs, int columnNr) throws SQLException {
        final java.sql.Date sqlDate = rs.getDate(columnNr);
        return sqlDate == null ? null : sqlDate.toLocalDate();
    }
}
