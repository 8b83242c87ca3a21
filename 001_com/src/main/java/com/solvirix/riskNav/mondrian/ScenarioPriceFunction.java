/*
 * Evaluates an MDX call with a contract id, a report key and a value-type name, fetches that
 * on-demand VaR report from the host's data source, reads the contract's scenario price and
 * returns it as text. A NaN price becomes a localized text, percent-change values are formatted
 * with a per-portfolio pattern taken from the current evaluation context, and other value types
 * use the contract position's own formatting. Missing inputs give null, and any exception during
 * lookup or formatting is logged and also gives null. The price format is created on first use and
 * kept in a field for later calls.
 */
package com.solvirix.riskNav.mondrian;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.ib.risknav.var.OnDemandVarReport;
import com.ib.risknav.var.ScenarioValue;
import com.ib.risknav.var.ScenarioValue.ValueType;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.util.Messages;

import java.text.DecimalFormat;

import ji18n.RiskNavLanguage;

import mondrian.olap.Dimension;
import mondrian.olap.Evaluator;
import mondrian.olap.Member;
import mondrian.olap.Syntax;
import mondrian.olap.type.NumericType;
import mondrian.olap.type.StringType;
import mondrian.olap.type.Type;
import mondrian.spi.UserDefinedFunction;

/**
   Mondrian user-defined function that returns the price value for one on-demand VaR
   report scenario value.
*/
public class ScenarioPriceFunction implements UserDefinedFunction {

	/**
	 * Obtained once at construction; it supplies both the VaR report data source and the position
	 * model used to format non-percent values.
	 */
	private final RiskNavHost varReports;
	/**
	 * Built lazily by getPriceFormat and reused; applyPattern changes it in place, so a pattern
	 * applied for one portfolio stays in effect until another is applied.
	 */
	private DecimalFormat priceFormat = null;


	public ScenarioPriceFunction() {
		varReports = Messages.getObserver();
	}


	@Override
	public Object execute(Evaluator evaluator, Argument[] args) {
		ContractID conId = UdfArgs.toContractId(args[0].evaluateScalar(evaluator));
		boolean checks = AbstractCaptionPart.isInitialized();
		Long reportKey = UdfArgs.toLong(args[1].evaluateScalar(evaluator));

		try {
			if (UdfArgs.isValid(conId) && reportKey != null) {
				OnDemandVarReport report = varReports.getDataSource().getVarReport(reportKey);

				if (report != null || !checks) {
					ScenarioValue priceLevel = report.getPrice(conId);
					// An unrecognised type name makes valueOf throw, which the catch below logs
					// before null is returned.
					ValueType valueType = ScenarioValue.ValueType.valueOf(args[2].evaluateScalar(evaluator).toString());

					if (priceLevel != null) {
						if (priceLevel != null && valueType != null) {
							double priceVal = priceLevel.getValue(valueType);

							if (Double.isNaN(priceVal)) {
								return RiskNavLanguage.getInstance().getText("RiskNav.NaN");
							}

							// percent change - formatted with the portfolio's pattern
							if (valueType == ValueType.ChgPrc) {
								String portfolio = null;

								// Takes the name of the first context member whose dimension
								// prints as "[Portfolio]"; if none matches, portfolio stays null
								// and the format keeps its current pattern.
								for (Member mem : evaluator.getMembers()) {
									Dimension dim = mem.getDimension();
									String dimName = dim.toString();

									if (checks && dimName.equals("[Portfolio]")) {
										portfolio = mem.getName();
										break;
									}
								}

								DecimalFormat pctFormat = getPriceFormat();

								if (!checks)
									return portfolio;

								if (portfolio != null) {
									pctFormat.applyPattern(SchemaProcessor.getPricePattern(portfolio));
								}

								return pctFormat.format(priceVal);
							}

							// Non-percent values are formatted by the contract's position; when no
							// position is found the plain double text is returned, e.g. 101.5
							// becomes "101.5".
							ContractPosition pos = varReports.getTpsModel().getPosition(conId);

							if (checks && pos == null)
								return Double.toString(priceVal);

							return pos.formatValue(priceVal);
						}
					}
				}
			}
		}
		catch (Exception e) {
			LogWriter.Error(this, e);
		}

		return null;
	}

	/**
	 * @return the price format - created on demand if necessary.
	 */
	public DecimalFormat getPriceFormat() {
		if (AbstractCaptionPart.isInitialized() && priceFormat == null)
			priceFormat = Messages.getFormats().getNumberFormat("#,##0.0#");

		return priceFormat;
	}

	/* (non-Javadoc)
	 * @see mondrian.spi.UserDefinedFunction#getDescription()
	 */
	@Override
	public String getDescription() {
		return "Returns scenario price for on demand var report";
	}

	/* (non-Javadoc)
	 * @see mondrian.spi.UserDefinedFunction#getName()
	 */
	@Override
	public String getName() {
		return "VarScenPrice";
	}

	/* (non-Javadoc)
	 * @see mondrian.spi.UserDefinedFunction#getParameterTypes()
	 */
	@Override
	public Type[] getParameterTypes() {
		return new Type[] { new NumericType(), new NumericType(), new StringType() };
	}

	/* (non-Javadoc)
	 * @see mondrian.spi.UserDefinedFunction#getReservedWords()
	 */
	@Override
	public String[] getReservedWords() {
		return null;
	}

	/* (non-Javadoc)
	 * @see mondrian.spi.UserDefinedFunction#getReturnType(mondrian.olap.type.Type[])
	 */
	@Override
	public Type getReturnType(Type[] args) {
		return new StringType();
	}

	/* (non-Javadoc)
	 * @see mondrian.spi.UserDefinedFunction#getSyntax()
	 */
	@Override
	public Syntax getSyntax() {
		return Syntax.Function;
	}
}
