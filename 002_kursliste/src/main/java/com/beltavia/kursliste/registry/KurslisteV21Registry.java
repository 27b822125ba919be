/*
 * Keeps one timed JDBC query service per tax year, built when the container binds a data source
 * and dropped when it unbinds it, and getQuery reads it back by year. bindDataSource wraps the
 * bound DataSource in a JdbcKurslisteService inside a TimedKurslisteService. It files that service
 * under the year from the "tax.year" property and under the "osgi.jndi.service.name" property.
 * unbindDataSource uses that name to find the year and remove all three entries. setBundleContext
 * must run before any bind or unbind, since both use the context to get and release the service.
 */
package com.beltavia.kursliste.registry;

import com.beltavia.f.securities.SecurityQuery;
import com.beltavia.f.securities.QueryProvider;
import com.beltavia.kursliste.db.JdbcKurslisteService;
import com.beltavia.kursliste.db.TimedKurslisteService;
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
 * The kursliste V2.1 registry.
 */
public class KurslisteV21Registry implements QueryProvider, DomainService {

    private final static Logger logger = LoggerFactory.getLogger(KurslisteV21Registry.class);

    private BundleContext bundleContext;

    /**
     * All three maps are guarded by the kurslisteByYear monitor, and the year keys are normalised
     * decimal strings.
     */
    private Map<String, SecurityQuery> kurslisteByYear = new HashMap<String, SecurityQuery>();
    private Map<String, String> yearByServiceName = new HashMap<String, String>();
    private Map<String, SecurityQuery> kurslisteByServiceName = new HashMap<String, SecurityQuery>();

    public void setBundleContext(BundleContext ctx) {
        this.bundleContext = ctx;
    }

    @Override
    public String getName() {
        return "kurslisteV2.1";
    }

    public void bindDataSource(ServiceReference ref) {
        if (ref == null) {
            logger.warn("bindDs: ref is null");
        } else {
            String serviceName = (String) ref.getProperty("osgi.jndi.service.name");
            String driverClass = (String) ref.getProperty("osgi.jdbc.driver.class");
            logger.debug("Driver class for {} is {}", serviceName, driverClass);
            // The service is obtained before the year is checked, so the failing branch below must
            // release it again before throwing.
            DataSource ds = (DataSource) bundleContext.getService(ref);
            TimedKurslisteService repo = new TimedKurslisteService(new JdbcKurslisteService(ds));
            String propTaxYear = (String) ref.getProperty("tax.year");
            // isNotEmpty is needed because isNumeric treats "" as numeric; "2023" passes, while
            // "-1", "20.23" or a missing property fail. Parsing and re-formatting normalises the
            // key, so "02023" is stored as "2023". A digit string beyond int range makes parseInt
            // throw NumberFormatException.
            if (StringUtils.isNotEmpty(propTaxYear) && StringUtils.isNumeric(propTaxYear)) {
                int year = Integer.parseInt(propTaxYear);
                logger.debug("Kursliste {} registered for year {}", serviceName, year);
                synchronized (kurslisteByYear) {
                    // A second source with the same year replaces the first here, while both names
                    // stay in the other two maps.
                    kurslisteByYear.put(Integer.toString(year), repo);
                    yearByServiceName.put(serviceName, Integer.toString(year));
                    kurslisteByServiceName.put(serviceName, repo);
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
                // For an unknown service name this returns null, so the removals do nothing.
                String year = yearByServiceName.get(serviceName);
                logger.debug("unbind ds {} for year {}", serviceName, year);
                // The two-argument remove deletes the year entry only while it still maps to this
                // name's service. Unbinding an older source whose year a newer one has taken
                // therefore leaves the newer entry in place.
                kurslisteByYear.remove(year, kurslisteByServiceName.remove(serviceName));
                yearByServiceName.remove(serviceName);
            }
            // Released outside the lock, and also for names that were never registered.
            bundleContext.ungetService(ref);
        }
    }

    @Override
    public SecurityQuery getQuery(int taxYear) {
        // Produces the same decimal form bind stores, e.g. 2023 becomes "2023"; a year with no
        // bound source gives null.
        String year = Integer.toString(taxYear, 10);
        synchronized (kurslisteByYear) {
            return kurslisteByYear.get(year);
        }
    }

}
