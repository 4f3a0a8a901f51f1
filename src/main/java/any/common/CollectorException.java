package any.common;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.CollectorV2.CollectorTable;
import com.ibm.jac.Message;

import java.text.MessageFormat;

/**
 * A collector's error: a message id and its text, with {n} filled from the values.
 */
public class CollectorException extends Exception {
	private final String messageId;

	public CollectorException(String messageId, String text, Object[] values) {
		super(MessageFormat.format(text, values));
		this.messageId = messageId;
	}

	/**
	 * One error message for each of the collector's tables, so the host learns that no table was
	 * collected and why.
	 */
	public Message[] getErrorMessages(CollectorV2 collector) {
		CollectorTable[] tables = collector.getTables();
		Message[] messages = new Message[tables.length];
		for (int i = 0; i < tables.length; i++) {
			messages[i] = new Message(tables[i].getName(), messageId, getMessage());
		}
		return messages;
	}

	/**
	 * The error messages for an exception that the collector did not expect.
	 */
	public static Message[] createErrorMessagesFromException(CollectorV2 collector, Exception e) {
		return new CollectorException("HCVHC0001E", "The collector failed with an unexpected exception: {0}: {1}.",
				new Object[] { e.getClass().getName(), e.getMessage() }).getErrorMessages(collector);
	}
}
