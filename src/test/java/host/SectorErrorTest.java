package host;

import static org.junit.Assert.assertEquals;

import java.nio.file.Paths;

import org.junit.Test;

import com.solvirix.riskNav.util.DialogFactory;

/** The industry editor's message for a refused duplicate sector (IndustryTableModel.showDuplicateSectorError). */
public class SectorErrorTest {

	@Test
	public void aRefusedSectorNamesTheSectorAndTheInstrument() throws Exception {
		Main.start("industry", Paths.get(Main.SAMPLE), "Real");
		assertEquals("The sector Technology is already given to GAMMA: an instrument has one industry per sector.",
				DialogFactory.formatMessage("SectorError", new String[] {"Technology", "GAMMA"}));
	}
}
