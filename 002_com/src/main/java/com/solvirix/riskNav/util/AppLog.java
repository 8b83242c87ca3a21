package com.solvirix.riskNav.util;

import java.sql.Connection;

import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.model.PivotModel;
import com.solvirix.pivot.olap.MyCell;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.db.rdbms.RiskDatabase;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;

import riskenv.IaTraderIf;
import riskenv.ia.FormatToolsIf;

/**
 * Static access of the actions and tasks to the central objects, the report of used features
 * and deferred tasks.
 */
public class AppLog {

	/** Never set: the callers' checks of this guard fall through to their own tests. */
	private static Object guard;

	private AppLog() {
	}

	static Object guard() {
		return guard;
	}

	/** Reports the use of a feature (a key of RiskNavFeatures) to the host once. */
	public static void recordEvent(String featureKey) {
		Messages.logEvent(featureKey);
	}

	public static RiskNavHost getHost() {
		return Messages.getHost();
	}

	public static RiskNavHost getRiskNavHost() {
		return getHost();
	}

	public static RiskNavHost getCentralPo() {
		return getHost();
	}

	public static RiskNavHost getManager() {
		return getHost();
	}

	public static TpsRegistry getTpsRegistry() {
		return Messages.getTpsRegistry();
	}

	public static TpsRegistry tpsRegistry() {
		return getTpsRegistry();
	}

	public static TpsRegistry getContractRegistry() {
		return getTpsRegistry();
	}

	public static IaTraderIf getTraderAdapter() {
		return Messages.getTrader();
	}

	public static IaTraderIf getPortfolioView() {
		return getTraderAdapter();
	}

	public static FormatToolsIf formats() {
		return Messages.getFormats();
	}

	public static int[] getFlags() {
		return Messages.flags();
	}

	public static void runDelayed(Runnable task, long delayMillis) {
		Messages.runLater(task, delayMillis);
	}

	/** A new connection to the risk database; the caller owns it. */
	public static Connection getConnection() {
		return RiskDatabase.openConnection();
	}

	/** The row's frozen price state from its FrozenPrice measure; unspecified when the row shows none. */
	public static RiskNavConstants.FrozenPriceState getFrozenPriceState(PivotTable table, int row) {
		// This reads frozenPriceRawMeasure, while isPriceFlagged reads priceTypeRawMeasure against
		// the same FROZEN text.
		final Object flag = rowValue(table, row, RiskNavConstants.frozenPriceRawMeasure);
		if (flag == null) {
			return RiskNavConstants.FrozenPriceState.UNSPECIFIED;
		}
		// The values are compared as text, so a value of any type whose toString equals
		// VMUtils.FROZEN's counts as frozen. Any other non-null value counts as live.
		return VMUtils.FROZEN.toString().equals(flag.toString()) ? RiskNavConstants.FrozenPriceState.FROZEN
				: RiskNavConstants.FrozenPriceState.LIVE;
	}

	/** Whether the row's price type measure flags its price as frozen. */
	public static boolean isPriceFlagged(PivotTable table, int row) {
		final Object flag = rowValue(table, row, RiskNavConstants.priceTypeRawMeasure);
		// A row, measure or cell with no value counts as not frozen.
		return flag != null && VMUtils.FROZEN.toString().equals(flag.toString());
	}

	private static Object rowValue(PivotTable table, int row, String measure) {
		final PivotModel model = table == null ? null : table.getModel();
		final int column = model == null ? -1 : model.getMeasureIndex(measure);
		// A null table or model gives column -1, so the check stops before model.getRowCount() is
		// reached. A measure the model lacks, or a row outside 0..rowCount-1, also gives null.
		if (column < 0 || row < 0 || row >= model.getRowCount()) {
			return null;
		}
		final MyCell cell = model.getCell(row, column);
		// An empty cell reads the same as a missing measure.
		return cell == null ? null : cell.getValue();
	}
}
