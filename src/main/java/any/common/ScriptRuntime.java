package any.common;

import com.ibm.jac.CollectorV2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs one native tool from the tools folder: a VBScript through the Windows Script Host, any
 * other name as the file itself. Keeps the tool's standard output as bytes, its standard error as
 * text and its exit value.
 */
public class ScriptRuntime {
	/**
	 * The Java system property that names the tools folder; the working directory when unset.
	 */
	public static final String TOOLS_DIR_PROPERTY = "any.tools.dir";

	private final String toolName;
	private final Logger logger;
	private final List<String> arguments = new ArrayList<String>();
	private byte[] output;
	private String errorText;
	private int exitValue;

	public ScriptRuntime(String toolName, CollectorV2 collector) {
		this.toolName = toolName;
		this.logger = new Logger(collector);
	}

	public String getToolName() {
		return toolName;
	}

	public void addArgument(String argument) {
		arguments.add(argument);
	}

	/**
	 * Starts the tool with its arguments in order and waits for it to end.
	 *
	 * @throws IOException when the tool cannot be started or read
	 */
	public void run() throws IOException, InterruptedException {
		File tool = new File(System.getProperty(TOOLS_DIR_PROPERTY, "."), toolName);
		List<String> command = new ArrayList<String>();
		if (toolName.endsWith(".vbs")) {
			command.add("cscript");
			command.add("//NoLogo");
		}
		command.add(tool.getAbsolutePath());
		command.addAll(arguments);
		logger.info("-- Running: " + command);

		final Process process = new ProcessBuilder(command).start();
		final ByteArrayOutputStream error = new ByteArrayOutputStream();
		// Standard error is read beside standard output, so that neither pipe can fill and stall the tool.
		Thread errorReader = new Thread() {
			public void run() {
				try {
					copy(process.getErrorStream(), error);
				}
				catch (IOException e) {
					// The pipe closed: what was read is kept
				}
			}
		};
		errorReader.start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(process.getInputStream(), out);
		errorReader.join();
		output = out.toByteArray();
		errorText = error.toString();
		exitValue = process.waitFor();
	}

	private static void copy(InputStream in, ByteArrayOutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
	}

	public byte[] getOutput() {
		return output;
	}

	public String getErrorText() {
		return errorText;
	}

	public int getExitValue() {
		return exitValue;
	}
}
