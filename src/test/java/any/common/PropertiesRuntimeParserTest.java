/*
 * Tests PropertiesRuntimeParser by writing a shell script into a JUnit temporary folder as the
 * tool and pointing ScriptRuntime's tools-folder property at that folder. The parser then runs the
 * script and parses what it prints. The tests check node and property order, the lines that raise
 * ParseException, the exit value and standard error of a failing tool, and the error for each
 * table when the tool cannot be started at all.
 */
package any.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.jac.Message;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import win.any.UserRightsV3;

class PropertiesRuntimeParserTest {
	@TempDir
	File tools;

	/** Runs a shell script as the tool "tool.exe" of the tools folder and parses its output. */
	private PropertiesRuntimeParser runAndParse(String script) throws Exception {
		// The name does not end in ".vbs", so ScriptRuntime starts the file itself, and the
		// "#!/bin/sh" line lets a Unix-like system run it as a shell script.
		File tool = new File(tools, "tool.exe");
		Files.write(tool.toPath(), ("#!/bin/sh\n" + script).getBytes());
		tool.setExecutable(true);
		// The property is JVM-wide and other tests set it too, so it is set again before every
		// run.
		System.setProperty(ScriptRuntime.TOOLS_DIR_PROPERTY, tools.getPath());
		// ScriptRuntime uses the collector only for its logger.
		PropertiesRuntimeParser parser = new PropertiesRuntimeParser(new ScriptRuntime("tool.exe", new UserRightsV3()));
		parser.runAndParse("UTF-8");
		return parser;
	}

	@Test
	void parsesNodesAndPropertiesInOutputOrder() throws Exception {
		// Traced: "key=a=b" splits at the first "=" and keeps "a=b". The empty line and the blank
		// line are skipped. "[first]" appearing twice gives two nodes rather than one merged node.
		PropertiesRuntimeParser parser = runAndParse("printf '[first]\\nkey=a=b\\n\\n  \\n[second]\\nkey=1\\n[first]\\nother=2\\n'");
		ArrayList<PropertiesRuntimeParser.Node> first = parser.getNodesWithName("first");
		assertEquals(2, first.size());
		assertEquals("a=b", first.get(0).getProperty("key"));
		assertNull(first.get(0).getProperty("other"));
		assertEquals("2", first.get(1).getProperty("other"));
		assertEquals("1", parser.getNodesWithName("second").get(0).getProperty("key"));
		assertTrue(parser.getNodesWithName("third").isEmpty());

		// A property line before any node throws, and so does a line without "=" inside a node;
		// either way the message is that line.
		assertEquals("key=1", assertThrows(ParseException.class, () -> runAndParse("printf 'key=1\\n[first]\\n'")).getMessage());
		assertEquals("no property", assertThrows(ParseException.class, () -> runAndParse("printf '[first]\\nno property\\n'")).getMessage());
	}

	@Test
	void keepsExitValueAndStandardErrorAndParsesNothingOnFailure() throws Exception {
		// Exit value 3 means "not parsed" is never parsed, so no ParseException is raised even
		// though that line has no "=". Standard error keeps its trailing newline.
		PropertiesRuntimeParser parser = runAndParse("echo 'not parsed'; echo 'Access is denied.' >&2; exit 3");
		assertEquals(3, parser.getScriptRuntime().getExitValue());
		assertEquals("Access is denied.\n", parser.getErrorMessage());
	}

	@Test
	void aToolThatCannotBeStartedGivesAnErrorMessageForEachTable() {
		System.setProperty(ScriptRuntime.TOOLS_DIR_PROPERTY, tools.getPath());
		UserRightsV3 collector = new UserRightsV3();
		// Starting a file that does not exist throws IOException, which runAndParse wraps as
		// HCVHC0014E. The wrapped text comes from the platform, so only its start is compared.
		CollectorException ce = assertThrows(CollectorException.class,
				() -> new PropertiesRuntimeParser(new ScriptRuntime("missing.exe", collector)).runAndParse("UTF-8"));
		Message[] messages = ce.getErrorMessages(collector);
		assertEquals(2, messages.length);
		for (int i = 0; i < messages.length; i++) {
			assertEquals(collector.getTables()[i].getName(), messages[i].getTableName());
			assertEquals("HCVHC0014E", messages[i].getMessageId());
			assertTrue(messages[i].getMessageText().startsWith("The missing.exe executable file returned the following error message: "),
					messages[i].getMessageText());
		}
	}
}
