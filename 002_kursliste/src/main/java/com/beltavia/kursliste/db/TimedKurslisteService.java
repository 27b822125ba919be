package com.beltavia.kursliste.db;

import com.beltavia.f.securities.SecurityQuery;
import com.beltavia.f.securities.SecurityDto;
import com.beltavia.f.securities.InstrumentFilter;

import io.prometheus.client.SimpleTimer;
import io.prometheus.client.Summary;

import java.time.LocalDateTime;
import java.util.List;

public class TimedKurslisteService implements SecurityQuery {
    private static final Summary callTimer =
            Summary.build().name("kursliste_method_timer").help("Kursliste method call timer").labelNames("method")
                    .register();
    private final SecurityQuery delegate;

    public TimedKurslisteService(final SecurityQuery delegate) {
        this.delegate = delegate;
    }

    @Override
    public int getCount() {
        final SimpleTimer simpleTimer = new SimpleTimer();
        try {
            return delegate.getCount();
        } finally {
            callTimer.labels("getTaxYear").observe(simpleTimer.elapsedSeconds());
        }
    }

    @Override
    public List<SecurityDto> findSecurities(final String number) {
        final SimpleTimer simpleTimer = new SimpleTimer();
        try {
            return delegate.findSecurities(number);
        } finally {
            callTimer.labels("findSecurityByNumber").observe(simpleTimer.elapsedSeconds());
        }
    }

    @Override
    public List<SecurityDto> findSecuritiesByIsin(final String isin) {
        final SimpleTimer simpleTimer = new SimpleTimer();
        try {
            return delegate.findSecuritiesByIsin(isin);
        } finally {
            callTimer.labels("findSecurityByISIN").observe(simpleTimer.elapsedSeconds());
        }
    }

    @Override
    public List<SecurityDto> findSecuritiesFiltered(final String institutionName, final InstrumentFilter securityFilter, final int maxRows) {
        final SimpleTimer simpleTimer = new SimpleTimer();
        try {
            return delegate.findSecuritiesFiltered(institutionName, securityFilter, maxRows);
        } finally {
            callTimer.labels("findSecurityByInstitutionName").observe(simpleTimer.elapsedSeconds());
        }
    }

    @Override
    public LocalDateTime getLastUpdated() {
        final SimpleTimer simpleTimer = new SimpleTimer();
        try {
            return delegate.getLastUpdated();
        } finally {
            callTimer.labels("getKLTimeStamp").observe(simpleTimer.elapsedSeconds());
        }
    }
}
