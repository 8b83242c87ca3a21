// Stand-in for the host's risk-navigator payloads: com.ib.risknav.odm.briefmargin.Scenario, one margin scenario (a set of price moves) of a scenario group.
package com.ib.risknav.odm.briefmargin;

import com.ib.jolt.ref.contract.ContractID;

public class Scenario {

	private final Integer id;
	private final String name;
	private final String description;
	private final String volMove;
	private final boolean active;
	private Segment segment;
	private Integer baseId;

	public Scenario(Integer id, String name, String description, String volMove, boolean active) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.volMove = volMove;
		this.active = active;
	}

	void setBaseId(Integer baseId) {
		this.baseId = baseId;
	}

	void setSegment(Segment segment) {
		this.segment = segment;
	}

	public Integer getId() {
		return id;
	}

	/** The id of the scenario whose price moves this one shares (its own id when it has its own). */
	public Integer baseId() {
		return baseId == null ? id : baseId;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	/** The move of volatility the scenario assumes, or null. */
	public String getVolMove() {
		return volMove;
	}

	/** Whether this scenario gave the group's margin. */
	public boolean isActive() {
		return active;
	}

	/** The values of a contract under this scenario, or null. */
	public PriceScanScenario getPriceScan(ContractID conid) {
		MarginPriceScans scans = segment == null ? null : segment.getPriceScan(conid);
		return scans == null ? null : scans.getPriceScenarioById(id);
	}

	@Override
	public String toString() {
		return name + "#" + id;
	}
}
