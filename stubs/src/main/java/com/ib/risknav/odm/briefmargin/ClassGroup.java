// Stand-in for the host's risk-navigator payloads: com.ib.risknav.odm.briefmargin.ClassGroup, the contracts margined together (one underlying at one exchange) with their scenario groups.
package com.ib.risknav.odm.briefmargin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;

public class ClassGroup {

	private final String name;
	private final String label;
	private final String exchange;
	private final ContractID baseContractId;
	private final Currency currency;
	private final Set<ContractID> contracts = new LinkedHashSet<>();
	private final List<ScenarioGroup> groups = new ArrayList<>();
	private String segmentName;

	public ClassGroup(String name, String label, String exchange, ContractID baseContractId, Currency currency) {
		this.name = name;
		this.label = label;
		this.exchange = exchange;
		this.baseContractId = baseContractId;
		this.currency = currency;
	}

	void addContract(ContractID conid) {
		contracts.add(conid);
	}

	void add(ScenarioGroup group) {
		groups.add(group);
		group.setClassGroup(this);
	}

	void setSegmentName(String segmentName) {
		this.segmentName = segmentName;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public String getExchange() {
		return exchange;
	}

	public ContractID getBaseContractId() {
		return baseContractId;
	}

	public Currency getCurrency() {
		return currency;
	}

	public String getSegmentName() {
		return segmentName;
	}

	/** The contracts of the group. */
	public Set<ContractID> getContratcs() {
		return Collections.unmodifiableSet(contracts);
	}

	public List<ScenarioGroup> getGroups() {
		return Collections.unmodifiableList(groups);
	}

	@Override
	public String toString() {
		return exchange + ":" + name;
	}
}
