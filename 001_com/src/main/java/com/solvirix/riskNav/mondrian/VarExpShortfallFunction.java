/*
 * Mondrian user-defined function VarExpShrtFall that looks up an on-demand VaR report by numeric
 * id and returns its expected shortfall as formatted text. The second argument picks the figure:
 * "pnl" gives the average P&L, scaled and patterned for the currency taken from the current
 * Portfolio member, and any other string gives the average value in the cached number format. A
 * missing report, shortfall or currency, or a failed step, yields null.
 */
package com.solvirix.riskNav.mondrian;

import com.ib.jolt.util.log.LogWriter;
import com.ib.risknav.var.ExpectedShortfall;
import com.ib.risknav.var.OnDemandVarReport;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.util.Messages;

import java.text.DecimalFormat;

import mondrian.olap.Evaluator;
import mondrian.olap.Member;
import mondrian.olap.Syntax;
import mondrian.olap.type.NumericType;
import mondrian.olap.type.StringType;
import mondrian.olap.type.Type;
import mondrian.spi.UserDefinedFunction;

public class VarExpShortfallFunction implements UserDefinedFunction {

	private final RiskNavHost riskNav = Messages.getRiskNav();

	/**
	 * Fetched lazily by getNumberFormat on first use and then reused across calls.
	 */
	private DecimalFormat numberFormat = null;

	public VarExpShortfallFunction() {
	}

	@Override
	public Object execute(Evaluator evaluator, Argument[] arguments) {
	
		String expectedShortFall = null;
		// toLong accepts a Number or a numeric String; anything else leaves reportID null, so the
		// function returns null.
		Long reportID = UdfArgs.toLong(arguments[0].evaluateScalar(evaluator));
		Object measure = arguments[1].evaluateScalar(evaluator);
		
		try {
			if (reportID != null && measure instanceof String) {
				OnDemandVarReport onDemandVarReport = riskNav.getDataSource().getVarReport(reportID);
				if (onDemandVarReport != null) {
					ExpectedShortfall expectedShrtfall = onDemandVarReport.getExpectedShortfall();
					if (expectedShrtfall != null) {
						if ("pnl".equals(measure)) {
		
							String currency = null;
							// The first context member whose dimension prints as [Portfolio]
							// supplies the currency name; without one, the pnl branch leaves the
							// result null.
							Member[] callerMemberArr = evaluator.getMembers();
							for (Member callerMember : callerMemberArr) {
								String dimensionName = callerMember.getDimension().toString();
								if (dimensionName.equals("[Portfolio]")) {
									currency = callerMember.getName();
									break;
								}
							}
							if (currency != null) {
								// A copy of the shared format takes the currency pattern, so the
								// other branches keep the shared pattern.
								DecimalFormat pnlFormat = (DecimalFormat) getNumberFormat().clone();
								pnlFormat.applyPattern(SchemaProcessor.getFormatPattern(currency));
		
								final double avgPnl = expectedShrtfall.getAvgPnl().doubleValue();
								// The average P&L is divided by the currency's scale before
								// formatting, so 250000 with a scale of 1000 formats as 250.
								expectedShortFall = pnlFormat.format(avgPnl / SchemaProcessor.getScale(currency));
							}
						} else {
							expectedShortFall = getNumberFormat().format(expectedShrtfall.getAvgValue());
						}
					}
				}
			}
		} 
		catch (Exception ex) {
			// Any failure in lookup or formatting is logged, and the function returns null.
			LogWriter.Error(this, ex);
		}
		return expectedShortFall;
	}

	/**
	 * create the DecimalFormat if it does not already exist
	 * 
	 * @return the format
	 */
	public DecimalFormat getNumberFormat() {
		if (numberFormat == null) {
			numberFormat = Messages.getFormatSettings().getNumberFormat();
		}
		return numberFormat;
	}

	@Override
	public String getDescription() {
		return "Returns exprected short fall values for an on demand var report";
	}

	@Override
	public String getName() {
		return "VarExpShrtFall";
	}

	@Override
	public Type[] getParameterTypes() {
		return new Type[] { new NumericType(), new StringType() };
	}

	@Override
	public String[] getReservedWords() {
		return null;
	}

	@Override
	public Type getReturnType(Type[] parameterTypes) {
		return new StringType();
	}

	@Override
	public Syntax getSyntax() {
		return Syntax.Function;
	}

}
