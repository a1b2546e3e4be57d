-- The two time-series tables that CassandraTimeSeriesProcessor reads, in the keyspace that
-- CassandraDataSource connects to by default. Each reading goes into both tables.
CREATE KEYSPACE IF NOT EXISTS dev WITH replication = {'class': 'SimpleStrategy', 'replication_factor': 1};

-- Read when no measure is filtered: one partition per date.
CREATE TABLE IF NOT EXISTS dev.measures_by_date (
    date text,
    measurereference text,
    timestamp timestamp,
    value double,
    meta set<text>,
    PRIMARY KEY ((date), measurereference, timestamp)
);

-- Read when measures are filtered: one partition per measure, the latest reading first.
CREATE TABLE IF NOT EXISTS dev.measures_by_measurereference (
    measurereference text,
    date text,
    timestamp timestamp,
    value double,
    meta set<text>,
    PRIMARY KEY ((measurereference), date, timestamp)
) WITH CLUSTERING ORDER BY (date DESC, timestamp DESC);
