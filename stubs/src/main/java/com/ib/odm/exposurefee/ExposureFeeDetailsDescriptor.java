// Stand-in for the host's on-demand report payloads: com.ib.odm.exposurefee.ExposureFeeDetailsDescriptor, the exposure fee of one contract: its P&L and exposure per price move, average exposure and fee.
package com.ib.odm.exposurefee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.ib.jolt.ref.contract.ContractID;

public class ExposureFeeDetailsDescriptor {

	private final ContractID contractId;
	private final String sector;
	private final List<Double> moves;
	private final List<Double> pnls;
	private final List<Double> exposures;
	private final double averageExposure;
	private final double fee;

	public ExposureFeeDetailsDescriptor(ContractID contractId, String sector, List<Double> moves, List<Double> pnls, List<Double> exposures,
			double averageExposure, double fee) {
		this.contractId = contractId;
		this.sector = sector;
		this.moves = new ArrayList<>(moves);
		this.pnls = new ArrayList<>(pnls);
		this.exposures = new ArrayList<>(exposures);
		this.averageExposure = averageExposure;
		this.fee = fee;
	}

	public ContractID getContractID() {
		return contractId;
	}

	public String getSector() {
		return sector;
	}

	/** The number of price moves. */
	public int getRowCount() {
		return moves.size();
	}

	public List<Double> getMoves() {
		return Collections.unmodifiableList(moves);
	}

	public List<Double> getPnls() {
		return Collections.unmodifiableList(pnls);
	}

	public List<Double> getExposures() {
		return Collections.unmodifiableList(exposures);
	}

	public double getAverageExposure() {
		return averageExposure;
	}

	public double getFee() {
		return fee;
	}
}
