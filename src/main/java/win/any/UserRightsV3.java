package win.any;

import any.common.CollectorException;
import any.common.Logger;
import any.common.ParseException;
import any.common.PropertiesRuntimeParser;
import any.common.PropertiesRuntimeParser.Node;
import any.common.ScriptRuntime;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.CollectorV2.CollectorTable.Column;
import com.ibm.jac.Message;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Collects two tables: each privilege with the accounts holding it, and one record per account
 * that holds at least one privilege. Group and member data from the scripts only enrich those
 * account records.
 */
public class UserRightsV3 extends CollectorV2 {
	private final static int RELEASE = 6;
	private static final String[] TABLENAME = new String[]
	                                                   {"WIN_USERRIGHTS_V3", "WIN_USERRIGHTS_ACCOUNTS_V3"};
	private static final String DESCRIPTION = "Collects user/groups rights on current system."
		+ "\nUses VBS script: 'groups.vbs', 'systemAccounts.vbs' and executable: 'GetPrivilegesV3.exe'.\n";
	private static final String[] COMPATIBLE_OS =
		new String[] {
	          "Windows 2000 (unknown)",
	          "Windows 2000",
	          "Windows Server 2003",
	          "Windows XP",
	          "Windows Vista",
	          "Windows Server 2008"
	          };
	private static final String NATIVE_VBS_SCRIPT = "groups.vbs";
	private static final String NATIVE_VBS_SCRIPT_SYSTEM_ACCOUNTS = "systemAccounts.vbs";
	private static final String NATIVE_EXEC = "GetPrivilegesV3.exe";
	
	/**
	 * Passed to the executable in bunches. Each name must match the node name in the executable's
	 * output.
	 */
	private static final String[] PRIVILEGES =
		new String[] {
			"SeAssignPrimaryTokenPrivilege",
			"SeAuditPrivilege",	
			"SeBackupPrivilege",			
			"SeBatchLogonRight",
			"SeChangeNotifyPrivilege",
			"SeCreateGlobalPrivilege",
			"SeCreatePagefilePrivilege",
			"SeCreatePermanentPrivilege",
			"SeCreateSymbolicLinkPrivilege",
			"SeCreateTokenPrivilege",
			"SeDebugPrivilege",
			"SeDenyBatchLogonRight",
			"SeDenyInteractiveLogonRight",
			"SeDenyNetworkLogonRight",
			"SeDenyRemoteInteractiveLogonRight",
			"SeDenyServiceLogonRight",
			"SeEnableDelegationPrivilege",
			"SeImpersonatePrivilege",
			"SeIncreaseBasePriorityPrivilege",
			"SeIncreaseQuotaPrivilege",
			"SeIncreaseWorkingSetPrivilege",
			"SeInteractiveLogonRight",
			"SeLoadDriverPrivilege",
			"SeLockMemoryPrivilege",
			"SeMachineAccountPrivilege",
			"SeManageVolumePrivilege",
			"SeNetworkLogonRight",
			"SeProfileSingleProcessPrivilege",
			"SeRelabelPrivilege",
			"SeRemoteInteractiveLogonRight",
			"SeRemoteShutdownPrivilege",
			"SeRestorePrivilege",
			"SeSecurityPrivilege",
			"SeServiceLogonRight",
			"SeShutdownPrivilege",
			"SeSyncAgentPrivilege",
			"SeSystemEnvironmentPrivilege",
			"SeSystemProfilePrivilege",
			"SeSystemTimePrivilege",
			"SeTakeOwnershipPrivilege",
			"SeTcbPrivilege",
			"SeTimeZonePrivilege",
			"SeTrustedCredManAccessPrivilege",			
			"SeUndockPrivilege",
			"SeUnsolicitedInputPrivilege"
	};


