-- Schema of one tax year's Kursliste database, read by the V2 (JdbcKurslisteRepository) and the
-- V2.1 (JdbcKurslisteService) implementations. SETTINGS is the settings table of both.

CREATE TABLE SETTINGS (
    YEAR INTEGER,
    CREATIONDATE TIMESTAMP
);

-- V2

CREATE TABLE Kategorie (
    Kategorie_Id INTEGER,
    Kategorie VARCHAR
);

CREATE TABLE Gesellschaft (
    Gesellschafts_Id INTEGER,
    Bezeichnung VARCHAR,
    KurBez VARCHAR,
    Sub_Fonds VARCHAR,
    Ort VARCHAR
);

CREATE TABLE Valor (
    Valornummer INTEGER,
    Gesellschafts_Id INTEGER,
    Kategorie_Id INTEGER,
    Waehrungscode VARCHAR,
    Nominalwert DOUBLE PRECISION,
    Zins DOUBLE PRECISION,
    Rueckzahlungsdatum DATE,
    Steuerwert DOUBLE PRECISION,
    SteuerwertBL DOUBLE PRECISION,
    Emissionsjahr INTEGER,
    Isocode VARCHAR,
    ISIN VARCHAR,
    Land VARCHAR,
    InstrumentType VARCHAR,
    Datum_Kotiert_Ab DATE,
    QuotationType INTEGER,
    Emissionspreis DOUBLE PRECISION,
    Rueckzahlungspreis DOUBLE PRECISION
);

CREATE TABLE Ausschuettung (
    Ausschuettungs_Id INTEGER,
    Gesellschafts_Id INTEGER,
    Valornummer INTEGER,
    EX_Datum VARCHAR,
    Zahlbar_bis VARCHAR,
    Coupon VARCHAR,
    Bruttobetrag_CHF DOUBLE PRECISION,
    Steuerbetrag DOUBLE PRECISION,
    Abkuerzung VARCHAR,
    Zinssatz21 DOUBLE PRECISION,
    ZinsDat21 VARCHAR,
    withHoldingTax BOOLEAN,
    paymentAscertained BOOLEAN,
    taxEvent BOOLEAN,
    capitalGain BOOLEAN,
    gratis BOOLEAN
);

CREATE TABLE Bemerkung (
    Gesellschafts_Id INTEGER,
    Valornummer INTEGER,
    Bemerkung VARCHAR
);

CREATE TABLE Waehrung (
    Waehrungscode VARCHAR,
    Kurs DOUBLE PRECISION,
    Pro INTEGER,
    Land VARCHAR,
    Name VARCHAR,
    YearEndPrice DOUBLE PRECISION
);

CREATE TABLE country (
    country VARCHAR,
    currency VARCHAR
);

-- V2.1

CREATE TABLE institution (
    id INTEGER,
    country VARCHAR,
    city VARCHAR
);

CREATE TABLE share (
    id INTEGER,
    institutionid INTEGER,
    valornumber VARCHAR,
    isin VARCHAR,
    securitygroup VARCHAR,
    securitytype VARCHAR,
    institutionname VARCHAR,
    securityname VARCHAR,
    country VARCHAR,
    currency VARCHAR,
    nominalvalue NUMERIC
);

CREATE TABLE fund (
    id INTEGER,
    institutionid INTEGER,
    valornumber VARCHAR,
    isin VARCHAR,
    securitygroup VARCHAR,
    securitytype VARCHAR,
    institutionname VARCHAR,
    securityname VARCHAR,
    country VARCHAR,
    currency VARCHAR,
    nominalvalue NUMERIC
);

CREATE TABLE derivative (
    id INTEGER,
    institutionid INTEGER,
    valornumber VARCHAR,
    isin VARCHAR,
    securitygroup VARCHAR,
    securitytype VARCHAR,
    institutionname VARCHAR,
    securityname VARCHAR,
    country VARCHAR,
    currency VARCHAR,
    nominalvalue NUMERIC,
    issuedate DATE,
    redemptiondate DATE,
    redemptiondateearly DATE
);

CREATE TABLE bond (
    id INTEGER,
    institutionid INTEGER,
    valornumber VARCHAR,
    isin VARCHAR,
    securitygroup VARCHAR,
    securitytype VARCHAR,
    institutionname VARCHAR,
    securityname VARCHAR,
    country VARCHAR,
    currency VARCHAR,
    nominalvalue NUMERIC,
    interestrate NUMERIC,
    issuedate DATE,
    redemptiondate DATE,
    redemptiondateearly DATE
);

CREATE TABLE yearendshare (
    shareid INTEGER,
    quotationtype VARCHAR,
    taxvaluechf NUMERIC
);

CREATE TABLE yearendfund (
    fundid INTEGER,
    quotationtype VARCHAR,
    taxvaluechf NUMERIC
);

CREATE TABLE yearendderivative (
    derivativeid INTEGER,
    quotationtype VARCHAR,
    percent NUMERIC,
    taxvaluechf NUMERIC
);

CREATE TABLE yearendbond (
    bondid INTEGER,
    quotationtype VARCHAR,
    percent NUMERIC,
    taxvaluechf NUMERIC
);

CREATE TABLE paymentshare (
    id INTEGER,
    shareid INTEGER,
    paymentdate DATE,
    paymentvaluechf NUMERIC,
    withholdingtax BOOLEAN,
    exdate DATE,
    gratis BOOLEAN,
    sign VARCHAR
);

CREATE TABLE paymentfund (
    id INTEGER,
    fundid INTEGER,
    paymentdate DATE,
    paymentvaluechf NUMERIC,
    withholdingtax BOOLEAN,
    exdate DATE,
    sign VARCHAR
);

CREATE TABLE paymentderivative (
    id INTEGER,
    derivativeid INTEGER,
    paymentdate DATE,
    paymentvaluechf NUMERIC,
    withholdingtax BOOLEAN,
    exdate DATE,
    sign VARCHAR
);

CREATE TABLE paymentbond (
    id INTEGER,
    bondid INTEGER,
    paymentdate DATE,
    paymentvaluechf NUMERIC,
    withholdingtax BOOLEAN,
    sign VARCHAR
);
