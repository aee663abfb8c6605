/*
 * Routes an application alert, given as a message id, a text and optional criteria, to the
 * delivery channels set up in database user tables. The static sendAlert creates one shared
 * AlertBroker on first use, refreshes the sender name on each call and never lets an exception
 * escape. send records the alert in the alert log table with status "failed" and picks rules
 * through a cascade of queries, from most to least specific. It drops the alert when too many have
 * already been sent, otherwise hands each rule to a channel target, writes one output-log row per
 * rule and sets the final status. Every step logs to PluginLog and, when no external logger is
 * set, also to the console and a local log file.
 */
package com.dratatix.alertbroker;

import com.olf.openjvs.DBUserTable;
import com.olf.openjvs.DBase;
import com.olf.openjvs.DBaseTable;
import com.olf.openjvs.OCalendar;
import com.olf.openjvs.OConsole;
import com.olf.openjvs.ODateTime;
import com.olf.openjvs.OException;
import com.olf.openjvs.Ref;
import com.olf.openjvs.Str;
import com.olf.openjvs.Table;
import com.olf.openjvs.Util;
import com.olf.openjvs.enums.COL_TYPE_ENUM;
import com.olf.openjvs.enums.DATE_FORMAT;
import com.olf.openjvs.enums.DBTYPE_ENUM;
import com.olf.openjvs.enums.OLF_RETURN_CODE;
import com.olf.openjvs.enums.TIME_FORMAT;
import com.dratatix.util.logging.PluginLog;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class AlertBroker {
    /**
     * Channel ids matched against the channel_id column of the matched rules; a rule is delivered
     * only when work has a case for its id.
     */
    protected final int CHANNEL_BROADCAST = 1;
    protected final int CHANNEL_ALERT = 2;
    protected final int CHANNEL_LOGFILE = 3;
    protected final int CHANNEL_USER_TABLE = 4;
    protected final int CHANNEL_EMAIL = 5;
    private final int CHANNEL_ECOM = 6;
    private final int CHANNEL_JMS = 7;
    private final int CHANNEL_SNMP = 8;
    private final int CHANNEL_WEBSERVICE = 9;
    private final int CHANNEL_MQSERIES = 10;
    protected final int CHANNEL_SHELL = 11;
    protected final int CHANNEL_OLISTEN = 12;
    protected final int CHANNEL_SCRIPT = 13;
    private final int CHANNEL_TPM = 14;
    private final int CHANNEL_STORED_PROCEDURE = 15;
    protected final int CHANNEL_SOUND = 16;
    private final int CHANNEL_WINDOWS_EVENT = 17;
    protected final int CHANNEL_WORKFLOW = 18;

    /**
     * Severity codes for log, which turns them into the prefixes INFO, PROGRESS, WARNING or ERROR;
     * any other value gets an unknown-type prefix.
     */
    private final int ALERT_MSG_INFO = 0;
    private final int ALERT_MSG_PROG = 1;
    private final int ALERT_MSG_WARN = 2;
    private final int ALERT_MSG_ERROR = 3;

    /**
     * Cap applied by getStringLimited to every text written to the log tables and to the composed
     * alert text; a 300-character message keeps its first 255 characters.
     */
    private final int MAX_STRING_LENGTH = 255;
    /**
     * Printed in brackets at the start of every line written by log and tryLogEmergency.
     */
    private final String strScriptName = "ALERT";
    /**
     * Defaults until init runs, which names the file after the runtime class and takes the
     * directory from the report directory or AB_OUTDIR.
     */
    private String strLogFile = "AlertBroker.log";
    private String strErrorLogDir = ".";
    /**
     * Login name of the caller, refreshed by sendAlert before every send; used in log lines, in
     * the sender column and in the sender-level rule queries.
     */
    private String strUserName = "";
    /**
     * Set at the start of each send; when true, log writes nothing because the same message
     * already went to PluginLog.
     */
    private boolean externalLog = false;

    /**
     * The message groups reserved for the internal gateways and interfaces
     */
    protected enum ReservedMsgGroups {
        /**
         * Ids fall in a 20000 range and a 50000 range; work checks only ids of 50000 and above
         * against this list.
         */
        IOPT_GATEWAY(20001, "iOptGateway"),
        ESS(20004, "ESS"),
        ECMS(20005, "ECMS"),
        NORDPOOL(20008, "NordpoolGateway"),
        TRAYPORT_GATEWAY(20010, "TrayportGateway"),
        CMESTP_GATEWAY(50001, "CmestpGateway"),
        SMARTSOFT_GATEWAY(50101, "SmartsoftGateway"),
        ICE(50201, "ICEOTCGateway"),
        ICE_FUTURES_INTERFACE(50211, "ICEFUTGateway"),
        ICECM_INTERFACE(50401, "ICECMGateway"),
        TPPF_GATEWAY(20011, "TrayportPfGateway"),
        DTCC_GATEWAY(50401, "DTCCGateway"),
        MTM_GATEWAY(50501, "MTMGateway"),
        BTC_GATEWAY(50601, "BTCGateway"),
        FXALL_GATEWAY(50701, "FXALLGateway"),
        FX360T_GATEWAY(50801, "FX360TGateway"),
        FIX_GATEWAY(50901, "FIXGateway"),
        LME_INTERFACE(51001, "LMEGateway"),
        TRADEWEB_GATEWAY(50101, "TradeWebGateway"),
        IAM_GATEWAY(20100, "IAMGateway"),
        PMG_SCHED_EXP_GATEWAY(20110, "PMGSchedExpGateway"),
        PMG_PRICE_IMP_GATEWAY(20120, "PMGPriceImpGateway"),
        PMG_SETTLEMENTS_IMP_GATEWAY(20130, "PMGSettlementsImpGateway"),
        TOF(20140,"TOFGateway");

        /**
         * Compared in work with the msg_group_id of a matched rule.
         */
        int groupId;
        String groupName;

        ReservedMsgGroups(int groupId, String groupName) {
            this.groupId = groupId;
            this.groupName = groupName;
        }

        public int getGroupId() {
            return groupId;
        }

        public String getGroupName() {
            return groupName;
        }

        /**
         * Linear scan that returns the first constant in declaration order with the given id, or
         * null when none matches. Ids repeat: 50401 resolves to ICECM_INTERFACE and 50101 to
         * SMARTSOFT_GATEWAY, so a lookup by id never returns DTCC_GATEWAY or TRADEWEB_GATEWAY.
         */
        public static ReservedMsgGroups fromGroupId(int groupId) {
            ReservedMsgGroups msgGroup = null;
            for(ReservedMsgGroups each : values()) {
                if(each.getGroupId() == groupId) {
                    msgGroup = each;
                    break;
                }
            }
            return msgGroup;
        }
    }

    /**
     * Single shared instance, created lazily by the first sendAlert and reused afterwards;
     * tryLogEmergency reads its fields for the file path, script name and user.
     */
    private static AlertBroker alertBroker = null;

    /**
     * Creates a new instance of AlertBroker
     */
    private AlertBroker() {
    }

    /**
     * Overload with no criteria; send turns the null into a single blank, which is the criteria
     * value the rule queries then look for.
     */
    public static void sendAlert(String msgId, String msgText) {
        sendAlert(msgId, msgText, null);
    }
    /**
     * Entry point for all alerts. The user name is read again on every call, so the recorded
     * sender is the current login, and an empty name is used when Ref.getUserName fails. On the
     * first call the instance is also built, and init runs once to fix the log location. Any
     * failure inside send, runtime errors included, is caught here and written as a stack trace,
     * so a caller never gets an exception from alerting.
     */
    public static void sendAlert(String msgId, String msgText, String msgCriteria) {

        // For an existing instance only the user name is refreshed; init is not run again.
        if (alertBroker != null) {
            try {
                alertBroker.strUserName = Ref.getUserName();
            } catch (OException oException) {
                alertBroker.strUserName = "";
            }
        }

        if (alertBroker == null) {
            alertBroker = new AlertBroker();

            try {
                alertBroker.strUserName = Ref.getUserName();
            } catch (OException oException) {
                alertBroker.strUserName = "";
            }

            alertBroker.init();
        }

        try {
            alertBroker.send(msgId, msgText, msgCriteria);
        } catch(OException oe) {
            // PluginLog may not be set up in the calling context; the stack trace then goes to the
            // console and the local log file instead.
            if(PluginLog.isNull()) {
                tryLogEmergency(getStackTrace(oe));
            } else {
                PluginLog.error(getStackTrace(oe));
            }
        }
        catch(NullPointerException npe) {
            if(PluginLog.isNull()) {
                tryLogEmergency(getStackTrace(npe));
            } else {
                PluginLog.error(getStackTrace(npe));
            }
        } catch (Throwable t) {
            if(PluginLog.isNull()) {
                tryLogEmergency(getStackTrace(t));
            } else {
                PluginLog.error(getStackTrace(t));
            }
        }
    }


    /**
     * Initialize error file
     */
    private void init() {
        // If a lookup below throws, the catch blocks report it and the fields keep whatever values
        // they had at that moment.
        try {
            // INFO TBD: isolate this environment dependency (File/Directory)
            strErrorLogDir = com.olf.openjvs.Util.reportGetDirForToday();

            // When the report directory comes back blank, the AB_OUTDIR environment variable
            // supplies the directory.
            if (strErrorLogDir==null || strErrorLogDir.trim().equals("")){
                strErrorLogDir = com.olf.openjvs.Util.getEnv("AB_OUTDIR");
            }
            OConsole.oprint(" ErrorLogDir:"+ strErrorLogDir+"\n");
            // Backslashes become forward slashes so the path can be joined with "/" in log and
            // tryLogEmergency.
            strErrorLogDir = strErrorLogDir.replace('\\', '/');

            // Trailing slashes are stripped only while the path is longer than three characters,
            // so "C:/logs//" becomes "C:/logs" while a root such as "C:/" is kept.
            while (strErrorLogDir.length() > 3 && strErrorLogDir.endsWith("/")){

                strErrorLogDir = strErrorLogDir.substring(0,strErrorLogDir.length()-1);
            }

            OConsole.oprint(" ErrorLogDir:"+ strErrorLogDir+"\n");
            // The file is named after the simple name of the runtime class, so this class writes
            // AlertBroker.log; for a class without a package lastIndexOf gives -1 and the +1 keeps
            // the whole name.
            String className = this.getClass().getName();
            className = className.substring(className.lastIndexOf(".") + 1, className.length());
            strLogFile = className.concat(".log");
            OConsole.oprint(" ErrorLogFile:"+ strLogFile+"\n");
        } catch (OException oe) {
            if(PluginLog.isNull()) {
                tryLogEmergency(getStackTrace(oe));
            } else {
                PluginLog.error(getStackTrace(oe));
            }
        } catch(NullPointerException npe) {
            if(PluginLog.isNull()) {
                tryLogEmergency(getStackTrace(npe));
            } else {
                PluginLog.error(getStackTrace(npe));
            }
        } catch (Throwable t) {
            if(PluginLog.isNull()) {
                tryLogEmergency(getStackTrace(t));
            } else {
                PluginLog.error(getStackTrace(t));
            }
        }
    }


    /**
     * Logs the alert, looks up the matching rules and sends the alert over the rules' channels.
     */
    private void send(String strMsgId, String strMsg, String strMsgCriteria) throws OException {

        OConsole.oprint(" Searching for logger...\n");
        // The external-logger check runs on every send, so a PluginLog set up after the first
        // alert is picked up; if the check throws, the internal file log is used.
        try {
            externalLog = PluginLog.isNotNull();
        } catch(Exception e) {
            externalLog = false;
            tryLogEmergency(getStackTrace(e));
        }


        if(externalLog) {
            OConsole.oprint(" Use external logger.\n");
        } else {
            OConsole.oprint(" Use internal logger.\n");
        }


        // Messages go to PluginLog and to log side by side; log returns at once when the external
        // logger is in use, so the console and file copies appear only without it.
        PluginLog.info("********** start ALERT *****************");
        log(ALERT_MSG_INFO, "********** start ALERT *****************");

        // Null or blank id, text and criteria are each set to a single blank. For the criteria
        // this matters because the rule queries compare r.msg_criteria with the literal value, so
        // an alert without criteria matches rules stored with a blank criteria.
        if (strMsgId == null || Str.stripBlanks(strMsgId).equals("")) {
            strMsgId = " ";
        }

        if (strMsg == null || strMsg.trim().equals("")) {
            strMsg = " ";
        }
        // Line breaks in the text become spaces, so "disk\nfull" is logged and stored as "disk
        // full".
        strMsg = replaceCharacters(strMsg, "\n", " ");

        if (strMsgCriteria == null || Str.stripBlanks(strMsgCriteria).equals("")) {
            strMsgCriteria = " ";
        }

        PluginLog.info("MsgID " + strMsgId + " MsgCriteria " + strMsgCriteria + " Msg " + strMsg);
        log(ALERT_MSG_INFO, "MsgID " + strMsgId + " MsgCriteria " + strMsgCriteria + " Msg " + strMsg);


        // create tables for user data:
        Table tblAlertLog = writeToLogTable(strMsgId, strMsg, strMsgCriteria);

        // finds rules for msg id:
        Table tblRules = findRules(strMsgId, strMsgCriteria);
        // The log row is inserted first with status "failed" and only set to "no rule", "ignored"
        // or "sent" at the end, so an alert cut short by an exception stays recorded as failed.
        if (tblRules.getNumRows() <= 0) {

            PluginLog.warn("no rule found for MsgID " + strMsgId + " MsgCriteria " + strMsgCriteria);
            log(ALERT_MSG_WARN, "no rule found for MsgID " + strMsgId + " MsgCriteria " + strMsgCriteria);
            updateLogTable(tblAlertLog, "no rule");

        } else {

            // finds recurrances
            // and checks if this message is already sent:
            if (checkForFlooding(strMsgId)) {

                // The flood check runs only when at least one rule matched, and it counts only
                // alerts already marked sent; the row just inserted still says "failed" and is not
                // counted.
                PluginLog.warn("ignored MsgID " + strMsgId + " MsgCriteria " + strMsgCriteria);
                log(ALERT_MSG_WARN, "ignored MsgID " + strMsgId + " MsgCriteria " + strMsgCriteria);
                updateLogTable(tblAlertLog, "ignored");

            } else {

                PluginLog.info("send MsgID " + strMsgId + " MsgCriteria " + strMsgCriteria + " Msg " + strMsg);
                log(ALERT_MSG_INFO, "send MsgID " + strMsgId + " MsgCriteria " + strMsgCriteria + " Msg " + strMsg);


                // initialize channels, send alerts:
                work(tblRules, strMsgId, strMsg);

                // update tables for user data:
                writeToOutputTable(tblAlertLog, tblRules);
                // Output rows are written before the status becomes "sent", one per matched rule,
                // whether or not its channel delivered; work reports delivery errors only to the
                // logs.
                updateLogTable(tblAlertLog, "sent");
            }

        }

        // destroy data table:
        tblRules.destroy();

        // destroy tables for user data:
        tblAlertLog.destroy();


        PluginLog.info("********** end ALERT *****************");
        log(ALERT_MSG_INFO, "********** end ALERT *****************");
    }


    /**
     * This method bundles writing a message to OConsole and logging it into file.
     */
    private void log(int int_message_type, String str_message)
            throws OException {

        // Returning early keeps a message from being written twice once PluginLog is available;
        // only without it does this method echo to the console and the file.
        if(externalLog) {
            return;
        }

        String str_full_message = "";

        switch (int_message_type) {
            case ALERT_MSG_INFO:
                str_full_message = Str.concat("INFO: ", str_message);
                break;
            case ALERT_MSG_PROG:
                str_full_message = Str.concat("PROGRESS: ", str_message);
                break;
            case ALERT_MSG_WARN:
                str_full_message = Str.concat("WARNING: ", str_message);
                break;
            case ALERT_MSG_ERROR:
                str_full_message = Str.concat("ERROR: ", str_message);
                break;
            default:
                str_full_message = Str.concat("UNKNOWN MESSAGE TYPE: ", str_message);
                break;
        }
        // Each line reads " (ALERT) name: timestamp: WARNING: text" followed by a newline, with
        // the timestamp from getCurrentDateTime.
        String strTS = getCurrentDateTime();
        str_full_message = " (" + strScriptName + ") " + strUserName + ": " + strTS + ": " + str_full_message + "\n";

        OConsole.oprint(str_full_message);

        // The file is opened and appended to on every call, in the directory and under the name
        // fixed by init.
        Str.printToFile(strErrorLogDir + "/" + strLogFile, // <==  Full path filename
                str_full_message, // Text you want to put in the file
                1); // Append?  1=>yes, 0=>no
    }


    /**
     * Builds a one-row table shaped like the alert log user table and inserts it with status
     * "failed". The table is returned so that updateLogTable and writeToOutputTable work on the
     * same row 1. Text fields are cut to 255 characters. When the structure lookup throws or
     * reports failure, the table is returned with no row and nothing is inserted; a failed insert
     * is only logged.
     */
    private Table writeToLogTable(String strMsgId, String strMsg, String strMsgCriteria) throws OException {
        int retval = 0;
        ODateTime dtServerNow = ODateTime.dtNew();
        // The prefix from getUserPrefix makes the table name match the database user table that
        // DBUserTable.structure reads its columns from.
        Table tblAlertLog = Table.tableNew(getUserPrefix() + "alert_log");

        // Server date and time, not the local clock, stamp the last_update column.
        dtServerNow.setDateTime(OCalendar.getServerDate(), Util.timeGetServerTime());
        try {
            /* Set dba table to structure retrieved from the database */
            retval = DBUserTable.structure(tblAlertLog);
        } catch(OException oe) {
            String info = "DBUserTable.structure() failed" + oe.getMessage();
            PluginLog.error(info);
            log(ALERT_MSG_ERROR, info);
            // The date object is destroyed on this early return as well as at the end, so it is
            // freed on every path.
            dtServerNow.destroy();
            return tblAlertLog;
        }

        if (retval != OLF_RETURN_CODE.OLF_RETURN_SUCCEED.jvsValue()) {
            // Process the errors
            String info = DBUserTable.dbRetrieveErrorInfo(retval, "DBUserTable.structure() failed");
            PluginLog.error(info);
            log(ALERT_MSG_ERROR, info);
        } else {
            tblAlertLog.addRow();
            // This random id is what links the row to the output-log rows written later by
            // writeToOutputTable.
            tblAlertLog.setInt("log_id", 1, com.olf.openjvs.Math.rngInt());
            tblAlertLog.setString("msg_id", 1, getStringLimited(strMsgId));
            tblAlertLog.setString("msg_txt", 1, getStringLimited(strMsg));
            tblAlertLog.setString("msg_criteria", 1, getStringLimited(strMsgCriteria));
            tblAlertLog.setDateTime("last_update", 1, dtServerNow);
            tblAlertLog.setString("sender", 1, getStringLimited(strUserName));
            // Starts as failed; updateLogTable overwrites it once send knows the outcome.
            tblAlertLog.setString("status", 1, "failed");
            retval = DBUserTable.insert(tblAlertLog);
            if (retval != OLF_RETURN_CODE.OLF_RETURN_SUCCEED.jvsValue()) {
                // Process the errors
                String info = DBUserTable.dbRetrieveErrorInfo(retval, "DBUserTable.insert() failed");
                PluginLog.error(info);
                log(ALERT_MSG_ERROR, info);
            }
        }
        dtServerNow.destroy();
        return tblAlertLog;
    }


    /**
     * write the alert message flow to the user log table:
     */
    private void updateLogTable(Table tblAlertLog, String strStatus) throws OException {
        // Sets the status of row 1 and writes the row back. The grouping always uses log_id,
        // msg_id, last_update and sender, and adds msg_txt and msg_criteria only when they are not
        // blank. Because send turns blank values into a single space, stripBlanks sees them as
        // empty here. Example: text "disk full" with criteria " " gives the grouping log_id,
        // msg_id, msg_txt, last_update, sender.
        int retval;
        tblAlertLog.setString("status", 1, getStringLimited(strStatus));
        String strMsg = tblAlertLog.getString("msg_txt", 1);
        String strMsgCriteria = tblAlertLog.getString("msg_criteria", 1);
        if (Str.stripBlanks(strMsgCriteria).equals("")) {
            if (Str.stripBlanks(strMsg).equals(""))
                tblAlertLog.group("log_id, msg_id, last_update, sender");
            else
                tblAlertLog.group("log_id, msg_id, msg_txt, last_update, sender");
        } else {
            if (Str.stripBlanks(strMsg).equals(""))
                tblAlertLog.group("log_id, msg_id, msg_criteria, last_update, sender");
            else
                tblAlertLog.group("log_id, msg_id, msg_txt, msg_criteria, last_update, sender");
        }
        retval = DBUserTable.update(tblAlertLog);
        if (retval != OLF_RETURN_CODE.OLF_RETURN_SUCCEED.jvsValue()) {
            // Process the errors
            String info = DBUserTable.dbRetrieveErrorInfo(retval, "DBUserTable.update() failed");
            PluginLog.error(info);
            log(ALERT_MSG_ERROR, info);
        }
    }


    /**
     * write the alert message flow to the user output table:
     */
    private void writeToOutputTable(Table tblAlertLog, Table tblRules) throws OException {
        // Writes one output-log row per matched rule, in rule order, so row n of the output table
        // mirrors row n of tblRules. Each row takes the time stamp of the alert log row and the
        // rule text followed by the alert text, cut to 255 characters; rule text "Disk full" and
        // alert text "on host a" give "Disk full on host a".
        int retval = 0;
        Table tblAlertOutputLog = Table.tableNew(getUserPrefix() + "alert_output_log");

        retval = DBUserTable.structure(tblAlertOutputLog);
        if (retval != OLF_RETURN_CODE.OLF_RETURN_SUCCEED.jvsValue()) {
            // Process the errors
            String info = DBUserTable.dbRetrieveErrorInfo(retval, "DBUserTable.structure() failed");
            PluginLog.error(info);
            log(ALERT_MSG_ERROR, info);
        } else {

            int intNumRules = tblRules.getNumRows();

            // Rows are numbered from 1 and addRow appends, so intRow addresses the row just added
            // only while the structured table starts with no rows.
            for (int intRow = 1; intRow <= intNumRules; intRow++) {
                tblAlertOutputLog.addRow();
                tblAlertOutputLog.setDateTime("time_stamp", intRow, tblAlertLog.getDateTime("last_update", 1));
                tblAlertOutputLog.setString("msg_full_txt", intRow, getStringLimited(tblRules.getString("msg_txt", intRow) + " " + tblAlertLog.getString("msg_txt", 1)));
                tblAlertOutputLog.setInt("channel_id", intRow, tblRules.getInt("channel_id", intRow));
                tblAlertOutputLog.setString("receiver", intRow, tblRules.getString("receiver", intRow));
                tblAlertOutputLog.setString("receiver_param1", intRow, tblRules.getString("receiver_param1", intRow));
                tblAlertOutputLog.setString("receiver_param2", intRow, tblRules.getString("receiver_param2", intRow));
                tblAlertOutputLog.setString("receiver_param3", intRow, tblRules.getString("receiver_param3", intRow));
            }

            // Values shared by every row are filled for all rows at once after the loop, tying
            // each row to the alert log row through log_id.
            tblAlertOutputLog.setColValInt("log_id", tblAlertLog.getInt("log_id", 1));
            tblAlertOutputLog.setColValString("msg_id", tblAlertLog.getString("msg_id", 1));
            tblAlertOutputLog.setColValString("msg_criteria", tblAlertLog.getString("msg_criteria", 1));
            String strMsgCriteria = tblAlertLog.getString("msg_criteria", 1);
            // As in updateLogTable, msg_criteria is left out of the grouping when it is blank.
            if (Str.stripBlanks(strMsgCriteria).equals(""))
                tblAlertOutputLog.group("log_id, msg_id, time_stamp");
            else
                tblAlertOutputLog.group("log_id, msg_id, msg_criteria, time_stamp");

            retval = DBUserTable.insert(tblAlertOutputLog);
            if (retval != OLF_RETURN_CODE.OLF_RETURN_SUCCEED.jvsValue()) {
                // Process the errors
                String info = DBUserTable.dbRetrieveErrorInfo(retval, "DBUserTable.insert() failed");
                PluginLog.error(info);
                log(ALERT_MSG_ERROR, info);
            }
        }

        // destroy data table:
        tblAlertOutputLog.destroy();

    }


    private boolean checkForFlooding(String strMsgId) throws OException {
        // Returns true when the alert should be suppressed. Limits come from the first row of
        // USER_alert_recurrences. max_number caps how many sent alerts with this id are allowed.
        // seconds_since_last, when positive, counts only alerts updated within that many seconds
        // before now. Negative values and a missing row count as 0: max 0 turns the check off, and
        // seconds 0 counts sent alerts of any age. Example: with max 3 and 600 seconds, three sent
        // rows in the last ten minutes give 3 >= 3, and the alert is ignored.
        boolean isFlooding = false;
        String sqlEssence = "";
        Table tblEssence = Table.tableNew("essence_like_current");
        Table tblRecurrences = Table.tableNew("alert_recurrences");
        String sqlRecurrences = "SELECT * FROM USER_alert_recurrences";
        ODateTime dtServerNow = ODateTime.dtNew();
        dtServerNow.setDateTime(OCalendar.getServerDate(), Util.timeGetServerTime());
        DBaseTable.execISql(tblRecurrences, sqlRecurrences);
        int intMaxNumber;
        int intSecondsSinceLast;
        if (tblRecurrences.getNumRows() > 0) {
            intMaxNumber = tblRecurrences.getInt("max_number", 1);
            intSecondsSinceLast = tblRecurrences.getInt("seconds_since_last", 1);
            if (intMaxNumber < 0)
                intMaxNumber = 0;
            if (intSecondsSinceLast < 0)
                intSecondsSinceLast = 0;
        } else {
            intMaxNumber = 0;
            intSecondsSinceLast = 0;
        }
        tblRecurrences.destroy();
        // The id is escaped before it is quoted, and only rows already marked sent are counted.
        sqlEssence = "SELECT * FROM USER_alert_log WHERE msg_id='" + escapeSqlLiteral(strMsgId) + "' AND status='sent'";
        if (intSecondsSinceLast > 0) {
            ODateTime dtLast = ODateTime.dtNew();
            // The result, now minus the window, is written into dtLast; for example 12:10:00 minus
            // 600 seconds gives 12:00:00. It is then formatted for the database and added as a
            // lower bound.
            dtServerNow.addSecondsToDateTime(dtLast, -intSecondsSinceLast);
            sqlEssence += " AND last_update > '" + dtLast.formatForDbAccess() + "'";
            dtLast.destroy();
        }
        DBaseTable.execISql(tblEssence, sqlEssence);
        PluginLog.info("num rows found: " + tblEssence.getNumRows() + " Math.max num rows: " + intMaxNumber);
        log(ALERT_MSG_INFO, "num rows found: " + tblEssence.getNumRows() + " Math.max num rows: " + intMaxNumber);

        if (intMaxNumber > 0) {
            if (tblEssence.getNumRows() >= intMaxNumber) {
                isFlooding = true;
            }
        }

        tblEssence.destroy();
        dtServerNow.destroy();

        return isFlooding;
    }


    private Table findRules(String strMsgId, String strMsgCriteria) throws OException {
        // Tries six rule levels in turn and stops at the first that returns rows: exact message
        // id, message group of the id, sender user, the sender's user groups, message severity,
        // then default rules. The first five also require r.msg_criteria to equal the criteria;
        // the default levels ignore it. Each query reuses tblRules, which is still empty whenever
        // the next level runs. strRuleLevel records the matching level for the log.
        String strRuleLevel = "";

        // The column layout is fixed here, and every query below selects the same seven columns in
        // this order.
        Table tblRules = Table.tableNew("rules");
        tblRules.addCol("channel_id", COL_TYPE_ENUM.COL_INT);
        tblRules.addCol("msg_txt", COL_TYPE_ENUM.COL_STRING);
        tblRules.addCol("receiver", COL_TYPE_ENUM.COL_STRING);
        tblRules.addCol("receiver_param1", COL_TYPE_ENUM.COL_STRING);
        tblRules.addCol("receiver_param2", COL_TYPE_ENUM.COL_STRING);
        tblRules.addCol("receiver_param3", COL_TYPE_ENUM.COL_STRING);
        tblRules.addCol("msg_group_id", COL_TYPE_ENUM.COL_INT);

        // Every value placed in a quoted literal below is escaped first, so an id of O'Neil
        // becomes O''Neil.
        String sqlMsgId = escapeSqlLiteral(strMsgId);
        String sqlMsgCriteria = escapeSqlLiteral(strMsgCriteria);
        String sqlUserName = escapeSqlLiteral(strUserName);

        // search for rules on 'msg_id' level:
        String strSQL = "SELECT r.channel_id, m.msg_txt, r.receiver, r.receiver_param1, r.receiver_param2, r.receiver_param3, r.msg_group_id " +
                "FROM USER_alert_rules r, USER_alert_messages m " +
                "WHERE r.msg_id='" + sqlMsgId + "' AND r.msg_id=m.msg_id AND r.channel_id>0 " +
                "AND r.msg_criteria='" + sqlMsgCriteria + "'";
        DBaseTable.execISql(tblRules, strSQL);
        if (tblRules.getNumRows() <= 0) {
            // search for rules on 'msg_group_id' level:
            strSQL = "SELECT r.channel_id, m.msg_txt, r.receiver, r.receiver_param1, r.receiver_param2, r.receiver_param3, r.msg_group_id " +
                    "FROM USER_alert_rules r, USER_alert_messages m, USER_alert_messages_to_groups m2g " +
                    "WHERE m.msg_id='" + sqlMsgId + "' AND m2g.msg_group_id=r.msg_group_id " +
                    "AND m2g.msg_id=m.msg_id AND r.channel_id>0 " +
                    "AND r.msg_criteria='" + sqlMsgCriteria + "'";
            DBaseTable.execISql(tblRules, strSQL);
            if (tblRules.getNumRows() <= 0) {
                // search for rules on 'msg_sender_id' level:
                strSQL = "SELECT r.channel_id, m.msg_txt, r.receiver, r.receiver_param1, r.receiver_param2, r.receiver_param3, r.msg_group_id " +
                        "FROM USER_alert_rules r, USER_alert_messages m, personnel p " +
                        "WHERE m.msg_id='" + sqlMsgId + "' AND r.msg_id=' ' AND r.msg_group_id<1 " +
                        "AND r.msg_sender_id=p.id_number AND p.name='" + sqlUserName + "' AND r.channel_id>0 " +
                        "AND r.msg_criteria='" + sqlMsgCriteria + "'";
                // The sender levels only take rules whose msg_id is a single blank and whose
                // msg_group_id is below 1, so rules tied to an id or a group never match here.
                DBaseTable.execISql(tblRules, strSQL);
                if (tblRules.getNumRows() <= 0) {
                    // search for rules on 'msg_sender_group_id' level:
                    strSQL = "SELECT r.channel_id, m.msg_txt, r.receiver, r.receiver_param1, r.receiver_param2, r.receiver_param3, r.msg_group_id " +
                            "FROM USER_alert_rules r, USER_alert_messages m, personnel p, users_to_groups ug            " +
                            "WHERE m.msg_id='" + sqlMsgId + "' AND r.msg_id=' ' AND r.msg_group_id<1 " +
                            "AND r.msg_sender_group_id=ug.group_number  AND p.id_number=ug.user_number " +
                            " AND p.name='" + sqlUserName + "'                      AND r.channel_id>0 AND r.msg_criteria='" + sqlMsgCriteria + "'";
                    // Here the sender is matched through users_to_groups, so any group the user
                    // belongs to can supply rules.
                    DBaseTable.execISql(tblRules, strSQL);
                    if (tblRules.getNumRows() <= 0) {

                        // search for rules on 'msg_severity' level:
                        strSQL = "SELECT r.channel_id, m.msg_txt, r.receiver, r.receiver_param1, r.receiver_param2, r.receiver_param3, r.msg_group_id " +
                                "FROM USER_alert_rules r, USER_alert_messages m " +
                                "WHERE m.msg_id='" + sqlMsgId + "' AND m.msg_severity=r.msg_severity " +
                                "AND r.msg_id=' ' AND r.msg_group_id<1 AND r.msg_sender_id<1 " +
                                "AND r.msg_sender_group_id<1 AND r.channel_id>0 AND r.msg_criteria='" + sqlMsgCriteria + "'";
                        // Severity level: the severity of the message in USER_alert_messages is
                        // matched to rules that name no id, group, sender or sender group.
                        DBaseTable.execISql(tblRules, strSQL);

                        if (tblRules.getNumRows() <= 0) {

                            // search for rules on 'default' level on known message ids:
                            strSQL = "SELECT r.channel_id, m.msg_txt, r.receiver, r.receiver_param1, r.receiver_param2, r.receiver_param3, r.msg_group_id " +
                                    "FROM USER_alert_rules r, USER_alert_messages m WHERE m.msg_id='" + sqlMsgId + "' AND r.default_rule>0 AND r.channel_id>0";

                            // With no join condition between r and m, each default rule comes back
                            // once for every USER_alert_messages row with this id, and takes its
                            // msg_txt from that row.
                            DBaseTable.execISql(tblRules, strSQL);

                            if (tblRules.getNumRows() <= 0) {

                                // search for rules on 'default' level on unknown message ids:
                                strSQL = "SELECT channel_id, ' ' msg_txt, receiver, receiver_param1, receiver_param2, receiver_param3, msg_group_id " +
                                        "FROM USER_alert_rules WHERE default_rule>0 AND channel_id>0";
                                // For an unknown id, default rules come back with a single blank
                                // as msg_txt, so the composed text carries only the id and the
                                // alert text.
                                DBaseTable.execISql(tblRules, strSQL);

                                if (tblRules.getNumRows() > 0) {
                                    strRuleLevel = "default rule on unknown message ids";
                                }
                            } else {
                                strRuleLevel = "default rule on known message ids";
                            }

                        } else {

                            strRuleLevel = "message severity";
                        }

                    } else {

                        strRuleLevel = "message sender group";
                    }

                } else {

                    strRuleLevel = "message sender id";
                }

            } else {

                strRuleLevel = "message group";
            }

        } else {

            strRuleLevel = "message id";
        }

        // Nothing is logged here when every level came up empty; send reports that case itself.
        if (tblRules.getNumRows() > 0) {
            PluginLog.info("found rule(s) on level: " + strRuleLevel);
            log(ALERT_MSG_INFO, "found rule(s) on level: " + strRuleLevel);
        }

        return tblRules;
    }


    /**
     * Delivers each rule in table order. For every row the text is built from the id, a colon, the
     * rule text and the alert text: id "E42", rule text "Disk full" and alert "on host a" give
     * "E42: Disk full on host a". The text is then marked when its group id is reserved but
     * unlisted, and finally cut to 255 characters.
     */
    private void work(Table tblRules, String strMsgId, String strMsg)
            throws OException {

        int intNumRows = tblRules.getNumRows();

        PluginLog.info("found " + intNumRows + " rules for " + strMsgId + ": " + strMsg);
        log(ALERT_MSG_INFO, "found " + intNumRows + " rules for " + strMsgId + ": " + strMsg);

        Target target = null;

        for (int i = 1; i <= intNumRows; i++) {

            String strMsgTxt = tblRules.getString("msg_txt", i);
            String strReceiver = tblRules.getString("receiver", i);
            int intChannel = tblRules.getInt("channel_id", i);
            String strReceiverParam1 = tblRules.getString("receiver_param1", i);
            String strReceiverParam2 = tblRules.getString("receiver_param2", i);
            String strReceiverParam3 = tblRules.getString("receiver_param3", i);
            int msgGroupId = tblRules.getInt("msg_group_id",i);
            strMsgTxt = strMsgId + ": " + strMsgTxt + " " + strMsg;
            // Example: 50201 is ICE and passes, 50002 is not listed and gets the prefix, and ids
            // below 50000 are never checked.
            if(msgGroupId >= 50000) {
                //Message group ids from 50000 upwards are reserved internally
                //If the message group id falls within these bounds and it is not in the ReservedMsgGroup list
                //Flag it as possible unauthorized usage of these group ids
                if(ReservedMsgGroups.fromGroupId(msgGroupId) == null) {
                    strMsgTxt = "[Hijacked - Unauthorized Usage of Reserved Internal Message Group Id: " + msgGroupId + "] " + strMsgTxt;
                }
            }
            // The cut comes after the prefix is added, so a long text loses its end rather than
            // the prefix.
            strMsgTxt = getStringLimited(strMsgTxt);

            // Failures are caught per rule, so a failing channel is logged and the loop goes on
            // with the next rule.
            try {

                // Channels take different subsets of the arguments. Olisten gets only the text,
                // and Sound and Workflow never get the text. Ids with no case here, including 7 to
                // 10, 14, 15 and 17, fall to default.
                switch (intChannel) {
                    case CHANNEL_BROADCAST:
                        PluginLog.info("send alert via Broadcast: " + strMsgTxt +
                                " to " + strReceiver + " " + strReceiverParam1 +
                                " " + strReceiverParam2 + " " + strReceiverParam3);
                        log(ALERT_MSG_INFO, "send alert via Broadcast: " + strMsgTxt +
                                " to " + strReceiver + " " + strReceiverParam1 + " " +
                                strReceiverParam2 + " " + strReceiverParam3);
                        // A new target is created for each rule. Alert, Email and Script get all
                        // three receiver params, Broadcast gets two, Logfile and User Table get
                        // one, and Ecom and Shell get none.
                        target = new TargetBroadcast();
                        target.alert(strMsgTxt, strReceiver, strReceiverParam1, strReceiverParam2);
                        break;
                    case CHANNEL_ALERT:
                        PluginLog.info("send alert via Alert: " + strMsgTxt +
                                " to " + strReceiver + " " + strReceiverParam1 +
                                " " + strReceiverParam2 + " " + strReceiverParam3);
                        log(ALERT_MSG_INFO, "send alert via Alert: " + strMsgTxt +
                                " to " + strReceiver + " " + strReceiverParam1 +
                                " " + strReceiverParam2 + " " + strReceiverParam3);
                        target = new TargetAlert();
                        target.alert(strMsgTxt, strReceiver, strReceiverParam1, strReceiverParam2, strReceiverParam3);
                        break;
                    case CHANNEL_LOGFILE:
                        PluginLog.info("send alert via Logfile: " + strMsgTxt +
                                " to " + strReceiver + " " + strReceiverParam1 +
                                " " + strReceiverParam2 + " " + strReceiverParam3);
                        log(ALERT_MSG_INFO, "send alert via Logfile: " + strMsgTxt +
                                " to " + strReceiver + " " + strReceiverParam1 +
                                " " + strReceiverParam2 + " " + strReceiverParam3);
                        target = new TargetLogfile();
                        target.alert(strMsgTxt, strReceiver, strReceiverParam1);
                        break;
                    case CHANNEL_USER_TABLE:
                        PluginLog.info("send alert via User Table: " + strMsgTxt +
                                " to " + strReceiver + " " + strReceiverParam1 +
                                " " + strReceiverParam2 + " " + strReceiverParam3);
                        log(ALERT_MSG_INFO, "send alert via User Table: " + strMsgTxt +
                                " to " + strReceiver + " " + strReceiverParam1 + " " +
                                strReceiverParam2 + " " + strReceiverParam3);
                        target = new TargetUsertable();
                        target.alert(strMsgTxt, strReceiver, strReceiverParam1);
                        break;
                    case CHANNEL_EMAIL:
                        PluginLog.info("send alert via Email: " + strMsgTxt +
                                " to " + strReceiver + " " + strReceiverParam1 +
                                " " + strReceiverParam2 + " " + strReceiverParam3);
                        log(ALERT_MSG_INFO, "send alert via Email: " + strMsgTxt +
                                " to " + strReceiver + " " + strReceiverParam1 +
                                " " + strReceiverParam2 + " " + strReceiverParam3);
                        target = new TargetEmail();
                        target.alert(strMsgTxt, strReceiver, strReceiverParam1,
                                strReceiverParam2, strReceiverParam3);
                        break;
                    case CHANNEL_ECOM:
                        PluginLog.info("send alert via Ecom: " + strMsgTxt +
                                " to " + strReceiver + " " + strReceiverParam1 +
                                " " + strReceiverParam2 + " " + strReceiverParam3);
                        log(ALERT_MSG_INFO, "send alert via Ecom: " + strMsgTxt +
                                " to " + strReceiver + " " + strReceiverParam1 +
                                " " + strReceiverParam2 + " " + strReceiverParam3);
                        target = new TargetEcom();
                        target.alert(strMsgTxt, strReceiver);
                        break;
                    case CHANNEL_SHELL:
                        PluginLog.info("send alert via Shell Command: " + strMsgTxt +
                                " to " + strReceiver + " " + strReceiverParam1 +
                                " " + strReceiverParam2 + " " + strReceiverParam3);
                        log(ALERT_MSG_INFO, "send alert via Shell Command: " +
                                strMsgTxt + " to " + strReceiver + " " +
                                strReceiverParam1 + " " + strReceiverParam2 + " " +
                                strReceiverParam3);
                        target = new TargetShell();
                        target.alert(strMsgTxt, strReceiver);
                        break;

                    case CHANNEL_OLISTEN:
                        PluginLog.info("send alert via Olisten: " + strMsgTxt +
                                " to " + strReceiver + " " + strReceiverParam1 +
                                " " + strReceiverParam2 + " " + strReceiverParam3);
                        log(ALERT_MSG_INFO, "send alert via Olisten: " + strMsgTxt +
                                " to " + strReceiver + " " + strReceiverParam1 +
                                " " + strReceiverParam2 + " " + strReceiverParam3);
                        target = new TargetOlisten();
                        target.alert(strMsgTxt);
                        break;

                    case CHANNEL_SCRIPT:
                        PluginLog.info("send alert via Script: " + strMsgTxt +
                                " to " + strReceiver + " " + strReceiverParam1 +
                                " " + strReceiverParam2 + " " + strReceiverParam3);
                        log(ALERT_MSG_INFO, "send alert via Script: " +
                                strMsgTxt + " to " + strReceiver + " " +
                                strReceiverParam1 + " " + strReceiverParam2 + " " +
                                strReceiverParam3);
                        target = new TargetScript();
                        target.alert(strMsgTxt, strReceiver, strReceiverParam1,
                                strReceiverParam2, strReceiverParam3);
                        break;

                    case CHANNEL_SOUND:
                        PluginLog.info("send alert via Sound: " + strMsgTxt +
                                " to " + strReceiver + " " + strReceiverParam1 +
                                " " + strReceiverParam2 + " " + strReceiverParam3);
                        log(ALERT_MSG_INFO, "send alert via Sound: " +
                                strMsgTxt + " to " + strReceiver + " " + strReceiverParam1 +
                                " " + strReceiverParam2 + " " + strReceiverParam3);
                        target = new TargetSound();
                        target.alert(strReceiver, strReceiverParam1);
                        break;

                    case CHANNEL_WORKFLOW:
                        PluginLog.info("send alert via Workflow: " + strMsgTxt +
                                " to " + strReceiver + " " + strReceiverParam1 +
                                " " + strReceiverParam2 + " " + strReceiverParam3);
                        log(ALERT_MSG_INFO, "send alert via Workflow: " +
                                strMsgTxt + " to " + strReceiver + " " + strReceiverParam1 +
                                " " + strReceiverParam2 + " " + strReceiverParam3);
                        target = new TargetWorkflow();
                        target.alert(strReceiver);
                        break;

                    /** Undefined Channel**/
                    default:
                        // An unhandled id is only logged and raises nothing, so send still writes
                        // output rows and marks the alert sent.
                        PluginLog.error("invalid channel " + intChannel);
                        log(ALERT_MSG_ERROR, "invalid channel " + intChannel);
                        break;
                }

            } catch (TargetException te) {
                PluginLog.error("send alert failed: " + te.getMessage());
                log(ALERT_MSG_ERROR, "send alert failed: " + te.getMessage());
            } catch(Exception e) {
                PluginLog.error("send alert failed: " + e.getMessage());
                log(ALERT_MSG_ERROR, "send alert failed: " + e.getMessage());
            } finally {
                if(target != null) {
                    target = null;
                }
            }
        } //for (int i=1; i<=intNumRows; i++)

    }


    private String replaceCharacters(String str_source, String str_find_string, String str_replace_string)
            throws OException {
        // Replaces every occurrence by splitting around the first match and joining head,
        // replacement and tail, pass after pass; "a\nb\nc" with " " becomes "a b c" after two
        // passes. The loop runs only when the replacement does not itself contain the search
        // string. Otherwise the source is returned unchanged, since each pass would bring the
        // match back and the loop would not end.
        String str_head = "";
        String str_tail = "";
        String str_return_string = str_source;

        if (Str.containsSubString(str_replace_string, str_find_string) == 0) {
            while (Str.findSubString(str_return_string, str_find_string) != -1) {
                // get the string before find string
                str_head = Str.substr(str_return_string, 0,
                        Str.findSubString(str_return_string, str_find_string));

                // get the rest of the string after find string
                int int_end_position = Str.findSubString(str_return_string, str_find_string) +
                        Str.len(str_find_string);

                str_tail = Str.substr(str_return_string, int_end_position,
                        Str.len(str_return_string) - int_end_position);

                // compones head, replace string, and tail
                str_return_string = str_head + str_replace_string + str_tail;
            } // while
        } //if
        return str_return_string;
    }


    private String getCurrentDateTime() throws OException {
        // Builds the timestamp from server date and server time, formatted with the DMLY no-slash
        // date format and the 24-hour time format; the date object is destroyed before returning.
        ODateTime dt = ODateTime.dtNew();
        dt.setDate(OCalendar.getServerDate());
        dt.setTime(Util.timeGetServerTime());
        String strDT = Str.dtToString(
                dt,
                DATE_FORMAT.DATE_FORMAT_DMLY_NOSLASH.jvsValue(),
                TIME_FORMAT.TIME_FORMAT_HMS24.jvsValue());

        dt.destroy();
        return strDT;
    }


    /**
     * Returns the string cut to MAX_STRING_LENGTH characters. A shorter string
     * is returned unchanged.
     *
     * @param strVal String: the string from which to return a limited set of characters
     * @return String
     * @throws OException
     */
    private String getStringLimited(String strVal) throws OException {
        // Str.len measures the length, and the cut keeps characters 0 to 254.
        return ((Str.len(strVal) > MAX_STRING_LENGTH) ? Str.substr(strVal, 0, MAX_STRING_LENGTH) : strVal);
    }


    /**
     * Returns a prefix for (user) table names specific to the database type
     *
     * @throws OException
     */
    private String getUserPrefix() throws OException {
        // SQL Server and Sybase get the upper-case USER_ prefix, Oracle and any other type the
        // lower-case user_; the rule and flood queries name their tables with USER_ directly.
        switch (DBTYPE_ENUM.fromInt(DBase.getDbType())) { /* Get the database type */
            case DBTYPE_MSSQL:
                return "USER_";
            case DBTYPE_SYBASE:
                return "USER_";
            case DBTYPE_ORACLE:
                return "user_";
            default:
                return "user_";
        }
    }

    /**
     * Doubles single quotes so the value can be placed inside a quoted SQL literal.
     */
    private static String escapeSqlLiteral(String value) {
        if (value == null) {
            return null;
        }
        // Example: O'Brien becomes O''Brien, which the database reads as O'Brien inside the quoted
        // literal.
        return value.replace("'", "''");
    }

    /**
     * Fallback writer used when PluginLog is not set up. It prints a header with script name, user
     * and timestamp, then the message, to the console and appends both to the log file. Console
     * failures are ignored, as are timestamp failures, which keep "Unkown timestamp". Returns true
     * when the file was written and false on an IOException. It reads the fields of the shared
     * instance, so it relies on sendAlert having created it.
     */
    private static boolean tryLogEmergency(String message) {
        String strTS = "Unkown timestamp";
        try {
            strTS = alertBroker.getCurrentDateTime();
            OConsole.oprint(" TimeStamp:" + strTS + "\n");
        } catch (OException oe) {
        }

        String str_full_message = " (" + alertBroker.strScriptName + ") " + alertBroker.strUserName + ": " + strTS + "\n";
        try {
            OConsole.oprint(str_full_message);
            OConsole.oprint(message);
        } catch (OException oe) {
        }

        // Same directory and file as log, so emergency entries sit among the regular ones.
        String fullFilePath = new StringBuffer(alertBroker.strErrorLogDir).append("/").append(alertBroker.strLogFile).toString();

        try {
            FileWriter fw = new FileWriter(fullFilePath, true);

            fw.write(str_full_message);
            fw.write(message);
            fw.flush();
            fw.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Renders the full stack trace, causes included, into a string; a blank result is replaced by
     * a placeholder so the log entry is never empty.
     */
    private static String getStackTrace(final Throwable throwable) {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        throwable.printStackTrace(printWriter);

        String string = result.toString();
        if (string == null || string.trim().length() == 0) {
            string = "<stack is empty>";
        }
        return string;
    }
}