	/**
	 * SID to display name. Used only to test whether a SID has already been seen.
	 */
	private HashMap mapSidToName; // Cache for SID->name mapping
	/**
	 * SID to an 8-field account record, in the column order of the second table.
	 */
	private HashMap mapSidToRecord; // Cache for SID-> prepared data vector mapping
	/**
	 * SIDs with at least one privilege, without duplicates, in first-seen order.
	 */
	private ArrayList recordSidsToBeReturned; // Ordered list of SIDs representing final records in account table
	
	/**
	 * Index order matches TABLENAME. The rows added to arrMsgs[0] (2 fields) and arrMsgs[1] (8
	 * fields) must follow these column orders.
	 */
	final private static Column[][] TABLE_DEFINITION =
      new Column[][] {new Column[]
							{
								new Column("OBJECT_NAME", Types.VARCHAR, 256 * 3),
								new Column("PRIVILEGE_NAME", Types.VARCHAR, 64)
					    	},
			  	    	  new Column[]
							{
  								new Column("OBJECT_NAME", Types.VARCHAR, 256 * 3),
  								new Column("OBJECT_TYPE", Types.VARCHAR, 128),
  								new Column("IS_LOCAL", Types.SMALLINT, 0),
  								new Column("IS_GLOBAL", Types.SMALLINT, 0),
  								new Column("IS_UNIVERSAL", Types.SMALLINT, 0),
  								new Column("IS_SECURITY", Types.SMALLINT, 0),
  								new Column("IS_DISTRIBUTION", Types.SMALLINT, 0),
  								new Column("OBJECT_SID", Types.VARCHAR, 256)
					    }
      };
	/**
	 * Static, yet reassigned by every constructor, so all instances log through the most recently
	 * created one.
	 */
	private static Logger logger = null;
	
	public UserRightsV3()
	{
      logger = new Logger(this);
	}
	
	public String[] getCompatibleOS() {
		return COMPATIBLE_OS;
	}

	public int getReleaseNumber() {
		return RELEASE;
	}

	public String getDescription() {
		return DESCRIPTION;
	}

	public CollectorTable[] getTables() {
		CollectorTable[] ctables = new CollectorTable[TABLENAME.length];
		
		for(int i=0; i<ctables.length; i++) {
			ctables[i] = new CollectorTable(TABLENAME[i]);
			
			for(int j=0; j<TABLE_DEFINITION[i].length; j++) {
				ctables[i].addColumn(TABLE_DEFINITION[i][j]);
			}
		}

		return ctables;
	}

	public Vector getParameters() {
		return new Vector();
	}

	public Message[] executeV2() {
		logger.setAppendToStdout(true);
		logger.logCollectorEntryInformation();
        
	    Message[] arrMsgs = null;
	    
	    try {
	    	arrMsgs = internalExecute();	   
	   		logger.logResultMessages(arrMsgs);
	    	return arrMsgs;
	    }
	    catch(CollectorException ce)
	    {
	    	// The label passed here differs from the one used in the generic catch below.
	    	stackTrace(ce, this, "runCollector()");
	    	arrMsgs = ce.getErrorMessages(this);
	    }
	    catch(Exception e)
	    {
	    	stackTrace(e, this, "executeV2");
	    	arrMsgs = CollectorException.createErrorMessagesFromException(this, e);
	    }
	    
	    return arrMsgs;
	}
	
