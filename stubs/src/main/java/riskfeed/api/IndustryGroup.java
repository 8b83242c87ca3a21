// Stand-in for the host's risk feed API: riskfeed.api.IndustryGroup, the sector / group / subgroup of a contract.
// A null part stands for "any".
package riskfeed.api;

import java.util.Objects;

public class IndustryGroup {

	public static final IndustryGroup ALL_INDUSTRIES = new IndustryGroup(null, null, null);

	private final String sector;
	private final String group;
	private final String subgroup;

	public IndustryGroup(String sector, String group, String subgroup) {
		this.sector = sector;
		this.group = group;
		this.subgroup = subgroup;
	}

	public static IndustryGroup allGroupsAndSubGroup(String sector) {
		return new IndustryGroup(sector, null, null);
	}

	public static IndustryGroup allSubGroup(String sector, String group) {
		return new IndustryGroup(sector, group, null);
	}

	public static IndustryGroup emptyGroup() {
		return new IndustryGroup("", "", "");
	}

	public String getSector() {
		return sector;
	}

	public String getGroup() {
		return group;
	}

	public String getSubgroup() {
		return subgroup;
	}

	public boolean isAnySector() {
		return sector == null;
	}

	public boolean isAnyGroup() {
		return group == null;
	}

	public boolean isAnySubgroup() {
		return subgroup == null;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof IndustryGroup)) return false;
		IndustryGroup g = (IndustryGroup) o;
		return Objects.equals(sector, g.sector) && Objects.equals(group, g.group) && Objects.equals(subgroup, g.subgroup);
	}

	@Override
	public int hashCode() {
		return Objects.hash(sector, group, subgroup);
	}

	@Override
	public String toString() {
		if (isAnySector()) return "All Industries";
		StringBuilder sb = new StringBuilder(sector);
		if (!isAnyGroup()) sb.append(" / ").append(group);
		if (!isAnyGroup() && !isAnySubgroup()) sb.append(" / ").append(subgroup);
		return sb.toString();
	}
}
