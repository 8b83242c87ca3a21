// Stand-in for the host's risk feed API: riskfeed.api.IssuerITF, the issuer of a bond.
package riskfeed.api;

public interface IssuerITF {

	enum IssuerType {
		GOVERNMENT("Government"), CORPORATE("Corporate"), UNKNOWN("Unknown");

		private final String displayName;

		IssuerType(String displayName) {
			this.displayName = displayName;
		}

		public String displayName() {
			return displayName;
		}

		public static IssuerType valueOfDsplyName(String name) {
			for (IssuerType t : values()) {
				if (t.displayName.equals(name)) return t;
			}
			return UNKNOWN;
		}
	}

	String getIssuerId();

	String getIssuerName();

	IssuerType getIssuerType();
}
