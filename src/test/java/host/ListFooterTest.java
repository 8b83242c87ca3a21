package host;

import static host.OnDemandTest.poll;
import static host.PlotsTest.edt;
import static host.PlotsTest.find;
import static org.junit.Assert.assertEquals;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

import org.junit.AfterClass;
import org.junit.Test;

import com.solvirix.riskNav.util.DynamicListComponent;
import com.solvirix.riskNav.view.main.MainView;

/** The footers of Equity's Underlying list (ALPHA, BETA, GAMMA, IDX) and the Bonds tab's Issuer list (ACME, UST) count their entries. */
public class ListFooterTest {

	@Test
	public void theFootersCountUnderlyingsAndIssuers() throws Exception {
		JFrame frame = PlotsTest.startSample();
		assertEquals("4 Underlyings", footer(frame, "ALPHA"));
		edt(() -> {
			MainView tabs = find(frame, MainView.class).get(0);
			tabs.setSelectedIndex(tabs.indexOfTab("Bonds"));
			return null;
		});
		assertEquals("2 Issuers", footer(frame, "Acme Industries"));
	}

	/** Opens the shown list that holds the entry and reads its popup's footer. */
	private static String footer(JFrame frame, String entry) throws Exception {
		// One-element holder so the polled lambda can hand the footer text back.
		String[] text = { null };
		poll(() -> {
			for (DynamicListComponent<?> c : find(frame, DynamicListComponent.class))
				if (c.isShowing() && Arrays.toString(c.toArray(new Object[0])).contains(entry)) {
					c.showPopup();
					// The footer popup is taken to be a showing JPopupMenu laid out with
					// BorderLayout whose SOUTH component is a JLabel.
					for (Window w : Window.getWindows())
						for (JPopupMenu p : find(w, JPopupMenu.class))
							if (p.isShowing() && p.getLayout() instanceof BorderLayout)
								text[0] = ((JLabel) ((BorderLayout) p.getLayout()).getLayoutComponent(BorderLayout.SOUTH)).getText();
					// Closes the popup so that the next poll or call starts from a closed list.
					c.hidePopup();
				}
			return text[0] != null;
		});
		return text[0];
	}

	@AfterClass
	public static void close() throws Exception {
		PlotsTest.close();
	}
}
