// Stand-in for the host's risk-navigator payloads: com.ib.risknav.odm.briefmargin.Segment, one margin segment of an account (securities, commodities) with its class groups and price scans.
package com.ib.risknav.odm.briefmargin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ib.jolt.ref.contract.ContractID;

public class Segment {

	private final String name;
	private final List<ClassGroup> classGroups = new ArrayList<>();
	private final Map<ContractID, MarginPriceScans> scans = new LinkedHashMap<>();

	public Segment(String name) {
		this.name = name;
	}

	void add(ClassGroup group) {
		classGroups.add(group);
		group.setSegmentName(name);
		for (ScenarioGroup g : group.getGroups()) {
			for (Scenario s : g.getScenarios()) s.setSegment(this);
		}
	}

	void add(MarginPriceScans priceScans) {
		scans.put(priceScans.getContractId(), priceScans);
	}

	public String getName() {
		return name;
	}

	public List<ClassGroup> getClassGroups() {
		return Collections.unmodifiableList(classGroups);
	}

	/** The settlement price and scans of a contract, or null. */
	public MarginPriceScans getPriceScan(ContractID conid) {
		return scans.get(conid);
	}
}
