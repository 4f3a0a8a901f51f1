/*
 * Stand-in for the collector host, which can't be had here: does the host's part and no more.
 * Loads the collector named by the first argument as a CollectorV2, prints what it declares, runs
 * executeV2() and prints each message returned.
 */
package host;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.CollectorV2.CollectorTable;
import com.ibm.jac.CollectorV2.CollectorTable.Column;
import com.ibm.jac.Message;

import java.util.Arrays;

public class CollectorRunner {
	public static void main(String[] args) throws Exception {
		CollectorV2 collector = (CollectorV2) Class.forName(args[0]).newInstance();
		System.out.println("Description: " + collector.getDescription());
		System.out.println("Release: " + collector.getReleaseNumber());
		System.out.println("Compatible OS: " + Arrays.asList(collector.getCompatibleOS()));
		System.out.println("Parameters: " + collector.getParameters());
		for (CollectorTable table : collector.getTables()) {
			System.out.println("Table " + table.getName() + ":");
			for (Object column : table.getColumns()) {
				System.out.println("  " + ((Column) column).getName() + " type " + ((Column) column).getType()
						+ " size " + ((Column) column).getSize());
			}
		}

		for (Message message : collector.executeV2()) {
			if (message.getMessageId() != null) {
				System.out.println("Error for " + message.getTableName() + ": " + message.getMessageId() + " "
						+ message.getMessageText());
				continue;
			}
			System.out.println("Rows of " + message.getTableName() + ":");
			for (Object row : message.getDataVector()) {
				System.out.println("  " + Arrays.asList((Object[]) row));
			}
		}
	}
}
