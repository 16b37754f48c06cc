-- The tables the plug-ins read and write. Entity x is table t_x, field f is column ff, reference r
-- is column frid, entry e of x is table t_x_e linked to its parent row by fpkid.
CREATE SEQUENCE IF NOT EXISTS s_id START WITH 1000000;
CREATE TABLE IF NOT EXISTS t_epm_model (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(200), fapptype VARCHAR(20));
CREATE TABLE IF NOT EXISTS t_epm_dimension (fid BIGINT PRIMARY KEY, fmodel BIGINT, fnumber VARCHAR(100), fname VARCHAR(200),
    fdseq INT, fmembermodel VARCHAR(100), fmembertable VARCHAR(100));
CREATE TABLE IF NOT EXISTS t_epm_entitymembertree (fid BIGINT PRIMARY KEY, fmodel BIGINT, fdimension BIGINT, fparent BIGINT,
    fnumber VARCHAR(100), fname VARCHAR(200), flongnumber VARCHAR(1000), flevel INT, fisleaf BOOLEAN, fdseq INT, fstoragetype VARCHAR(10));
CREATE TABLE IF NOT EXISTS t_epm_accountmembertree AS SELECT * FROM t_epm_entitymembertree WITH NO DATA;
CREATE TABLE IF NOT EXISTS t_epm_yearmembertree AS SELECT * FROM t_epm_entitymembertree WITH NO DATA;
CREATE TABLE IF NOT EXISTS t_epm_periodmembertree AS SELECT * FROM t_epm_entitymembertree WITH NO DATA;
CREATE TABLE IF NOT EXISTS t_epm_currencymembertree AS SELECT * FROM t_epm_entitymembertree WITH NO DATA;
CREATE TABLE IF NOT EXISTS t_epm_versionmembertree AS SELECT * FROM t_epm_entitymembertree WITH NO DATA;
CREATE TABLE IF NOT EXISTS t_epm_scenemembertree AS SELECT * FROM t_epm_entitymembertree WITH NO DATA;
CREATE TABLE IF NOT EXISTS t_epm_audittrialmembertree AS SELECT * FROM t_epm_entitymembertree WITH NO DATA;
CREATE TABLE IF NOT EXISTS t_epm_userdefinedmembertree AS SELECT * FROM t_epm_entitymembertree WITH NO DATA;
CREATE TABLE IF NOT EXISTS t_eb_dimsharemember AS SELECT * FROM t_epm_entitymembertree WITH NO DATA;
ALTER TABLE t_eb_dimsharemember ADD COLUMN IF NOT EXISTS fmemberid BIGINT;
ALTER TABLE t_epm_accountmembertree ADD COLUMN IF NOT EXISTS faccounttype VARCHAR(10);
ALTER TABLE t_epm_entitymembertree ADD COLUMN IF NOT EXISTS fisoffsetentry BOOLEAN;
CREATE TABLE IF NOT EXISTS t_eb_templateentity_bg (fid BIGINT PRIMARY KEY, fmodel BIGINT, fnumber VARCHAR(100), fname VARCHAR(200));
CREATE TABLE IF NOT EXISTS t_eb_templateentity_bg_pagemembentry (fid BIGINT PRIMARY KEY, fpkid BIGINT, fseq INT,
    fpagedimensionid BIGINT, fpagemembid BIGINT, fmembbound INT);
CREATE TABLE IF NOT EXISTS t_eb_exportfilelist (fid BIGINT PRIMARY KEY, fmodel BIGINT, ffilename VARCHAR(200), fcreater BIGINT,
    fcreatedate TIMESTAMP, fdownloadcount INT, fstatus VARCHAR(2), ffiletype VARCHAR(2), fmodifier BIGINT, fmodifydate TIMESTAMP,
    furl VARCHAR(1000), ferrormsg VARCHAR(2000), fprogress VARCHAR(10));
CREATE TABLE IF NOT EXISTS t_eb_operationlog (fid BIGINT PRIMARY KEY, fappid VARCHAR(100), fformid VARCHAR(100), fmodel BIGINT,
    fopkey VARCHAR(100), fopname VARCHAR(200), fopdescription VARCHAR(500), forg BIGINT, fuser BIGINT, fcreatedate TIMESTAMP);
CREATE TABLE IF NOT EXISTS t_eb_businessmodel (fid BIGINT PRIMARY KEY, fmodel BIGINT, fnumber VARCHAR(100), fname VARCHAR(200), fisdefault BOOLEAN);
CREATE TABLE IF NOT EXISTS t_eb_bizmodeldimview (fid BIGINT PRIMARY KEY, fbusmodel BIGINT, fdimnumber VARCHAR(100), fview BIGINT);
CREATE TABLE IF NOT EXISTS t_eb_memberperm (fid BIGINT PRIMARY KEY, fmodel BIGINT, fbusmodel BIGINT, fview BIGINT,
    fdimnumber VARCHAR(100), fuser BIGINT, fmemberid BIGINT, fperm INT);
CREATE TABLE IF NOT EXISTS t_eb_modeladmin (fid BIGINT PRIMARY KEY, fmodel BIGINT, fuser BIGINT);
CREATE TABLE IF NOT EXISTS t_eb_ignorepermpage (fid BIGINT PRIMARY KEY, fformid VARCHAR(100));
