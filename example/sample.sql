-- A handful of rows of one tax year, as the platform's import would load them.
INSERT INTO SETTINGS (YEAR, CREATIONDATE) VALUES (2023, '2024-01-15 10:30:00');

INSERT INTO Kategorie VALUES (1, 'Aktien'), (2, 'Obligationen');
INSERT INTO Gesellschaft VALUES
    (10, 'Nestle SA', 'NESN', NULL, 'Vevey'),
    (20, 'Novartis AG', 'NOVN', NULL, 'Basel'),
    (40, 'Nestle Finance International', 'NESFI', NULL, 'Luxembourg');
INSERT INTO Valor (Valornummer, Gesellschafts_Id, Kategorie_Id, Waehrungscode, Nominalwert, Zins, ISIN, Land, InstrumentType, QuotationType) VALUES
    (3886335, 10, 1, 'CHF', 0.1, 0, 'CH0038863350', 'CH', 'SHARE.COMMON', 2),
    (1200526, 20, 1, 'CHF', 0.49, 0, 'CH0012005267', 'CH', 'SHARE.COMMON', 2),
    (56123456, 40, 2, 'EUR', 1000, 1.125, 'XS0561234567', 'LU', 'BOND.BOND', 1);
INSERT INTO Waehrung VALUES ('CHF', 1, 1, 'CH', 'Franken', 1), ('EUR', 0.93, 1, 'DE', 'Euro', 0.9297), ('USD', 0.84, 1, 'US', 'US-Dollar', 0.8414);
INSERT INTO country VALUES ('CH', 'CHF'), ('DE', 'EUR'), ('US', 'USD');

INSERT INTO institution VALUES (1, 'CH', 'Vevey'), (2, 'CH', 'Basel'), (3, 'LU', 'Luxembourg');
INSERT INTO share VALUES
    (1, 1, '3886335', 'CH0038863350', 'SHARE', 'SHARE.COMMON', 'Nestle SA', 'Nestle N', 'CH', 'CHF', 0.10),
    (2, 2, '1200526', 'CH0012005267', 'SHARE', 'SHARE.COMMON', 'Novartis AG', 'Novartis N', 'CH', 'CHF', 0.49);
INSERT INTO bond VALUES
    (1, 3, '56123456', 'XS0561234567', 'BOND', 'BOND.BOND', 'Nestle Finance International', 'Nestle 1.125% 2026', 'LU', 'EUR', 1000, 1.125,
     '2020-04-01', '2026-04-01', NULL);
INSERT INTO yearendshare VALUES (1, 'PIECE', 105.5), (2, 'PIECE', 96.8);
INSERT INTO yearendbond VALUES (1, 'PERCENT', 97.4, 905.5);
INSERT INTO paymentshare VALUES (1, 1, '2023-04-26', 2.95, true, '2023-04-24', false, NULL), (2, 2, '2023-03-14', 3.2, true, '2023-03-10', false, NULL);
INSERT INTO paymentbond VALUES (1, 1, '2023-04-01', 10.5, false, NULL);
