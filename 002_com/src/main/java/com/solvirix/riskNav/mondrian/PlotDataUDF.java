/*
 * Answers one numeric value per MDX cell from three string arguments: a slicer id, a direction and
 * a tab category. The portfolio and contract come from the evaluator's current members, and the
 * value comes from the plot slicer of the portfolio's tab for that category, read over all
 * expiries. Up takes the range's first value and Down its second. The answer is null when no
 * portfolio, tab or contract filter is found, or when the row's Size measure is null.
 */
package com.solvirix.riskNav.mondrian;

import com.ib.jolt.util.DontObfuscate;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.ProductPortfolio;
import com.solvirix.riskNav.model.theoreticalprice.ExpirySelector;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.plotslicer.AllContractsFilter;
import com.solvirix.riskNav.view.plotslicer.ContractFilter;
import com.solvirix.riskNav.view.plotslicer.DoubleRange;
import com.solvirix.riskNav.view.plotslicer.SlicerFilter;
import com.solvirix.riskNav.view.plotslicer.SlicerId;

import mondrian.olap.Evaluator;
import mondrian.olap.Member;
import mondrian.olap.Syntax;
import mondrian.olap.type.NumericType;
import mondrian.olap.type.StringType;
import mondrian.olap.type.Type;
import mondrian.spi.UserDefinedFunction;

/**
 * Plot data of the user-defined functions: PlotData(slicer, Up or Down, tab category) answers the plotted value of the
 * row's underlying (of the whole tab on the All row) at the slicer's move up or down, as the tab's plot slicer holds it.
 */
@DontObfuscate
public class PlotDataUDF implements UserDefinedFunction {

	enum UpOrDown {
		Up, Down
	}

	@Override
	public Object execute(Evaluator evaluator, Argument[] args) {
		// Each argument is evaluated, turned into a string and resolved by enum constant name; a
		// name that matches no constant makes valueOf throw IllegalArgumentException.
		SlicerId id = SlicerId.valueOf(String.valueOf(args[0].evaluateScalar(evaluator)));
		UpOrDown direction = UpOrDown.valueOf(String.valueOf(args[1].evaluateScalar(evaluator)));
		TabCategory category = TabCategory.valueOf(String.valueOf(args[2].evaluateScalar(evaluator)));
		Portfolio portfolio = null;
		SlicerFilter<?> filter = null;
		for (Member m : evaluator.getMembers()) {
			String dimension = m.getDimension().getName();
			// The All member of Portfolio leaves portfolio null, so that row answers null. On
			// Contract, the All member selects every contract, a member on the Symbol level
			// selects one contract, and a member on any other level leaves the filter null.
			if ("Portfolio".equals(dimension) && !m.isAll()) portfolio = UdfArgumentParser.getPortfolio(m.getName());
			else if ("Contract".equals(dimension)) filter = m.isAll() ? AllContractsFilter.ALL
					: "Symbol".equals(m.getLevel().getName()) ? new ContractFilter(UdfArgumentParser.toContractId(m.getPropertyValue("Symbol"))) : null;
		}
		ProductPortfolio tab = portfolio == null ? null : portfolio.getTabbedData().findTab(category);
		if (tab == null || filter == null) return null;
		// Looked up with failIfNotFound false, so a schema without [Measures].[Size] gives null
		// here and the empty-row check below is skipped.
		Member size = evaluator.getSchemaReader().getMemberByUniqueName(mondrian.olap.Util.parseIdentifier("[Measures].[Size]"), false);
		if (size != null && evaluator.push(size).evaluateCurrent() == null) return null; // a row without positions (Forex's Primary #null) has no plotted value
		DoubleRange range = tab.getPlotSlicer().valueFor(id, ExpirySelector.ALL, filter);
		return direction == UpOrDown.Up ? range.getFirst() : range.getSecond();
	}

	public String getDescription() {return "Retrieves the plotted value at a plot slicer's move";}

	public String getName() {return "PlotData";}

	public Syntax getSyntax() {return Syntax.Function;}

	public String[] getReservedWords() {return null;}

	public Type[] getParameterTypes() {return new Type[] {new StringType(), new StringType(), new StringType()};}

	public Type getReturnType(Type[] parameterTypes) {return new NumericType();}
}
