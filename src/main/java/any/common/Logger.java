package any.common;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

/**
 * Writes one line a call, with its level and the collector's class name, to standard error, or to
 * standard output once setAppendToStdout(true) was called.
 */
public class Logger {
	private final CollectorV2 collector;
	private boolean appendToStdout = false;

	public Logger(CollectorV2 collector) {
		this.collector = collector;
	}

	public void setAppendToStdout(boolean appendToStdout) {
		this.appendToStdout = appendToStdout;
	}

	public void info(String text) {
		log("INFO", text);
	}

	public void debug(String text) {
		log("DEBUG", text);
	}

	public void error(String text) {
		log("ERROR", text);
	}

	public void error(Throwable t) {
		log("ERROR", t.toString());
	}

	public void logCollectorEntryInformation() {
		info("Collector " + collector.getClass().getName() + ", release " + collector.getReleaseNumber());
	}

	/**
	 * For each message, its table and number of data rows (the first row holds the column names),
	 * or its error id and text.
	 */
	public void logResultMessages(Message[] messages) {
		for (Message message : messages) {
			if (message.getMessageId() != null) {
				error("Table " + message.getTableName() + ": " + message.getMessageId() + " " + message.getMessageText());
			}
			else {
				info("Table " + message.getTableName() + ": " + (message.getDataVector().size() - 1) + " rows");
			}
		}
	}

	private void log(String level, String text) {
		(appendToStdout ? System.out : System.err).println(level + " [" + collector.getClass().getName() + "] " + text);
	}
}
