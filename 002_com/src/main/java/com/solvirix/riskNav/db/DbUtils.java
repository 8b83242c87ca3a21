/*
 * Static helpers for the risk database and the feed's position data. They bind nullable values to
 * prepared statements, turn a number into the value and NaN-flag column pair, render booleans as
 * the CHAR(1) 'T'/'F' flags and close JDBC resources while logging failures. Many methods only
 * forward to one implementation under another name, so changing that implementation changes every
 * alias. The position readers walk the feed's risk objects and return null wherever the feed gives
 * no value. A few methods run SQL themselves (recreateTable, labelOf, saveValues,
 * findContractBindings), and each treats its connection differently, as noted at each method.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.ComboConID;
import com.ib.jolt.ref.contract.Contract;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.data.Tuple2;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.olap.MyCell;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.pivot.olap.MyPosition;
import com.solvirix.pivot.olap.MyResult;
import com.solvirix.pivot.util.PivotCell;
import com.solvirix.riskNav.model.CannotResolveStore;
import com.solvirix.riskNav.db.rdbms.ConnectionSource;
import com.solvirix.riskNav.db.rdbms.ContractEntry;
import com.solvirix.riskNav.db.rdbms.RiskDatabase;
import com.solvirix.riskNav.db.rdbms.TableNames;
import com.solvirix.riskNav.model.BetaStore;
import com.solvirix.riskNav.model.Clearing;
import com.solvirix.riskNav.model.ModelSelection;
import com.solvirix.riskNav.model.AccountSelection;
import com.solvirix.riskNav.model.alarm.AlarmContext;
import com.solvirix.riskNav.model.olap.Dimension;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.CurrencyRates;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.util.RiskNavSettings;
import com.solvirix.riskNav.view.menu.ReferenceContractDialogContent;
import com.solvirix.riskNav.view.plotslicer.SlicerId;

import java.awt.Point;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;
import javax.swing.JTable;

import mondrian.olap.MondrianDef;
import mondrian.rolap.RolapLevel;

import riskenv.Directory;
import riskenv.ia.PriceVarianceRelation;
import riskfeed.api.AccountITF;
import riskfeed.api.ComboKeyITF;
import riskfeed.api.ContractParameterDescriptors;
import riskfeed.api.ContractParameterITF;
import riskfeed.api.ContractRiskITF;
import riskfeed.api.ExtendedAttributeDescriptor;
import riskfeed.api.ProductPortfolioITF;
import riskfeed.api.RiskMeasureDescriptors;
import riskfeed.api.RiskMeasureITF;
import riskfeed.api.RiskMeasureValue;
import riskfeed.api.RiskPositionDescriptors;
import riskfeed.api.RiskPositionITF;
import riskfeed.api.ValueWithCurrencyITF;
import riskfeed.refimpl.ValueWithCurrency;

/**
 * Helpers of the risk database: binding of nullable parameters, the value and NaN-flag column
 * pairs, the database's rendering of booleans and the closing of statements and results.
 * <p>
 * A value without a number (null) is bound as SQL NULL. Where NaN may not be stored (nanAllowed
 * false), a NaN value is stored as NULL with its NaN flag column set.
 */
public final class DbUtils {

	/**
	 * No instances; every member is static.
	 */
	private DbUtils() {
	}

	/* -----------------------------
	 *      Parameter binding
	 * ----------------------------- */

	/** Binds the value, or SQL NULL for null. */
	public static void bindDouble(PreparedStatement ps, int index, Double value) throws SQLException {
		// A null Double is bound as a typed DOUBLE NULL; NaN is not checked here and goes to the
		// driver unchanged.
		if (value == null)
			ps.setNull(index, Types.DOUBLE);
		else
			ps.setDouble(index, value.doubleValue());
	}

	/**
	 * The primitive overload cannot bind NULL; NaN passes straight to the driver.
	 */
	public static void bindDouble(PreparedStatement ps, int index, double value) throws SQLException {
		ps.setDouble(index, value);
	}

	public static void setValue(PreparedStatement ps, int index, Double value) throws SQLException {
		bindDouble(ps, index, value);
	}

	public static void bindValue(PreparedStatement ps, int index, Double value) throws SQLException {
		bindDouble(ps, index, value);
	}

	public static void setDouble(PreparedStatement ps, int index, Double value) throws SQLException {
		bindDouble(ps, index, value);
	}

	public static void setNullable(PreparedStatement ps, int index, Double value) throws SQLException {
		bindDouble(ps, index, value);
	}

	public static void setNullableDouble(PreparedStatement ps, int index, Double value) throws SQLException {
		bindDouble(ps, index, value);
	}

	/**
	 * Unlike the Double overload, this one never binds NULL, whatever its name says.
	 */
	public static void setNullableDouble(PreparedStatement ps, int index, double value) throws SQLException {
		ps.setDouble(index, value);
	}

	/** Binds the flag as the CHAR(1) NaN flag columns hold it: 'T' (booleanString) when set, SQL NULL when not set or null, as the given SQL reads them (IS NULL / = 'T'). */
	public static void bindBoolean(PreparedStatement ps, int index, Boolean value) throws SQLException {
		// Only Boolean.TRUE writes text; FALSE and null both bind CHAR NULL, so "F" is never
		// written through this method.
		if (Boolean.TRUE.equals(value))
			ps.setString(index, booleanString(true));
		else
			ps.setNull(index, Types.CHAR);
	}

	public static void setNullable(PreparedStatement ps, int index, Boolean value) throws SQLException {
		bindBoolean(ps, index, value);
	}

	/** Binds the text, or SQL NULL for null. */
	public static void setNullable(PreparedStatement ps, int index, String value) throws SQLException {
		// Null becomes a typed VARCHAR NULL; an empty string is bound as it is.
		if (value == null) {
			ps.setNull(index, Types.VARCHAR);
		} else {
			ps.setString(index, value);
		}
	}

	/** Binds the decimal, or SQL NULL for null. */
	public static void setDecimal(PreparedStatement ps, int index, BigDecimal value) throws SQLException {
		if (value == null)
			ps.setNull(index, Types.DECIMAL);
		else
			ps.setBigDecimal(index, value);
	}

	public static void bindDecimal(PreparedStatement ps, int index, BigDecimal value) throws SQLException {
		setDecimal(ps, index, value);
	}

