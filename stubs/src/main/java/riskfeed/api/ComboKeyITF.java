// Stand-in for the host's risk feed API: riskfeed.api.ComboKeyITF, the key of a combo and the ratios of its legs.
package riskfeed.api;

import java.util.Collections;
import java.util.Map;

import com.ib.jolt.ref.contract.ContractID;

public interface ComboKeyITF {

	/** The key of a position that belongs to no combo. */
	ComboKeyITF NULL = new ComboKeyITF() {
		@Override public String getId() { return null; }
		@Override public String getDisplayName() { return ""; }
		@Override public String getDescription() { return ""; }
		@Override public Map<ContractID, Double> getLegRealRatios() { return Collections.emptyMap(); }
		@Override public String toString() { return "NULL"; }
	};

	String getId();

	String getDisplayName();

	String getDescription();

	Map<ContractID, Double> getLegRealRatios();
}
