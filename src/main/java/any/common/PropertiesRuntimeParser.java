package any.common;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs a native tool and parses its output into nodes. A line "[name]" opens a node named name;
 * each "key=value" line after it sets a property of that node, the value being all after the first
 * "="; blank lines are skipped. Any other line, or a property before the first node, is unexpected.
 */
public class PropertiesRuntimeParser {
	private final ScriptRuntime scriptRuntime;
	private final ArrayList<Node> nodes = new ArrayList<Node>();

	public PropertiesRuntimeParser(ScriptRuntime scriptRuntime) {
		this.scriptRuntime = scriptRuntime;
	}

	/**
	 * Runs the tool, decodes its output with the named charset and, when the exit value is 0, parses it.
	 */
	public void runAndParse(String encoding) throws CollectorException, ParseException {
		try {
			scriptRuntime.run();
		}
		catch (IOException | InterruptedException e) {
			throw new CollectorException("HCVHC0014E", "The {0} executable file returned the following error message: {1}.",
					new Object[] { scriptRuntime.getToolName(), e.getMessage() });
		}
		if (scriptRuntime.getExitValue() != 0) return;

		Node node = null;
		for (String line : new String(scriptRuntime.getOutput(), Charset.forName(encoding)).split("\r?\n")) {
			String trimmed = line.trim();
			int equals = line.indexOf('=');
			if (trimmed.length() == 0) continue;
			if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
				node = new Node(trimmed.substring(1, trimmed.length() - 1));
				nodes.add(node);
			}
			else if (node != null && equals > 0) {
				node.properties.put(line.substring(0, equals), line.substring(equals + 1));
			}
			else {
				throw new ParseException(line);
			}
		}
	}

	/**
	 * The nodes of that name in output order, empty when there are none.
	 */
	public ArrayList<Node> getNodesWithName(String name) {
		ArrayList<Node> found = new ArrayList<Node>();
		for (Node node : nodes) {
			if (node.getName().equals(name)) found.add(node);
		}
		return found;
	}

	public ScriptRuntime getScriptRuntime() {
		return scriptRuntime;
	}

	/**
	 * The tool's standard error text.
	 */
	public String getErrorMessage() {
		return scriptRuntime.getErrorText();
	}

	public static class Node {
		private final String name;
		private final HashMap<String, String> properties = new HashMap<String, String>();

		Node(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		/**
		 * Null when the node has no such property.
		 */
		public String getProperty(String key) {
			return properties.get(key);
		}
	}
}