	/** Binds the value as a decimal; null and NaN, which a decimal cannot hold, as SQL NULL. */
	public static void setDecimal(PreparedStatement ps, int index, Double value) throws SQLException {
		// isNaN covers null as well, so the value is unboxed only when it holds a number.
		// BigDecimal.valueOf keeps the double's decimal text: 0.1 binds as 0.1.
		setDecimal(ps, index, isNaN(value) ? null : BigDecimal.valueOf(value.doubleValue()));
	}

	public static void setNullableInt(PreparedStatement ps, int index, Integer value) throws SQLException {
		// A null Integer binds INTEGER NULL rather than failing on unboxing.
		if (value == null)
			ps.setNull(index, Types.INTEGER);
		else
			ps.setInt(index, value.intValue());
	}

	/* -----------------------------
	 *      Tables
	 * ----------------------------- */

	/** Drops the table and creates it again by the given statements; a failing statement is logged */
	public static void recreateTable(Object owner, ConnectionSource source, String table, String drop, String... statements) {
		// The statement comes from the source's connection; only the statement is closed below,
		// and the connection stays with the source.
		Statement st = null;
		try {
			st = source.getConnection().createStatement();
			// The drop runs first; the first statement that fails, the drop included, ends the
			// run: the statements after it are not executed and the failure is only logged.
			st.execute(drop);
			for (String sql : statements) {
				st.execute(sql);
			}
		} catch (SQLException e) {
			LogWriter.Error(owner, "Cannot create table " + table, e);
		} finally {
			// Closing in finally releases the statement whether or not a statement failed.
			close(st);
		}
	}

	/** @return the extra columns, placeholders or assignments of a subclass as a list continuation; none for none */
	public static String extraClause(String extra) {
		// Null or blank text gives "", otherwise a leading comma and a trailing space: "a, b"
		// becomes ", a, b ".
		return extra == null || extra.trim().isEmpty() ? "" : ", " + extra + " ";
	}

	/** As above, then runs the given step on the new table */
	public static void recreateTable(Object owner, ConnectionSource source, String table, String drop, Runnable then, String... statements) {
		recreateTable(owner, source, table, drop, statements);
		// The follow-up step runs even when creation failed, because the other overload only logs
		// failures.
		then.run();
	}

	/* -----------------------------
	 *   Value and NaN flag columns
	 * ----------------------------- */

	/**
	 * @return the value to store: a NaN where NaN may be stored, else NULL for NaN
	 */
	public static Double nanValue(Double value, boolean nanAllowed) {
		// Only a NaN with nanAllowed false becomes null; null stays null, and other values, NaN
		// included where allowed, pass through unchanged.
		return value != null && value.isNaN() && !nanAllowed ? null : value;
	}

	public static Double nanValue(double value, boolean nanAllowed) {
		// Boxes and forwards, so NaN handling is the same as for the Double overload.
		return nanValue(Double.valueOf(value), nanAllowed);
	}

	/**
	 * @return the NaN flag to store: none where NaN may be stored, else whether the value has no
	 *         number
	 */
	public static Boolean nanFlag(Double value, boolean nanAllowed) {
		// Where NaN may be stored there is no flag (null). Otherwise the flag is TRUE for null or
		// NaN and FALSE for a number: nanFlag(NaN, false) is TRUE, paired with nanValue(NaN,
		// false) being null.
		return nanAllowed ? null : Boolean.valueOf(isNaN(value));
	}

	public static Boolean nanFlag(double value, boolean nanAllowed) {
		return nanFlag(Double.valueOf(value), nanAllowed);
	}

	public static Double toDbValue(Double value, boolean nanAllowed) {
		return nanValue(value, nanAllowed);
	}

	public static Boolean toDbNaNFlag(Double value, boolean nanAllowed) {
		return nanFlag(value, nanAllowed);
	}

	/** @return the value, or null for a missing number where the flag (NaN as zero) is in force */
	public static Double valueUnlessFlagged(Double value, boolean flagged) {
		// Null is returned only when the flag is in force and the value has no number; a number
		// always passes through.
		return flagged && isNaN(value) ? null : value;
	}

	/** @return true if there is a valid value */
	public static Boolean isFlaggedValue(Double value, boolean flagged) {
		// TRUE only when the flag is not in force and the value holds a number, whatever the
		// method's name.
		return Boolean.valueOf(!flagged && !isNaN(value));
	}

	public static Double flaggedDouble(Double value, boolean flagged) {
		return valueUnlessFlagged(value, flagged);
	}

	public static Boolean validityOf(Double value, boolean flagged) {
		return isFlaggedValue(value, flagged);
	}

	/** @return the value, or null where the flag is in force and the value is flagged */
	public static Double flaggedDouble(Double value, boolean flagged, boolean valueFlagged) {
		// Unlike the two-argument form, the value's own NaN state is not checked: a NaN passes
		// through when not flagged.
		return flagged && valueFlagged ? null : value;
	}

	public static Double valueUnlessFlagged(Double value, boolean flagged, boolean valueFlagged) {
		return flaggedDouble(value, flagged, valueFlagged);
	}

	/** @return true if there is a number that is not flagged */
	public static boolean isValidDouble(Double value, boolean flagged, boolean valueFlagged) {
		// False when both flags hold, or when the value is null or NaN.
		return !(flagged && valueFlagged) && !isNaN(value);
	}

	public static Boolean isFlaggedValue(Double value, boolean flagged, boolean valueFlagged) {
		return Boolean.valueOf(isValidDouble(value, flagged, valueFlagged));
	}

	/** @return true if there is an amount that is not flagged */
	public static Boolean flaggedBoolean(BigDecimal value, boolean flagged) {
		// Only the presence of the amount counts; its size, zero included, does not matter.
		return Boolean.valueOf(!flagged && value != null);
	}

	/* -----------------------------
	 *      Checks and renderings
	 * ----------------------------- */

	/** @return whether the value has no number (null or NaN) */
	public static boolean isNaN(Double value) {
		// Null counts as having no number, so the callers treat a missing value and NaN alike.
		return value == null || value.isNaN();
	}

	public static boolean isNullValue(Double value) {
		return isNaN(value);
	}

	public static boolean isInvalid(Double value) {
		return isNaN(value);
	}

	public static boolean isValidValue(Double value) {
		return !isNaN(value);
	}

	public static boolean isMissing(double value) {
		// Primitive check only: unlike isNaN(Double), there is no null case.
		return Double.isNaN(value);
	}

