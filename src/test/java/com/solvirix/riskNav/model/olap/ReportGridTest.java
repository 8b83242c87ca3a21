package com.solvirix.riskNav.model.olap;

import static org.junit.Assert.assertEquals;

import java.util.EnumSet;

import javax.swing.SwingUtilities;

import org.junit.Test;

import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.model.PivotModel;
import com.solvirix.riskNav.db.DefaultCentralPo;
import com.solvirix.riskNav.db.PivotTableFactory;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.driver.RiskNavAdapterImpl;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import host.FeedTest;

/** The equity tab's default report (risk by underlying) runs through the pivot grid on the sample's positions; the grid's model holds its cells. */
public class ReportGridTest {

	@Test
	public void theGridShowsTheSamplesStocks() throws Exception {
		// This loads the sample feed and builds its database, including the 'Real' portfolio.
		RiskNavAdapterImpl nav = FeedTest.feedSample();
		FeedTest.database(nav);
		Portfolio session = ((DefaultCentralPo) nav.getCentralPo()).getSessionByName("Real");
		Report report = ReportFactory.createReport("Real", TabCategory.Equity, TraderPersonality.OPTIONS,
				ReportId.RISK_BY_UNDERLYING, EnumSet.noneOf(MiscFlag.class));
		report.setPortfolio("Real");
		PivotModel[] grid = new PivotModel[1];
		// The pivot table is built and queried on the Swing event thread, and the test waits for
		// it. The one-element array carries the model out of the lambda.
		SwingUtilities.invokeAndWait(() -> {
			PivotTable table = PivotTableFactory.createPivotTable(session.getName(), true, session);
			report.refreshQueries(); // as OlapModel.reload shows a report
			table.setQuery(report.getQuery());
			grid[0] = table.getModel();
		});
		// These values come from the sample's positions.
		assertEquals(500.0, cell(grid[0], "GAMMA", "Size"), 0);
		assertEquals(540.0, cell(grid[0], "GAMMA", "Delta Sa"), 0); // in US dollars at 1.08 per EUR
		assertEquals(3132.0, cell(grid[0], "GAMMA", "PnL Conv"), 0);
		assertEquals(182.5, cell(grid[0], "ALPHA", "Price"), 0);
		assertEquals(925.0, cell(grid[0], "ALPHA", "Delta Sa"), 0); // its stock (200), call (540) and short put (185)
	}

	/** The value in the row of the member and the column of the measure. */
	private static double cell(PivotModel grid, String member, String measure) {
		for (int row = 0; row < grid.getRowCount(); row++) {
			// A row is matched by the caption of its first member, and the first match wins.
			if (member.equals(grid.getMemberAt(row, 0).getCaption())) {
				return ((Number) grid.getCell(row, grid.getColumnIndex(measure)).getValue()).doubleValue();
			}
		}
		// A missing member fails the test instead of giving 0.
		throw new AssertionError(member + " not in the grid");
	}
}
