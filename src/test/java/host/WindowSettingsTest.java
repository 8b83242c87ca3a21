package host;

import static org.junit.Assert.assertTrue;

import java.nio.file.Paths;

import javax.swing.SwingUtilities;

import org.junit.Test;

import riskenv.Directory;

/** The host's command to keep a portfolio window's settings (a JVM of its own: a later window of the same JVM missed Ctrl+C after it). */
public class WindowSettingsTest {

	/** The host's scrapeSettings writes the window's settings: the portfolio's profile (its last opening) in the local settings. */
	@Test
	public void scrapeSettingsWritesTheWindowsSettings() throws Exception {
		Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
		// A fixed wait for the window to load.
		Thread.sleep(8000);
		// The local settings file in the host's environment directory.
		java.nio.file.Path local = Paths.get(Directory.getInstance().getIaAdapter().getEnvironmentDirectory(), "report2.xml");
		// Before the command, the file is missing or has no last.open, so the check below shows
		// scrapeSettings wrote it.
		assertTrue(!java.nio.file.Files.exists(local) || !new String(java.nio.file.Files.readAllBytes(local)).contains("last.open"));
		// The command runs on the EDT.
		SwingUtilities.invokeAndWait(Main.frame::scrapeSettings);
		assertTrue(new String(java.nio.file.Files.readAllBytes(local)).contains("last.open"));
	}
}
