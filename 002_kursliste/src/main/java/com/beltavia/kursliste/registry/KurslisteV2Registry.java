/*
 * Builds one CachingKursliste per bound data source, with a JdbcKurslisteRepository as its
 * delegate. Each one is stored under the year parsed from the "tax.year" property and under the
 * "osgi.jndi.service.name" property. unbindDataSource reverses this through the service name.
 * getRepository serves readers under the same lock as bind and unbind. setBundleContext must be
 * called first, since bind and unbind both use the context.
 */
package com.beltavia.kursliste.registry;

import com.beltavia.f.securities.SecurityRepository;
import com.beltavia.f.securities.RepositoryProvider;
import com.beltavia.kursliste.db.CachingKursliste;
import com.beltavia.kursliste.db.JdbcKurslisteRepository;
import com.beltavia.module.domain.api.DomainService;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OSGI service instance to hold references to the Kursliste services.
 */
public class KurslisteV2Registry implements RepositoryProvider, DomainService {

    /**
     * Registry for one cached Kursliste per tax year, fed by data sources bound and unbound by the
     * container, and looked up by year through getRepository.
     */
    private final static Logger logger = LoggerFactory.getLogger(KurslisteV2Registry.class);

    private BundleContext bundleContext;

    /**
     * All three maps are guarded by the kurslisteByYear monitor; keys are years in decimal form, so
     * "2023" and the int 2023 meet in getRepository.
     */
    private Map<String, SecurityRepository> kurslisteByYear = new HashMap<String, SecurityRepository>();
    private Map<String, String> yearByServiceName = new HashMap<String, String>();
    private Map<String, SecurityRepository> kurslisteByServiceName = new HashMap<String, SecurityRepository>();

    public void setBundleContext(BundleContext ctx) {
        this.bundleContext = ctx;
    }

    @Override
    public String getName() {
        return "kurslisteV2";
    }

    public void bindDataSource(ServiceReference ref) {
        if (ref == null) {
            logger.warn("bindDs: ref is null");
        } else {
            String serviceName = (String) ref.getProperty("osgi.jndi.service.name");
            String driverClass = (String) ref.getProperty("osgi.jdbc.driver.class");
            logger.debug("Driver class for {} is {}", serviceName, driverClass);
            // Obtained before the year check, so the failing branch releases it again.
            DataSource ds = (DataSource) bundleContext.getService(ref);
            JdbcKurslisteRepository repo = new JdbcKurslisteRepository(ds);
            // setDelegate must precede initCaches, which throws IllegalStateException without a
            // delegate. No expiration is set, so the caches use the defaults of 300 seconds and 50
            // entries. The wrapper is built before the year is checked and is simply dropped if
            // the property is bad.
            CachingKursliste cachingKursliste = new CachingKursliste();
            cachingKursliste.setDelegate(repo);
            cachingKursliste.initCaches();
            String propTaxYear = (String) ref.getProperty("tax.year");
            // isNotEmpty guards against isNumeric accepting "". Values like "-1" or "20.23" are
            // rejected. A digit string too large for int makes parseInt throw
            // NumberFormatException.
            if (StringUtils.isNotEmpty(propTaxYear) && StringUtils.isNumeric(propTaxYear)) {
                int year = Integer.parseInt(propTaxYear);
                logger.debug("Kursliste {} registered for year {}", serviceName, year);
                synchronized (kurslisteByYear) {
                    // A later source for the same year overwrites this entry, but both service
                    // names remain in the other maps.
                    kurslisteByYear.put(Integer.toString(year), cachingKursliste);
                    yearByServiceName.put(serviceName, Integer.toString(year));
                    kurslisteByServiceName.put(serviceName, cachingKursliste);
                }
            } else {
                bundleContext.ungetService(ref);
                throw new IllegalStateException("The kursliste datasource is missing obligatory property 'tax.year'");
            }
        }
    }

    public void unbindDataSource(ServiceReference ref) {
        if (ref == null) {
            logger.warn("unbindDs: ref is null");
        } else {
            String serviceName = (String) ref.getProperty("osgi.jndi.service.name");
            synchronized (kurslisteByYear) {
                String year = yearByServiceName.get(serviceName);
                logger.debug("unbind ds {} for year {}", serviceName, year);
                // Removes the year entry only if it still holds this name's cache. Unbinding a
                // replaced older source for year 2023 leaves the newer 2023 entry intact, and an
                // unknown name yields remove(null, null), which changes nothing.
                kurslisteByYear.remove(year, kurslisteByServiceName.remove(serviceName));
                yearByServiceName.remove(serviceName);
            }
            // Released outside the lock, even when the name was never registered.
            bundleContext.ungetService(ref);
        }
    }

    @Override
    public SecurityRepository getRepository(int taxYear) {
        // Same decimal form as the stored keys, e.g. 2023 becomes "2023"; null when no source is
        // bound for that year.
        String year = Integer.toString(taxYear, 10);
        synchronized (kurslisteByYear) {
            return kurslisteByYear.get(year);
        }
    }

}