	private Message[] internalExecute() throws CollectorException
	{
		logger.info("-- InternalExecute started");
		CollectorTable[] ctables = this.getTables();
	    Vector[] tableColumns = new Vector[TABLENAME.length];
	    Message[] arrMsgs = new Message[TABLENAME.length];
	    for (int i = 0; i < TABLENAME.length; i++) {
	      arrMsgs[i] = new Message(TABLENAME[i]);

	      tableColumns[i] = ctables[i].getColumns();
	      String[] colNames = new String[tableColumns[i].size()];
	      for (int j = 0; j < tableColumns[i].size(); j++) {
	        colNames[j] = ((Column) tableColumns[i].elementAt(j)).getName();
	      }

	      // The first row of each data vector holds the column names. Data rows follow it.
	      arrMsgs[i].getDataVector().addElement(colNames);
	    }	    
	    
		logger.info("-- Attempting to execute scripts");
		try
		{
			// Execute VBScript to obtain only accountObjects i.e. groups and (leaf)members
			logger.info("-- Running ScriptRuntime for VBSscipt");
			ScriptRuntime scriptRuntime = new ScriptRuntime(NATIVE_VBS_SCRIPT, this);	
			// Paired with the UTF-16LE decoding of the script output below.
			scriptRuntime.addArgument("//U");
			PropertiesRuntimeParser runtimeParser = new PropertiesRuntimeParser(scriptRuntime);	
			runtimeParser.runAndParse("UTF-16LE");
			// Check exit value - 0 means success
			if(runtimeParser.getScriptRuntime().getExitValue() != 0)
			{
				// Exit value was not 0, an error occurred. Log the error message and throw an exception.
				String errMsg = runtimeParser.getErrorMessage();
				logger.error("-- ScriptRuntime returned exitValue != 0 and message: " + errMsg);
				throw new CollectorException("HCVHC0014E", "The {0} executable file returned the following error message: {1}.",
		    	          									new Object [] { NATIVE_VBS_SCRIPT, errMsg });
			}
			// Prepare the caches used
			mapSidToName = new HashMap();
			mapSidToRecord = new HashMap();
			recordSidsToBeReturned = new ArrayList();
			// Groups and members are parsed before system accounts, and the system parse skips
			// SIDs already known, so a script-1 record wins for a shared SID.
			this.parseAccountObjects(runtimeParser);
			
			// Run again for system accounts
			logger.info("-- Running ScriptRuntime for VBSscipt - SystemAccounts");
			ScriptRuntime scriptRuntime2 = new ScriptRuntime(NATIVE_VBS_SCRIPT_SYSTEM_ACCOUNTS, this);	
			scriptRuntime2.addArgument("//U");
			PropertiesRuntimeParser runtimeParser2 = new PropertiesRuntimeParser(scriptRuntime2);	
			runtimeParser2.runAndParse("UTF-16LE");
			// Check exit value - 0 means success
			if(runtimeParser2.getScriptRuntime().getExitValue() != 0)
			{
				// Exit value was not 0, an error occurred. Log the error message and throw an exception.
				String errMsg = runtimeParser2.getErrorMessage();
				logger.error("-- ScriptRuntime returned exitValue != 0 and message: " + errMsg);
				throw new CollectorException("HCVHC0014E", "The {0} executable file returned the following error message: {1}.",
		    	          									new Object [] { NATIVE_VBS_SCRIPT_SYSTEM_ACCOUNTS, errMsg });
			}			
			this.parseSystemAccountObjects(runtimeParser2);
						
			// Execute the binary to obtain the accounts holding each privilege
			List paramList = Arrays.asList(PRIVILEGES);			
			logger.info("-- Starting iterating over Names for Exec");
			PropertiesRuntimeParser parser;
			// Run binary with mutliple params to check multiple names
			int bunchCount = 10; // how many params to pass to exec in one execution
			// With 45 privileges and a bunch size of 10, the executable runs 5 times: four runs of
			// 10 and a last run of 5 (indexes 40 to 44).
			for(int currentBunchStart = 0; currentBunchStart < paramList.size(); currentBunchStart += bunchCount)
			{
					ScriptRuntime runtime = new ScriptRuntime(NATIVE_EXEC, this);	
					parser = new PropertiesRuntimeParser(runtime);				
					// The index bound stops the last bunch at the end of the list, so it can hold
					// fewer than bunchCount names.
					for(int j = 0; ((currentBunchStart + j) < paramList.size()) && (j < bunchCount); j++)
					{
						logger.info("-- Running ScriptRuntime for Exec with parameter: " + paramList.get(currentBunchStart + j));
						// Each privilege name is wrapped in double quotes.
						runtime.addArgument("\""+paramList.get(currentBunchStart + j)+"\"");
					}
					
					
					parser.runAndParse("UNICODE");
					
					// Check exit value - 0 means success
					if(parser.getScriptRuntime().getExitValue() != 0)
					{
						// Exit value was not 0, an error occurred. Log the error message and throw an exception.
						String errMsg = parser.getErrorMessage();
						logger.error("-- ScriptRuntime returned exitValue != 0 and message: " + errMsg);
						throw new CollectorException("HCVHC0014E", "The {0} executable file returned the following error message: {1}.",
  	              										new Object [] { NATIVE_EXEC, errMsg });
					}
					// Each run's output is checked against all of PRIVILEGES. Names outside the
					// current bunch have no node and are skipped, so each privilege is added only
					// in the run that asked for it.
					this.parsePrivilegesV3(parser, arrMsgs);
			}
			
			// Run through the list of SIDs that need to be in the system accounts table
			// Add the necessary account objects to the dataVector of accountObjects table 
			Iterator itSids = recordSidsToBeReturned.iterator();
			String nextSID;
			while(itSids.hasNext())
			{
				nextSID = (String)itSids.next();
				arrMsgs[1].getDataVector().addElement(mapSidToRecord.get(nextSID));
			}
			
			logger.info("-- InternalExecute completed");
		}
		catch(ParseException pe)
		{
			// The tool name names all three tools, because the parse error may come from any of the
			// runs.
			throw pe.getCollectorException(NATIVE_EXEC + "|" + NATIVE_VBS_SCRIPT + "|" + NATIVE_VBS_SCRIPT_SYSTEM_ACCOUNTS);
		}
		
		return arrMsgs;
	}
	