	/** @return the rendering of the boolean in the CHAR(1) flag columns, as the given SQL and MDX compare them ('T') */
	public static String booleanString(boolean value) {
		// The flag columns hold 'T' or 'F'; other helpers compare against booleanString(true).
		return value ? "T" : "F";
	}

	public static String booleanFlag(boolean value) {
		return booleanString(value);
	}

	public static String toDbFlag(boolean value) {
		return booleanString(value);
	}

	public static String booleanToString(boolean value) {
		return booleanString(value);
	}

	/** @return whether the text is the database's rendering of true */
	public static boolean isTrue(String text) {
		// Surrounding spaces and case are ignored: " t " is true, "F" and null are false.
		return text != null && booleanString(true).equalsIgnoreCase(text.trim());
	}

	/** @return whether the object is true or renders as the database's true */
	public static boolean isTrue(Object value) {
		// Boolean.TRUE matches directly; any other non-null object matches when its toString is
		// the true flag, so the string "T" and Boolean.TRUE both give true.
		return Boolean.TRUE.equals(value) || value != null && isTrue(value.toString());
	}

	/* -----------------------------
	 *          Closing
	 * ----------------------------- */

	public static void close(ResultSet rs) {
		// Null is accepted; a failed close is logged as a warning and never thrown.
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
				LogWriter.Warn(DbUtils.class, e);
			}
		}
	}

	public static void close(Statement st) {
		if (st != null) {
			try {
				st.close();
			} catch (SQLException e) {
				LogWriter.Warn(DbUtils.class, e);
			}
		}
	}

	public static void closeResultSet(ResultSet rs) {
		close(rs);
	}

	/** Closes without logging a failure. */
	public static void closeQuietly(ResultSet rs) {
		// Same as close(ResultSet) but a failure is dropped without logging.
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
				// closing anyway
			}
		}
	}

	public static void closeQuietly(Statement st) {
		if (st != null) {
			try {
				st.close();
			} catch (SQLException e) {
				// closing anyway
			}
		}
	}

	/**
	 * Shuts the executor down and waits for its running tasks.
	 *
	 * @return whether the executor terminated within the time
	 */
	public static boolean awaitTermination(ExecutorService executor, long timeout, TimeUnit unit) {
		// shutdown stops new tasks from being accepted before the wait begins; it does not
		// interrupt running tasks.
		executor.shutdown();
		try {
			return executor.awaitTermination(timeout, unit);
		} catch (InterruptedException e) {
			// An interrupt during the wait restores the thread's interrupt flag and reports false,
			// as a timeout does.
			Thread.currentThread().interrupt();
			return false;
		}
	}

	public static boolean shutdownAndAwait(ExecutorService executor, long timeout, TimeUnit unit) {
		return awaitTermination(executor, timeout, unit);
	}

	public static boolean shutdownAndWait(ExecutorService executor, long timeout, TimeUnit unit) {
		return awaitTermination(executor, timeout, unit);
	}

	/* Position attributes */

	/** @return the contract of the position together with the key of the combo it belongs to */
	public static ComboConID getComboConId(RiskPositionITF position) {
		// A position outside a combo gets a null combo id, so its key is the contract alone.
		ComboKeyITF combo = position.getComboKey();
		return ComboConID.of(position.getContractRisk().getContractParameter().getConid(), combo == null ? null : combo.getId());
	}

	public static ComboConID contractIdOf(RiskPositionITF position) {
		return getComboConId(position);
	}

	/** @return the account of the position with the clearing of its portfolio */
	public static AccountScope getAccountScope(RiskPositionITF position) {
		// Every scope built here uses ModelSelection.ALL.
		return AccountScope.of(position.getAccount(), Clearing.getClearingFromPosition(position), ModelSelection.ALL);
	}

	public static AccountScope scopeOf(RiskPositionITF position) {
		return getAccountScope(position);
	}

	/** @return the account scope of the position, the scope its portfolio rows are keyed by */
	public static AccountScope getPortfolioName(RiskPositionITF position) {
		return getAccountScope(position);
	}

	public static boolean isCashPosition(RiskPositionITF position) {
		// True only for the CASH asset type; a null asset type is false.
		return position.getContractRisk().getContractParameter().getAssetType() == Contract.AssetType.CASH;
	}

	/** A cash balance (a cash contract named after its own currency; EUR.USD is a currency pair): the account's cash, which the cash table holds, no position the trading application holds */
	public static boolean isCashBalance(RiskPositionITF position) {
		// A cash balance is a cash contract whose label equals its settlement currency's code,
		// such as a label USD with currency USD. A contract without a settlement currency is never
		// a balance.
		Currency currency = position.getContractRisk().getContractParameter().getExtendedAttribute(ContractParameterDescriptors.SETTLEMENT_CURRENCY);
		return isCashPosition(position) && currency != null && currency.getCode().equals(position.getContractRisk().getContractParameter().getLabel());
	}

	/** @return the model row of a table's view row */
	public static int modelRow(JComponent table, int row) {
		// Only a JTable with a row of zero or more is converted; a negative row such as -1, or
		// another component, returns the row as given.
		return table instanceof JTable && row >= 0 ? ((JTable) table).convertRowIndexToModel(row) : row;
	}

	/** @return the model row at a point of the table, -1 outside its rows */
	public static int modelRow(JTable table, Point point) {
		// rowAtPoint gives -1 outside the rows, and modelRow passes -1 through unconverted.
		return modelRow(table, table.rowAtPoint(point));
	}

	/** @return true if the pivot cell shows the Hedge measure */
	public static boolean isHedgeCell(PivotCell cell) {
		MyMember measure = cell.getMeasure();
		// The measure's unique name is compared with the Hedge measure's basic OLAP name (false
		// passed); a cell without a measure is false.
		return measure != null && RiskMeasure.Hedge.getBasicOlapMeasure(false).equals(measure.getUniqueName());
	}

	/** @return the account of the pivot cell's row; the portfolio's account where the report shows none */
	public static String cellLabel(Portfolio owner, PivotCell cell) {
		MyMember account = cell.getMemberByLevel(Dimension.ACCOUNT.getDimensionName());
		// The account member is used only when it is a real member, not the all member.
		if (account != null && !account.isAll()) {
			return account.getName();
		}
		AccountITF info = owner.getPositionKey();
		// With no position key the label is the empty string.
		return info == null ? "" : info.account();
	}

	/** @return the sort order of the contract's asset type (the contract tables' ASSETORDER column) */
	public static long assetOrderOf(ContractParameterITF parameter) {
		// The asset type's enum ordinal is the order, so the enum's declaration order decides
		// sorting; no asset type gives -1.
		return parameter.getAssetType() == null ? -1 : parameter.getAssetType().ordinal();
	}

	/** @return true if the feed reports the position closed */
	public static boolean isClosed(RiskPositionITF position) {
		// The status attribute is compared with a fixed string; a missing status is never closed,
		// pending add or pending remove.
		return "CLOSED".equals(position.getExtendedAttribute(RiskPositionDescriptors.POSITION_STATUS));
	}

	/** @return true if the feed reports the position's add still pending */
	public static boolean isPendingAdd(RiskPositionITF position) {
		return "PENDING_ADD".equals(position.getExtendedAttribute(RiskPositionDescriptors.POSITION_STATUS));
	}

	/** @return true if the feed reports the position's removal still pending */
	public static boolean isPendingRemove(RiskPositionITF position) {
		return "PENDING_REMOVE".equals(position.getExtendedAttribute(RiskPositionDescriptors.POSITION_STATUS));
	}

	public static ComboConID clearingOf(RiskPositionITF position) {
		return getComboConId(position);
	}

	public static ComboConID contractOf(RiskPositionITF position) {
		return getComboConId(position);
	}

	/** @return the attribute of the risk measure, or the default where the feed gives none */
	public static Double measureOf(RiskMeasureITF measure, ExtendedAttributeDescriptor<Double> descriptor, Double defaultValue) {
		Double value = measure == null ? null : measure.getExtendedAttribute(descriptor);
		// A null measure, or an attribute the feed does not give, yields the default, which may
		// itself be null.
		return value != null ? value : defaultValue;
	}

	public static Double priceOf(RiskMeasureITF measure, ExtendedAttributeDescriptor<Double> descriptor, Double defaultValue) {
		return measureOf(measure, descriptor, defaultValue);
	}

	/** @return the contract's close price, where the feed gives it (the risk tables' closePrice column) */
	public static Double lastPriceOf(RiskPositionITF position) {
		// The close price is read by attribute name; anything that is not a Number yields null.
		Object close = position.getContractRisk().getRiskMeasure().getExtendedAttributeByName("CLOSE_PRICE");
		return close instanceof Number ? Double.valueOf(((Number) close).doubleValue()) : null;
	}

	/** @return the contract's last price (the value of its risk measure; the risk tables' lastPrice column) */
	public static Double previousPriceOf(RiskPositionITF position) {
		// Reads the contract's risk measure value itself, converted from the feed's value type;
		// null when the feed gives none.
		return doubleOf(position.getContractRisk().getRiskMeasure().getValue());
	}

	/* Bond risk entry columns (BondRiskEntry.create): close and last price, average cost,
	   investment value (cost of the position), unrealized, day and realized PnL */

	public static Double priceBasisOf(RiskPositionITF position) {
		return lastPriceOf(position);
	}

	public static Double yieldOf(RiskPositionITF position) {
		return previousPriceOf(position);
	}

	/** @return the position's average cost (an expired position's as the feed keeps it) */
	public static Double zSpreadOf(RiskPositionITF position, boolean expired) {
		RiskMeasureITF risk = position.getPositionRisk();
		// The expired flag does not change the result; the value is the position risk's
		// AVERAGE_COST attribute, or null without position risk.
		return risk == null ? null : risk.getExtendedAttribute(RiskPositionDescriptors.AVERAGE_COST);
	}

	/** @return the position's cost: average cost times size times multiplier */
	public static Double presentValueOf(RiskPositionITF position, boolean expired) {
		Double avgCost = zSpreadOf(position, expired);
		BigDecimal size = position.getPositionSize();
		BigDecimal multiplier = amountOf(position);
		// No average cost or no size gives null; a missing multiplier counts as 1. Average cost
		// 10, size 5 and multiplier 100 give 5000.
		if (avgCost == null || size == null)
			return null;
		return avgCost.doubleValue() * size.doubleValue() * (multiplier == null ? 1.0 : multiplier.doubleValue());
	}

	/** @return the position's unrealized PnL */
	public static Double marketValueOf(RiskPositionITF position, boolean expired) {
		RiskMeasureITF risk = position.getPositionRisk();
		// The PnL attribute is converted from its decimal to a Double; missing data gives null.
		return risk == null ? null : doubleOf(risk.getExtendedAttribute(RiskPositionDescriptors.PNL));
	}

	/** @return the PnL of the day: the move from the close price times size and multiplier */
	public static Double netValueOf(RiskPositionITF position) {
		Double close = lastPriceOf(position);
		Double last = previousPriceOf(position);
		BigDecimal size = position.getPositionSize();
		BigDecimal multiplier = amountOf(position);
		// Null when close, last price or size is missing, or when either price is NaN.
		if (close == null || last == null || size == null || close.isNaN() || last.isNaN())
			return null;
		// the position's value per unit of price and size, as the other entries take it (a bond's price is a percentage of its face: 0.01)
		Double value = position.getPositionRisk() == null ? null : doubleOf(position.getPositionRisk().getValue());
		// The per-unit factor is taken from the position's reported value when value, last price
		// and size are all non-zero; otherwise the multiplier is used, or 1 when there is none.
		// Value 101000 with last 101 and size 10 gives 101000 / (101 × 10) = 100.
		double perUnit = value != null && value != 0 && last != 0 && size.signum() != 0 ? value / (last * size.doubleValue()) : multiplier == null ? 1.0 : multiplier.doubleValue();
		// Continuing the example with close 100: (101 − 100) × 10 × 100 = 1000.
		return (last.doubleValue() - close.doubleValue()) * size.doubleValue() * perUnit;
	}

	/** @return the position's realized PnL */
	public static Double spreadOf(RiskPositionITF position, CurrencyRates rates) {
		RiskMeasureITF risk = position.getPositionRisk();
		// Reads PNL_REALIZED from the position risk; the rates argument does not affect the
		// result.
		return risk == null ? null : doubleOf(risk.getExtendedAttribute(RiskPositionDescriptors.PNL_REALIZED));
	}

	private static Double doubleOf(BigDecimal amount) {
		// A missing amount stays null instead of becoming 0.
		return amount == null ? null : Double.valueOf(amount.doubleValue());
	}

	/** @return the value of the position's risk measure */
	public static Double measureDoubleOf(RiskPositionITF position) {
		return position.getPositionRisk() == null ? null : doubleOf(position.getPositionRisk().getValue());
	}

	/** @return the rate converting the contract's settlement currency to the base currency; null if unknown */
	public static Double fxRate(RiskPositionITF position, CurrencyRates rates) {
		Currency currency = position.getContractRisk().getContractParameter().getExtendedAttribute(ContractParameterDescriptors.SETTLEMENT_CURRENCY);
		// Null when no rates are given or the contract has no settlement currency; otherwise
		// whatever rateFor returns, which may be null.
		return rates == null || currency == null ? null : rates.rateFor(currency);
	}

	public static Double conversionRateOf(RiskPositionITF position, CurrencyRates rates) {
		return fxRate(position, rates);
	}

	/** @return the conversion rate the feed reports for the position */
	public static BigDecimal conversionRateOf(RiskPositionITF position) {
		Double rate = position.getPositionRisk() == null ? null
				: position.getPositionRisk().getExtendedAttribute(RiskPositionDescriptors.CURRENCY_CONVERSION_RATE);
		// NaN and infinite rates become null, since BigDecimal.valueOf cannot represent them.
		return rate == null || rate.isNaN() || rate.isInfinite() ? null : BigDecimal.valueOf(rate.doubleValue());
	}

	/** @return the position's exposure in its own currency, as reported: the tables convert it with the row's CONVERSION */
	public static Double exposureFrom(RiskPositionITF position, CurrencyRates rates) {
		return position.getPositionRisk() == null ? null : position.getPositionRisk().getExtendedAttribute(RiskMeasureDescriptors.EXPOSURE);
	}

	/**
	 * @return the contract whose risk the tab's entries take for the ultimate underlying: on the
	 *         volatility tab the primary underlying it is measured against, where it has one
	 */
	public static ContractRiskITF underlyingRiskFor(ContractRiskITF ultimate, TabCategory category) {
		// Only the volatility products tab substitutes the primary underlying; every other tab,
		// and a null input, gets the ultimate underlying unchanged.
		if (ultimate == null || category != TabCategory.VolatilityProducts) return ultimate;
		ContractRiskITF primary = ultimate.getPrimaryUnderlying();
		// An ultimate underlying without a primary is used itself.
		return primary != null ? primary : ultimate;
	}

	private static Double doubleOf(RiskMeasureValue value) {
		return value == null ? null : Double.valueOf(value.doubleValue());
	}

	/** @return the rate converting the position to the base currency, as its conversion column holds it */
	public static Double getRiskDouble(RiskPositionITF position, CurrencyRates rates) {
		return fxRate(position, rates);
	}

	/** @return the value of the position's risk measure */
	public static Double getDoubleValue(RiskPositionITF position) {
		return measureDoubleOf(position);
	}

	/** @return the exposure the feed reports for the position */
	public static Double getExposure(RiskPositionITF position) {
		return position.getPositionRisk() == null ? null : position.getPositionRisk().getExtendedAttribute(RiskMeasureDescriptors.EXPOSURE);
	}

	public static String getUnderlyingName(ContractRiskITF risk) {
		return risk.getContractParameter().getLabel();
	}

	/** @return the id of the cash row of the currency, contract and kind of cash */
	public static int getCashId(Currency currency, int conid, CannotResolveStore.CashType type) {
		// The id is the String hash of "currency/conid/type", so equal triples always give equal
		// ids.
		return (currency + "/" + conid + "/" + type).hashCode();
	}

	public static String[] toArray(List<String> items) {
		// A zero-length array argument lets toArray allocate an array of the right size.
		return items.toArray(new String[0]);
	}

	/** @return the account scope of the position */
	public static AccountScope positionKey(RiskPositionITF position) {
		return scopeOf(position);
	}

	/** @return the NaN flag of a value column: set for a missing number, none where the flag (NaN as zero) is in force */
	public static Boolean toNullableBoolean(Double value, boolean flagged) {
		// TRUE only for a missing number when the flag is not in force; every other case stores no
		// flag (null), never FALSE.
		return !flagged && isNaN(value) ? Boolean.TRUE : null;
	}

	/** The window's views show changed values again; nothing without a window */
	public static void refreshViews(com.solvirix.riskNav.RiskNavContext context) {
		// A null context is ignored.
		if (context != null) context.refresh();
	}

	/** @return the NaN flag of a conversion rate: set for a missing rate or a session without base currency, else none */
	public static Boolean combineFlag(Double rate, Currency base) {
		// With no base currency the flag is in force, so the result is always null. With a base
		// currency it is TRUE only for a null or NaN rate.
		return toNullableBoolean(rate, base == null);
	}

	/** @return the NaN flag of a converted value (combineFlag) */
	public static Boolean isOtherCurrency(Double value, Currency base) {
		return combineFlag(value, base);
	}

	/** @return the conid of the underlying the tab groups the position under */
	public static int underlyingConId(RiskPositionITF position, TabCategory category) {
		// On the volatility tab the primary underlying is used where the ultimate has one; with no
		// ultimate underlying the position's own contract is used.
		ContractRiskITF underlying = underlyingRiskFor(position.getContractRisk().getGenericUltimateUnderlyingRisk(), category);
		if (underlying == null) {
			underlying = position.getContractRisk();
		}
		return underlying.getContractParameter().getConid().getConid();
	}

	/** @return the conid of the primary underlying the position's risk is measured against */
	public static int positionIndexOf(RiskPositionITF position, TabCategory category) {
		ContractRiskITF ultimate = position.getContractRisk().getGenericUltimateUnderlyingRisk();
		ContractRiskITF primary = ultimate == null ? null : ultimate.getPrimaryUnderlying();
		// Unlike underlyingConId, the primary underlying wins on every tab; only without one does
		// the tab rule apply.
		return primary != null ? primary.getContractParameter().getConid().getConid() : underlyingConId(position, category);
	}

	public static double sizeOf(RiskPositionITF position) {
		return position.getPositionSizeDouble();
	}

	/** @return the market value the feed reports for the position */
	public static Double marketValueOf(RiskPositionITF position) {
		return position.getPositionRisk() == null ? null : position.getPositionRisk().getExtendedAttribute(RiskMeasureDescriptors.MONETARY_MARKET_VALUE);
	}

	/** @return the position's market value as an amount */
	public static BigDecimal getNetValue(RiskPositionITF position) {
		Double value = marketValueOf(position);
		// NaN and infinite market values give null rather than an exception from
		// BigDecimal.valueOf.
		return value == null || value.isNaN() || value.isInfinite() ? null : BigDecimal.valueOf(value.doubleValue());
	}

	/** @return the contract's multiplier */
	public static BigDecimal amountOf(RiskPositionITF position) {
		// The multiplier as the contract's extended attribute holds it; null when the feed gives
		// none.
		return position.getContractRisk().getContractParameter().getExtendedAttribute(ContractParameterDescriptors.MULTIPLIER);
	}

	public static Double midPriceOf(RiskPositionITF position) {
		return measureOf(position.getContractRisk().getRiskMeasure(), RiskMeasureDescriptors.MID_PRICE, null);
	}

	/** @return the measure's price, else the price the price scans hold for the contract */
	public static Double priceForContract(RiskMeasureITF measure, ContractID conid) {
		RiskMeasureValue value = measure == null ? null : measure.getValue();
		// A NaN measure value counts as missing and falls back to ContractEntry.measure for the
		// contract.
		if (value != null && !Double.isNaN(value.doubleValue())) {
			return Double.valueOf(value.doubleValue());
		}
		return ContractEntry.measure(conid);
	}

	/** @return the beta of the contract's ultimate underlying to the primary it is measured against; null if none */
	public static Double betaOf(ContractRiskITF risk, String portfolio) {
		ContractRiskITF ultimate = risk.getGenericUltimateUnderlyingRisk();
		PriceVarianceRelation relation = ultimate == null ? null : ultimate.getPrimaryInfo();
		// Null when there is no ultimate underlying or it has no primary relation; the portfolio
		// argument does not affect the result.
		return relation == null ? null : Double.valueOf(relation.beta());
	}

	/** @return the order of the combo among the day's combos (ids by combo key), -1 for no combo */
	public static long comboKeyOf(ComboKeyITF comboKey, OrderIdGenerator provider) {
		// No combo, a combo without id or no generator gives -1 without calling the generator.
		if (comboKey == null || comboKey.getId() == null || provider == null) {
			return -1;
		}
		// Today's date is passed as the eight-digit yyyymmdd number that BASIC_ISO_DATE formats,
		// so ids are asked for per day.
		return provider.nextId(comboKey.getId(), Long.parseLong(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE)));
	}

	/** @return the tab of the contract's product category */
	public static TabCategory categoryOf(ContractRiskITF risk) {
		return categoryOf(risk.getContractParameter().getProductCategory());
	}

	/** @return the tab of the product portfolio holding the position */
	public static TabCategory categoryOfPosition(RiskPositionITF position) {
		return categoryOf(position.getParentPortfolio().getProductCategory());
	}

	private static TabCategory categoryOf(ProductPortfolioITF.ProductCategory category) {
		// No product category gives no tab.
		if (category == null) return null;
		switch (category) {
		case Equity:		return TabCategory.Equity;
		case Bond:			return TabCategory.Bond;
		case Commodity:		return TabCategory.Commodity;
		case Forex:			return TabCategory.Forex;
		case MoneyMarket:	return TabCategory.MoneyMarket;
		case Volatility:	return TabCategory.VolatilityProducts;
		// Any product category not listed has no tab and gives null.
		default:			return null;
		}
	}

	/** @return whether the host runs a live trading session (the host's fact) */
	public static boolean isLiveMode() {
		return Directory.getInstance().isLiveMode();
	}

	/** @return the account key of the position: its account with the clearing of its portfolio */
	public static AccountKey getAccountKey(RiskPositionITF position) {
		// Like getAccountScope but as an AccountKey with AccountSelection.ALL.
		return AccountKey.of(position.getAccount(), Clearing.getClearingFromPosition(position), AccountSelection.ALL);
	}

	/** @return the member paired with the name (the second list holds the names of the first's members); null if none */
	public static MyMember findMember(List members, List names, String name) {
		int i = names.indexOf(name);
		// The lists are parallel by index; a missing name, or a name index past the end of
		// members, gives null.
		return i < 0 || i >= members.size() ? null : (MyMember) members.get(i);
	}

	/** @return the result column of the first of the measures (unique names) it shows, -1 if none */
	public static int findMeasureIndex(MyResult result, String... measures) {
		// A null result or a result without a column axis gives -1.
		List<MyPosition> columns = result == null || result.getColumnAxis() == null ? null : result.getColumnAxis().getPositions();
		for (int i = 0; columns != null && i < columns.size(); i++) {
			for (MyMember m : columns.get(i).getMembers()) {
				// The first column holding any of the given measure names wins, so the order of
				// the columns decides, not the order of the arguments.
				if (m.isMeasure() && Arrays.asList(measures).contains(m.getUniqueName())) return i;
			}
		}
		return -1;
	}

	/** @return the name of the member of the dimension among the row's and the columns' members (lists nest), null if none */
	private static String memberName(Dimension dimension, List... nodes) {
		for (List list : nodes) {
			// Null lists are skipped. Nested lists are searched depth first, and the first member
			// of the dimension found, other than an all member, wins, rows before columns.
			for (Object node : list == null ? List.of() : list) {
				String name = node instanceof List ? memberName(dimension, (List) node)
						: node instanceof MyMember && !((MyMember) node).isAll()
						&& dimension.getSchemaName().equals(((MyMember) node).getDimensionName()) ? ((MyMember) node).getName() : null;
				if (name != null) return name;
			}
		}
		return null;
	}

	/** @return the clearing of the pivot row, else the clearing of the default alarm store */
	public static String getClearingName(AlarmContext alarms, List rows, List cols) {
		String name = memberName(Dimension.CLEARING, rows, cols);
		// Without a clearing member in the row or columns the alarm context's KEY_NAME is used;
		// the alarms argument is not read.
		return name != null ? name : AlarmContext.KEY_NAME;
	}

	/** @return the account and model of the pivot row (partitions); null if it shows neither */
	public static Tuple2<String, String> getPartitions(List rows, List cols) {
		String account = memberName(Dimension.ACCOUNT, rows, cols);
		String model = memberName(Dimension.MODEL, rows, cols);
		// Returns null only when both are missing; otherwise either half of the tuple may be null.
		return account == null && model == null ? null : new Tuple2<>(account, model);
	}

	/** @return the account of the pivot row; the portfolio's account where the row shows none */
	public static String getAccountName(Portfolio owner, List rows, List cols) {
		String name = memberName(Dimension.ACCOUNT, rows, cols);
		AccountITF info = name == null ? owner.getPositionKey() : null;
		// Falls back in order: the row's account member, then the portfolio's position key
		// account, then DEFAULT_ACCOUNT.
		return name != null ? name : info == null ? AlarmContext.DEFAULT_ACCOUNT : info.account();
	}

	/** @return the model of the pivot row, else the default model */
	public static String getModelName(List rows, List cols) {
		String name = memberName(Dimension.MODEL, rows, cols);
		return name != null ? name : AlarmContext.DEFAULT_MODEL;
	}

	/** @return whether the value is text naming a contract (a symbol to select a contract by) */
	public static boolean isContractIdentifier(Object value) {
		// Only a String with non-blank content counts; other types, even numbers, never do.
		return value instanceof String && !((String) value).trim().isEmpty();
	}

	/** @return the height the table's header and that many rows take: TableHeightSizer's limit (as its computeTableHeight, plus 1) */
	public static int computeColumnWidth(JTable table, int rows) {
		// Returns a height, not a width: header height (0 without a header) plus rows × row height
		// plus 1. A 20-pixel header and 5 rows of 16 pixels give 101.
		return (table.getTableHeader() == null ? 0 : table.getTableHeader().getPreferredSize().height) + rows * table.getRowHeight() + 1;
	}

	/** @return the values summed in the portfolio's base currency (a single value as it stands); null for none or an unknown rate */
	public static ValueWithCurrencyITF combineValues(Portfolio owner, ValueWithCurrencyITF[] values) {
		ValueWithCurrencyITF single = null;
		double sum = 0;
		int count = 0;
		for (ValueWithCurrencyITF value : values) {
			// Null entries and entries without a value are skipped and do not count.
			if (value == null || value.getValue() == null) continue;
			Double rate = owner.rateFor(value.getCurrency());
			// One counted value with an unknown rate makes the whole result null.
			if (rate == null) return null;
			single = value;
			sum += value.getValue().doubleValue() * rate.doubleValue();
			count++;
		}
		// With no counted values the result is null; with one, that value is returned in its own
		// currency, unconverted. Two values, 10 at rate 1.1 and 5 at rate 1, give 16.0 in the base
		// currency, stamped with the time of the last counted value.
		return count <= 1 ? single : new ValueWithCurrency(sum, owner.getBaseCurrency(), single.getTimeStamp());
	}

	/** @return the slicer's value as the subscriptions' settings hold it (saved as plain text), else its default */
	public static BigDecimal getSlicerValue(SlicerId slicerId, RiskSubscriptionController subscriptions) {
		RiskNavSettings settings = subscriptions.getSettings();
		String text = settings == null ? null : settings.getSlicerValue(slicerId);
		// Null or blank text gives the slicer's default; other text is trimmed and parsed by
		// BigDecimal, which throws NumberFormatException for text that is not a number.
		return text == null || text.trim().isEmpty() ? new BigDecimal(slicerId.getDefaultValue()) : new BigDecimal(text.trim());
	}

	/** Opens the session's reference (beta benchmark) contract dialog; nothing for a closed session */
	public static void openPortfolio(Portfolio session) {
		// A null session opens nothing.
		if (session != null) ReferenceContractDialogContent.createDialog(session).setVisible(true);
	}

	/** Opens HSQLDB's database manager on the program's database, which holds the session's tables (the menu's DatabaseAction; the debug key's DatabaseManagerAction opens it too); closing it leaves the program running */
	public static void open(Portfolio session) {
		// The manager is started and then connected to a newly opened connection to the program's
		// database.
		org.hsqldb.util.DatabaseManagerSwing manager = new org.hsqldb.util.DatabaseManagerSwing();
		manager.main();
		manager.connect(RiskDatabase.openConnection());
	}

	/** Lets the user choose a reference contract where the window's session has none */
	public static void requireReference(com.solvirix.riskNav.RiskNavContext context) {
		Portfolio session = context == null ? null : context.getPortfolio();
		// The dialog opens only for an existing session without a reference contract.
		if (session != null && session.getReferenceConid() == null) openPortfolio(session);
	}

	/**
	 * @return the description the portfolio's contract view holds for the id (a cash row's is its
	 *         currency), else the id itself; for the ids that are no contracts (negative)
	 */
	public static String labelOf(int id) {
		String label = null;
		// try-with-resources closes the connection, the statement and the result, so each call
		// opens and releases its own connection.
		try (Connection connection = RiskDatabase.openConnection();
				PreparedStatement ps = connection.prepareStatement("SELECT description FROM view_pfcontract WHERE conid = ?")) {
			ps.setInt(1, id);
			try (ResultSet rs = ps.executeQuery()) {
				// Only the first matching row's description is used.
				label = rs.next() ? rs.getString(1) : null;
			}
		} catch (SQLException e) {
			LogWriter.Warn(DbUtils.class, id, e);
		}
		// A missing row, a null description or a failed query all give the id as text, for example
		// "-3".
		return label != null ? label : String.valueOf(id);
	}

	/* -----------------------------
	 *      Manual betas
	 * ----------------------------- */

	/**
	 * Writes the manual betas of the reference contract (the edited store) into the risk tables of
	 * each open session measured against it; the session's views refresh once they are written.
	 */
	public static void persist(BetaStore registry, BetaStore edited, ContractID reference) {
		// The edited store wins over the registry; when both are null nothing is posted.
		BetaStore betas = edited != null ? edited : registry;
		for (Portfolio session : Messages.getSession().getSessions()) {
			// Only open sessions whose reference contract equals the given one get the update;
			// Objects.equals also matches two null references.
			if (betas != null && session.isOpen() && Objects.equals(reference, session.getReferenceConid())) {
				// The session refreshes through the callback passed along with the update.
				session.getDatabase().getDispatcher().postManualBetaUpdate(session, () -> session.refresh(true),
						betas, session.getName(), reference, 0L, Flag.NULL_INSTANCE);
			}
		}
	}

	/** Drops the manual beta of the contract from the session's reference contract and writes the rest */
	public static void removeManualBeta(OlapModel model, ContractID contract) {
		ContractID reference = model.getSettings().getContract();
		BetaStore betas = Messages.getBetaStore(model.getSettings());
		// Removed first, so the stores written next no longer hold the contract.
		betas.remove(contract);
		persist(betas, betas, reference);
		// the contract's rows take the feed's beta again when the tab reloads
		model.getPortfolio().refreshModel();
	}

	/**
	 * Writes the changes of the reference contract's manual betas (the registry holds them already)
	 * and saves the user's settings.
	 *
	 * @return whether the reference contract still holds manual betas
	 */
	public static boolean saveContracts(Runnable saveTask, Map<ContractID, Double> added, ContractID reference, Set<ContractID> removed) {
		// Without a store for the reference contract, BetaStore.EMPTY is written instead.
		boolean held = Messages.getContractStore().containsContract(reference);
		BetaStore betas = held ? Messages.getContractStore().getEntry(reference) : BetaStore.EMPTY;
		// Only a change in added or removed writes to the sessions; the save task runs whenever it
		// is given.
		if (!added.isEmpty() || !removed.isEmpty()) persist(betas, betas, reference);
		if (saveTask != null) saveTask.run();
		// True only when the reference contract has a store and that store is not empty.
		return held && !betas.isEmpty();
	}

	/**
	 * Writes each contract's beta into the product tabs' risk tables (not bonds'), per contract and
	 * adjusted as the feed's rows hold it; a contract without one (its manual beta removed) takes the
	 * feed's beta again (NaN flag where the feed has none); closes the connection
	 */
	public static void saveValues(Connection connection, Map<ContractID, Double> betas) {
		if (connection == null) return;
		// The connection is taken into try-with-resources, so it is closed when the method ends,
		// even after a failure.
		try (Connection c = connection) {
			for (TabCategory category : TabCategory.REGULAR_PRODUCT_PORTFOLIO_TABS) {
				// Bond tabs are skipped and no update is issued for them.
				if (category == TabCategory.Bond) continue; // the bond table holds no betas
				try (PreparedStatement ps = c.prepareStatement("UPDATE " + TableNames.of(category).getRiskTable()
						+ " SET betapercontract = ?, betapercontractisnan = ?, adjustedbeta = ?, adjustedbetaisnan = ? WHERE underid = ?")) {
					for (Map.Entry<ContractID, Double> e : betas.entrySet()) {
						TpsContract tps = TpsRegistry.find(e.getKey());
						PriceVarianceRelation feed = tps == null ? null : tps.getPriceVarianceRelation();
						// A given number is used; otherwise the feed's beta for the contract;
						// otherwise null. With nanAllowed false, a missing beta writes NULL with
						// the flag 'T', and a number writes itself with the flag NULL, since
						// bindBoolean binds FALSE as NULL.
						Double beta = !isNaN(e.getValue()) ? e.getValue() : feed == null ? null : Double.valueOf(feed.beta());
						setNullable(ps, 1, toDbValue(beta, false));
						setNullable(ps, 2, toDbNaNFlag(beta, false));
						setNullable(ps, 3, toDbValue(beta, false));
						setNullable(ps, 4, toDbNaNFlag(beta, false));
						// Rows are matched by underid, so every row of that underlying in the tab
						// gets the same beta.
						ps.setInt(5, e.getKey().getConid());
						ps.executeUpdate();
					}
				} catch (SQLException e) {
					// A failure in one category is logged, and the remaining categories are still
					// updated.
					LogWriter.Warn(DbUtils.class, category, e);
				}
			}
		} catch (SQLException e) {
			LogWriter.Error(DbUtils.class, e);
		}
	}

	/** @return whether the contract is kept from (virtual) trades: unresolved, or of a category without value (an index) */
	public static boolean isRestricted(TpsContract contract) {
		// True when either the contract is unresolved or its category is marked invalid.
		return contract.isUnresolved() || contract.isInvalidCategory();
	}

	/**
	 * @return the (portfolio, id) of the session's position rows behind the cell whose value is
	 *         undefined (one of the NaN fields, e.g. Delta_IsNaN, is set); ids below zero are rows
	 *         that are no contracts
	 */
	public static Set<Tuple2<String, Integer>> findContractBindings(MyCell cell, Portfolio session, String[] nanFields) {
		Set<Tuple2<String, Integer>> result = new LinkedHashSet<>();
		// Missing input or no NaN fields gives an empty set without querying.
		if (cell == null || session == null || nanFields == null || nanFields.length == 0) return result;
		StringBuilder sql = new StringBuilder("SELECT DISTINCT p.portfolio, r.conid FROM ")
				.append(TableNames.Portfolio.getRiskTable()).append(" r, Portfolio p WHERE r.pfId = p.id AND p.portfolio = ? AND (");
		for (int i = 0; i < nanFields.length; i++) {
			// Underscores are stripped from each field name to form the column: Delta_IsNaN
			// becomes r.DeltaIsNaN IS NOT NULL, and the checks are joined with OR.
			sql.append(i > 0 ? " OR r." : "r.").append(nanFields[i].replace("_", "")).append(" IS NOT NULL");
		}
		// The OR group is closed before any member conditions, so those are ANDed onto the whole
		// group.
		sql.append(")");
		List<Integer> keys = new java.util.ArrayList<>();
		for (MyMember m : cell.getMembers()) {
			// the cell's contract, underlying level members limit the rows (the levels' key columns)
			String column = m.isAll() || m.isMeasure() || !(m.getMondrianLevel() instanceof RolapLevel)
					|| !(((RolapLevel) m.getMondrianLevel()).getKeyExp() instanceof MondrianDef.Column) ? null
					: ((MondrianDef.Column) ((RolapLevel) m.getMondrianLevel()).getKeyExp()).name;
			// Only members whose level key column is CONID or UNDERID and whose key is a whole
			// number add a condition; others do not limit the rows.
			if (("CONID".equalsIgnoreCase(column) || "UNDERID".equalsIgnoreCase(column)) && m.getKey() != null && m.getKey().matches("-?\\d+")) {
				sql.append(" AND r.").append(column).append(" = ?");
				keys.add(Integer.valueOf(m.getKey()));
			}
		}
		// Only the statement is closed here; the connection belongs to the session's database.
		try (PreparedStatement ps = session.getDatabase().getConnection().prepareStatement(sql.toString())) {
			ps.setString(1, session.getName());
			// Parameter 1 is the session name, so the member keys bind from index 2 in the order
			// they were appended.
			for (int i = 0; i < keys.size(); i++) ps.setInt(i + 2, keys.get(i));
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) result.add(new Tuple2<>(rs.getString(1), rs.getInt(2)));
			}
		} catch (SQLException e) {
			// A failing query is logged and whatever rows were collected up to then are returned.
			LogWriter.Warn(DbUtils.class, session.getName(), e);
		}
		return result;
	}
}
