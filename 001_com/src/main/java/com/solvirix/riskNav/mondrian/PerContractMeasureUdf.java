/*
 * Mondrian function that returns a named risk attribute of one contract's position in a portfolio.
 * execute evaluates the portfolio member and contract, looks up the position through the lazily
 * fetched risk model, and then asks the position for the attribute, optionally narrowed by a tab
 * category. Missing inputs, a missing position or any exception yield null.
 */
package com.solvirix.riskNav.mondrian;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.LogWriter;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.model.tps.ContractLookup;
import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.util.AppServices;

import mondrian.olap.Evaluator;
import mondrian.olap.Member;
import mondrian.olap.Syntax;
import mondrian.olap.type.MemberType;
import mondrian.olap.type.NumericType;
import mondrian.olap.type.StringType;
import mondrian.olap.type.Type;
import mondrian.spi.UserDefinedFunction;

public class PerContractMeasureUdf implements UserDefinedFunction {

	private ContractLookup riskModel;

	@Override
	public Object execute(Evaluator evaluator, Argument[] args) {
		try {
			// Arguments follow getParameterTypes: 0 is the attribute name, 1 the contract, 2 the
			// portfolio member and 3 the tab category name.
			Object portfolioMember = args[2].evaluate(evaluator);
			String portfolio = portfolioMember instanceof Member? ((Member)portfolioMember).getName() : null;
			if (portfolio == null) {
				return null;
			}
			Object target = args[1].evaluateScalar(evaluator);
			ContractID contractId = UdfArgs.toContractId(target);
			if (!UdfArgs.isValid(contractId)) {
				return null;
			}
			// As in the beta function, the portfolio name serves as the osi only when it starts
			// with the Regular prefix.
			String osi = portfolio.startsWith(OsaType.Regular.getPrefix())? portfolio : null;
			ContractPosition cp = getRiskModel().findContractPosition(osi, portfolio, contractId);
			if (cp == null) {
				return null;
			}
			Object attrName = args[0].evaluate(evaluator);
			Object ttype = args[3].evaluate(evaluator);
			// valueOf needs the exact constant name; an unknown name throws
			// IllegalArgumentException, which the catch below turns into a logged null.
			TabCategory tc = ttype == null? null : TabCategory.valueOf(ttype.toString());
			return cp.getAttribute(attrName.toString(), tc);
		} catch (Exception e) {
			LogWriter.Error(this, new Object[] {"Can't present per contract risk measure! ", e});
			return null;
		}
	}
	public ContractLookup getRiskModel() {
		if (riskModel == null) {
			riskModel = AppServices.getRiskModel();
		}
		return riskModel;
	}
	public String getDescription() {
		return "Returns RiskMeasure per contract";
	}
	public String getName() {
		return "PerContractMeasure";
	}
	public Syntax getSyntax() {
		return Syntax.Function;
	}
	public Type getReturnType(Type[] parameterTypes) {
		return new NumericType();
	}
	public Type[] getParameterTypes() {
		return new Type[] {new StringType(), new NumericType(), new MemberType(null, null, null, null), new StringType()};
	}
	public String[] getReservedWords() {
		return null;
	}
}
