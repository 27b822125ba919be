/*
 * Runs the V2.1 registry against a freshly loaded PostgreSQL database. Each test binds one mocked
 * reference for tax year 2023 and gets its SecurityQuery. The tests cover which query the registry
 * keeps per year, how each search loads a different SecurityDto subtype with its dated entries,
 * how group filters and limits apply, and that every query call records exactly one Prometheus
 * timing.
 */
package com.beltavia.kursliste.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beltavia.f.securities.InstrumentFilter;
import com.beltavia.f.securities.SecurityDateEntry;
import com.beltavia.f.securities.SecurityDetail;
import com.beltavia.f.securities.SecurityDetailedDto;
import com.beltavia.f.securities.SecurityDto;
import com.beltavia.f.securities.SecurityFlagEntry;
import com.beltavia.f.securities.SecurityHistoryDto;
import com.beltavia.f.securities.SecurityPeriods;
import com.beltavia.f.securities.SecurityQuery;
import com.beltavia.f.securities.SecurityRecordEntry;
import com.beltavia.f.securities.SecurityValuation;

import io.prometheus.client.CollectorRegistry;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.ServiceReference;

class KurslisteV21RegistryTest {

    /**
     * The reference bound in setup; the replacement test unbinds it to show that the newer binding
     * survives.
     */
    private ServiceReference ref;
    private KurslisteV21Registry registry;
    private SecurityQuery kursliste;

    @BeforeEach
    void bind() throws Exception {
        ref = TestDatabase.reference("jdbc/kursliste2023", "2023");
        registry = new KurslisteV21Registry();
        registry.setBundleContext(TestDatabase.context(TestDatabase.load("/kursliste-v21.sql")));
        registry.bindDataSource(ref);
        kursliste = registry.getQuery(2023);
    }

    @Test
    void registryFilesTheQueryByTaxYear() {
        // 2023 is the tax year read from the SETTINGS rows, not the year passed to getQuery.
        assertEquals(2023, kursliste.getCount());
        // A second reference for the same year takes over the slot. Unbinding the first reference
        // afterwards leaves the newer query in place, and only unbinding the newer one empties the
        // slot, so getQuery then returns null.
        ServiceReference replacement = TestDatabase.reference("jdbc/kursliste2023b", "2023");
        registry.bindDataSource(replacement);
        SecurityQuery replacing = registry.getQuery(2023);
        registry.unbindDataSource(ref);
        assertSame(replacing, registry.getQuery(2023));
        registry.unbindDataSource(replacement);
        assertNull(registry.getQuery(2023));
    }

    @Test
    void findSecuritiesLoadsAShareWithItsPayments() {
        // The cast asserts the subtype: a share is returned as SecurityDetailedDto, and any other
        // subtype would fail with ClassCastException.
        SecurityDetailedDto share = (SecurityDetailedDto) single(kursliste.findSecurities("3886335"));
        assertEquals("CH0038863350", share.getIsin());
        assertEquals("SHARE", share.getCategory());
        assertEquals("Nestle N", share.getSecurityName());
        assertEquals("Vevey", share.getCity());
        assertEquals(new BigDecimal("0.10"), share.getNominalAmount());
        assertEquals("PIECE", share.getQuotationType());
        assertEquals(new BigDecimal("105.5"), share.getMarketValue());
        // Entries come back in a fixed order. The first is paid on 26 April with an entry date two
        // days earlier; the second is flagged and described as "KEP".
        List<SecurityFlagEntry> payments = share.getEntries();
        assertEquals(2, payments.size());
        SecurityFlagEntry first = payments.get(0);
        assertEquals(LocalDate.of(2023, 4, 26), first.getDate());
        assertEquals(new BigDecimal("2.95"), first.getValueChf());
        assertTrue(first.isIncluded());
        assertEquals(LocalDate.of(2023, 4, 24), first.getEntryDate());
        assertTrue(payments.get(1).isFlagged());
        assertEquals("KEP", payments.get(1).getDescription());
    }

    @Test
    void findSecuritiesLoadsAFundWithItsPayments() {
        // A fund loads as SecurityHistoryDto. Its entry carries a record date, here two days
        // before the payment date.
        SecurityHistoryDto fund = (SecurityHistoryDto) single(kursliste.findSecurities("1234567"));
        assertEquals("Luxembourg", fund.getCity());
        assertEquals(new BigDecimal("120.75"), fund.getMarketValue());
        SecurityRecordEntry payment = fund.getEntries().get(0);
        assertEquals(LocalDate.of(2023, 3, 15), payment.getDate());
        assertEquals(LocalDate.of(2023, 3, 13), payment.getRecordDate());
    }

    @Test
    void findSecuritiesLoadsADerivativeWithItsPayments() {
        // A derivative loads as SecurityPeriods, with a start, an end and a report date besides
        // its entries.
        SecurityPeriods derivative = (SecurityPeriods) single(kursliste.findSecurities("7654321"));
        assertEquals(LocalDate.of(2022, 3, 1), derivative.getStartDate());
        assertEquals(LocalDate.of(2024, 3, 1), derivative.getEndDate());
        assertEquals(LocalDate.of(2023, 9, 1), derivative.getReportDate());
        assertEquals(new BigDecimal("98.5"), derivative.getPerformance());
        assertEquals(new BigDecimal("985"), derivative.getMarketValue());
        SecurityDateEntry payment = derivative.getEntries().get(0);
        assertEquals(LocalDate.of(2023, 5, 8), payment.getEntryDate());
        assertEquals("X", payment.getDescription());
    }

