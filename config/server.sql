-- Database, user and schema of the account server (dali.server.Server, config/server.props).
-- Safe to run again: nothing that exists is changed.
CREATE DATABASE IF NOT EXISTS dali;
CREATE USER IF NOT EXISTS 'dali'@'localhost' IDENTIFIED BY 'dali';
GRANT ALL PRIVILEGES ON dali.* TO 'dali'@'localhost';
USE dali;

-- One row per account; registerUser inserts uid 0 and gets the next uid.
CREATE TABLE IF NOT EXISTS users (
	uid INT AUTO_INCREMENT PRIMARY KEY,
	password VARCHAR(255) NOT NULL DEFAULT '',
	email VARCHAR(255) NOT NULL DEFAULT '',
	nickname VARCHAR(255) NOT NULL DEFAULT '',
	lastname VARCHAR(255) NOT NULL DEFAULT '',
	firstname VARCHAR(255) NOT NULL DEFAULT '',
	city VARCHAR(255) NOT NULL DEFAULT '',
	state VARCHAR(255) NOT NULL DEFAULT '',
	country VARCHAR(255) NOT NULL DEFAULT '',
	url VARCHAR(255) NOT NULL DEFAULT '',
	phone VARCHAR(255) NOT NULL DEFAULT '',
	about TEXT NOT NULL DEFAULT '',
	creationtime BIGINT NOT NULL DEFAULT 0,
	modificationtime BIGINT NOT NULL DEFAULT 0
);

-- Online clients: serialized client reference, its account and the time it was last heard from.
CREATE TABLE IF NOT EXISTS online (
	reference BLOB NOT NULL,
	uid INT NOT NULL,
	lastseen BIGINT NOT NULL
);
