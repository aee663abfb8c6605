-- The user tables that AlertBroker reads and writes. A single space (' ') marks an unset id or criteria.
CREATE TABLE user_alert_log (
	log_id INT,
	msg_id VARCHAR(255),
	msg_txt VARCHAR(255),
	msg_criteria VARCHAR(255),
	last_update TIMESTAMP,
	sender VARCHAR(255),
	status VARCHAR(255)
);

CREATE TABLE user_alert_output_log (
	log_id INT,
	msg_id VARCHAR(255),
	msg_criteria VARCHAR(255),
	time_stamp TIMESTAMP,
	msg_full_txt VARCHAR(255),
	channel_id INT,
	receiver VARCHAR(255),
	receiver_param1 VARCHAR(255),
	receiver_param2 VARCHAR(255),
	receiver_param3 VARCHAR(255)
);

CREATE TABLE user_alert_rules (
	msg_id VARCHAR(255) DEFAULT ' ',
	msg_criteria VARCHAR(255) DEFAULT ' ',
	msg_group_id INT DEFAULT 0,
	msg_sender_id INT DEFAULT 0,
	msg_sender_group_id INT DEFAULT 0,
	msg_severity INT,
	default_rule INT DEFAULT 0,
	channel_id INT,
	receiver VARCHAR(255),
	receiver_param1 VARCHAR(255),
	receiver_param2 VARCHAR(255),
	receiver_param3 VARCHAR(255)
);

CREATE TABLE user_alert_messages (
	msg_id VARCHAR(255),
	msg_txt VARCHAR(255),
	msg_severity INT
);

CREATE TABLE user_alert_messages_to_groups (
	msg_id VARCHAR(255),
	msg_group_id INT
);

CREATE TABLE user_alert_recurrences (
	max_number INT,
	seconds_since_last INT
);
