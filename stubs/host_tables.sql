-- Stand-in for the host's own tables (not the host's schema): only the columns that AlertBroker's rule
-- queries and Ref.getValue read.
CREATE TABLE personnel (
	id_number INT,
	name VARCHAR(255)
);

CREATE TABLE users_to_groups (
	user_number INT,
	group_number INT
);

CREATE TABLE functional_group (
	id_number INT,
	name VARCHAR(255)
);
