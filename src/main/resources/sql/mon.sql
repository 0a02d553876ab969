-- Transaction monitoring rows, by fund org.
CREATE TABLE IF NOT EXISTS t_mon_transaction_bei (fid BIGINT PRIMARY KEY, forgid BIGINT NOT NULL);
