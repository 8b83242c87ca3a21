package host;

import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.junit.Test;

import com.solvirix.pivot.PivotTable;

/** A window of the Long Short Equity Trader personality (chosen at an earlier start: the global settings hold it) opens with its reports' values. */
public class LongShortPersonalityTest {

	/** Its Value Perc column is relative to the net liquidation value (All 26,433 of 260,883); the window's first grid ran before it was known (NaN). */
	@Test
	public void theWindowShowsTheLongShortValueColumns() throws Exception {
		Path env = Files.createTempDirectory("riskenv");
		Properties global = new Properties();
		global.setProperty("trader.personality", "LONG_SHORT_EQUITY");
		// report3.xml in the riskenv directory holds the global settings; the personality stored
		// there is what the start below reads.
		try (OutputStream out = Files.newOutputStream(env.resolve("report3.xml"))) {
			global.storeToXML(out, "Risk Navigator Global Settings");
		}
		// Must be set before Main.start so the program finds these settings.
		System.setProperty("riskenv.dir", env.toString());
		Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
		String[] shown = { null };
		boolean perc = OnDemandTest.poll(() -> {
			for (PivotTable t : WindowCommandsTest.all(PivotTable.class)) {
				int row = BetaSettingsTest.row(t, "All"), column = BetaSettingsTest.column(t, "Value Perc");
				// A table without the All row or Value Perc column keeps the previous reading.
				shown[0] = row < 0 || column < 0 ? shown[0] : String.valueOf(t.getGrid().getValueAt(row, column));
			}
			// 26,433 / 260,883 = 0.10132, shown as 10.13%.
			return "10.13%".equals(shown[0]);
		});
		assertTrue("Value Perc of All: " + shown[0], perc);
	}
}
