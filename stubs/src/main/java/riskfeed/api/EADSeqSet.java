// Stand-in for the host's risk feed API: riskfeed.api.EADSeqSet, the names of the extended attributes that changed in one update.
package riskfeed.api;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class EADSeqSet {

	private final Set<String> names = new HashSet<>();

	public EADSeqSet() {
	}

	public EADSeqSet(Collection<String> names) {
		this.names.addAll(names);
	}

	public void add(ExtendedAttributeDescriptor<?> descriptor) {
		names.add(descriptor.getName());
	}

	public boolean hasEADOfName(String name) {
		return names.contains(name);
	}
}
