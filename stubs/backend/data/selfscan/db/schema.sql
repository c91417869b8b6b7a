-- Layout of the casino.db the product-database stand-in builds for a store (read by DatabaseHelper and SqlitePromoDataSource).
-- Rows come from the t_*.tsv files beside this one; t_products.product_price is stored AES-encrypted, Base64-encoded.
CREATE TABLE t_products (product_id INTEGER PRIMARY KEY, product_EAN TEXT, product_name TEXT, product_brand TEXT, product_weight TEXT, product_price TEXT);
CREATE TABLE t_promo_offer_def (id INTEGER PRIMARY KEY, keybuild_promo_code TEXT, name TEXT, count_limit INTEGER);
CREATE TABLE t_promo_offer_outlet_group (id INTEGER PRIMARY KEY, business_promo_code TEXT, value INTEGER, id_offer_def INTEGER, start_offer TEXT, end_offer TEXT);
CREATE TABLE t_promo_group_of_product (id INTEGER PRIMARY KEY, id_offer_outlet_group INTEGER);
CREATE TABLE t_promo_asso_prod_group_of_prod (id_product INTEGER, id_group_of_product INTEGER);
CREATE TABLE t_promo_discount (id INTEGER PRIMARY KEY, id_offer_def INTEGER, quantity_trigger INTEGER, value_type TEXT, type TEXT, value TEXT, apply_to_quantity INTEGER);
CREATE TABLE t_promo_discount_properties (id INTEGER PRIMARY KEY, discount_id INTEGER, name TEXT, value TEXT);
CREATE INDEX i_products_ean ON t_products (product_EAN);
