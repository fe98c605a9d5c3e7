CREATE TABLE mc_jpd (jpd_id VARCHAR(255), url VARCHAR(2048), legacy INTEGER);
CREATE TABLE mc_jpd_issue (jpd_id_ref VARCHAR(255));
CREATE TABLE mc_token (jpd_base_url VARCHAR(2048));
