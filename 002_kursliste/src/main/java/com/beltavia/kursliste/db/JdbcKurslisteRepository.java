/*
 * Reads securities, distributions, company search hits and currency quotes from a JDBC DataSource
 * and maps the rows into the SecurityRepository domain types. Each public lookup borrows a pooled
 * connection through openConnection, which records acquisition time and failures in Prometheus
 * metrics. It then builds its SQL with one of the build*Query methods, binds parameters, and maps
 * rows by column position or label. A finally block releases the result set, then the statement,
 * then the connection. Search terms are first classified by detectSearchType, which picks both the
 * WHERE clause and how the term is bound. Apart from the DataSource and the static metrics, no
 * state outlives a call.
 */
package com.beltavia.kursliste.db;

import com.beltavia.f.securities.SecuritySearchResult;
import com.beltavia.f.securities.MarketQuote;
import com.beltavia.f.securities.CountryFilter;
import com.beltavia.f.securities.SecurityException;
import com.beltavia.f.securities.BondListing;
import com.beltavia.f.securities.BondListingDetail;
import com.beltavia.f.securities.SecurityRepository;
import com.beltavia.f.securities.Security;

import io.prometheus.client.Counter;
import io.prometheus.client.Summary;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no per-call state. Every method opens and closes its own connection, so calls do not
 * depend on each other's order.
 */
public class JdbcKurslisteRepository implements SecurityRepository {
    private final Logger logger = LoggerFactory.getLogger(JdbcKurslisteRepository.class);

    /**
     * Static, so the summary and counter are registered once per class load with the default
     * Prometheus registry, not once per repository instance.
     */
    private static final Summary acquireTimer = Summary.build().name("kursliste_v2_connection_pool_acquire_timer")
            .help("Kursliste connection acquire timer").register();

    private static final Counter acquireFailureCounter = Counter.build().name("kursliste_v2_connection_pool_acquire_failure_cnt")
            .help("Kursliste connection acquire failure counter").register();

    private final DataSource dataSource;

    public JdbcKurslisteRepository(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Times every acquisition, including failed ones, because the timer is stopped in finally. A
     * failure raises the failure counter before the wrapped exception leaves, so callers get an
     * unchecked SecurityException rather than SQLException.
     */
    private Connection openConnection() {
        Summary.Timer timer = acquireTimer.startTimer();
        try {
            return this.dataSource.getConnection();
        } catch (SQLException e) {
            acquireFailureCounter.inc();
            // SQLException from the pool is wrapped in SecurityException, so callers see an
            // unchecked exception.
            throw new SecurityException(e);
        } finally {
            timer.observeDuration();
        }
    }

    /**
     * Accepts null so finally blocks can call it even when openConnection threw before con was
     * assigned. Close errors are only logged, so they never hide the exception that caused the
     * finally block to run.
     */
    private void closeConnection(Connection connection) {
        if (connection == null) {
            return;
        }
        try {
            if (!connection.isClosed()) {
                connection.close();
            }
        } catch (SQLException e) {
            logger.warn("Error while closing connection: " + e.getMessage(), e);
        }
    }

    /**
     * Builds one BondListing per distribution of the given valor number. Column 3 (the remark) is
     * collected into that listing's details. Rows arrive sorted by distribution id, so a run of
     * rows with the same id is one distribution joined to several remarks. Example: ids 7, 7, 9
     * give two listings, the first with two details and the second with one. Because of the LEFT
     * JOIN, a distribution with no remark still yields one detail whose text is null. Any failure,
     * including the wrapped pool failure, is rethrown as RuntimeException.
     */
    @Override
    public List<BondListing> findBondListings(int securityId, String securityDescription) {
        List<BondListing> result = new ArrayList<>();
        String sql = buildDistributionQuery();
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            con = openConnection();
            ps = con.prepareStatement(sql);
            ps.setInt(1, securityId);
            rs = ps.executeQuery();

            // -1 marks that no distribution has been seen yet. If the first row itself had id -1,
            // it would take the same-id path, and the aw null check would skip it.
            int last = -1;
            BondListing aw = null;
            while (rs.next()) {
                if (rs.getInt(1) == last) {
                    if (aw != null)
                        aw.getDetails().add(new BondListingDetail(aw.getId(), "", rs.getString(3)));
                } else {
                    // Maps columns 1, 2 and 4 to 16 positionally. The remark column (3) is not
                    // passed here, and the constructor's third and ninth arguments are fixed at
                    // null and 0. Reordering the SELECT in buildDistributionQuery requires
                    // changing these indices too.
                    aw = new BondListing(rs.getInt(1), rs.getString(2), null,
                            rs.getInt(4), rs.getString(5), rs.getString(6),
                            rs.getDouble(7), rs.getDouble(8), 0, rs.getString(9),
                            rs.getDouble(10), rs.getString(11),
                            rs.getBoolean(12), rs.getBoolean(13),
                            rs.getBoolean(14),
                            rs.getBoolean(15), rs.getBoolean(16));
                    result.add(aw);
                    last = aw.getId();
                    // The first row of a distribution also carries a remark, so it is added here
                    // as well as in the same-id branch.
                    aw.getDetails().add(new BondListingDetail(aw.getId(), "", rs.getString(3)));
                }
            }
        } catch (Exception e) {
            logger.warn("Kursliste.getAusschuettung {}, {}", e.getClass().getName(), e.getMessage());
            throw new RuntimeException("Kursliste.getAusschuettung", e);
        } finally {
            closeResultSet(rs);
            closePreparedStatement(ps);
            closeConnection(con);
        }
        return result;
    }

