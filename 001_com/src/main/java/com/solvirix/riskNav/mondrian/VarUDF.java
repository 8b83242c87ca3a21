/*
 * Mondrian user-defined function that returns a formatted value-at-risk string for the cell being
 * evaluated. execute reads the evaluator's current member in each dimension, resolves the
 * portfolio by name, and derives account, clearing, model and expiry filters. It needs a depth-1
 * contract member; computeVar then asks the portfolio's risk listener for the value, and
 * formatValue scales and formats it. Each call resets the shared formatter pattern and scale from
 * the portfolio's display mode before computeVar runs.
 */
package com.solvirix.riskNav.mondrian;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.time.Expiry;
import com.ib.jolt.util.LogWriter;
import com.solvirix.riskNav.RiskSource;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.olap.Dimension;
import com.solvirix.riskNav.model.tps.RiskListener;
import com.solvirix.riskNav.util.AppContext;
import com.solvirix.riskNav.util.UserMessageException;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.text.DecimalFormat;

import ji18n.RiskNavLanguage;

import mondrian.olap.Evaluator;
import mondrian.olap.Member;
import mondrian.olap.Syntax;
import mondrian.olap.type.NumericType;
import mondrian.olap.type.StringType;
import mondrian.olap.type.Type;
import mondrian.spi.UserDefinedFunction;

public class VarUDF implements UserDefinedFunction {
	
	/**
	 * Shared across calls; execute overwrites its pattern from the display mode before any value
	 * is formatted.
	 */
	private DecimalFormat formatter = AppContext.getSettings().getNumberFormat();
	/**
	 * Divisor applied to every finite value, reset from the display mode on each execute call.
	 */
	private double scale = 1.0;
	private final String fname;
	
	
	public VarUDF(String name) {
		this.fname = name;
	}
	
	@Override
	public String getName() {
		return fname;
	}
	
	@Override
	public String getDescription() {
		return "Returns VAR value";
	}
	
	@Override
	public Syntax getSyntax() {
		return Syntax.Function;
	}
	
	@Override
	public String[] getReservedWords() {
		return null;
	}
	
	@Override
	public Type[] getParameterTypes() {
		Type[] parms = new Type[1];
		parms[0] = new NumericType();
		return parms;
	}
	
	@Override
	public Type getReturnType(Type[] parameterTypes) {
		return new StringType();
	}
	
	@Override
	public Object execute(Evaluator eval, Argument[] args) {
		try {
			// A null argument leaves the cell empty before any portfolio lookup.
			if (args[0].evaluateScalar(eval) == null) return null;
			String pfName = null;
			Member acc = null, clr = null, exp = null , ul = null, cid = null, ind = null, model = null, str = null;
			// Dimensions are matched by their bracketed string form; if a dimension appeared
			// twice, the later member would win.
			for (Member mem : eval.getMembers()) {
				String dname = mem.getDimension().toString();
				if (dname.equals("[Portfolio]")) {
					pfName = mem.getName();
					continue;
				}
				if (dname.equals("[Account]")) {
					acc = mem;
					continue;
				}
				if (dname.equals("[Clearing]")) {
					clr = mem;
					continue;
				}
				if (dname.equals("[Expiry]")) {
					exp = mem;
					continue;
				}
				if (dname.equals("[Underlying]")) {
					ul = mem;
					continue;
				}
				if (dname.equals(RiskNavConstants.contractsDimensionName)) {
					cid = mem;
					continue;
				}
				if (dname.equals("[Industry]")) {
					ind = mem;
					continue;
				}
				if (dname.equals("[Model]")) {
					model = mem;
					continue;
				}
				if (dname.equals(Dimension.STRATEGY.getDimensionName())) {
					str = mem;
				}
			}
			Portfolio folio = null;
			String accName = null, clrName = null, expiry = null, modelName = null;
			ContractID contractId = null;
			
			try {
				folio = AppContext.getPortfolioManager().findPortfolio(pfName, false);
			}
			catch (UserMessageException e1) {
				LogWriter.Error(this, e1);
			}
			if (folio == null) return null;
			// A multi-account portfolio with the All account member leaves accName null; a
			// single-account portfolio, or one with no account member, uses the portfolio's own
			// account.
			if (folio.isMultiAccount() && acc != null) {
				if (!acc.isAll()) accName = acc.getName();
			}
			else accName = folio.getAccountInfo().account();
			if (folio.isMultiClearing() && clr != null && !clr.isAll()) clrName = clr.getName();
			if (model != null && !model.isAll()) modelName = model.getName();
			// Any specific strategy member yields an empty cell.
			if (str != null && !str.isAll()) return null;
			// Dashes are stripped, so a member named "a-b-c" becomes "abc".
			if (exp != null && !exp.isAll()) expiry = cleanMemberName(exp, folio);
			if (cid != null) {
				// Only depth-1 contract members are handled; their name must parse as an integer
				// contract id, or the id stays null and the cell is empty.
				if (cid.getDepth() == 1) {
					try {
						contractId = new ContractID(Integer.parseInt(cid.getName()));
					}
					catch (Exception e) {
						LogWriter.Warn(this, "Illegal conId", ul);
					}
					// The "#null" expiry is replaced by the spot expiry in YYYYMMDD form, but only
					// after the contract id parsed.
					if (contractId != null) if ("#null".equals(expiry)) expiry = Expiry.SPOTEXPIRY.toYYYYMMDD();
				}
			}
			if (contractId == null) return null; // we only process leafs
			if ("#null".equals(expiry)) return null;
			formatter.applyPattern(SchemaProcessor.getNumberPattern(folio.getDisplayMode()));
			scale = SchemaProcessor.getScale(folio.getDisplayMode());
			String txt = computeVar(folio, accName, clrName, modelName, expiry, contractId);
			// the argument is checked again unless the industry member is [All]
			if (ind == null || !ind.isAll()) {
				if (args[0].evaluateScalar(eval) == null) return null;
			}
			// A missing or NaN value shows the localized NaN text instead of an empty cell.
			return txt != null ? txt : RiskNavLanguage.getInstance().getString("RiskNav.NaN");
		}
		catch (Exception e) {
			LogWriter.Error(this, "Can't present VAR value! ", e);
		}
		return null;
	}
	
	private String cleanMemberName(Member member, Portfolio folio) {
		String exp = member.getName().replaceAll("-", "");
		return exp;
	}
	
	private String computeVar(Portfolio folio, String account, String clearing, String model, String expiry, ContractID conId) {
		// Stays NaN when there is no risk source or listener, which formatValue turns into null.
		Double val = Double.NaN;
		
		// The master's risk source only gates the lookup; the listener always comes from this
		// portfolio's own risk client.
		RiskSource context = folio.hasMaster() ? folio.getMaster().getRiskSource() : folio.getRiskSource();
		if (context != null) {
			RiskListener listener = folio.getRiskClient().getRiskListener();
			if (listener != null) val = listener.lookupValue(account, clearing, model, conId, expiry);
		}
		return formatValue(val);
	}
	
	private String formatValue(final Double value) {
		if (value == null) return null;
		if (value.isNaN()) return null;
		// For example, 2500 with a scale of 1000 is formatted as 2.5 under the current pattern.
		if (!value.isInfinite()) return formatter.format(value.doubleValue() / scale);
		// infinite values: blank when negative, placeholder text when positive
		return value < 0 ? " " : RiskNavConstants.ellipsisText;
	}
	
}
