package com.solvirix.riskNav.riskpstp;

import java.util.Set;

class StressTest$2$1 implements Runnable {
		/* fields */
		final StressTest$2	owner;

		/* constructors */
		StressTest$2$1(StressTest$2 owner) {
			this.owner = owner;
		}

		/* methods */
		@Override
		public void run() {
			try {
				// A single timestamp is taken so all rows show pending times measured against the
				// same instant.
				long time = System.currentTimeMillis();

				Set<String> threadIds = StressTest.getRowIndexMap(
						this.owner.owner).keySet();
				for (String threadId : threadIds) {
					Integer rowIndex = StressTest.getRowIndexMap(
							this.owner.owner).get(threadId);
					// Threads without a row, or with an index past the table end, are skipped.
					if ((rowIndex != null)) {
						if (StressTest.getTableModel(
								this.owner.owner).getRowCount() > rowIndex) {
							
							if (StressTest.getSummary(this.owner.owner) != null) {
								String time2 = StressTest.getSummary(this.owner.owner)
										.getPendingTime(threadId.toString(), time);
								
								// Column 3 holds the pending time; it is blanked again by the task
								// that resets it.
								StressTest.getTableModel(
										this.owner.owner).setValueAt(time2, rowIndex, 3);
							}
						}
					}
				}

				if ((StressTest.getRequester(this.owner.owner) != null)
						&& StressTest.getRequester(this.owner.owner).isTimerActive()) {
					long remaniningTime = StressTest.getRequester(this.owner.owner)
							.getRemaniningTime();
					StressTest.getRemainingLabel(this.owner.owner).setText(
							remaniningTime == 0 ? "..." : ResultSummary.formatTime(remaniningTime)); //$NON-NLS-1$
				}
			}
			catch (Exception e) {
				// Exceptions are caught so that a failing refresh does not end the repeating
				// schedule.
				e.printStackTrace();
			}
		}

}