    @Test
    void findSecuritiesLoadsABondWithItsPayments() {
        // A bond loads as SecurityDetail. It has no expiry date, and its valuation entries are
        // ordered by date: 30 June, then 31 December.
        SecurityDetail bond = (SecurityDetail) single(kursliste.findSecurities("555"));
        assertEquals(new BigDecimal("1.5"), bond.getAmount());
        assertEquals(LocalDate.of(2020, 6, 30), bond.getIssueDate());
        assertEquals(LocalDate.of(2030, 6, 30), bond.getMaturityDate());
        assertNull(bond.getExpiryDate());
        assertEquals(new BigDecimal("1012"), bond.getMarketValue());
        assertEquals(new BigDecimal("101.2"), bond.getTotalValue());
        List<SecurityValuation> payments = bond.getEntries();
        assertEquals(List.of(LocalDate.of(2023, 6, 30), LocalDate.of(2023, 12, 31)), payments.stream().map(SecurityValuation::getDate).collect(Collectors.toList()));
        // A blank term returns an empty list instead of matching everything or failing.
        assertTrue(kursliste.findSecurities(" ").isEmpty());
    }

    @Test
    void findSecuritiesByIsin() {
        SecurityDetailedDto apple = (SecurityDetailedDto) single(kursliste.findSecuritiesByIsin("US0378331005"));
        assertEquals("908440", apple.getValorNumber());
        assertEquals("Cupertino", apple.getCity());

        // Leer N has no valor number; Zwilling A and B share one. Each row is loaded by itself.
        SecurityDto noValor = single(kursliste.findSecuritiesByIsin("CH0000000003"));
        assertEquals("Leer N", noValor.getSecurityName());
        assertEquals(1, noValor.getEntries().size());
        // Although the twins share a valor, each one loaded by ISIN carries only its own entry
        // "B". A search by the shared valor returns both twins.
        SecurityDto twinB = single(kursliste.findSecuritiesByIsin("CH0000000005"));
        assertEquals("Zwilling B", twinB.getSecurityName());
        assertEquals(List.of("B"), twinB.getEntries().stream().map(e -> e.getDescription()).collect(Collectors.toList()));
        assertEquals(Set.of("Zwilling A", "Zwilling B"), kursliste.findSecurities("1111111").stream().map(SecurityDto::getSecurityName).collect(Collectors.toSet()));
    }

    @Test
    void findSecuritiesFilteredByInstitutionNameAndGroups() {
        // Only the groups set to true are searched. Share and fund together find Nestle's share
        // and fund, and the same name then finds three securities once all four groups are set.
        InstrumentFilter sharesAndFunds = new InstrumentFilter();
        sharesAndFunds.setShare(true);
        sharesAndFunds.setFund(true);
        List<SecurityDto> found = kursliste.findSecuritiesFiltered("NESTLE", sharesAndFunds, 0);
        assertEquals(Set.of("3886335", "1234567"), found.stream().map(SecurityDto::getValorNumber).collect(Collectors.toSet()));
        // The fund row supplies its own country and city, LU and Luxembourg.
        SecurityDto fund = found.stream().filter(s -> "FUND".equals(s.getCategory())).findFirst().get();
        assertEquals("LU", fund.getCountry());
        assertEquals("Luxembourg", fund.getCity());

        InstrumentFilter all = new InstrumentFilter();
        all.setShare(true);
        all.setBond(true);
        all.setFund(true);
        all.setDerivative(true);
        // Matching ignores case, since "NESTLE" and "nestle" both hit. A limit of 0 does not cap
        // the results (3 rows come back), while a limit of 2 cuts them to 2.
        assertEquals(3, kursliste.findSecuritiesFiltered("nestle", all, 0).size());
        assertEquals(2, kursliste.findSecuritiesFiltered("nestle", all, 2).size());
    }

    @Test
    void countAndLastUpdatedComeFromSettings() {
        assertEquals(2023, kursliste.getCount());
        // Like the count, the timestamp comes from the SETTINGS rows.
        assertEquals(LocalDateTime.of(2024, 1, 15, 10, 30), kursliste.getLastUpdated());
    }

    @Test
    void eachCallIsObservedUnderItsMethodLabel() {
        // Each query method is timed under its own label, and the labels differ from the Java
        // names: getCount is recorded as getTaxYear, and getLastUpdated as getKLTimeStamp.
        InstrumentFilter shares = new InstrumentFilter();
        shares.setShare(true);
        assertObservedOnce("getTaxYear", q -> q.getCount());
        assertObservedOnce("findSecurityByNumber", q -> q.findSecurities("555"));
        assertObservedOnce("findSecurityByISIN", q -> q.findSecuritiesByIsin("CH0005550001"));
        assertObservedOnce("findSecurityByInstitutionName", q -> q.findSecuritiesFiltered("apple", shares, 5));
        assertObservedOnce("getKLTimeStamp", q -> q.getLastUpdated());
    }

    /**
     * Only the change in the count is checked, because the default Prometheus registry is shared
     * by every test in the JVM and keeps counting across them. Exactly one observation must be
     * added per call.
     */
    private void assertObservedOnce(String method, Consumer<SecurityQuery> call) {
        double before = observations(method);
        call.accept(kursliste);
        assertEquals(before + 1, observations(method));
    }

    private static double observations(String method) {
        // getSampleValue returns null until a series with that label exists, so a label never
        // observed counts as 0.
        Double count = CollectorRegistry.defaultRegistry.getSampleValue("kursliste_method_timer_count", new String[] {"method"}, new String[] {method});
        return count == null ? 0 : count;
    }

    /**
     * Asserts that exactly one row came back and returns it, so the casts in the tests above act
     * on a known single result.
     */
    private static SecurityDto single(List<SecurityDto> securities) {
        assertEquals(1, securities.size());
        return securities.get(0);
    }
}
