package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Paths;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.solvirix.riskNav.TpsContentPane;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.main.MainView;

import riskenv.Directory;
import riskenv.impl.HostAdapter;

/** Order Details in the check-risk pane of an order: the host takes the order and the real portfolio into a what-if portfolio and opens its window. */
public class OrderDetailsTest {

	@Test
	public void orderDetailsOpensTheWhatIfOfOrderAndPortfolio() throws Exception {
		Main.start("tps", Paths.get(Main.SAMPLE), "Order");
		// A fixed wait for the check-risk pane to show before it is searched.
		Thread.sleep(5000);
		// Order Details is clicked in every showing window that holds a check-risk pane.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && find(w, TpsContentPane.class) != null)
					find(w, AbstractButton.class, Messages.localize("OrderDetails")).doClick();
		});
		JFrame[] shown = new JFrame[1];
		// Every 300 ms, up to a minute, looks for a showing frame with a portfolio view.
		for (long end = System.currentTimeMillis() + 60_000; shown[0] == null && System.currentTimeMillis() < end; Thread.sleep(300))
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JFrame && w.isShowing() && find(w, MainView.class) != null)
						shown[0] = (JFrame) w;
			});
		assertNotNull("the what-if window", shown[0]);
		assertEquals("Order Details", shown[0].getTitle());
		// GAMMA: 500 in Real and 500 in the order (which starts with Real's positions)
		assertEquals(1000d, ((HostAdapter) Directory.getInstance().getIaAdapter()).getPortfolio("Order Details").getPositionSize(1003), 0);
	}

	private static <T> T find(Component c, Class<T> type) {
		return find(c, type, null);
	}

	/** The first component of the type (a button of that text). */
	private static <T> T find(Component c, Class<T> type, String text) {
		// A text is compared only for a button type: the cast would fail otherwise.
		if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText())))
			return type.cast(c);
		for (Component k : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
			T t = find(k, type, text);
			if (t != null)
				return t;
		}
		return null;
	}
}
