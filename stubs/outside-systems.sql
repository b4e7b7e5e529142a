-- STAND-IN for the company's outside systems, which cannot be had here: the ERP's patient,
-- contact and address tables (schema baan) and the document system's registration schema
-- (easydb). Only the columns that the program's SQL names. Run with psql -v hotfolder=file:///DIR/
CREATE SCHEMA IF NOT EXISTS baan;

CREATE TABLE IF NOT EXISTS baan.address (
	cadr text PRIMARY KEY,
	namc text, hono text, pstc text, pobn text, ccty text, cdsc text, odsc text
);

CREATE TABLE IF NOT EXISTS baan.contact (
	ccnt text PRIMARY KEY,
	titl text, vorn text, nach text, telp text, tefx text, mail text, ilng text
);

CREATE TABLE IF NOT EXISTS baan.patient (
	pati text PRIMARY KEY,
	psex text NOT NULL,
	bdap date,
	ccnt text REFERENCES baan.contact,
	cadr text REFERENCES baan.address,
	nama text
);

CREATE SCHEMA IF NOT EXISTS easydb;

CREATE SEQUENCE IF NOT EXISTS easydb.barcode_serial;

CREATE TABLE IF NOT EXISTS easydb.baanbarcode (
	barcode text PRIMARY KEY,
	belegart text, belegdatum text, compnr text,
	pat_hp_nr text, pat_hp_geburtsdatum text, pat_hp_name text
);

-- The hot folder the document system watches, as a file: URI.
CREATE OR REPLACE VIEW easydb.view_hotfolder AS SELECT :'hotfolder'::text AS hotfolder;
