package com.solvirix.riskNav.db;

import com.ib.jolt.util.log.LogWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out ids of the form date * 1000 + sequence, for example date 20 and sequence 7 give 20007.
 */
public class OrderIdGenerator {

	/** Maps a key to the id generated for it; a key keeps its id once assigned. */
	private Map<String, Long> idsByKey;

	private int sequence;

	private static final int MAX_SEQUENCE = 1000;

	public OrderIdGenerator() {
		idsByKey = new HashMap<String, Long>();
		sequence = 0;
	}

	public long nextId(String key, long date) {
		Long id = idsByKey.get(key);
		
		if (id == null) {
			// The sequence wraps to 0 after 1000 ids; ids already given out are skipped while a free
			// one is left on the date.
			int tries = 0;
			do {
				if (sequence == MAX_SEQUENCE) {
					LogWriter.Warn(this, "ComboOrderSupplier reached max value:", MAX_SEQUENCE, "Reseted to 0");
					sequence = 0;
				}
				int suffix = sequence++;
				id = date * MAX_SEQUENCE + suffix;
			} while (idsByKey.containsValue(id) && ++tries < MAX_SEQUENCE);
			
			idsByKey.put(key, id);
		}
		
		return id;
	}
}
