import com.dratatix.alertbroker.AlertBroker;
import com.dratatix.util.logging.PluginLog;

/**
 * A caller script, run the way the host runs one: main does the host's part and calls execute.
 * Usage: SendAlert MSG_ID TEXT [CRITERIA]
 */
public class SendAlert {

	public static void main(String[] args) {
		new SendAlert().execute(args);
	}

	public void execute(String[] args) {
		AlertBroker.sendAlert(args[0], args[1], args.length > 2 ? args[2] : null);
		PluginLog.exitWithStatus();
	}
}