    @Override
    public Security findSecurity(String securityId, String securityDescription) {
        if (!KurslisteUtil.isValidIdentifier(securityId)) {
            return null;
        }

        Security kursliste = null;
        SecurityIdType type = detectSearchType(securityId);
        String sql = buildValorQuery(type);
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            con = openConnection();
            ps = con.prepareStatement(sql);

            switch (type) {
                case Valor:
                    // An identifier that passes validation but is not numeric throws
                    // NumberFormatException here. The dedicated catch below turns it into a logged
                    // null result instead of an exception.
                    ps.setLong(1, Long.parseLong(securityId));
                    break;
                case Isin:
                    // The ISIN is bound upper-cased, so lower-case input is compared in upper
                    // case.
                    ps.setString(1, securityId.toUpperCase());
                    break;
                default:
                    logger.warn("Attempt to get One valor with invalid search criteria {}", type);
            }
            rs = ps.executeQuery();
            if (rs.next()) {
                // The counter walks columns 1 to 17 in the order buildValorQuery selects them. The
                // literal 0 fills a constructor slot between column 7 and column 8 that the query
                // does not supply. Column 8 and column 15 are read as int, and columns 5 and 14 as
                // dates.
                int i = 1;
                kursliste = new Security(
                        rs.getInt(i++),
                        rs.getString(i++),
                        rs.getDouble(i++),
                        rs.getDouble(i++),
                        rs.getDate(i++),
                        rs.getDouble(i++),
                        rs.getDouble(i++),
                        0,
                        rs.getInt(i++),
                        rs.getString(i++),
                        rs.getString(i++),
                        rs.getString(i++),
                        rs.getString(i++),
                        rs.getString(i++),
                        rs.getDate(i++),
                        rs.getInt(i++),
                        rs.getDouble(i++),
                        rs.getDouble(i++)
                );
            }

        } catch (NumberFormatException e) {
            logger.warn("Failed to get one valor, wrong input param: {}", securityId);
        } catch (Exception e) {
            logger.warn("Failed to get one valor {}, {}", e.getClass().getName(), e.getMessage());
            throw new RuntimeException("Failed to get one valor", e);
        } finally {
            closeResultSet(rs);
            closePreparedStatement(ps);
            closeConnection(con);
        }

