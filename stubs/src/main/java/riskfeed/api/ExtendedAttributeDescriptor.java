// Stand-in for the host's risk feed API: riskfeed.api.ExtendedAttributeDescriptor, the name and value type of an extended attribute.
package riskfeed.api;

public class ExtendedAttributeDescriptor<T> {

	private final String name;
	private final Class<T> type;

	public ExtendedAttributeDescriptor(String name, Class<T> type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public Class<T> getType() {
		return type;
	}

	@Override
	public String toString() {
		return name;
	}
}
