-- Tables of the JDBC storage (JDBC.enabled=true) for MariaDB:
--   mariadb -h 127.0.0.1 -u root test < src/main/sql/mailserver.sql
-- MESSAGES holds the mail of each user (MessageHandlerJDBC), USERS the users (UserHandlerJDBC).
CREATE TABLE IF NOT EXISTS MESSAGES (
    ID       INT AUTO_INCREMENT PRIMARY KEY,
    MSG      LONGTEXT NOT NULL,
    SIZE     BIGINT NOT NULL,
    USER     VARCHAR(64) NOT NULL,
    DATE     DATE
);

CREATE TABLE IF NOT EXISTS USERS (
    ID       INT AUTO_INCREMENT PRIMARY KEY,
    USERNAME VARCHAR(64) NOT NULL UNIQUE,
    PASSWORD VARCHAR(64) NOT NULL
);
