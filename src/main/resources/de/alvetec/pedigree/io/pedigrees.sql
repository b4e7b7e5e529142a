-- Schema of the pedigree store, as PedigreeDBStore uses it (search_path "pedigrees").
CREATE SCHEMA IF NOT EXISTS pedigrees;

CREATE TABLE IF NOT EXISTS pedigrees.pedigree (
	pedigree_id serial PRIMARY KEY,
	sample_id text,
	content text NOT NULL,
	image_png bytea,
	updated_by text,
	updated_at timestamp with time zone NOT NULL DEFAULT now()
);

CREATE TABLE IF NOT EXISTS pedigrees.pedigree_associated_samples (
	pedigree_id integer NOT NULL REFERENCES pedigrees.pedigree ON DELETE CASCADE,
	sample_id text NOT NULL,
	PRIMARY KEY (pedigree_id, sample_id)
);

-- A pedigree listed here is offered as a template on the empty drawing.
CREATE TABLE IF NOT EXISTS pedigrees.pedigree_templates (
	pedigree_id integer PRIMARY KEY REFERENCES pedigrees.pedigree ON DELETE CASCADE,
	template_name text NOT NULL
);
