package host;

import static org.junit.Assert.assertEquals;

import java.nio.file.Paths;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.ib.jolt.ref.contract.Contract;
import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.db.rdbms.RiskDatabase;
import com.solvirix.riskNav.db.rdbms.TableNames;
import com.solvirix.riskNav.driver.RiskNavAdapterImpl;
import com.solvirix.riskNav.model.PfStockStatisticsBean.Type;
import com.solvirix.riskNav.model.StockStatistics;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import riskenv.Directory;
import riskenv.impl.HostAdapter;
import riskfeed.refimpl.FileRiskFeed;

/** The host's feed hands the sample's positions to the plug-in's own observer, which puts them in the program's database. */
public class FeedTest {

	/** Starts the plug-in on the sample as Main.start does, without a window. */
	public static RiskNavAdapterImpl feedSample() throws Exception {
		FileRiskFeed feed = new FileRiskFeed(Paths.get(Main.SAMPLE));
		// The host adapter is registered before the plug-in is made and the plug-in before the
		// feed starts, as Main.start does.
		Directory.getInstance().setIaAdapter(new HostAdapter(feed));
		RiskNavAdapterImpl nav = new RiskNavAdapterImpl();
		Directory.getInstance().setRiskNavAdapter(nav);
		feed.start();
		// Waits without a time limit until the plug-in takes risk events.
		while (!nav.isReadyForContractRiskChangedEvents()) {
			Thread.sleep(50);
		}
		// The observer is added only once the plug-in is ready.
		feed.addRiskPositionObserver(nav.getRiskPositionObserver());
		return nav;
	}

	/** The plug-in's database, once its update thread has written what the feed brought. */
	public static RiskDatabase database(RiskNavAdapterImpl nav) throws Exception {
		RiskDatabase db = nav.getCentralPo().getDatabase();
		// Waits on an empty task on the database's dispatcher, so work queued before it has run.
		db.getDispatcher().scheduleOnce(() -> { }, 0).get();
		return db;
	}

	@Test
	public void theSamplesPositionsStandInTheDatabase() throws Exception {
		RiskDatabase db = database(feedSample());
		Map<String, List<Underlying>> alpha = db.getPositionsMap(new ContractID(1001), "Real", TabCategory.Equity);
		assertEquals("ALPHA", alpha.get("").get(0).getDescription());
		// ALPHA's two options of that expiry.
		assertEquals(2, alpha.get("2027-12-17").size());
		StockStatistics stocks = db.getAssetPositions("Real", null, TabCategory.Equity).get(Contract.AssetType.STK);
		assertEquals(700, (int) stocks.getShares(Type.Long));
		assertEquals(150, (int) stocks.getShares(Type.Short));
		// The forex pair and the two bonds stand in the forex and bond risk tables (the cash balances are the account's cash: the cash table).
		List<Integer> conids = new ArrayList<>();
		// conId > 0 applies to the forex table only; UNION drops duplicates and ORDER BY 1 sorts
		// by conId.
		try (ResultSet rs = db.getConnection().createStatement().executeQuery("SELECT conId FROM " + TableNames.Forex.getRiskTable()
				+ " WHERE conId > 0 UNION SELECT conId FROM " + TableNames.Bond.getRiskTable() + " ORDER BY 1")) {
			while (rs.next()) conids.add(rs.getInt(1));
		}
		assertEquals(Arrays.asList(4001, 4002, 5001), conids);
	}
}
