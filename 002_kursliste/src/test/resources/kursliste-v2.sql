INSERT INTO SETTINGS (YEAR, CREATIONDATE) VALUES (2023, '2024-01-15 10:30:00');

INSERT INTO Kategorie VALUES (1, 'Aktien'), (2, 'Obligationen');

INSERT INTO Gesellschaft VALUES
    (10, 'Nestle SA', 'NESN', NULL, 'Vevey'),
    (20, 'L''Atelier SA', 'ATL', NULL, 'Geneve'),
    (30, 'Apple Inc', 'AAPL', NULL, 'Cupertino'),
    (40, 'Bund Schweiz', 'EIDG', 'Anleihe', 'Bern'),
    (50, 'Siemens AG', 'SIE', NULL, 'Muenchen'),
    (60, 'Leer AG', 'LEER', NULL, 'Zug');

INSERT INTO Valor (Valornummer, Gesellschafts_Id, Kategorie_Id, Waehrungscode, Nominalwert, Zins, Rueckzahlungsdatum, Steuerwert,
        SteuerwertBL, Emissionsjahr, Isocode, ISIN, Land, InstrumentType, Datum_Kotiert_Ab, QuotationType, Emissionspreis, Rueckzahlungspreis) VALUES
    (3886335, 10, 1, 'CHF', 0.1, 0, NULL, 105.5, 104.0, 0, 'CHF', 'CH0038863350', 'CH', 'SHARE.COMMON', '1990-01-02', 2, 0, 0),
    (1111, 20, 1, 'CHF', 10, 0, NULL, 12.5, 12.0, 0, 'CHF', 'CH0000011110', 'CH', 'SHARE.COMMON', NULL, 2, 0, 0),
    (908440, 30, 1, 'USD', 0.00001, 0, NULL, 170.2, 169.0, 0, 'USD', 'US0378331005', 'US', 'SHARE.COMMON', NULL, 2, 0, 0),
    (555, 40, 2, 'CHF', 1000, 1.5, '2030-06-30', 101.2, 101.0, 2020, 'CHF', 'CH0005550001', 'CH', 'BOND.BOND', '2020-06-30', 1, 100.5, 100),
    (48390, 50, 1, 'EUR', 1, 0, NULL, 150.0, 149.0, 0, 'EUR', 'DE0007236101', 'DE', 'SHARE.COMMON', NULL, 2, 0, 0);

INSERT INTO Ausschuettung VALUES
    (1, 40, 555, '2023-06-30', '2023-07-01', '7', 15.0, 5.25, 'ZINS', 1.5, '2023-06-30', true, true, false, false, false),
    (2, 40, 555, '2023-12-31', '2024-01-01', '8', 15.0, 5.25, 'ZINS', 1.5, '2023-12-31', true, false, false, false, false),
    (3, 10, 3886335, '2023-04-24', '2023-04-26', '29', 2.95, 1.0325, 'DIV', 0, NULL, true, true, true, false, false);

INSERT INTO Bemerkung VALUES (40, 555, 'Zins 1.5%'), (40, 555, 'Steuerfrei');

INSERT INTO Waehrung VALUES
    ('USD', 0.84, 1, 'US', 'US-Dollar', 0.8414),
    ('JPY', 0.6, 100, 'JP', 'Yen', 0.5963),
    ('CHF', 1, 1, 'CH', 'Franken', 1),
    ('GBP', 1.07, 1, 'GB', 'Pfund', 1.0712),
    ('EUR', 0.93, 1, 'DE', 'Euro', 0.9297);

INSERT INTO country VALUES ('DE', 'EUR'), ('CH', 'CHF');
