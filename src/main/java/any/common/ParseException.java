package any.common;

/**
 * A tool's output held a line that the parser did not expect; the message is that line.
 */
public class ParseException extends Exception {
	public ParseException(String unexpectedData) {
		super(unexpectedData);
	}

	/**
	 * The collector's error for unexpected output of that tool.
	 */
	public CollectorException getCollectorException(String toolName) {
		return new CollectorException("HCVHC0018E",
				"Unexpected output was returned by the {0} command. The unexpected data was: {1}.",
				new Object[] { toolName, getMessage() });
	}
}
