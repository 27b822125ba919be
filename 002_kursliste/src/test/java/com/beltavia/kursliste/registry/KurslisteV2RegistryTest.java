/*
 * Runs the V2 registry against a freshly loaded PostgreSQL database. Each test binds one mocked
 * reference for 2023 and gets its SecurityRepository, then checks how the registry keeps and
 * refuses bindings, and what the lookups, listings, searches, quotes and settings return. The
 * expected search lists are compared in order, so result order is part of what is checked.
 */
package com.beltavia.kursliste.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.beltavia.f.securities.BondListing;
import com.beltavia.f.securities.BondListingDetail;
import com.beltavia.f.securities.CountryFilter;
import com.beltavia.f.securities.InstrumentType;
import com.beltavia.f.securities.MarketQuote;
import com.beltavia.f.securities.Security;
import com.beltavia.f.securities.SecurityRepository;
import com.beltavia.f.securities.SecuritySearchResult;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.ServiceReference;

class KurslisteV2RegistryTest {

    /**
     * Kept beyond setup so the memoization test can change SETTINGS directly, bypassing the
     * repository.
     */
    private DataSource dataSource;
    private ServiceReference ref;
    private KurslisteV2Registry registry;
    private SecurityRepository kursliste;

    @BeforeEach
    void bind() throws Exception {
        dataSource = TestDatabase.load("/kursliste-v2.sql");
        ref = TestDatabase.reference("jdbc/kursliste2023", "2023");
        registry = new KurslisteV2Registry();
        registry.setBundleContext(TestDatabase.context(dataSource));
        registry.bindDataSource(ref);
        kursliste = registry.getRepository(2023);
    }

    @Test
    void registryFilesTheRepositoryByTaxYear() {
        assertEquals(2023, kursliste.getVersion());
        // A year that no reference was bound for returns null, not an exception.
        assertNull(registry.getRepository(2022));
        // A second reference for the same year replaces the first. Unbinding the older one keeps
        // the newer repository, and unbinding the newer one empties the year.
        ServiceReference replacement = TestDatabase.reference("jdbc/kursliste2023b", "2023");
        registry.bindDataSource(replacement);
        SecurityRepository replacing = registry.getRepository(2023);
        registry.unbindDataSource(ref);
        assertSame(replacing, registry.getRepository(2023));
        registry.unbindDataSource(replacement);
        assertNull(registry.getRepository(2023));
    }

    @Test
    void registryRefusesAReferenceWithoutNumericTaxYear() {
        // Binding fails with IllegalStateException both when the tax.year property is missing and
        // when it does not parse as a number.
        for (String taxYear : new String[] {null, "20x3"}) {
            ServiceReference bad = TestDatabase.reference("jdbc/bad", taxYear);
            assertThrows(IllegalStateException.class, () -> registry.bindDataSource(bad));
        }
    }

    @Test
    void findSecurityByValorNumberAndByIsin() {
        // The same method accepts a valor number or an ISIN. The lowercase ISIN below still finds
        // the bond, and a plain name returns null.
        Security nestle = kursliste.findSecurity("3886335", null);
        assertEquals(3886335, nestle.getValor());
        assertEquals("CHF", nestle.getCurrency());
        assertEquals("Aktien", nestle.getCategory());
        assertEquals("CH0038863350", nestle.getIsin());
        assertEquals(Security.QuotationType.PIECE, nestle.getQuotationType());
        assertEquals(InstrumentType.Akt, nestle.getInstrumentType());

        Security bond = kursliste.findSecurity("ch0005550001", null);
        assertEquals(555, bond.getValor());
        assertEquals(1.5, bond.getInterestRate());
        assertEquals(2020, bond.getYear());
        assertEquals(InstrumentType.Obl, bond.getInstrumentType());

        assertNull(kursliste.findSecurity("Nestle", null));
    }

    @Test
    void findBondListingsGivesOneListingPerDistributionWithItsRemarks() {
        // Valor 555 yields listings with ids 1 and 2, in that order. Every listing carries the
        // same two remarks, compared as a set because their order is not fixed.
        List<BondListing> listings = kursliste.findBondListings(555, null);
        assertEquals(List.of(1, 2), listings.stream().map(BondListing::getId).collect(Collectors.toList()));
        BondListing first = listings.get(0);
        assertEquals("2023-06-30", first.getExDate());
        assertEquals(5.25, first.getAmount());
        assertEquals("ZINS", first.getAbbreviation());
        for (BondListing listing : listings) {
            assertEquals(Set.of("Zins 1.5%", "Steuerfrei"), listing.getDetails().stream().map(BondListingDetail::getText).collect(Collectors.toSet()));
        }
    }

