/*
 * Starts an embedded OSGi framework, installs and starts every bundle jar in a directory, and
 * registers one PostgreSQL DataSource for the tax year given. It then waits for the repository and
 * query providers and prints the settings and search results of each for the term given. The
 * framework is stopped in a finally block, so it is stopped even when a call fails.
 */
package com.beltavia.kursliste.example;

import com.beltavia.f.securities.CountryFilter;
import com.beltavia.f.securities.InstrumentFilter;
import com.beltavia.f.securities.QueryProvider;
import com.beltavia.f.securities.RepositoryProvider;
import com.beltavia.f.securities.SecurityDto;
import com.beltavia.f.securities.SecurityQuery;
import com.beltavia.f.securities.SecurityRepository;
import com.beltavia.f.securities.SecuritySearchResult;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import javax.sql.DataSource;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.util.tracker.ServiceTracker;
import org.postgresql.ds.PGSimpleDataSource;

/**
 * Does the host's part: starts Felix with the kursliste bundles, registers one PostgreSQL
 * DataSource for a tax year, as the platform's data-source service would, and prints a few calls
 * through the providers that Blueprint publishes. Arguments: TAXYEAR TERM.
 */
public final class KurslisteExample {

    /**
     * Used both when waiting for each provider and when waiting for the framework to stop.
     */
    private static final long TIMEOUT_MILLIS = 30000;

    private KurslisteExample() {
    }

    public static void main(String[] args) throws Exception {
        // Both arguments are required: the first must parse as an int, and the second is the
        // search term. Missing arguments throw ArrayIndexOutOfBoundsException.
        int taxYear = Integer.parseInt(args[0]);
        String term = args[1];

        Map<String, String> config = new HashMap<>();
        // Exports the API package from the host's class path, so the bundles and this class share
        // the same interface types. Without it, the providers could not be used as the types that
        // waitFor returns.
        config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, "com.beltavia.f.securities;version=1.0.0");
        config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("kursliste-felix").toString());
        // The temporary storage directory is wiped on the framework's first initialisation.
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        // Takes the first FrameworkFactory found on the class path; if there is none, next()
        // throws NoSuchElementException.
        Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
        framework.start();
        try {
            BundleContext context = framework.getBundleContext();
            File[] jars = new File(System.getProperty("kursliste.bundles", "example/target/bundles")).listFiles();
            // listFiles returns null when the path is not a directory, which fails here. Sorting
            // makes the install order repeatable.
            Arrays.sort(jars);
            List<Bundle> bundles = new ArrayList<>();
            // All jars are installed before any is started, so each bundle can resolve against the
            // others whatever the order.
            for (File jar : jars) {
                bundles.add(context.installBundle(jar.toURI().toString()));
            }
            for (Bundle bundle : bundles) {
                // Fragments, which carry a Fragment-Host header, cannot be started on their own
                // and are only installed.
                if (bundle.getHeaders().get(Constants.FRAGMENT_HOST) == null) {
                    bundle.start();
                }
            }

            PGSimpleDataSource dataSource = new PGSimpleDataSource();
            dataSource.setUrl(env("KURSLISTE_DB_URL", "jdbc:postgresql://localhost:5432/kursliste"));
            dataSource.setUser(env("KURSLISTE_DB_USER", "kursliste"));
            dataSource.setPassword(env("KURSLISTE_DB_PASSWORD", "kursliste"));
            // These two properties are what a registry reads from a reference. The tax year must
            // be a numeric string, because the V2 registry refuses any other value.
            Hashtable<String, Object> properties = new Hashtable<>();
            properties.put("osgi.jndi.service.name", "jdbc/kursliste" + taxYear);
            properties.put("tax.year", Integer.toString(taxYear));
            context.registerService(DataSource.class, dataSource, properties);

            // A provider returns null for a year with no bound DataSource, as the registry tests
            // show. The calls that follow would then fail with NullPointerException.
            SecurityRepository repository = waitFor(context, RepositoryProvider.class).getRepository(taxYear);
            SecurityQuery query = waitFor(context, QueryProvider.class).getQuery(taxYear);

            System.out.println("V2 tax year: " + repository.getVersion() + ", last update: " + repository.getLastUpdate());
            // No type list, all countries, and at most 10 results.
            for (SecuritySearchResult result : repository.searchSecurities(term, null, CountryFilter.Alle, 10)) {
                System.out.println("V2 search: " + result.getName() + " | valor " + result.getValorNumber() + " | " + result.getCurrency() + " | "
                        + result.getCountry());
            }
            // Groups left unset are excluded from the search, so all four are set to match every
            // security.
            InstrumentFilter allGroups = new InstrumentFilter();
            allGroups.setShare(true);
            allGroups.setBond(true);
            allGroups.setFund(true);
            allGroups.setDerivative(true);
            System.out.println("V2.1 tax year: " + query.getCount() + ", last update: " + query.getLastUpdated());
            for (SecurityDto security : query.findSecuritiesFiltered(term, allGroups, 10)) {
                System.out.println("V2.1 by institution: " + security.getInstitutionName() + " | " + security.getSecurityName() + " | valor "
                        + security.getValorNumber() + " | " + security.getCategory() + " | " + security.getCity());
            }
        } finally {
            framework.stop();
            framework.waitForStop(TIMEOUT_MILLIS);
        }
    }

    private static <T> T waitFor(BundleContext context, Class<T> type) throws InterruptedException {
        // A null customizer tracks the service objects as they are. The tracker must be opened
        // before waitForService can see anything.
        ServiceTracker<T, T> tracker = new ServiceTracker<>(context, type, null);
        tracker.open();
        T service = tracker.waitForService(TIMEOUT_MILLIS);
        // waitForService returns null when the timeout passes, which is turned into an error
        // naming the missing type.
        if (service == null) {
            throw new IllegalStateException("No " + type.getName() + " service within " + TIMEOUT_MILLIS + " ms");
        }
        return service;
    }

    private static String env(String name, String fallback) {
        // An unset or empty variable falls back to the default.
        String value = System.getenv(name);
        return value == null || value.isEmpty() ? fallback : value;
    }
}