	/**
	 * Groups are stored first. Member and leaf nodes are added only for SIDs not seen yet, so a
	 * group keeps its group record, and a member listed under several parents keeps its first
	 * occurrence. Member records take their type from itemType, and all flags are 0.
	 */
	private void parseAccountObjects(PropertiesRuntimeParser p) throws CollectorException
	{
		logger.info("-- Attempting to parse account objects");
		// Add account objects to dataVector of second table in CollectorV2 object
		String objectType, theName, theSID, theItemType;
		Integer isLocal,isGlobal,isUniversal,isSecurity,isDistribution;
		// First do the group-type nodes
		logger.info("-- Groups to be checked: " + p.getNodesWithName("group").size());
		for(Node nextNode : p.getNodesWithName("group"))
		{
			logger.info("-- Parsing group node...");

			objectType = "group";
			// Get the name attribute
			theName = nextNode.getProperty("name");
			if(theName == null) this.throwHCVHC0018E(NATIVE_VBS_SCRIPT, ">[no name property]");
			logger.debug("Property: name = " + theName);
			
			// Get the groupSID property
			theSID = nextNode.getProperty("groupSID");
			if(theSID == null) this.throwHCVHC0018E(NATIVE_VBS_SCRIPT, ">[no groupSID property]");
			logger.debug("Property: groupSID = " + theSID);

			// Decide what is local, global and universal
			isLocal = new Integer(0);
			isGlobal = new Integer(0);
			isUniversal = new Integer(0);
			String theScope = nextNode.getProperty("scope");
			if(theScope == null) this.throwHCVHC0018E(NATIVE_VBS_SCRIPT, ">[no scope property]");
			logger.debug("Property: scope = " + theScope);
			// Substring match checked in this order: a scope containing "local" is never treated
			// as global or universal. An unknown scope is logged, and all three flags stay 0.
			if(theScope.indexOf("local") != -1)	isLocal = new Integer(1);
			else if(theScope.indexOf("global") != -1)	isGlobal = new Integer(1);
			else if(theScope.indexOf("universal") != -1)	isUniversal = new Integer(1);
			else logger.error("Unknown scope value! " + theScope);
			logger.debug("Property: scope (resolved) = " + isLocal + " " + isGlobal + " " + isUniversal);

			// Get the type property
			isSecurity = new Integer(0);
			isDistribution = new Integer(0);
			String theType = nextNode.getProperty("type");
			if(theType == null) this.throwHCVHC0018E(NATIVE_VBS_SCRIPT, ">[no type property]");
			logger.debug("Property: type = " + theType);
			// Exact match. Any other type leaves both flags 0.
			if(theType.equals("security"))	isSecurity = new Integer(1);
			else if(theType.equals("distribution"))	isDistribution = new Integer(1);
			
			logger.debug("Property: type (resolved) = " + isSecurity + " " + isDistribution);

			// Put necessary structures in caches
			mapSidToName.put(theSID, theName);
			// Add the necessary account objects to the dataVector of accountObjects table 
			mapSidToRecord.put(theSID, new Object[]{
					theName,
					objectType,
					isLocal,
					isGlobal,
					isUniversal,
					isSecurity,
					isDistribution,
					theSID});
					
			logger.info("-- Group node added to message object");
		}

		// Now do member and leaf nodes
		String[] memberNodeNames = new String[]{"member", "leaf"};
		for(int memberNodeIndex=0; memberNodeIndex<memberNodeNames.length; memberNodeIndex++)
		{
			String memberNodeName = memberNodeNames[memberNodeIndex];
			logger.info("! Members parsing for name :" + memberNodeName);
			logger.info("! Members to be checked: " + p.getNodesWithName(memberNodeName).size());
			for(Node nextNode : p.getNodesWithName(memberNodeName))
			{
				logger.info("-- Parsing member node...");
	
				// Get the itemSID property
				theSID = nextNode.getProperty("itemSID");
				if(theSID == null) this.throwHCVHC0018E(NATIVE_VBS_SCRIPT, ">[no itemSID property]");
				logger.info("-- Member SID to check: " + theSID);
				
				// Check and add leaf nodes (teher could be duplicate nodes for parents)
				if(mapSidToName.containsKey(theSID) == false)
				{
					logger.info("-- Member SID qualified as unknown, adding...");
					isLocal = new Integer(0);
					isGlobal = new Integer(0);
					isUniversal = new Integer(0);
					isSecurity = new Integer(0);
					isDistribution = new Integer(0);
					
					theName = nextNode.getProperty("name");
					if(theName == null) this.throwHCVHC0018E(NATIVE_VBS_SCRIPT, ">[no name property]");
					logger.debug("Property: name     = " + theName);
	
					// Get the type property
					theItemType = nextNode.getProperty("itemType");
					if(theItemType == null) this.throwHCVHC0018E(NATIVE_VBS_SCRIPT, ">[no itemType property]");
					logger.debug("Property: itemType = " + theItemType);
					
					// Put necessary structures in caches
					mapSidToRecord.put(theSID, new Object[]{
						theName,
						theItemType,
						isLocal,
						isGlobal,
						isUniversal,
						isSecurity,
						isDistribution,
						theSID});
					mapSidToName.put(theSID, theName);
						
					logger.info("-- Member node added to message object");
				}
			}
		}
	}
	
