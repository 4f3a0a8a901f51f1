/*
 * Runs UserRightsV3 through executeV2, as the host does, on the tools in a folder named by
 * ScriptRuntime's tools-folder property. The sample machine's results are collected once, before
 * any test, into a static field. They are then checked for the declared description, the tables
 * and columns, the privilege rows and the account records. Other tests write tools into a
 * temporary folder to drive the failure paths, and each checks that a failure gives the same error
 * for both tables.
 */
package win.any;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import any.common.ScriptRuntime;

import com.ibm.jac.CollectorV2.CollectorTable;
import com.ibm.jac.CollectorV2.CollectorTable.Column;
import com.ibm.jac.Message;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UserRightsV3Test {
	/**
	 * Column names in table order, compared both with getTables() and with the first row of each
	 * data vector.
	 */
	private static final String[] PRIVILEGE_COLUMNS = { "OBJECT_NAME", "PRIVILEGE_NAME" };
	private static final String[] ACCOUNT_COLUMNS = { "OBJECT_NAME", "OBJECT_TYPE", "IS_LOCAL", "IS_GLOBAL",
			"IS_UNIVERSAL", "IS_SECURITY", "IS_DISTRIBUTION", "OBJECT_SID" };

	/** The results on the sample machine, stubs/windows/machine.txt. */
	private static Message[] sample;

	@TempDir
	File tools;

	/** Runs the collector as the host does, on the tools of that folder. */
	private static Message[] collect(File toolsDir) {
		// ScriptRuntime.run reads the property each time it starts a tool, so it must be set
		// before executeV2.
		System.setProperty(ScriptRuntime.TOOLS_DIR_PROPERTY, toolsDir.getAbsolutePath());
		return new UserRightsV3().executeV2();
	}

	/** Runs the collector on tools written into the temporary folder: name, content, name, content... */
	private Message[] collectWith(String... namesAndContents) throws Exception {
		// Defaults are empty scripts for both ".vbs" tools and a bare shell script for
		// GetPrivilegesV3.exe. The caller's pairs are written after these, so a name the caller
		// gives overwrites its default.
		String[] all = new String[] { "groups.vbs", "", "systemAccounts.vbs", "", "GetPrivilegesV3.exe", "#!/bin/sh\n" };
		for (String[] tool : new String[][] { all, namesAndContents }) {
			// Steps by two: entry i is a name and entry i+1 is its content. An odd count makes the
			// last lookup run past the end of the array.
			for (int i = 0; i < tool.length; i += 2) {
				Files.write(new File(tools, tool[i]).toPath(), tool[i + 1].getBytes());
				new File(tools, tool[i]).setExecutable(true);
			}
		}
		return collect(tools);
	}

	private static List<Object> column(Message message, int index) {
		List<Object> column = new ArrayList<Object>();
		// Starting at index 1 skips the header row of column names.
		for (Object row : message.getDataVector().subList(1, message.getDataVector().size())) {
			column.add(((Object[]) row)[index]);
		}
		return column;
	}

	private static Object[] recordOf(String sid) {
		// Index 7 is OBJECT_SID. The header row is searched too, but its "OBJECT_SID" matches no
		// SID, so the method gives null when no record has the SID.
		for (Object row : sample[1].getDataVector()) {
			if (sid.equals(((Object[]) row)[7])) return (Object[]) row;
		}
		return null;
	}

	private static void assertError(Message[] messages, String id, String text) {
		// One message per table, and both carry the same id and text.
		assertEquals(2, messages.length);
		for (Message message : messages) {
			assertEquals(id, message.getMessageId());
			assertEquals(text, message.getMessageText());
		}
	}

	@BeforeAll
	static void collectSample() {
		// The path is relative, so these tests expect the project root as the working directory.
		sample = collect(new File("stubs/windows"));
	}

	@Test
	void describesItselfToTheHost() {
		UserRightsV3 collector = new UserRightsV3();
		assertTrue(collector.getDescription().contains("'groups.vbs', 'systemAccounts.vbs' and executable: 'GetPrivilegesV3.exe'"));
		assertEquals(6, collector.getReleaseNumber());
		assertEquals(6, collector.getCompatibleOS().length);
		assertTrue(Arrays.asList(collector.getCompatibleOS()).contains("Windows Server 2008"));
		assertTrue(collector.getParameters().isEmpty());
	}

	@Test
	void definesTwoTables() {
		CollectorTable[] tables = new UserRightsV3().getTables();
		assertEquals("WIN_USERRIGHTS_V3", tables[0].getName());
		assertEquals("WIN_USERRIGHTS_ACCOUNTS_V3", tables[1].getName());
		String[][] names = { PRIVILEGE_COLUMNS, ACCOUNT_COLUMNS };
		for (int i = 0; i < tables.length; i++) {
			for (int j = 0; j < names[i].length; j++) {
				assertEquals(names[i][j], ((Column) tables[i].getColumns().get(j)).getName());
			}
			assertEquals(names[i].length, tables[i].getColumns().size());
		}
	}

	@Test
	void collectsThePrivilegesTable() {
		assertEquals("WIN_USERRIGHTS_V3", sample[0].getTableName());
		assertNull(sample[0].getMessageId());
		assertArrayEquals(PRIVILEGE_COLUMNS, (Object[]) sample[0].getDataVector().get(0));
		// Index 2 is the second data row, since row 0 holds the column names.
		assertArrayEquals(new Object[] { "BUILTIN\\Administrators", "SeBackupPrivilege" }, (Object[]) sample[0].getDataVector().get(2));
	}

	@Test
	void collectsTheAccountsTable() {
		assertEquals("WIN_USERRIGHTS_ACCOUNTS_V3", sample[1].getTableName());
		assertNull(sample[1].getMessageId());
		assertArrayEquals(ACCOUNT_COLUMNS, (Object[]) sample[1].getDataVector().get(0));
		assertArrayEquals(new Object[] { "BUILTIN\\Administrators", "group", 1, 0, 0, 1, 0, "S-1-5-32-544" },
				recordOf("S-1-5-32-544"));
	}

	/**
	 * Column 1 is PRIVILEGE_NAME and appears once per holder row, so SeBackupPrivilege listed
	 * twice means it has two holders.
	 */
	@Test
	void asksForEveryPrivilegeInBunchesAndAddsEachOnce() {
		// The sample's privileges lie in all five bunches of ten; the others are unknown to it.
		assertEquals(Arrays.asList("SeAssignPrimaryTokenPrivilege", "SeBackupPrivilege", "SeBackupPrivilege",
				"SeBatchLogonRight", "SeDebugPrivilege", "SeInteractiveLogonRight", "SeInteractiveLogonRight",
				"SeNetworkLogonRight", "SeNetworkLogonRight", "SeShutdownPrivilege", "SeUndockPrivilege"),
				column(sample[0], 1));
	}

	/**
	 * Column 0 is OBJECT_NAME. The tenth entry is null, matching the tenth privilege,
	 * SeShutdownPrivilege, which has no holder.
	 */
	@Test
	void addsARowPerHolder() {
		// SeNetworkLogonRight: "\Everyone" cropped; the holders of sidType 3 and 9 skipped.
		// SeShutdownPrivilege: held by nobody.
		assertEquals(Arrays.asList("NT AUTHORITY\\SYSTEM", "BUILTIN\\Administrators", "HOST\\alice", "S-1-5-21-7-1010",
				"BUILTIN\\Administrators", "BUILTIN\\Users", "NT AUTHORITY\\INTERACTIVE", "Everyone",
				"BUILTIN\\Administrators", null, "HOST\\bob"), column(sample[0], 0));
	}

	@Test
	void addsARecordPerHolderInFirstSeenOrder() {
		// The eleven privilege rows name eight distinct holders, once the null and the repeated
		// BUILTIN\Administrators are dropped, and these eight give the eight records.
		assertEquals(Arrays.asList("S-1-5-18", "S-1-5-32-544", "S-1-5-21-7-1001", "S-1-5-21-7-1010", "S-1-5-32-545",
				"S-1-5-4", "S-1-1-0", "S-1-5-21-7-1002"), column(sample[1], 7));
		// A member record is kept over the system account's of the same SID; the holder's name is taken.
		assertArrayEquals(new Object[] { "NT AUTHORITY\\INTERACTIVE", "wellKnownGroup", 0, 0, 0, 0, 0, "S-1-5-4" },
				recordOf("S-1-5-4"));
		assertArrayEquals(new Object[] { "Everyone", "system", 0, 0, 1, 1, 0, "S-1-1-0" }, recordOf("S-1-1-0"));
		// A member whose name is its SID has its fields cleared.
		assertArrayEquals(new Object[] { "S-1-5-21-7-1010", null, null, null, null, null, null, "S-1-5-21-7-1010" },
				recordOf("S-1-5-21-7-1010"));
	}

	@Test
	void aToolThatExitsNonZeroGivesAnErrorForEachTable() throws Exception {
		// The expected text ends in ".." because the script's standard error text is followed by
		// the template's own period.
		Message[] messages = collectWith("groups.vbs", "import sys\nsys.stderr.write('Access is denied.')\nsys.exit(1)\n");
		assertEquals("WIN_USERRIGHTS_V3", messages[0].getTableName());
		assertEquals("WIN_USERRIGHTS_ACCOUNTS_V3", messages[1].getTableName());
		assertError(messages, "HCVHC0014E", "The groups.vbs executable file returned the following error message: Access is denied..");
	}

	@Test
	void unexpectedOutputGivesAnErrorForEachTable() throws Exception {
		// Output that parses as nodes but that the collector still rejects is reported as
		// HCVHC0018E naming that tool.
		assertError(collectWith("systemAccounts.vbs", "print('[systemAccount]\\nname=SYSTEM\\nsid=S-1-5-18\\ntype=security')"),
				"HCVHC0018E", "Unexpected output was returned by the systemAccounts.vbs command. The unexpected data was: >[no scope property].");
		assertError(collectWith("systemAccounts.vbs", "print('Access is denied.')"), "HCVHC0018E",
				"Unexpected output was returned by the GetPrivilegesV3.exe|groups.vbs|systemAccounts.vbs command. The unexpected data was: Access is denied..");
		// The output is encoded as UTF-16 with count=two. The test expects the generic HCVHC0001E,
		// whose text includes the exception's class name.
		Message[] messages = collectWith("GetPrivilegesV3.exe",
				"#!/usr/bin/env python3\nimport sys\nsys.stdout.buffer.write('[SeDebugPrivilege]\\nisValidName=true\\ncount=two\\n'.encode('utf-16'))\n");
		assertEquals("HCVHC0001E", messages[0].getMessageId());
		assertTrue(messages[0].getMessageText().contains("NumberFormatException"), messages[0].getMessageText());
	}
}
