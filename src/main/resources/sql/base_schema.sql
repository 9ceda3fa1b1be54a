-- Base schema of a company database, as it stood before the first upgrade step.
-- Updates.upgrade applies it to a database that has no tables yet; the upgrade steps
-- then add the remaining tables and columns and bring the version row to the current version.
-- The taxes table already has the columns that the early steps' tax inserts write.

CREATE TABLE version (
    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE,
    version VARCHAR NOT NULL,
    year VARCHAR NOT NULL
);

CREATE TABLE config (
    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE,
    config_id INTEGER NOT NULL,
    "key" VARCHAR NOT NULL,
    value VARCHAR
);

CREATE TABLE states (
    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE,
    state VARCHAR NOT NULL,
    county VARCHAR DEFAULT '',
    city VARCHAR DEFAULT '',
    country VARCHAR DEFAULT ''
);

CREATE TABLE currencies (
    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE,
    currency_symbol VARCHAR NOT NULL,
    currency_name VARCHAR NOT NULL,
    is_used BOOLEAN DEFAULT 0
);

CREATE TABLE taxes (
    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE,
    tax_name VARCHAR NOT NULL,
    tax_percentage VARCHAR,
    is_default_tax BOOLEAN DEFAULT 0,
    deleted VARCHAR DEFAULT 'n' NOT NULL,
    type VARCHAR DEFAULT 'normal',
    explicit_order BOOLEAN DEFAULT 0,
    tax_on_taxable_value BOOLEAN DEFAULT 0
);

CREATE TABLE company_details (
    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE,
    name VARCHAR NOT NULL,
    address VARCHAR,
    zip VARCHAR,
    city VARCHAR,
    email VARCHAR,
    telephone VARCHAR,
    website VARCHAR,
    logo VARCHAR,
    state_id INTEGER REFERENCES states (id),
    currency_id INTEGER REFERENCES currencies (id)
);

CREATE TABLE clients (
    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE,
    name VARCHAR NOT NULL,
    code VARCHAR,
    email VARCHAR,
    telephone VARCHAR,
    contact VARCHAR,
    billing_address VARCHAR,
    billing_zip VARCHAR,
    billing_city VARCHAR,
    shipping_address VARCHAR,
    shipping_zip VARCHAR,
    shipping_city VARCHAR,
    billing_state_id INTEGER REFERENCES states (id),
    shipping_state_id INTEGER REFERENCES states (id),
    details VARCHAR,
    deleted VARCHAR DEFAULT 'n' NOT NULL
);

CREATE TABLE products (
    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE,
    name VARCHAR NOT NULL,
    description VARCHAR,
    measuring_unit VARCHAR,
    price VARCHAR NOT NULL,
    has_tax_included BOOLEAN NOT NULL,
    tax_id INTEGER REFERENCES taxes (id),
    deleted VARCHAR DEFAULT 'n' NOT NULL
);

CREATE TABLE invoices (
    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE,
    number VARCHAR NOT NULL,
    issue_date VARCHAR NOT NULL,
    due_date VARCHAR,
    company_details_id INTEGER REFERENCES company_details (id),
    client_id INTEGER REFERENCES clients (id),
    client_name VARCHAR NOT NULL,
    client_code VARCHAR,
    client_email VARCHAR,
    client_telephone VARCHAR,
    client_contact VARCHAR,
    client_billing_address VARCHAR,
    client_billing_zip VARCHAR,
    client_billing_city VARCHAR,
    client_shipping_address VARCHAR,
    client_shipping_zip VARCHAR,
    client_shipping_city VARCHAR,
    client_billing_state_id INTEGER REFERENCES states (id),
    client_shipping_state_id INTEGER REFERENCES states (id),
    is_paid BOOLEAN,
    is_draft BOOLEAN,
    total_no_tax VARCHAR,
    total_tax VARCHAR,
    total_all VARCHAR,
    internal_notes VARCHAR,
    invoice_notes VARCHAR,
    deleted VARCHAR DEFAULT 'n' NOT NULL
);

CREATE TABLE invoice_products (
    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE,
    product_id INTEGER REFERENCES products (id),
    invoice_id INTEGER REFERENCES invoices (id),
    name VARCHAR NOT NULL,
    description VARCHAR,
    measuring_unit VARCHAR,
    price VARCHAR NOT NULL,
    quantity VARCHAR NOT NULL,
    has_tax_included BOOLEAN,
    tax_id INTEGER REFERENCES taxes (id),
    total_no_tax VARCHAR,
    total_tax VARCHAR,
    total_all VARCHAR,
    is_discount BOOLEAN,
    discount_percentage VARCHAR NOT NULL
);

INSERT INTO version (id, version, year) VALUES (1, '2.1.0.0', '2013');
