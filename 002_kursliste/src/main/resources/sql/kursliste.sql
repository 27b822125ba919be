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
