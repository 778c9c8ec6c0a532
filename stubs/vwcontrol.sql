-- Stand-in for DB2: the warehouse control database ("VW control DB") that XfInstall reads and
-- writes, in its plainest form. It holds the program type of the transformers (PROGNUM 4) and
-- the definitions of the 12 transformer programs (one per XfInstall.FORM_NAMES entry), each
-- linked to the type by a 'UDP_TO_ProgType' relationship. XfInstall links them to the
-- warehouse's own INFORESOURCE row, which the user inserts (see README.md).
-- Run with ij after connect 'jdbc:db2:VWCTL';

CREATE TABLE IWH.INFORESOURCE (IWHID VARCHAR(40) NOT NULL PRIMARY KEY, DBNAME VARCHAR(18),
  SUBDBTYPE VARCHAR(40), ISWAREHOUSE INTEGER, HOSTNAME VARCHAR(254));
CREATE TABLE IWH.PROGFUNC2 (IWHID VARCHAR(40) NOT NULL PRIMARY KEY, VBFORM VARCHAR(40),
  UNIQUEKEY VARCHAR(40));
CREATE TABLE IWH.PROGTYPE (IWHID VARCHAR(40) NOT NULL PRIMARY KEY, PROGNUM INTEGER);
CREATE TABLE IWH.RELATIONSHIP (RELATION_NAME VARCHAR(40) NOT NULL, SOURCE_IWHID VARCHAR(40) NOT NULL,
  TARGET_IWHID VARCHAR(40) NOT NULL, UNIQUE (RELATION_NAME, SOURCE_IWHID, TARGET_IWHID));

INSERT INTO IWH.PROGTYPE VALUES ('T1', 4);
INSERT INTO IWH.PROGFUNC2 VALUES
  ('P01', 'frmPeriodTable', 'ProgFunc'), ('P02', 'frmKeyTable', 'ProgFunc'),
  ('P03', 'frmChiSquare', 'ProgFunc'), ('P04', 'frmANOVA', 'ProgFunc'),
  ('P05', 'frmSubTotal', 'ProgFunc'), ('P06', 'frmMovingAvg', 'ProgFunc'),
  ('P07', 'frmCorrelation', 'ProgFunc'), ('P08', 'frmStatistics', 'ProgFunc'),
  ('P09', 'frmClean', 'ProgFunc'), ('P10', 'frmInvertData', 'ProgFunc'),
  ('P11', 'frmPivot', 'ProgFunc'), ('P12', 'frmRegression', 'ProgFunc');
INSERT INTO IWH.RELATIONSHIP (RELATION_NAME, SOURCE_IWHID, TARGET_IWHID)
  SELECT 'UDP_TO_ProgType', IWHID, 'T1' FROM IWH.PROGFUNC2;
