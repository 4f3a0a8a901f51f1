/*
 * Stand-in for the collector host's API (com.ibm.jac), which no registry serves: only what the
 * collectors here call. The host loads a collector as a CollectorV2, reads its tables and runs it.
 */
package com.ibm.jac;

import java.util.Vector;

public abstract class CollectorV2 {
	public abstract String[] getCompatibleOS();

	public abstract int getReleaseNumber();

	public abstract String getDescription();

	public abstract CollectorTable[] getTables();

	public abstract Vector getParameters();

	public abstract Message[] executeV2();

	/**
	 * Writes the throwable's stack trace to standard error, naming the caller's class and the label.
	 */
	protected void stackTrace(Throwable t, Object caller, String label) {
		System.err.println("Stack trace in " + caller.getClass().getName() + " " + label + ":");
		t.printStackTrace();
	}

	/**
	 * A table's name and its columns, in the order added.
	 */
	public static class CollectorTable {
		private final String name;
		private final Vector columns = new Vector();

		public CollectorTable(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void addColumn(Column column) {
			columns.addElement(column);
		}

		public Vector getColumns() {
			return columns;
		}

		/**
		 * A column's name, java.sql.Types type and size.
		 */
		public static class Column {
			private final String name;
			private final int type;
			private final int size;

			public Column(String name, int type, int size) {
				this.name = name;
				this.type = type;
				this.size = size;
			}

			public String getName() {
				return name;
			}

			public int getType() {
				return type;
			}

			public int getSize() {
				return size;
			}
		}
	}
}