	/**
	 * Adds records of type "system" only for SIDs not already cached by parseAccountObjects.
	 */
	private void parseSystemAccountObjects(PropertiesRuntimeParser p) throws CollectorException
	{
		logger.info("-- Attempting to parse system accounts objects");
		// Add system account objects to dataVector of second table in CollectorV2 object
		String objectType, theName, theSID, theType;
		Integer isLocal,isGlobal,isUniversal,isSecurity,isDistribution;
		logger.info("-- System Accounts to be checked: " + p.getNodesWithName("systemAccount").size());
		for(Node nextNode : p.getNodesWithName("systemAccount"))
		{
			logger.info("-- Parsing system account node...");

			objectType = "system";
			// Get the name attribute
			theName = nextNode.getProperty("name");
			if(theName == null) this.throwHCVHC0018E(NATIVE_VBS_SCRIPT_SYSTEM_ACCOUNTS, ">[no name property]");
			logger.debug("Property: name = " + theName);
			
			// Get the sid property
			theSID = nextNode.getProperty("sid");
			if(theSID == null) this.throwHCVHC0018E(NATIVE_VBS_SCRIPT_SYSTEM_ACCOUNTS, ">[no sid property]");
			logger.debug("Property: sid = " + theSID);

			// Decide what is local, global and universal
			isLocal = new Integer(0);
			isGlobal = new Integer(0);
			isUniversal = new Integer(0);
			String theScope = nextNode.getProperty("scope");
			if(theScope == null) this.throwHCVHC0018E(NATIVE_VBS_SCRIPT_SYSTEM_ACCOUNTS, ">[no scope property]");
			logger.debug("Property: scope = " + theScope);
			// Same scope rules as for groups: substring match, first match wins, unknown scope
			// gives all zeros.
			if(theScope.indexOf("local") != -1)	isLocal = new Integer(1);
			else if(theScope.indexOf("global") != -1)	isGlobal = new Integer(1);
			else if(theScope.indexOf("universal") != -1)	isUniversal = new Integer(1);
			else logger.error("Unknown scope value! " + theScope);
			logger.debug("Property: scope (resolved) = " + isLocal + " " + isGlobal + " " + isUniversal);

			// Get the type property
			isSecurity = new Integer(0);
			isDistribution = new Integer(0);
			theType = nextNode.getProperty("type");
			if(theType == null) this.throwHCVHC0018E(NATIVE_VBS_SCRIPT_SYSTEM_ACCOUNTS, ">[no type property]");
			logger.debug("Property: type = " + theType);
			if(theType.equals("security"))	isSecurity = new Integer(1);
			else if(theType.equals("distribution"))	isDistribution = new Integer(1);
			
			logger.debug("Property: type (resolved) = " + isSecurity + " " + isDistribution);

			// Put necessary structures in caches
			if(mapSidToName.containsKey(theSID) == false)
			{
				mapSidToName.put(theSID, theName);
				// Add the necessary account objects to the dataVector of accountObjects table 
				mapSidToRecord.put(theSID, new Object[]{
						theName,
						objectType,
						isLocal,
						isGlobal,
						isUniversal,
						isSecurity,
						isDistribution,
						theSID});
			}
					
			logger.info("-- Group node added to message object");
		}  
	}
	
