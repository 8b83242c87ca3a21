package com.solvirix.riskNav.mondrian;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.ib.risknav.var.OnDemandVarReport;
import com.ib.risknav.var.ScenarioValue;
import com.ib.risknav.var.ScenarioValue.ValueType;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.util.Messages;

import java.text.DecimalFormat;

import ji18n.RiskNavLanguage;

import mondrian.olap.Evaluator;
import mondrian.olap.Member;
import mondrian.olap.Syntax;
import mondrian.olap.type.NumericType;
import mondrian.olap.type.StringType;
import mondrian.olap.type.Type;
import mondrian.spi.UserDefinedFunction;

public class VarScenPriceFunction implements UserDefinedFunction{

	private final RiskNavHost session;
	private DecimalFormat priceFormat=null;

	public VarScenPriceFunction() {
		this.session = Messages.getHost();
	}

	// this method is called to execute this function
	@Override
	public Object execute(Evaluator eval1,Argument[] arg) {
		ContractID conid = UdfArgumentParser.toContractId(arg[0].evaluateScalar(eval1));
		Long id = UdfArgumentParser.toLong(arg[1].evaluateScalar(eval1));
		try {
			// Both the contract and the report id must be valid; otherwise the result is null
			// rather than an error.
			if (UdfArgumentParser.isPositiveContract(conid) && id != null) {
				OnDemandVarReport report = session != null ? session.getDatabase().getVarReport(id) : null;
				if (report == null) return null;
				ScenarioValue scenVal = report.getPrice(conid);
				String valuetypestring = arg[2].evaluateScalar(eval1).toString();
				// valueOf throws on an unknown type name, so an invalid third argument is logged
				// and yields null.
				ValueType scenarioType = ScenarioValue.ValueType.valueOf(valuetypestring);
				if (scenVal != null && scenarioType != null) {
					double value = scenVal.getValue(scenarioType);
					// A missing scenario value is shown as translated text instead of a number.
					if (Double.isNaN(value)) return RiskNavLanguage.getInstance().translate("RiskNav.NaN");
					if (scenarioType == ScenarioValue.ValueType.ChgPrc) {
						String fmt = null;
						// The pattern for price changes depends on the current Portfolio member,
						// taken from the evaluator's context.
						for (Member mbr : eval1.getMembers()) {
							if (mbr.getDimension().toString().equals("[Portfolio]")) {
								fmt = mbr.getName();
								break;
							}
						}
						DecimalFormat df = getPriceFormat(); 
						// applyPattern changes the shared cached format, so the last pattern
						// applied stays in effect on later calls that find no Portfolio member.
						if (fmt != null) df.applyPattern(SchemaProcessor.getPriceChangePattern(fmt)); 

						return df.format(value);
					} else {
						// Other value types use the contract's own formatting; without a contract
						// the raw double text is returned.
						TpsContract contr = session.getPersonality().findContract(conid);
						if (contr != null) {
							return contr.formatValue(value);
						}
						return Double.toString(value);
					}
				}
			}
		} catch (Exception e) {
			LogWriter.Error(this,e);
		}
		return null;
	}

	/**
	 * Created lazily and reused by every call on this instance.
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

	// this method just returns an array describing the type and number of parameters needed for this function
	@Override
	public Type[] getParameterTypes() {
		// Arguments are contract id, report id and value type name, in that order.
		return new Type[] {
				new NumericType(),
				new NumericType(),
				new StringType()
		};
	}

	@Override
	public String getDescription() {
		return "Returns scenario price for on demand var report";
	}

	// this method just returns the name of this function
	@Override
	public String getName() {
		return "VarScenPrice";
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
