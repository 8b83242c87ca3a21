package com.solvirix.riskNav.riskpstp;

import java.util.Iterator;

class StressTest$8 implements Runnable {
		/* fields */
		final StressTest	owner;

		/* constructors */
		StressTest$8(StressTest owner) {
			this.owner = owner;
		}

		/* methods */
		@Override
		public void run() {
			// The keys are read through the map, so each row index is looked up again and
			// bounds-checked before column 3 is cleared.
			Iterator<String> it = StressTest.getRowIndexMap(this.owner).keySet()
					.iterator();
			while (it.hasNext()) {
				String threadId = it.next();
				Integer rowIndex = StressTest.getRowIndexMap(this.owner).get(threadId);
				if ((rowIndex != null)
						&& (StressTest.getTableModel(this.owner).getRowCount() > rowIndex)) {
					StressTest.getTableModel(this.owner).setValueAt("", rowIndex, 3);
				}
			}
		}

}
