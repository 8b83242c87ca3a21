// Stand-in for the host's risk feed API: the common part of the feed's objects that carry extended attributes.
package riskfeed.api;

public interface ExtendedAttributes {

	<T> T getExtendedAttribute(ExtendedAttributeDescriptor<T> descriptor);

	Object getExtendedAttributeByName(String name);
}
