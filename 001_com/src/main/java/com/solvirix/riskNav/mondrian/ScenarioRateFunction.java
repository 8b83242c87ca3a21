/*
 * Evaluates an MDX call with a currency code, a report key and a value-type name, fetches that
 * on-demand VaR report and returns the scenario exchange rate for the currency as text. The
 * currency argument must arrive as a String; otherwise, or with no key or no report, the result is
 * null. A NaN rate becomes a localized text, percent-change values use a per-portfolio rate
 * pattern read from the evaluation context, and other value types use a general number format.
 * Both formats are created lazily and cached in fields, and exceptions are logged and give null.
 */
package com.solvirix.riskNav.mondrian;

import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.log.LogWriter;
import com.ib.risknav.var.OnDemandVarReport;
import com.ib.risknav.var.ScenarioValue;
import com.ib.risknav.var.ScenarioValue.ValueType;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.util.Messages;

import java.text.DecimalFormat;
import java.text.NumberFormat;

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
   Mondrian user-defined function that returns the FX rate for one on-demand VaR report
   scenario value.
*/
public class ScenarioRateFunction implements UserDefinedFunction {

	private final RiskNavHost varReports;
	private DecimalFormat priceFormat = null;
	/**
	 * Number format for plain rates, built on first use by getRateFormat and reused by later
	 * calls.
	 */
	private NumberFormat rateFormat = null;


	public ScenarioRateFunction() {
		varReports = Messages.getObserver();
	}


	@Override
	public Object execute(Evaluator evaluator, Argument[] args) {
		boolean checks = AbstractCaptionPart.isInitialized();
		Object ccyCode = args[0].evaluateScalar(evaluator);
		Long reportKey = UdfArgs.toLong(args[1].evaluateScalar(evaluator));

		try {
			// All three conditions must hold before the report is fetched: the initialized flag, a
			// key convertible to Long, and a currency code that evaluated to a String.
			if (checks && reportKey != null) {
				if (ccyCode instanceof String) {
					OnDemandVarReport report = varReports.getDataSource().getVarReport(reportKey);

					if (report != null) {
						// The code string is wrapped in a Currency for the lookup; a missing rate
						// is caught by the null check below and yields null.
						ScenarioValue rateLevel = report.getExchangeRate(new Currency((String) ccyCode));
						// An unrecognised type name makes valueOf throw; the catch logs it and
						// null is returned.
						ValueType valueType = ScenarioValue.ValueType.valueOf(args[2].evaluateScalar(evaluator).toString());

						if (rateLevel != null && valueType != null) {
							double rateVal = rateLevel.getValue(valueType);

							if (Double.isNaN(rateVal)) {
								return RiskNavLanguage.getInstance().getText("RiskNav.NaN");
							}

							// percent change - formatted with the portfolio's pattern
							if (valueType == ValueType.ChgPrc) {
								String portfolio = null;

								// Takes the name of the first context member whose dimension
								// prints as "[Portfolio]"; without one, the shared format keeps
								// whatever pattern it last had.
								for (Member mem : evaluator.getMembers()) {
									Dimension dim = mem.getDimension();
									String dimName = dim.toString();

									if (dimName.equals("[Portfolio]")) {
										portfolio = mem.getName();
										break;
									}
								}

								DecimalFormat pctFormat = getPriceFormat();

								if (portfolio != null) {
									pctFormat.applyPattern(SchemaProcessor.getRatePattern(portfolio));
								}

								return pctFormat.format(rateVal);
							}

							// Other value types, such as the rate level itself, go through the
							// cached general number format.
							return getRateFormat().format(rateVal); // exchange rates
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

	/**
	 * @return the exchange rate format - created on demand if necessary.
	 */
	public NumberFormat getRateFormat() {
		// Built only when the negated uninitialized flag is true and no format exists yet;
		// otherwise the cached field is returned as it is.
		if (!AbstractCaptionPart.isUninitialized() && rateFormat == null)
			rateFormat = Messages.getFormats().getNumberInstanceOfNumberFormat();

		return rateFormat;
	}

	/* (non-Javadoc)
	 * @see mondrian.spi.UserDefinedFunction#getDescription()
	 */
	@Override
	public String getDescription() {
		return "Returns scenario exchange rate for on demand var report";
	}

	/* (non-Javadoc)
	 * @see mondrian.spi.UserDefinedFunction#getName()
	 */
	@Override
	public String getName() {
		return "VarScenRate";
	}

	/* (non-Javadoc)
	 * @see mondrian.spi.UserDefinedFunction#getParameterTypes()
	 */
	@Override
	public Type[] getParameterTypes() {
		return new Type[] { new StringType(), new NumericType(), new StringType() };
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
