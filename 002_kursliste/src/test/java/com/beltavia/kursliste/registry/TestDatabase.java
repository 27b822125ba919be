package com.beltavia.kursliste.registry;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;

import javax.sql.DataSource;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.postgresql.ds.PGSimpleDataSource;

/**
 * The PostgreSQL database that .ci/run starts, loaded anew with the shipped schema and test rows,
 * and the two OSGi interfaces a registry is handed.
 */
final class TestDatabase {

    private TestDatabase() {
    }

    /**
     * Each call wipes all data in the public schema before loading, so tests that share this
     * database must not run concurrently. The connection settings come from the environment,
     * falling back to local defaults.
     */
    static DataSource load(String rowsResource) throws Exception {
        PGSimpleDataSource dataSource = new PGSimpleDataSource();
        dataSource.setUrl(env("KURSLISTE_DB_URL", "jdbc:postgresql://localhost:5432/kursliste"));
        dataSource.setUser(env("KURSLISTE_DB_USER", "kursliste"));
        dataSource.setPassword(env("KURSLISTE_DB_PASSWORD", "kursliste"));
        try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement()) {
            // One execute carries both statements, separated by a semicolon, which the PostgreSQL
            // driver accepts. CASCADE removes everything that lives in the schema.
            statement.execute("DROP SCHEMA public CASCADE; CREATE SCHEMA public");
            statement.execute(read("/sql/kursliste.sql"));
            statement.execute(read(rowsResource));
        }
        return dataSource;
    }

    /**
     * The mock answers only these two property keys; any other key returns null. The tax year is
     * given as a String, or as null, so tests can feed missing or non-numeric values.
     */
    static ServiceReference reference(String serviceName, String taxYear) {
        ServiceReference ref = mock(ServiceReference.class);
        when(ref.getProperty("osgi.jndi.service.name")).thenReturn(serviceName);
        when(ref.getProperty("tax.year")).thenReturn(taxYear);
        return ref;
    }

    /**
     * Every reference resolves to the same DataSource, so a replacement binding reaches the same
     * database.
     */
    static BundleContext context(DataSource dataSource) {
        BundleContext context = mock(BundleContext.class);
        when(context.getService(any(ServiceReference.class))).thenReturn(dataSource);
        return context;
    }

    /**
     * An unset or empty variable falls back to the default.
     */
    private static String env(String name, String fallback) {
        String value = System.getenv(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    private static String read(String resource) throws Exception {
        // A missing resource makes getResourceAsStream return null, which fails at readAllBytes
        // with NullPointerException.
        try (InputStream in = TestDatabase.class.getResourceAsStream(resource)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
