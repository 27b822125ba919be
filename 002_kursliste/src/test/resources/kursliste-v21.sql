INSERT INTO settings (year, creationdate) VALUES (2023, '2024-01-15 10:30:00');

INSERT INTO institution VALUES (1, 'CH', 'Vevey'), (2, 'US', 'Cupertino'), (3, 'CH', 'Zuerich'), (4, 'LU', 'Luxembourg'), (5, 'CH', 'Bern');

INSERT INTO share VALUES
    (1, 1, '3886335', 'CH0038863350', 'SHARE', 'SHARE.COMMON', 'Nestle SA', 'Nestle N', 'CH', 'CHF', 0.10),
    (2, 2, '908440', 'US0378331005', 'SHARE', 'SHARE.COMMON', 'Apple Inc', 'Apple', 'US', 'USD', 0.00001),
    (3, 5, NULL, 'CH0000000003', 'SHARE', 'SHARE.COMMON', 'Leer AG', 'Leer N', 'CH', 'CHF', 1),
    (4, 5, '1111111', 'CH0000000004', 'SHARE', 'SHARE.COMMON', 'Zwilling AG', 'Zwilling A', 'CH', 'CHF', 1),
    (5, 5, '1111111', 'CH0000000005', 'SHARE', 'SHARE.COMMON', 'Zwilling AG', 'Zwilling B', 'CH', 'CHF', 1);
INSERT INTO fund VALUES (1, 4, '1234567', 'LU0000000001', 'FUND', 'FUND.DISTRIBUTION', 'Nestle Fonds SICAV', 'Nestle Equity', 'LU', 'CHF', 100);
INSERT INTO derivative VALUES
    (1, 3, '7654321', 'CH1000000001', 'DEVT', 'DEVT.COMBINEDPRODUCT', 'Nestle Bank AG', 'Nestle Barrier', 'CH', 'CHF', 1000, '2022-03-01', '2024-03-01', '2023-09-01');
INSERT INTO bond VALUES
    (1, 5, '555', 'CH0005550001', 'BOND', 'BOND.BOND', 'Bund Schweiz', 'Eidg 1.5% 2030', 'CH', 'CHF', 1000, 1.5, '2020-06-30', '2030-06-30', NULL);

INSERT INTO yearendshare VALUES (1, 'PIECE', 105.5), (2, 'PIECE', 170.2);
INSERT INTO yearendfund VALUES (1, 'PIECE', 120.75);
INSERT INTO yearendderivative VALUES (1, 'PERCENT', 98.5, 985);
INSERT INTO yearendbond VALUES (1, 'PERCENT', 101.2, 1012);

INSERT INTO paymentshare VALUES
    (2, 1, '2023-09-01', 0.5, false, '2023-08-30', true, 'KEP'),
    (1, 1, '2023-04-26', 2.95, true, '2023-04-24', false, NULL),
    (3, 3, '2023-05-01', 1, true, NULL, false, NULL),
    (4, 4, '2023-05-01', 1, true, NULL, false, 'A'),
    (5, 5, '2023-05-01', 1, true, NULL, false, 'B');
INSERT INTO paymentfund VALUES (1, 1, '2023-03-15', 1.2, true, '2023-03-13', NULL);
INSERT INTO paymentderivative VALUES (1, 1, '2023-05-10', 3.0, true, '2023-05-08', 'X');
INSERT INTO paymentbond VALUES (1, 1, '2023-06-30', 15.0, true, NULL), (2, 1, '2023-12-31', 15.0, true, NULL);
