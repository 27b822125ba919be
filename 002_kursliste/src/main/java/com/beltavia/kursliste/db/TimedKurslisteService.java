package com.beltavia.kursliste.db;

import com.beltavia.kursliste.api.IKurslisteV21;
import com.beltavia.kursliste.api.Security;
import com.beltavia.kursliste.api.SecurityFilter;

import io.prometheus.client.SimpleTimer;
import io.prometheus.client.Summary;

import java.time.LocalDateTime;
import java.util.List;

public class TimedKurslisteService implements IKurslisteV21 {
    private static final Summary callTimer =
            Summary.build().name("kursliste_method_timer").help("Kursliste method call timer").labelNames("method")
                    .register(true);
    private final IKurslisteV21 delegate;

    public TimedKurslisteService(final IKurslisteV21 delegate) {
        this.delegate = delegate;
    }

    @Override
    public int getTaxYear() {
        final SimpleTimer simpleTimer = new SimpleTimer();
        try {
            return delegate.getTaxYear();
        } finally {
            callTimer.labels("getTaxYear").observe(simpleTimer.elapsedSeconds());
        }
    }

    @Override
    public List<Security> findSecurityByNumber(final String number) {
        final SimpleTimer simpleTimer = new SimpleTimer();
        try {
            return delegate.findSecurityByNumber(number);
        } finally {
            callTimer.labels("findSecurityByNumber").observe(simpleTimer.elapsedSeconds());
        }
    }

    @Override
    public List<Security> findSecurityByIsin(final String isin) {
        final SimpleTimer simpleTimer = new SimpleTimer();
        try {
            return delegate.findSecurityByIsin(isin);
        } finally {
            callTimer.labels("findSecurityByISIN").observe(simpleTimer.elapsedSeconds());
        }
    }

    @Override
    public List<Security> findSecurityByInstitutionName(final String institutionName, final SecurityFilter securityFilter, final int maxRows) {
        final SimpleTimer simpleTimer = new SimpleTimer();
        try {
            return delegate.findSecurityByInstitutionName(institutionName, securityFilter, maxRows);
        } finally {
            callTimer.labels("findSecurityByInstitutionName").observe(simpleTimer.elapsedSeconds());
        }
    }

    @Override
    public LocalDateTime getKLTimeStamp() {
        final SimpleTimer simpleTimer = new SimpleTimer();
        try {
            return delegate.getKLTimeStamp();
        } finally {
            callTimer.labels("getKLTimeStamp").observe(simpleTimer.elapsedSeconds());
        }
    }
}
