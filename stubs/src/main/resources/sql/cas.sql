-- Stand-in for the cas app's bank journal tables: the org on the header, the four flags on the entry.
CREATE TABLE IF NOT EXISTS t_cas_bankjournal (fid BIGINT PRIMARY KEY, forgid BIGINT NOT NULL);
CREATE TABLE IF NOT EXISTS t_cas_bankjournal_e (fid BIGINT PRIMARY KEY, fislargeamount CHAR(1) DEFAULT '0',
    fissensitive CHAR(1) DEFAULT '0', fisattention CHAR(1) DEFAULT '0', fisdoubt CHAR(1) DEFAULT '0');