	private void parsePrivilegesV3(PropertiesRuntimeParser p, Message[] arrMsgs) throws CollectorException
	{
		logger.info("-- Attempting to parse privileges");
		
		for(int i = 0; i < PRIVILEGES.length; i++) {
			
			String theName = PRIVILEGES[i];
			// Check
			ArrayList items = p.getNodesWithName(theName);
			logger.debug("Checking Name: " + theName + " - Obtained ArrayList: " + items);
			// Skip adding privileges if privilege return was not seen
			if(items == null || items.size() != 1) continue;			
			
			Node currentNode = (Node)(items.get(0));
			logger.info("-- Parsing privileges for privilege: " + currentNode.getName());
			// Let's check if the Privilege should be added to the data vector
			// or just ignored
			String isValidNameStr = currentNode.getProperty("isValidName");
			if(isValidNameStr == null) this.throwHCVHC0018E(NATIVE_EXEC, ">[no isValidName property]");
			// Only "true", in any case, counts as valid. Any other text skips the privilege
			// silently rather than failing.
			boolean isValidName = Boolean.valueOf(isValidNameStr.trim()).booleanValue();
			logger.debug("Property: isValidName = " + isValidName + " (str=" + isValidNameStr + ")");
			if(isValidName == false) {
				logger.info("-- Privilege is not valid on this system: " + currentNode.getName());
				continue;
			}
			// Get number of SID's nodes for this priv in order to iterate them?
			String countStr = currentNode.getProperty("count");
			if(countStr == null) this.throwHCVHC0018E(NATIVE_EXEC, ">[no count property]");
			logger.debug("Property: count    = " + countStr);
			// Text that is not a number throws NumberFormatException, which executeV2 turns into
			// error messages. A negative count adds no rows at all.
			int count = Integer.parseInt(countStr);
			// No entries found?
			if(count == 0)
			{
				// A privilege that nobody holds still gets one row, with a null object name.
				logger.info("-- Adding empty privilege: " + currentNode.getName());
				arrMsgs[0].getDataVector().addElement(new Object[]{
						null,
						currentNode.getName()});
			}
			else 
			{
				// Iterate for more than one or one entries
				String nextNodeName, nextNodeSID, nextNodeSIDType;
				// Properties are numbered from 0. For example, count 2 reads name0, sid0,
				// sidType0, name1, sid1 and sidType1.
				for(int j = 0; j < count; j++)
				{
					nextNodeName = currentNode.getProperty("name"+j);
					if(nextNodeName == null) this.throwHCVHC0018E(NATIVE_EXEC, ">[no name"+j+" property]");
					nextNodeSID = currentNode.getProperty("sid"+j);
					if(nextNodeSID == null) this.throwHCVHC0018E(NATIVE_EXEC, ">[no sid"+j+" property]");
					nextNodeSIDType = currentNode.getProperty("sidType"+j);
					if(nextNodeSIDType == null) this.throwHCVHC0018E(NATIVE_EXEC, ">[no sidType"+j+" property]");

					// Skip entries of SID type 3 or 9
					if(nextNodeSIDType.trim().equals("3") || nextNodeSIDType.trim().equals("9"))
						continue;
					
					// A native prefix from MS returned with the name
					// we need to crop if not alone in "\"
					if(nextNodeName.length() > 1 && nextNodeName.startsWith("\\"))
						nextNodeName = nextNodeName.substring(1);
					
					// Entries skipped above produce neither a mapping row nor an account record.
					logger.debug("Privilege mapping: " + nextNodeName + " | " + currentNode.getName());
					arrMsgs[0].getDataVector().addElement(new Object[]{
							nextNodeName,
							currentNode.getName()});
					logger.info("-- Privilege added to message object");
					// Now prepare a table 2-equal entry for the sid to add the privileges
					// but to another cache - in case we allready have progressed through the account objects
					Object[] privilegeEntry = (Object[])(mapSidToRecord.get(nextNodeSID));
					if(privilegeEntry == null)
					{
						privilegeEntry = new Object[]{
								nextNodeName,
								null,
								null,
								null,
								null,
								null,
								null,
								nextNodeSID};
					}
					else
					{
						privilegeEntry[0] = nextNodeName;
					}
					// If the name equals the SID, clear every field except the name and the SID
					if(nextNodeName.trim().equals(nextNodeSID.trim()))
					{
						// Name equal to SID clears indexes 1 to 6 (type and the five flags) and
						// keeps index 0 (name) and index 7 (SID). With 8 fields, k runs from 1 to
						// 6.
						for(int k = 1; k < privilegeEntry.length - 1; k++)
						{
							privilegeEntry[k] = null;
						}
					}
					mapSidToRecord.put(nextNodeSID, privilegeEntry);					
					// Also add this sid to the list of sids that will be returned as records in the accounts table (they have privileges)
					if(recordSidsToBeReturned.contains(nextNodeSID) == false) recordSidsToBeReturned.add(nextNodeSID);
				}
			}
		}
		
	}

	/**
	 * Always throws and never returns, so callers may use the value they just null-checked on the
	 * next line. The error is logged before it is thrown.
	 */
	private void throwHCVHC0018E(String toolName, String info) throws CollectorException
	{
	    CollectorException ce = new CollectorException(
	        "HCVHC0018E", 
	        "Unexpected output was returned by the {0} command. The unexpected data was: {1}.", 
	        new String[] {toolName, info});
	    logger.error(ce);
	    throw ce;
	}
}
