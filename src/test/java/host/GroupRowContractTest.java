package host;

import static host.GridPopupTest.click;
import static host.GridPopupTest.rightClick;
import static host.PlotsTest.edt;
import static host.PlotsTest.find;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.swing.JFrame;

import org.junit.AfterClass;
import org.junit.Test;

import com.solvirix.pivot.PivotTable;

import riskenv.Directory;
import riskenv.impl.HostAdapter;
import com.solvirix.riskNav.view.main.MainView;

/** An underlying's row stands for the underlying's contract: Copy Contract on the ALPHA row copies the ALPHA stock (1001), not its put (2002). */
public class GroupRowContractTest {

	@Test
	public void copyContractOnTheAlphaRowCopiesTheStock() throws Exception {
		JFrame frame = PlotsTest.startSample();
		PivotTable t = edt(() -> find(frame, MainView.class).get(0).getTabView().getPivotTable());
		edt(() -> {
			int row = BetaSettingsTest.row(t, "ALPHA");
			t.getGrid().setRowSelectionInterval(row, row);
			rightClick(t.getGrid(), t.getGrid().getCellRect(row, 1, false));
			click("Copy Contract");
			return null;
		});
		Field copied = HostAdapter.class.getDeclaredField("copiedContracts");
		copied.setAccessible(true);
		assertEquals("1001", copied.get(Directory.getInstance().getIaAdapter()));
	}

	@AfterClass
	public static void close() throws Exception {
		PlotsTest.close();
	}
}
