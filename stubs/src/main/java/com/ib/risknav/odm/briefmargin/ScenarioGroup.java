// Stand-in for the host's risk-navigator payloads: com.ib.risknav.odm.briefmargin.ScenarioGroup, a group of margin scenarios with its price ranges (fractions of the price) and cover fractions.
package com.ib.risknav.odm.briefmargin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScenarioGroup {

	private final String name;
	private final String description;
	private final double up, down, extremeUp, extremeDown;
	private final double coverFraction, coverFractionExtremeUp, coverFractionExtremeDown;
	private final double activePrice, markPrice, scanning;
	private final boolean markToSettlement;
	private final List<Scenario> scenarios = new ArrayList<>();
	private ClassGroup classGroup;

	public ScenarioGroup(String name, String description, double up, double down, double extremeUp, double extremeDown, double coverFraction,
			double coverFractionExtremeUp, double coverFractionExtremeDown, double activePrice, double markPrice, double scanning, boolean markToSettlement) {
		this.name = name;
		this.description = description;
		this.up = up;
		this.down = down;
		this.extremeUp = extremeUp;
		this.extremeDown = extremeDown;
		this.coverFraction = coverFraction;
		this.coverFractionExtremeUp = coverFractionExtremeUp;
		this.coverFractionExtremeDown = coverFractionExtremeDown;
		this.activePrice = activePrice;
		this.markPrice = markPrice;
		this.scanning = scanning;
		this.markToSettlement = markToSettlement;
	}

	void add(Scenario scenario) {
		scenarios.add(scenario);
	}

	void setClassGroup(ClassGroup classGroup) {
		this.classGroup = classGroup;
	}

	public ClassGroup getClassGroup() {
		return classGroup;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public double getUp() {
		return up;
	}

	public double getDown() {
		return down;
	}

	public double getExtremeUp() {
		return extremeUp;
	}

	public double getExtremeDown() {
		return extremeDown;
	}

	public double getCoverFraction() {
		return coverFraction;
	}

	public double getCoverFractionExtremeUp() {
		return coverFractionExtremeUp;
	}

	public double getCoverFractionExtremeDown() {
		return coverFractionExtremeDown;
	}

	/** The price at which the group's margin was taken. */
	public double getActivePrice() {
		return activePrice;
	}

	public double getMarkPrice() {
		return markPrice;
	}

	/** The scanning range of the group (a fraction of the price). */
	public double getScannnig() {
		return scanning;
	}

	public boolean isMarkToSettlement() {
		return markToSettlement;
	}

	public List<Scenario> getScenarios() {
		return Collections.unmodifiableList(scenarios);
	}

	@Override
	public String toString() {
		return name;
	}
}
