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

import mondrian.olap.Evaluator;
import mondrian.olap.Member;
import mondrian.olap.Syntax;
import mondrian.olap.type.NumericType;
import mondrian.olap.type.StringType;
import mondrian.olap.type.Type;
import mondrian.spi.UserDefinedFunction;

public class VarScenRateFunction implements UserDefinedFunction{

	private final RiskNavHost session;
	private DecimalFormat priceFormat=null;
	private NumberFormat nf=null;

	public VarScenRateFunction() {
		this.session = Messages.getHost();
	}

	// this method is called to execute this function
	@Override
	public Object execute(Evaluator eval1,Argument[] arg) {
		Object p1 = arg[0].evaluateScalar(eval1);
		Long id = UdfArgumentParser.toLong(arg[1].evaluateScalar(eval1));
		try {
			// The first argument must be a string currency code; any other type yields null.
			if (id != null && p1 instanceof String) {
				OnDemandVarReport report = session != null ? session.getDatabase().getVarReport(id) : null;
				if (report == null) return null;
				String iso = (String)p1;
				// The exchange rate is looked up by currency built from the code as given.
				ScenarioValue scenVal = report.getExchangeRate(new Currency(iso));
				String valuetypestring = arg[2].evaluateScalar(eval1).toString();
				// An unknown value type name throws, is logged, and the function returns null.
				ValueType scenarioType = ScenarioValue.ValueType.valueOf(valuetypestring);
				if (scenVal != null && scenarioType != null) {
					double value = scenVal.getValue(scenarioType);
					// A missing value is shown as translated text rather than a number.
					if (Double.isNaN(value)) return RiskNavLanguage.getInstance().translate("RiskNav.NaN");
					if (scenarioType == ScenarioValue.ValueType.ChgPrc) {
						String fmt = null;
						// The rate change pattern is chosen from the current Portfolio member in
						// the evaluation context.
						for (Member mbr : eval1.getMembers()) {
							if (mbr.getDimension().toString().equals("[Portfolio]")) {
								fmt = mbr.getName();
								break;
							}
						}
						DecimalFormat df = getPriceFormat(); 
						// The pattern is written into the cached format, so it persists for later
						// calls that find no Portfolio member.
						if (fmt != null) df.applyPattern(SchemaProcessor.getRateChangePattern(fmt));;
						return df.format(value);
					} else {
						// Values other than ChgPrc use the general number format.
						return getNumberFormat3().format(value);
					}
				}
			}
		} catch (Exception e) {
			LogWriter.Error(this,e);
		}
		return null;
	}

	/**
	 * Created lazily and shared by all calls on this instance.
	 */
	public DecimalFormat getPriceFormat() {
		if (priceFormat == null) {
			priceFormat = Messages.getFormats().getNumberFormat("#,##0.0#");
		}
		return priceFormat;
	}

	// this method just returns the type of the data returned by this function
	@Override
	public Type getReturnType(Type[] parameterTypes) {
		return new StringType();
	}

	public NumberFormat getNumberFormat3() {
		if (nf == null) {
			nf = Messages.getFormats().getNumberInstanceOfNumberFormat();
		}
		return nf;
	}

	// this method just returns an array describing the type and number of parameters needed for this function
	@Override
	public Type[] getParameterTypes() {
		// Arguments are currency code, report id and value type name, in that order.
		return new Type[] {
				new StringType(),
				new NumericType(),
				new StringType()
		};
	}

	@Override
	public String getDescription() {
		return "Returns scenario exchange rate for on demand var report";
	}

	// this method just returns the name of this function
	@Override
	public String getName() {
		return "VarScenRate";
	}

	// this method returns null since this does not define any new key words
	@Override
	public String[] getReservedWords() {
		return null;
	}

	// this method returns Syntax.Function since this a function
	@Override
	public Syntax getSyntax() {
		return Syntax.Function;
	}
}