    @Test
    void searchSecuritiesByNameValorIsinTypeAndCountry() {
        // Matching ignores case and takes partial names ("NESTL"). A term with an apostrophe must
        // work as well, and the same search also matches a valor number or an ISIN.
        assertEquals(List.of("Nestle SA"), names(kursliste.searchSecurities("NESTL", null, CountryFilter.Alle, 0)));
        assertEquals(List.of("L'Atelier SA"), names(kursliste.searchSecurities("l'atelier", null, CountryFilter.Alle, 0)));
        SecuritySearchResult byValor = kursliste.searchSecurities("908440", null, CountryFilter.Alle, 0).get(0);
        assertEquals("Apple Inc", byValor.getName());
        assertEquals("908440", byValor.getValorNumber());
        assertEquals("USD", byValor.getCurrency());
        assertEquals("US", byValor.getCountry());
        assertEquals(List.of("Apple Inc"), names(kursliste.searchSecurities("us0378331005", null, CountryFilter.Alle, 0)));
        // NurCH drops the US company even though its valor matched.
        assertEquals(List.of(), names(kursliste.searchSecurities("908440", null, CountryFilter.NurCH, 0)));

        // "e" is part of every company name; Leer AG has no valor.
        assertEquals(List.of("Apple Inc", "Bund Schweiz", "L'Atelier SA", "Nestle SA", "Siemens AG"), names(kursliste.searchSecurities("e", null, CountryFilter.Alle, 0)));
        // For the same term, each country filter keeps its own subset. NurCH keeps the three Swiss
        // companies, NurUS keeps Apple, and NurAuslaendisische keeps Apple and Siemens. The type
        // list BOND.BOND narrows the result to Bund Schweiz, and a limit of 2 keeps the first two
        // names in alphabetical order.
        assertEquals(List.of("Bund Schweiz", "L'Atelier SA", "Nestle SA"), names(kursliste.searchSecurities("e", null, CountryFilter.NurCH, 0)));
        assertEquals(List.of("Apple Inc"), names(kursliste.searchSecurities("e", null, CountryFilter.NurUS, 0)));
        assertEquals(List.of("Apple Inc", "Siemens AG"), names(kursliste.searchSecurities("e", null, CountryFilter.NurAuslaendisische, 0)));
        assertEquals(List.of("Bund Schweiz"), names(kursliste.searchSecurities("e", List.of("BOND.BOND"), CountryFilter.Alle, 0)));
        assertEquals(List.of("Apple Inc", "Bund Schweiz"), names(kursliste.searchSecurities("e", null, CountryFilter.Alle, 2)));
    }

    @Test
    void quotesByCodeByCountryAndListed() {
        // findQuote takes a quote code, and findLatestQuote takes a country code in any case.
        // Unknown codes give null. listQuotes returns a fixed order that is not alphabetical.
        MarketQuote gbp = kursliste.findQuote("GBP");
        assertEquals("Pfund", gbp.getName());
        assertEquals(1.07, gbp.getLastPrice());
        assertNull(kursliste.findQuote("XXX"));
        assertEquals("EUR", kursliste.findLatestQuote("de").getSymbol());
        assertNull(kursliste.findLatestQuote("ZZ"));
        assertEquals(List.of("CHF", "EUR", "USD", "GBP", "JPY"), kursliste.listQuotes().stream().map(MarketQuote::getSymbol).collect(Collectors.toList()));
    }

    @Test
    void versionAndLastUpdateComeFromSettingsAndAreMemoized() throws Exception {
        assertEquals(2023, kursliste.getVersion());
        assertEquals(Timestamp.valueOf("2024-01-15 10:30:00"), kursliste.getLastUpdate());
        try (Connection connection = dataSource.getConnection();
                PreparedStatement update = connection.prepareStatement("UPDATE SETTINGS SET YEAR = ?")) {
            update.setInt(1, 2024);
            update.executeUpdate();
        }
        assertEquals(2023, kursliste.getVersion());
    }

    /**
     * Keeps only the company names, in result order, so the tests can compare whole ordered lists.
     */
    private static List<String> names(Collection<SecuritySearchResult> results) {
        return results.stream().map(SecuritySearchResult::getName).collect(Collectors.toList());
    }
}
