package com.solvirix.riskNav.riskpstp;

class StressTest$3$1 implements Runnable {
		/* fields */
		final StressTest$3	owner;
		final String		requestId;
		final long			sentTime;

		/* constructors */
		StressTest$3$1(StressTest$3 owner, String requestId, long sentTime) {
			this.owner = owner;
			this.requestId = requestId;
			this.sentTime = sentTime;
		}

		/* methods */
		@Override
		public void run() {
			// The summary is null before the log file is created and after it is written, so sends
			// outside a run are not counted.
			if (StressTest.getSummary(this.owner.owner) != null) {
				StressTest.getSummary(this.owner.owner).onRequestSent(this.requestId,
						this.sentTime);
			}
		}

}
