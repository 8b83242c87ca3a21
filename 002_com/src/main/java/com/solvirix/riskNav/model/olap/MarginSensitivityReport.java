/*
 * Builds the margin sensitivity report's pivot query. The columns are the ConId measure followed
 * by each column measure of the visible risk measures. The rows are the children of the Contract
 * hierarchy, or all of its descendants when showAll is requested. An optional underlying contract
 * adds an Underlying member to the details, and clearing it also clears the stored row spec. Saved
 * state carries a version number that readExtra uses to switch on measures that older saved states
 * lack.
 */
package com.solvirix.riskNav.model.olap;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.pivot.query.PivotQuery;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import ji18n.RiskNavLanguage;

/**
 * The margin sensitivity report
 *
 **/
public class MarginSensitivityReport extends Report {
	/**
	 * the underlying contract, may be null
	 */
	private ContractID contractId=null;
	/**
	 * Holds the bracketed conid of contractId, e.g. "[123]", and is null exactly when no contract
	 * is set, because setContractId always changes both fields together.
	 */
	private String contractFilter=null;

	private static final String REPORT_VERSION_KEY= "MARGINSENS_REPORT_VERSION";

	private static final int UNSET_VERSION=0;
	/**
	 * This is computed once at class load, so the feature flag's value at that moment decides
	 * whether saved state is marked version 2 or version 1.
	 */
	private static final int REPORT_VERSION= FeatureFlags.isMarginRateEnabled() ? 2 : 1;


	protected MarginSensitivityReport(Set<? extends ReportColumnOption> options, ReportId name, TraderPersonality personality) {
		super(TabCategory.MarginSensitivity , name, options);
		applyPersonality(personality, options);
	}


	@Override
	protected PivotQuery buildQuery() {
		final StringBuilder sb=new StringBuilder();
		//the conid measure always comes first
		sb.append("{").append("[Measures].[ConId]").append(",");
		List<RiskMeasure> visibleMeasures= getVisibleOrder();
		for (RiskMeasure rm : visibleMeasures) {
			final String[] measures= rm.getColumnMeasures(enabled);
			for (int i = 0, le=measures.length; i < le; i++) {
				final String string = measures[i];
				sb.append(string).append(",");
			}
		}
		// Every element is followed by a comma, and this drops the last one; ConId is always
		// appended, so the set is never empty, e.g. ConId plus measures A and B gives
		// "{[Measures].[ConId],A,B}".
		sb.setLength(sb.length()-1);
		sb.append("}");
		final PivotQuery ret = new PivotQuery();
		ret.setColumns(sb.toString());
		ret.setNonEmpty(false);
		return ret;
	}



	@Override
	protected String getRowSpec() {
		final String ptY;
		// A row spec already stored in the query wins, and the default first level of the Contract
		// hierarchy applies only when none is set; setContractId(null) clears the stored spec so
		// that this default is used again.
		if (getQuery().getRows() == null) {
			ptY= buildHierarchy(false);
		} else {
			ptY= getQuery().getRows();
		}
		return ptY;
	}

	/**
	 * With true, the result is "Hierarchize(Except(Descendants([Contract].[All]),
	 * {[Contract].[All]}))", every contract member except All itself; with false, it is
	 * "Hierarchize([Contract].[All].Children)".
	 */
	protected String buildHierarchy(final boolean withAll) {
		final StringBuilder sb= new StringBuilder();

		sb.append("Hierarchize(");

		if (withAll) {
			sb.append("Except(Descendants([Contract].[All]), {[Contract].[All]})");
		} else {
			sb.append("[Contract].[All].Children");
		}
		sb.append(")");
		return sb.toString();
	}



	@Override
	protected void appendDetails(StringBuilder sb) {
		// With conid 123 this appends "[Underlying].[All].[123],", and the trailing comma is part
		// of what is appended.
		if (getContractId()!=null) {
			sb.append("[Underlying]").append(".[All]").append(".").append(getContractFilter());
			sb.append(",");
		}
	}


	@Override
	protected boolean hasPortfolioFilter() {
		return true;
	}

	@Override
	protected void applyQuery(PivotQuery pivotTableQuery, boolean showAll) {
		pivotTableQuery.setRows(buildHierarchy(showAll));
	}



	@Override
	protected List<RiskMeasure> getDefaultMeasures() {
		return MeasureRegistry.getMarginSensitivityMeasures();
	}

	@Override
	public List<String> getFieldNames() {
		final ArrayList<String> ret= new ArrayList<>();
		ret.add(RiskNavLanguage.getInstance().getString("RiskNav.Portfolio"));
		return ret;
	}


	/**
	 * A missing value and a non-numeric value both give UNSET_VERSION (0), so unversioned state
	 * counts as older than version 1.
	 */
	private int readVersion(Properties p) {
		final Object tmpversion= p.get(REPORT_VERSION_KEY);
		int version;
		if (tmpversion != null) {
			try {
				version= Integer.parseInt(tmpversion.toString());
			} catch (final NumberFormatException e) {
				version= UNSET_VERSION;
			}
		} else {
			version= UNSET_VERSION;
		}
		return version;
	}

	@Override
	protected void applyState(Properties p) throws OlapException {
		//nothing to read for this report
	}

	@Override
	public boolean supportsCustomization() {
		return true;
	}

	@Override
	public String getReportName() {
		return "MarginCube";
	}

	protected ContractID getContractId() {
		return contractId;
	}

	protected String getContractFilter() {
		return contractFilter;
	}

	/**
	 * @return the underlying contract if a filter on it is set, otherwise null
	 */
	public ContractID getSelectedContractId() {
		if (null==contractFilter) {
			return null;
		}
		return contractId;
	}

	@Override
	protected void writeExtra(Properties p) {
		// Stored as an Integer object, read back through toString in readVersion.
		p.put(REPORT_VERSION_KEY, REPORT_VERSION);
	}

	@Override
	protected void readExtra(Properties p) throws OlapException {
		// Upgrades saved state step by step: below version 1 it turns on Value and the buy and
		// sell change measures, and when margin rate is enabled, below version 2 it also turns on
		// MarginRate; e.g. version 1 with the flag on gains only MarginRate.
		final int version= readVersion(p);
		if (version < 1) {
			setRequiredMeasuresEnabled(true, RiskMeasure.Value, RiskMeasure.MarginSensValueChangeBuy, RiskMeasure.MarginSensValueChangeSell);
		}
		if (!FeatureFlags.isMarginRateEnabled()) {
			return;
		}
		if (version < 2) {
			setRequiredMeasuresEnabled(true, RiskMeasure.MarginRate);
		}
	}

	/**
	 * @param contractId2 if non-null, a filter on the underlying will be 
	 * applied and stored. Otherwise the filter is cleared and the row spec reset.
	 */
	public void setContractId(ContractID contractId2) {
		if (contractId2==null) {
			contractFilter=null;
			contractId=null;
			getQuery().setRows(null);
		} else {
			contractId=contractId2;
			contractFilter= "[" + contractId2.getConid() + "]";
		}
	}

}