        return kursliste;
    }

    @Override
    public List<SecuritySearchResult> searchSecurities(String term, Collection<String> instrumentTypes, CountryFilter countryFilter, int maxRows) {
        // Always asks for the valor columns, so each hit carries a valor number, currency,
        // instrument type and country.
        return searchInternal(term, instrumentTypes, countryFilter, true, maxRows);
    }

    /**
     * A null or blank term returns an empty list without opening a connection. maxRows is applied
     * through setMaxRows, where JDBC treats 0 as no limit. Unlike findSecurity, a non-numeric
     * valor term is not caught separately, so its NumberFormatException surfaces as
     * RuntimeException.
     */
    private List<SecuritySearchResult> searchInternal(String term, Collection<String> instrumentTypes, CountryFilter countryFilter, boolean includeValor, int maxRows) {
        LinkedList<SecuritySearchResult> result = new LinkedList<>();
        if (term == null || term.trim().length() < 1) {
            return result;
        }

        SecurityIdType type = detectSearchType(term);
        String sql = buildTitelQuery(type, instrumentTypes, countryFilter, includeValor);

        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            con = openConnection();
            ps = con.prepareStatement(sql);
            ps.setMaxRows(maxRows);

            switch (type) {
                case ValorSeq:
                case Valor:
                    ps.setLong(1, Long.parseLong(term));
                    break;
                case Isin:
                    ps.setString(1, term.toUpperCase());
                    break;
                // The same pattern is bound twice, once for Bezeichnung and once for Sub_Fonds,
                // both compared in lower case. Example: the term "Nest" becomes "%nest%". A % or _
                // inside the term also acts as a LIKE wildcard.
                case Gesellschaft:
                    String s = "%" + term.toLowerCase() + "%";
                    ps.setString(1, s);
                    ps.setString(2, s);
                    break;
            }
            rs = ps.executeQuery();
            while (rs.next()) {
                // Without the valor columns the SELECT has only five columns, so columns 6 to 9
                // are read only when includeValor is true.
                String valor = includeValor ? rs.getString(6) : null;
                String currency = includeValor ? rs.getString(7) : null;
                String instrument = includeValor ? rs.getString(8) : null;
                String country = includeValor ? rs.getString(9) : null;
                result.add(new SecuritySearchResult(
                        rs.getInt(1),
                        rs.getString(2),
                        rs.getString(3),
                        rs.getString(4),
                        rs.getString(5),
                        valor, currency, instrument, country));
            }
        } catch (Exception e) {
            logger.warn("Failed to get Titel List {}, {}", e.getClass().getName(), e.getMessage());
            throw new RuntimeException("Failed to get Titel List", e);
        } finally {
            closeResultSet(rs);
            closePreparedStatement(ps);
            closeConnection(con);
        }
        return result;
    }

    /**
     * A term that passes isValidIdentifier is an ISIN if isIsin accepts it, and a valor number
     * otherwise. Every other term becomes a free-text company search.
     */
    private SecurityIdType detectSearchType(String term) {
        if (KurslisteUtil.isValidIdentifier(term)) {
            if (KurslisteUtil.isIsin(term)) {
                return SecurityIdType.Isin;
            } else {
                return SecurityIdType.Valor;
            }
        } else {
            return SecurityIdType.Gesellschaft;
        }
    }

    /**
     * Reads YEAR from the first SETTINGS row and returns 0 when the table is empty. The return
     * inside try still runs the finally cleanup.
     */
    @Override
    public int getVersion() {
        String sql = "SELECT * FROM SETTINGS";
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            con = openConnection();
            ps = con.prepareStatement(sql);
            rs = ps.executeQuery();
            if (rs.next()) {
                return rs.getInt("YEAR");
            }
            return 0;
        } catch (Exception e) {
            logger.warn("Kursliste.getTaxYear {}, {}", e.getClass().getName(), e.getMessage());
            throw new RuntimeException("Kursliste.getTaxYear", e);
        } finally {
            closeResultSet(rs);
            closePreparedStatement(ps);
            closeConnection(con);
        }
    }

    /**
     * Rejects a null or empty code before touching the database. The code is bound exactly as
     * given, without the upper-casing findLatestQuote applies. Returns null when no currency row
     * matches; columns are read by label.
     */
    @Override
    public MarketQuote findQuote(String currency) {
        if (currency == null || currency.isEmpty()) {
            throw new IllegalArgumentException("getCurrency: Currency code must not be empty");
        }

        String sql = buildCurrencyQuery();
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            con = openConnection();
            ps = con.prepareStatement(sql);
            ps.setString(1, currency);
            rs = ps.executeQuery();
            if (rs.next()) {
                String code = rs.getString("Waehrungscode");
                double kurs = rs.getDouble("Kurs");
                int pro = rs.getInt("Pro");
                String land = rs.getString("Land");
                String name = rs.getString("Name");
                double yearEndPrice = rs.getDouble("YearEndPrice");
                return new MarketQuote(code, name, land, kurs, pro, yearEndPrice);
            }
            return null;
        } catch (Exception e) {
            logger.warn("Failed to get currency {}, {}", e.getClass().getName(), e.getMessage());
            throw new RuntimeException("Failed to get currency", e);
        } finally {
            closeResultSet(rs);
            closePreparedStatement(ps);
            closeConnection(con);
        }
    }

    /**
     * The country code is upper-cased before binding. The subquery can match several currencies,
     * but only the first row is returned. The query has no ORDER BY, so which row comes first is
     * up to the database. Returns null when nothing matches.
     */
    @Override
    public MarketQuote findLatestQuote(String country) {
        if (country == null || country.isEmpty()) {
            throw new IllegalArgumentException("getCurrencyForCountry: Country code must not be empty");
        }

        String sql = buildCurrencyForCountryQuery();
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            con = openConnection();
            ps = con.prepareStatement(sql);
            ps.setString(1, country.toUpperCase());
            rs = ps.executeQuery();
            if (rs.next()) {
                String code = rs.getString("Waehrungscode");
                double kurs = rs.getDouble("Kurs");
                int pro = rs.getInt("Pro");
                String land = rs.getString("Land");
                String name = rs.getString("Name");
                double yearEndPrice = rs.getDouble("YearEndPrice");
                return new MarketQuote(code, name, land, kurs, pro, yearEndPrice);
            }
            return null;
        } catch (Exception e) {
            logger.warn("Failed to get currency {}, {}", e.getClass().getName(), e.getMessage());
            throw new RuntimeException("Failed to get currency", e);
        } finally {
            closeResultSet(rs);
            closePreparedStatement(ps);
            closeConnection(con);
        }
    }

    /**
     * Loads every currency and moves CHF, EUR and USD, matched case-insensitively, to the front.
     * The rest keep the query's ascending code order. Example: rows AUD, CHF, EUR, GBP, USD give
     * CHF, EUR, USD, AUD, GBP.
     */
    @Override
    public List<MarketQuote> listQuotes() {
        List<MarketQuote> result = new ArrayList<>();
        MarketQuote chfCurrency = null;
        MarketQuote eurCurrency = null;
        MarketQuote usdCurrency = null;
        String sql = buildCurrenciesQuery();
        Connection con = null;
        Statement st = null;
        ResultSet rs = null;
        try {
            con = openConnection();
            // A plain Statement is enough because the query has no parameters. It is released
            // through closeStatement, not closePreparedStatement.
            st = con.createStatement();
            rs = st.executeQuery(sql);
            while (rs.next()) {
                String code = rs.getString("Waehrungscode");
                double kurs = rs.getDouble("Kurs");
                int pro = rs.getInt("Pro");
                String land = rs.getString("Land");
                String name = rs.getString("Name");
                double yearEndPrice = rs.getDouble("YearEndPrice");
                MarketQuote c = new MarketQuote(code, name, land, kurs, pro, yearEndPrice);
                if ("CHF".equalsIgnoreCase(code)) {
                    chfCurrency = c;
                } else if ("EUR".equalsIgnoreCase(code)) {
                    eurCurrency = c;
                } else if ("USD".equalsIgnoreCase(code)) {
                    usdCurrency = c;
                } else {
                    result.add(c);
                }
            }

            // CHF zuerst, dann EUR, dann USD
            if (usdCurrency != null) {
                // Each block inserts at index 0, so the later blocks push earlier ones back. That
                // is why USD is inserted first and CHF last.
                result.add(0, usdCurrency);
            }

            if (eurCurrency != null) {
                result.add(0, eurCurrency);
            }

            if (chfCurrency != null) {
                result.add(0, chfCurrency);
            }

        } catch (Exception e) {
            logger.warn("Failed to get currency list {}, {}", e.getClass().getName(), e.getMessage());
            throw new RuntimeException("Failed to get currency list", e);
        } finally {
            closeResultSet(rs);
            closeStatement(st);
            closeConnection(con);
        }
        return result;
    }

    /**
     * These close helpers catch Throwable, so one failing close is only logged and the remaining
     * resources in the finally block still get closed.
     */
    private void closeResultSet(ResultSet rs) {
        try {
            if (rs != null) rs.close();
        } catch (Throwable e) {
            logger.warn("Failed to close ResultSet", e);
        }
    }

    private void closePreparedStatement(PreparedStatement ps) {
        try {
            if (ps != null) ps.close();
        } catch (Throwable e) {
            logger.warn("Failed to close PreparedStatement", e);
        }
    }

    private void closeStatement(Statement ps) {
        try {
            if (ps != null) ps.close();
        } catch (Throwable e) {
            logger.warn("Failed to close Statement", e);
        }
    }

    /**
     * Column positions here are the ones findBondListings reads. The LEFT JOIN matches remarks on
     * both company id and valor number, producing one row per remark, or one row with a null
     * remark.
     */
    public String buildDistributionQuery() {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append("Ausschuettung.Ausschuettungs_Id, ");
        sb.append("Ausschuettung.EX_Datum, ");
        sb.append("Bemerkung.Bemerkung, ");        // Bemerkung @ 3
        sb.append("Ausschuettung.Valornummer, ");  // Valornummer
        sb.append("Ausschuettung.Zahlbar_bis, ");
        sb.append("Ausschuettung.Coupon, ");
        sb.append("Ausschuettung.Bruttobetrag_CHF, ");
        sb.append("Ausschuettung.Steuerbetrag, ");
        sb.append("Ausschuettung.Abkuerzung, ");   // Abkuerzung
        sb.append("Ausschuettung.Zinssatz21, ");   // Zinssatz21
        sb.append("Ausschuettung.ZinsDat21, ");    // ZinsDat21
        sb.append("Ausschuettung.withHoldingTax, ");
        sb.append("Ausschuettung.paymentAscertained, ");
        sb.append("Ausschuettung.taxEvent, ");
        sb.append("Ausschuettung.capitalGain, ");
        sb.append("Ausschuettung.gratis ");
        sb.append("FROM Ausschuettung ");
        sb.append("LEFT JOIN Bemerkung ON ");
        sb.append("Ausschuettung.Gesellschafts_Id = ");
        sb.append("Bemerkung.Gesellschafts_Id ");
        sb.append("AND Ausschuettung.Valornummer = ");
        sb.append("Bemerkung.Valornummer ");
        sb.append("WHERE ");
        sb.append("Ausschuettung.Valornummer = ?");
        // The ordering by distribution id is what lets findBondListings group the remark rows of
        // one distribution.
        sb.append(" ORDER BY Ausschuettung.Ausschuettungs_Id;");
        return sb.toString();
    }

    /**
     * Columns are read positionally by findSecurity. The INNER JOIN means a valor without a
     * matching Kategorie row is not found. A company-name type yields the always-false condition 1
     * = 0, so the query returns no rows rather than failing.
     */
    private String buildValorQuery(SecurityIdType type) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append("Valor.Valornummer, ");          // Valornummer 1
        sb.append("Valor.Waehrungscode, ");        // Waehrungscode 2
        sb.append("Valor.Nominalwert, ");          // Nominalwert 3
        sb.append("Valor.Zins, ");                 // Zins 4
        sb.append("Valor.Rueckzahlungsdatum, ");   // Rueckzahlungsdatum 5
        sb.append("Valor.Steuerwert as Steuerwert,");           // Steuerwert 6
        sb.append("Valor.SteuerwertBL as Steuerwert,");          // SteuerwertBL 7
        sb.append("Valor.Emissionsjahr, ");        // Emissionsjahr 8
        sb.append("Valor.Isocode, ");              // Isocode 9
        sb.append("Kategorie.Kategorie, ");        // Kategorie 10
        sb.append("Valor.ISIN, ");                 // ISIN 11
        sb.append("Valor.Land, ");                 // Land 12
        sb.append("Valor.InstrumentType, ");       // InstrumentType 13
        sb.append("Valor.Datum_Kotiert_Ab, ");     // Datum Kotiert Ab 14
        sb.append("Valor.QuotationType, ");        // QuotationType 15
        sb.append("Valor.Emissionspreis, ");       // Emission Price 16
        sb.append("Valor.Rueckzahlungspreis ");    // Redemption Price 17
        sb.append(" FROM Valor ");
        sb.append("INNER JOIN Kategorie ON ");
        sb.append("Valor.Kategorie_Id = ");
        sb.append("Kategorie.Kategorie_Id ");
        sb.append("WHERE ");

        switch (type) {
            case Valor:
            case ValorSeq:
                sb.append("Valor.Valornummer = ?");
                break;
            case Isin:
                sb.append("Valor.ISIN = ?");
                break;
            case Gesellschaft:
                sb.append("1 = 0");
                break;
        }
        sb.append(";");
        return sb.toString();
    }

    /**
     * Builds the company search. For Valor, ValorSeq and Isin, the condition opens a parenthesis
     * that stays open until the optional filters are appended and the final ") " closes it.
     * Without valor columns, that parenthesis is an IN subquery, so the filters apply inside it.
     * Example: Isin, includeValor true, NurCH, no types gives "WHERE (Valor.ISIN = ? AND
     * Valor.Land = 'CH' ) ORDER BY ...". DISTINCT collapses duplicates produced by the join. With
     * valor columns, a company still appears once per matching valor.
     */
    private String buildTitelQuery(SecurityIdType type, Collection<String> instrumentTypes, CountryFilter countryFilter, boolean includeValor) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT DISTINCT ");
        sb.append("Gesellschaft.Gesellschafts_Id, ");  // Gesellschafts_Id 1
        sb.append("Gesellschaft.Bezeichnung, ");       // Bezeichnung 2
        sb.append("Gesellschaft.KurBez, ");            // KurBez 3
        sb.append("Gesellschaft.Sub_Fonds, ");         // Sub_Fonds 4
        sb.append("Gesellschaft.Ort ");                // Ort 5

        if (includeValor) {
            sb.append(", Valor.Valornummer");             // 6
            sb.append(", Valor.Waehrungscode");           // 7
            sb.append(", Valor.InstrumentType");          // 8
            sb.append(", Valor.Land ");                   // 9
        }

        sb.append("FROM Gesellschaft ");
        sb.append("LEFT JOIN Valor on Valor.Gesellschafts_Id = Gesellschaft.Gesellschafts_Id WHERE ");
        switch (type) {
            case Valor:
            case ValorSeq:
                if (includeValor) {
                    sb.append("(Valor.Valornummer = ? ");
                } else {
                    sb.append("Gesellschaft.Gesellschafts_Id IN ");
                    sb.append("(SELECT Valor.Gesellschafts_Id ");
                    sb.append("FROM Valor WHERE Valor.Valornummer = ? ");
                }
                break;
            case Isin:
                if (includeValor) {
                    sb.append("(Valor.ISIN = ? ");
                } else {
                    sb.append("Gesellschaft.Gesellschafts_Id IN ");
                    sb.append("(SELECT Valor.Gesellschafts_Id ");
                    sb.append("FROM Valor WHERE Valor.ISIN = ? ");
                }
                break;
            case Gesellschaft:
                sb.append("(LOWER(Gesellschaft.Bezeichnung) LIKE ? ");
                sb.append("OR LOWER(Gesellschaft.Sub_Fonds) LIKE ?) ");
                break;
            default:
                break;
        }

        // The company-name branch closes its own parenthesis, so its filters are applied directly
        // to the joined Valor rows.
        if (type == SecurityIdType.Gesellschaft) {
            boolean clausePresent = false;
            // countNonNull prevents an empty "IN ()" when the collection is null or holds only
            // nulls. Each non-null type becomes a quoted literal. Example: ["Fund", null, "Bond"]
            // gives IN ('Fund', 'Bond').
            if (countNonNull(instrumentTypes) > 0) {
                clausePresent = true;
                sb.append(" AND Valor.InstrumentType IN (");
                String sep = "";
                for (String it : instrumentTypes) {
                    if (it != null) {
                        sb.append(sep);
                        sep = ", ";
                        sb.append(quote(it));
                    }
                }
                sb.append(") ");
            }
            // A switch on a null countryFilter throws NullPointerException, so callers must pass a
            // value.
            switch (countryFilter) {
                // With no instrument filter, this keeps only companies that have at least one
                // valor; the LEFT JOIN would otherwise return them with null valor columns. An
                // instrument filter already excludes such rows, so the check is then omitted.
                case Alle:
                    if (!clausePresent) {
                        sb.append(" AND Valor.Gesellschafts_Id IS NOT NULL ");
                    }
                    break;
                case NurCH:
                    sb.append("AND ");
                    sb.append("Valor.Land = 'CH' ");
                    break;
                case NurUS:
                    sb.append("AND ");
                    sb.append("Valor.Land = 'US' ");
                    break;
                case NurAuslaendisische:
                    sb.append("AND ");
                    sb.append("Valor.Land <> 'CH' ");
                    break;
            }
        } else {
            if (countNonNull(instrumentTypes) > 0) {
                sb.append(" AND Valor.InstrumentType IN (");
                String sep = "";
                for (String it : instrumentTypes) {
                    if (it != null) {
                        sb.append(sep);
                        sep = ", ";
                        sb.append(quote(it));
                    }
                }
                sb.append(") ");
            }
            // Alle adds no condition in this branch, because the identifier condition already
            // requires a matching valor.
            switch (countryFilter) {
                case NurCH:
                    sb.append("AND Valor.Land = 'CH' ");
                    break;
                case NurUS:
                    sb.append("AND Valor.Land = 'US' ");
                    break;
                case NurAuslaendisische:
                    sb.append("AND Valor.Land <> 'CH' ");
                    break;
            }
            sb.append(") ");
        }

        sb.append("ORDER BY ");
        sb.append("Gesellschaft.Bezeichnung, ");
        sb.append("Gesellschaft.Sub_Fonds, ");
        sb.append("Gesellschaft.Ort;");
        return sb.toString();
    }

    /**
     * Doubles each single quote so the value stays one SQL string literal. Example: O'Neil becomes
     * 'O''Neil'.
     */
    private String quote(String s) {
        return "'" + s.replaceAll("'", "''") + "'";
    }

    /**
     * A null collection counts as 0, so callers may pass null for no instrument filter.
     */
    private int countNonNull(Collection<String> coll) {
        int val = 0;
        if (coll != null) {
            for (String el : coll) {
                if (el != null) val++;
            }
        }
        return val;
    }

    /**
     * Selects the same columns in the same order as buildValorQuery for all valors of one company,
     * sorted by valor number. The int company id is concatenated directly. The instrument and
     * country filters follow the same rules as the identifier branch of buildTitelQuery, and Alle
     * adds nothing.
     */
    private String buildValorsByCompanyQuery(int gesId, Collection<String> instrumentTypes, CountryFilter countryFilter) {

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append("Valor.Valornummer, ");          // Valornummer 1
        sb.append("Valor.Waehrungscode, ");        // Waehrungscode 2
        sb.append("Valor.Nominalwert, ");          // Nominalwert 3
        sb.append("Valor.Zins, ");                 // Zins 4
        sb.append("Valor.Rueckzahlungsdatum, ");   // Rueckzahlungsdatum 5
        sb.append("Valor.Steuerwert as Steuerwert,");           // Steuerwert 6
        sb.append("Valor.SteuerwertBL as Steuerwert,");          // SteuerwertBL 7
        sb.append("Valor.Emissionsjahr, ");        // Emissionsjahr 8
        sb.append("Valor.Isocode, ");              // Isocode 9
        sb.append("Kategorie.Kategorie, ");        // Kategorie 10
        sb.append("Valor.ISIN, ");                 // ISIN 11
        sb.append("Valor.Land, ");                 // Land 12
        sb.append("Valor.InstrumentType, ");       // InstrumentType 13
        sb.append("Valor.Datum_Kotiert_Ab, ");     // Datum Kotiert Ab
        sb.append("Valor.QuotationType, ");        // QuotationType
        sb.append("Valor.Emissionspreis, ");       // Emission Price
        sb.append("Valor.Rueckzahlungspreis ");    // Redemption Price
        sb.append("FROM Valor");
        sb.append(" INNER JOIN Kategorie ON ");
        sb.append("Valor.Kategorie_Id = ");
        sb.append("Kategorie.Kategorie_Id ");
        sb.append("WHERE ");
        sb.append("Valor.Gesellschafts_Id = ");
        sb.append(gesId);
        sb.append(" ");

        if (countNonNull(instrumentTypes) > 0) {
            sb.append("AND Valor.InstrumentType IN (");
            String sep = "";
            for (String it : instrumentTypes) {
                if (it != null) {
                    sb.append(sep);
                    sep = ", ";
                    sb.append(quote(it));
                }
            }
            sb.append(") ");
        }

        switch (countryFilter) {
            case NurCH:
                sb.append("AND Valor.Land = 'CH' ");
                break;
            case NurUS:
                sb.append("AND Valor.Land = 'US' ");
                break;
            case NurAuslaendisische:
                sb.append("AND Valor.Land <> 'CH' ");
                break;
        }
        sb.append("ORDER BY Valor.Valornummer;");
        return sb.toString();
    }


    /**
     * findQuote reads these columns by label, so renaming a column here requires changing the
     * getString and getDouble calls too.
     */
    public String buildCurrencyQuery() {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append("Waehrungscode, ");      // Waehrungscode 1
        sb.append("Kurs, ");               // Kurs 2
        sb.append("Pro, ");                // Pro 3
        sb.append("Land, ");               // Land 4
        sb.append("Name, ");               // Name 5
        sb.append("YearEndPrice ");         // Yearendprice 6
        sb.append("FROM Waehrung WHERE Waehrungscode=?");
        return sb.toString();
    }

    /**
     * Looks up the country's currency codes in the country table and returns their Waehrung rows.
     * The single parameter is the country code.
     */
    public String buildCurrencyForCountryQuery() {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append("Waehrungscode, ");      // Waehrungscode 1
        sb.append("Kurs, ");               // Kurs 2
        sb.append("Pro, ");                // Pro 3
        sb.append("Land, ");               // Land 4
        sb.append("Name, ");               // Name 5
        sb.append("YearEndPrice ");         // Yearendprice 6
        sb.append("FROM Waehrung WHERE Waehrungscode IN (select currency from country where country = ?)");
        return sb.toString();
    }


    /**
     * The ascending code order is what listQuotes keeps for every currency other than CHF, EUR and
     * USD.
     */
    public String buildCurrenciesQuery() {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append("Waehrungscode, ");      // Waehrungscode 1
        sb.append("Kurs, ");               // Kurs 2
        sb.append("Pro, ");                // Pro 3
        sb.append("Land, ");               // Land 4
        sb.append("Name, ");               // Name 5
        sb.append("YearEndPrice ");         // Yearendprice 6
        sb.append("FROM Waehrung ORDER BY Waehrungscode ASC");
        return sb.toString();
    }


    /**
     * Returns the CREATIONDATE timestamp of the first SETTINGS row, or null when the table is
     * empty. The loop returns on its first pass, so it never reads past one row. A
     * java.sql.Timestamp is a java.util.Date, so it is returned directly.
     */
    @Override
    public Date getLastUpdate() {
        String sql = "SELECT * FROM SETTINGS";
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            con = openConnection();
            ps = con.prepareStatement(sql);
            rs = ps.executeQuery();
            while (rs.next()) {
                return rs.getTimestamp("CREATIONDATE");
            }
            return null;
        } catch (Exception e) {
            logger.warn("Kursliste.getKLTimeStamp {}, {}", e.getClass().getName(), e.getMessage());
            throw new RuntimeException("Kursliste.getKLTimeStamp", e);
        } finally {
            closeResultSet(rs);
            closePreparedStatement(ps);
            closeConnection(con);
        }
    }
}
