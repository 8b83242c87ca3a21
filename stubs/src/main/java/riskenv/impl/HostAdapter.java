// Stand-in for the host that loads the plug-in (riskenv): the host's services (IaAdapterIf) over a risk feed read from a file.
// The environment directory is the folder named by the system property "riskenv.dir" (default: a new folder in the temp directory).
// The language answers nothing of its own (null), so the plug-in's bundle answers; windows, dialogs and selectors are plain Swing;
// a beta calculation method set is answered with the underlyings whose betas it cannot compute (no price history in the input: all);
// the on-demand services (VaR, brief margin, margin report, stock lending yield, margin sensitivity) answer from the feed's input through HostServers and call the plug-in's callbacks on their own thread.
// The exposure fee (on demand, per account and charged) answers from the input through HostServers too, in the base currency the user set.
// The check-risk pane's "with portfolio" (clonedRealPf) puts the real positions into the what-if (order) portfolios (delivered after the call); Paste adds the copied
// contracts to the window's what-if portfolio; the contract selector finds an input contract by id or symbol and hands the size the user gives;
// Contract Description/Details show the contract's fields; Order Details of an order's check-risk pane opens a new what-if portfolio holding the
// real positions plus the order's (the host closes the order's window); the price-scan server's address is the scan stand-in's loopback HTTP address.
// There is no billing, sign-in or web page behind it: the web pages are not opened, but for the stock yield page, a plain dialog of the real
// portfolios' stock lending yield; the margin report shows as a plain dialog of the portfolio's margin.
package riskenv.impl;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import com.ib.jolt.ref.contract.Contract;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.Destroyable;
import com.ib.jolt.util.log.LogWriter;
import com.ib.odm.exposurefee.ExposureFeeModes;
import com.ib.risknav.beta.CalculationMethod;
import com.ib.risknav.odm.briefmargin.BriefMarginCallbackIf;
import com.ib.risknav.odm.briefmargin.BriefMarginUtils;
import com.ib.risknav.odm.briefmargin.MarginModes;
import com.ib.risknav.var.OnDemandVARCallbackIf;
import com.ib.risknav.var.VarRequestParams;

import odmtp.OdRiskServiceControlIf;
import com.solvirix.riskNav.RiskNavContext;

import riskenv.IaAdapterIf;
import riskenv.JConQueryToolAdapterIf;
import riskenv.ia.CloseableTransferHandlerHolderIf;
import riskenv.ia.FormatToolsIf;
import riskenv.ia.GuiToolsIf;
import riskenv.ia.LanguageIf;
import riskenv.ia.PortfolioAnalysisIf;
import riskenv.ia.PortfolioIf;
import riskenv.ia.VirtualPortfolioIf;
import riskenv.risknav.AlarmCallbackIf;
import riskfeed.api.AccountITF;
import riskfeed.api.ContractParameterDescriptors;
import riskfeed.api.RiskFeedITF;
import riskfeed.api.RiskPortfolioDescriptors.ExposureFeeMap;
import riskfeed.refimpl.FeedData;
import riskfeed.refimpl.FileRiskFeed;
import riskpstp.EnlargedCLSPscanTransporterITF;

public class HostAdapter implements IaAdapterIf {

	private final FileRiskFeed feed;
	private final HostServers servers;
	private final HostGuiTools guiTools = new HostGuiTools();
	private final HostTrader trader = new HostTrader();
	private final Map<String, HostPortfolio> portfolios = new LinkedHashMap<>();
	/** The portfolio the host opened first (host.Main's): its account is the host's current one. */
	private volatile String opened;
	private final Map<Integer, Boolean> messageDefaults = new HashMap<>();
	private final Map<Window, HostPortfolio> orders = new HashMap<>();
	private Consumer<HostPortfolio> windowOpener = p -> { };
	private final ExecutorService server = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "host-servers");
		t.setDaemon(true);
		return t;
	});
	private final Path environmentDirectory;
	/** The host's beta setting until the user sets one: its default period, daily prices. */
	private CalculationMethod betaCalculationMethod = CalculationMethod.createDatePeriodCalculationMethod(null, null, "D");
	private String copiedContracts;
	private String pscanUrl;

	/** The language: no text of its own. */
	static final LanguageIf LANGUAGE = new LanguageIf() {
		@Override public String getLanguage() { return Locale.getDefault().getLanguage(); }
		@Override public String getString(String key) { return null; }
		@Override public String getJtsString(String key) { return null; }
	};

	public HostAdapter(FileRiskFeed feed) throws IOException {
		this.feed = feed;
		this.servers = new HostServers(feed.getData());
		String dir = System.getProperty("riskenv.dir");
		this.environmentDirectory = dir != null ? Files.createDirectories(Paths.get(dir)) : Files.createTempDirectory("riskenv");
		for (String name : feed.getPortfolios()) portfolios.put(name, newPortfolio(name, true));
	}

	/** The portfolio of that name (real, from the feed; otherwise a new what-if one, started from the positions of the real one, Real as host.Main
	 * names it, or the input's first where the input has none of that name). */
	public synchronized HostPortfolio getPortfolio(String name) {
		if (opened == null) opened = name;
		return portfolios.computeIfAbsent(name, n -> {
			feed.copyPortfolio(portfolios.containsKey("Real") ? "Real" : portfolios.keySet().iterator().next(), n);
			return newPortfolio(n, false);
		});
	}

	/** A portfolio whose edited sizes and average costs the feed takes under the name it opened with, which Save As does not change (a position removed from a real one leaves it at size 0). */
	private HostPortfolio newPortfolio(String name, boolean real) {
		return new HostPortfolio(name, real, feed.getData()) {
			@Override
			public void editPositionSize(int conid, double size) { // the host prices the portfolio again
				super.editPositionSize(conid, size);
				feed.setPositionSize(name, new ContractID(conid), size);
			}

			@Override
			public void editPositionCostBasis(int conid, double cost) { // the plug-in hands the cost as a share of the price
				super.editPositionCostBasis(conid, cost);
				feed.setAverageCost(name, new ContractID(conid), cost);
			}

			@Override
			public void addPosition(int conid, Double size) {
				super.addPosition(conid, size);
				feed.setPositionSize(name, new ContractID(conid), getPositionSize(conid));
			}
		};
	}

	public HostTrader getTrader() {
		return trader;
	}

	public HostGuiTools getHostGuiTools() {
		return guiTools;
	}

	public HostServers getServers() {
		return servers;
	}

	@Override
	public String getEnvironmentDirectory() {
		return environmentDirectory.toString();
	}

	@Override
	public LanguageIf getLanguage() {
		return LANGUAGE;
	}

	@Override
	public GuiToolsIf getGuiTools() {
		return guiTools;
	}

	@Override
	public FormatToolsIf getFormatTools() {
		return FORMATS;
	}

	@Override
	public JConQueryToolAdapterIf getJConQueryToolAdapter() {
		return queryTool;
	}

	@Override
	public RiskFeedITF getRiskFeed() {
		return feed;
	}

	@Override
	public Window getTopmostWindow() {
		return KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
	}

	/** The price-scan server: the scan stand-in's HTTP address on this machine (started at the first question). */
	@Override
	public synchronized Properties getPscanSrvURL() {
		Properties props = new Properties();
		try {
			if (pscanUrl == null) pscanUrl = new HostScanServer(feed.getData(), server).serveHttp();
			props.setProperty("URL", pscanUrl);
		} catch (IOException e) {
			LogWriter.Warn(this, "no price-scan server", e);
		}
		return props;
	}

	/** Scans of the contracts over moves up to the size asked, from the input's greeks. */
	@Override
	public EnlargedCLSPscanTransporterITF createEnlargedCLSPscanTransporter() {
		return new HostScanServer(feed.getData(), server);
	}

	@Override
	public void logMessage(String message) {
		LogWriter.Info(this, message);
	}

	@Override
	public void reportFeature(String feature, String value) {
		LogWriter.Debug(this, "feature", feature, value);
	}

	// portfolios

	@Override
	public void closePortfolio(PortfolioAnalysisIf analysis) {
		LogWriter.Info(this, "portfolio closed", analysis.getPortfolio().getName());
	}

	@Override
	public void saveVirtualPortfolio(VirtualPortfolioIf portfolio) throws IOException {
		Path file = portfolio.getFile() != null ? portfolio.getFile().toPath() : environmentDirectory.resolve(portfolio.getName() + ".xml");
		writePortfolioXML(file.toString(), portfolio);
		portfolio.setFile(file.toFile());
		((HostPortfolio) portfolio).saved();
	}

	@Override
	public void openVirtualPortfolio(Window owner, String path) {
		JFileChooser chooser = new JFileChooser(path == null ? getEnvironmentDirectory() : path);
		if (chooser.showOpenDialog(owner) == JFileChooser.APPROVE_OPTION) LogWriter.Info(this, "open what-if portfolio", chooser.getSelectedFile());
	}

	@Override
	public void createNewWhatIfPortfolio(Window owner) {
		String name = JOptionPane.showInputDialog(owner, "Name of the what-if portfolio");
		if (name != null && !name.trim().isEmpty()) // the host opens the new portfolio's window
			host.Main.open("portfolio", (com.solvirix.riskNav.driver.RiskNavAdapterImpl) riskenv.Directory.getInstance().getRiskNavAdapter(), this, getPortfolio(name.trim()));
	}

	/** Writes the positions of a portfolio: one element per contract with its size. */
	@Override
	public void writePortfolioXML(String path, PortfolioIf portfolio) throws IOException {
		try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(Paths.get(path), StandardCharsets.UTF_8))) {
			out.println("<Portfolio name=\"" + portfolio.getName() + "\">");
			if (portfolio instanceof VirtualPortfolioIf) {
				VirtualPortfolioIf vp = (VirtualPortfolioIf) portfolio;
				for (int conid : vp.getConidSet()) out.println("  <Position conid=\"" + conid + "\" size=\"" + vp.getPositionSize(conid) + "\"/>");
			}
			out.println("</Portfolio>");
		}
	}

	@Override
	public void exportRealPortfolio(String path, boolean ibCleared, boolean clearedAway, boolean inTransit) throws IOException {
		for (HostPortfolio p : new ArrayList<>(portfolios.values())) {
			if (!p.isReal()) continue;
			writePortfolioXML(path, p);
			return;
		}
	}

	/** The window shows the check-risk pane of that order (its quick portfolio). */
	public synchronized void showOrder(Window window, HostPortfolio order) {
		orders.put(window, order);
	}

	/** Opens a portfolio's window, as the host does. */
	public synchronized void setWindowOpener(Consumer<HostPortfolio> opener) {
		windowOpener = opener;
	}

	@Override
	public void mergeQuickAndRealToWhatIf(Window owner) {
		HostPortfolio order;
		synchronized (this) {
			order = orders.remove(owner);
		}
		if (order == null) return;
		HostPortfolio whatIf = getPortfolio(order.getName() + " Details"); // starts with the real positions
		for (int conid : order.getConidSet()) whatIf.addPosition(conid, order.getPositionSize(conid));
		owner.dispose();
		windowOpener.accept(whatIf);
	}

	@Override
	public void dumpUnresolvedPositions(String portfolio, Set<ContractID> unresolved) {
		LogWriter.Info(this, "unresolved positions of", portfolio, unresolved);
	}

	@Override
	public CloseableTransferHandlerHolderIf getECImporter(PortfolioIf portfolio, Object actionForwarder) {
		return CloseableTransferHandlerHolderIf.NULL;
	}

	/** Adds the copied contracts to the what-if portfolio whose window holds the target (its frame listens to it), each at its size in the real portfolio. */
	@Override
	public void importClipBoardContent(Object target) {
		String copied;
		List<HostPortfolio> all;
		synchronized (this) {
			copied = copiedContracts;
			all = new ArrayList<>(portfolios.values());
		}
		if (copied == null) return;
		for (HostPortfolio p : all) {
			if (p.isReal() || !p.hasListener(l -> l instanceof RiskNavContext && ((RiskNavContext) l).getPivotTable() == target)) continue;
			for (String conid : copied.split(",")) {
				int id = Integer.parseInt(conid);
				double size = all.get(0).getPositionSize(id);
				p.addPosition(id, size != 0 ? size : defaultOrderSize(id));
			}
		}
	}

	/** The host's default order size of the contract's asset type. */
	private double defaultOrderSize(int conid) {
		FeedData.Contract c = feed.getData().getContracts().get(new ContractID(conid));
		return c == null ? 0 : queryTool.getDefaultOrderSizes().get(c.getAssetType());
	}

	@Override
	public synchronized boolean isClipBoardNonEmpty() {
		return copiedContracts != null;
	}

	@Override
	public synchronized void copySelectedContracts(ContractID[] conids) {
		StringBuilder sb = new StringBuilder();
		for (ContractID c : conids) sb.append(sb.length() == 0 ? "" : ",").append(c);
		copiedContracts = sb.length() == 0 ? null : sb.toString();
	}

	// contracts

	/** A selector: the user confirms or types a contract id or symbol from the input (the text asked for is offered); the receiver (a ContractReceiverWithComboKeyITF) is told it with the size the user gives (offered: the default order size of its asset type). */
	@Override
	public ContractSelectorIf createContractSelector(Object owner) {
		return (source, text, receiver) -> {
			String answer = JOptionPane.showInputDialog(source instanceof Component ? (Component) source : null, "Contract id or symbol", text);
			if (answer == null || answer.trim().isEmpty()) return;
			FeedData.Contract c = null;
			for (FeedData.Contract k : feed.getData().getContracts().values()) {
				if (answer.trim().equals(k.getConid().toString()) || answer.trim().equalsIgnoreCase(k.getLabel())) c = k;
			}
			if (c != null && receiver instanceof riskfeed.api.ContractReceiverWithComboKeyITF) {
				String size = JOptionPane.showInputDialog(source instanceof Component ? (Component) source : null, "Size of " + c.getLabel(),
						java.math.BigDecimal.valueOf(defaultOrderSize(c.getConid().getConid())).stripTrailingZeros().toPlainString());
				if (size == null || !size.trim().matches("-?[0-9,]+(\\.[0-9]+)?")) return;
				((riskfeed.api.ContractReceiverWithComboKeyITF) receiver).onContractReceived(riskfeed.api.ComboKeyITF.NULL, c.getConid(), c.getLabel(),
						Double.parseDouble(size.trim().replace(",", "")));
			} else if (c != null && receiver instanceof com.ib.jolt.util.ContractReceiverIf) {
				((com.ib.jolt.util.ContractReceiverIf) receiver).onContractReceived(c.getConid(), c.getLabel());
			}
		};
	}

	@Override
	public ContractSelectorIf createContractSelector(Object owner, String key) {
		return createContractSelector(owner);
	}

	@Override
	public ContractSelectorIf createReferenceContractSelector(Object owner) {
		return createContractSelector(owner);
	}

	@Override
	public void showContractDescription(ContractID conid) {
		FeedData.Contract c = feed.getData().getContracts().get(conid);
		showContractDescription(c == null ? String.valueOf(conid) : c.getLabel() + " (" + c.getAssetType() + ", " + c.getCurrency() + ")");
	}

	@Override
	public void showContractDescription(String description) {
		JOptionPane.showMessageDialog(getTopmostWindow(), description);
	}

	@Override
	public void showContractDetails(ContractID conid) {
		showContractDescription(conid);
	}

	@Override
	public void showContractDetails(String description) {
		showContractDescription(description);
	}

	/** Contract Description and Contract Details: a plain dialog of the contract's fields from the input. */
	@Override
	public void showTwsTool(TWSTool tool, ContractID conid) {
		FeedData.Contract c = feed.getData().getContracts().get(conid);
		if (c == null) return;
		StringBuilder text = new StringBuilder(c.getLabel() + "\nid: " + conid + "\ntype: " + c.getAssetType() + "\ncurrency: " + c.getCurrency() + "\nprice: "
				+ c.getRiskMeasure().getValue());
		for (riskfeed.api.ExtendedAttributeDescriptor<?> d : new riskfeed.api.ExtendedAttributeDescriptor<?>[] { ContractParameterDescriptors.MULTIPLIER,
				ContractParameterDescriptors.LAST_TRADING_DATE, ContractParameterDescriptors.STRIKE, ContractParameterDescriptors.RIGHT, ContractParameterDescriptors.INDUSTRY_GROUP,
				ContractParameterDescriptors.ISSUER_COUNTRY }) {
			Object v = c.getExtendedAttribute(d);
			if (v != null) text.append('\n').append(d.getName().toLowerCase()).append(": ").append(v);
		}
		if (c.getUnderlying() != null) text.append("\nunderlying: ").append(c.getUnderlying().getLabel());
		JOptionPane.showMessageDialog(getTopmostWindow(), text.toString(), tool.name(), JOptionPane.INFORMATION_MESSAGE);
	}

	@Override
	public void showTwsTool(TWSTool tool, String comboName) {
		LogWriter.Info(this, "no combos in the input", tool, comboName);
	}

	/** Contract Description and Contract Details of a contract of the input; none of the host's other tools. */
	@Override
	public boolean isTwsToolEnabled(TWSTool tool, ContractID conid) {
		return (tool == TWSTool.ContractDescription || tool == TWSTool.ContractDetails) && feed.getData().getContracts().containsKey(conid);
	}

	@Override
	public void isTwsToolEnabled(TWSTool tool, String comboName, Consumer<Boolean> callback) {
		callback.accept(false);
	}

	@Override
	public JPanel createMultipleAcctSelectionPanel() {
		JPanel panel = new JPanel();
		for (HostPortfolio p : new ArrayList<>(portfolios.values())) panel.add(new JLabel(p.getAccountId()));
		return panel;
	}

	// betas

	/**
	 * The host computes the betas of the positions' underlyings under the method from their price history and tells the plug-in the
	 * method with the underlyings it could not compute; the input holds no price history, so that is every stock or index underlying.
	 */
	@Override
	public void setBetaCalculationMethod(CalculationMethod method) {
		List<String> notComputed = new ArrayList<>();
		synchronized (this) {
			this.betaCalculationMethod = method;
			for (FeedData.Position p : feed.getData().getPositions()) {
				FeedData.Contract u = ((FeedData.Contract) p.getContractRisk()).getGenericUltimateUnderlying();
				boolean equity = u.getAssetType() == com.ib.jolt.ref.contract.Contract.AssetType.STK || u.getAssetType() == com.ib.jolt.ref.contract.Contract.AssetType.IND;
				if (equity && !notComputed.contains(u.getLabel())) notComputed.add(u.getLabel());
			}
		}
		server.execute(() -> ((com.solvirix.riskNav.driver.RiskNavAdapterImpl) riskenv.Directory.getInstance().getRiskNavAdapter())
				.onCalculationMethodMsgArrived(method, notComputed));
	}

	/** Reads "conid,beta" lines from a file the user picks. */
	@Override
	public void importManualBetaFromCsv(Component owner, BetaImporterIf callback) {
		JFileChooser chooser = new JFileChooser(getEnvironmentDirectory());
		if (chooser.showOpenDialog(owner) != JFileChooser.APPROVE_OPTION) return;
		Map<ContractID, Double> betas = new LinkedHashMap<>();
		try {
			for (String line : Files.readAllLines(chooser.getSelectedFile().toPath(), StandardCharsets.UTF_8)) {
				String[] cells = line.split(",");
				if (cells.length >= 2 && cells[0].trim().matches("\\d+")) betas.put(ContractID.valueOf(cells[0].trim()), Double.valueOf(cells[1].trim()));
			}
		} catch (IOException | NumberFormatException e) {
			LogWriter.Warn(this, "cannot read betas", e);
			return;
		}
		callback.onBetaRetrieved(betas);
	}

	/** Writes "conid,beta" lines (after a line naming the reference) to a file the user picks. */
	@Override
	public void exportManualBetaToCsv(Object owner, Map<ContractID, Double> betas, ContractID reference) {
		JFileChooser chooser = new JFileChooser(getEnvironmentDirectory());
		if (chooser.showSaveDialog(owner instanceof Component ? (Component) owner : null) != JFileChooser.APPROVE_OPTION) return;
		List<String> lines = new ArrayList<>();
		lines.add("reference," + reference);
		for (Map.Entry<ContractID, Double> e : betas.entrySet()) lines.add(e.getKey() + "," + e.getValue());
		try {
			Files.write(chooser.getSelectedFile().toPath(), lines, StandardCharsets.UTF_8);
		} catch (IOException e) {
			LogWriter.Warn(this, "cannot write betas", e);
		}
	}

	// on-demand services

	private OdRiskServiceControlIf run(Runnable task) {
		Future<?> f = server.submit(task);
		return () -> f.cancel(false);
	}

	/** The name the feed and the servers know the portfolio by: the one it opened with (Save As names a what-if portfolio after its file). */
	private synchronized String feedName(PortfolioIf portfolio) {
		for (Map.Entry<String, HostPortfolio> e : portfolios.entrySet())
			if (e.getValue() == portfolio || e.getValue().getPortfolio() == portfolio) return e.getKey();
		return portfolio.getName();
	}

	/** The base currency the user set on the portfolio (the feed's), else US dollars. */
	private String baseCurrency(PortfolioIf portfolio) {
		Currency base = feed.getBaseCurrency(feedName(portfolio));
		return base == null ? "USD" : base.getCode();
	}

	/** The host shows its margin report (a plain dialog of the portfolio's total margin) and answers the program the report. */
	@Override
	public String showOnDemandMargin(PortfolioIf portfolio) {
		String xml = servers.marginReportXml(feedName(portfolio), baseCurrency(portfolio));
		SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(getTopmostWindow(), plain(xml, "TotalMargin"), "Margin Report " + portfolio.getName(), JOptionPane.INFORMATION_MESSAGE));
		return xml;
	}

	/** The attributes of a report's elements of those names, a line each (numbers with two decimals). */
	private static String plain(String xml, String elements) {
		StringBuilder text = new StringBuilder();
		for (Matcher e = Pattern.compile("<(" + elements + ") ([^>]*?)/?>").matcher(xml); e.find(); text.append('\n'))
			for (Matcher a = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(e.group(2)); a.find();)
				text.append(a.group(1)).append(": ").append(a.group(2).matches("-?\\d+(\\.\\d+)?(E-?\\d+)?") ? String.format("%,.2f", Double.parseDouble(a.group(2))) : a.group(2)).append("  ");
		return text.toString().trim();
	}

	@Override
	public OdRiskServiceControlIf showOnDemandMargin(PortfolioIf portfolio, Consumer<String> onReport) {
		return run(() -> onReport.accept(showOnDemandMargin(portfolio)));
	}

	@Override
	public String showOnDemandStkLendingYield(PortfolioIf portfolio) {
		return servers.stockYieldXml(feedName(portfolio));
	}

	@Override
	public OdRiskServiceControlIf showOnDemandStkLendingYield(PortfolioIf portfolio, Consumer<Object> onReport) {
		return run(() -> onReport.accept(showOnDemandStkLendingYield(portfolio)));
	}

	@Override
	public OdRiskServiceControlIf getOnDemandBriefMargin(PortfolioIf portfolio, BriefMarginCallbackIf callback) {
		return run(() -> {
			try {
				callback.onBriefMarginSuccess(BriefMarginUtils.getMarginBriefReport(servers.briefMarginXml(feedName(portfolio), baseCurrency(portfolio))));
			} catch (Exception e) {
				callback.onBriefMarginError(e.getMessage());
			}
		});
	}

	@Override
	public OdRiskServiceControlIf getOnDemandVARReport(PortfolioIf portfolio, VarRequestParams params, OnDemandVARCallbackIf callback) {
		return run(() -> {
			try {
				callback.onVarSuccess(servers.varReport(feedName(portfolio), params));
			} catch (RuntimeException e) {
				callback.onVarError(e.toString());
			}
		});
	}

	@Override
	public OdRiskServiceControlIf getOnDemandMarginSensitivity(PortfolioIf portfolio, Double varyBy, Map<ContractID, Double> conidVariation, Map<?, ?> conidsByGroup,
			Consumer<String> onReport) {
		return run(() -> onReport.accept(servers.marginSensitivity(feedName(portfolio), varyBy, conidVariation, conidsByGroup, baseCurrency(portfolio))));
	}

	/** The exposure fee report of the portfolio (HostServers.exposureFee), in its base currency. */
	@Override
	public void getOnDemandExposureFee(PortfolioIf portfolio, int requestId, boolean details, Consumer<Object> onReport) {
		run(() -> onReport.accept(servers.exposureFee(feedName(portfolio), requestId, baseCurrency(portfolio))));
	}

	@Override
	public Map<AccountITF, ExposureFeeMap> getOnDemandExposureFeeMap(PortfolioIf portfolio) {
		return servers.exposureFeeMap(feedName(portfolio), baseCurrency(portfolio));
	}

	/** The fees charged per account: those of the real portfolios, told once. */
	@Override
	public Destroyable subscribeChargedExposureFee(Consumer<Map<AccountITF, ExposureFeeMap>> listener) {
		Future<?> f = server.submit(() -> listener.accept(chargedExposureFee()));
		return () -> f.cancel(false);
	}

	private Map<AccountITF, ExposureFeeMap> chargedExposureFee() {
		Map<AccountITF, ExposureFeeMap> fees = new LinkedHashMap<>();
		for (HostPortfolio p : new ArrayList<>(portfolios.values())) {
			if (p.isReal()) fees.putAll(getOnDemandExposureFeeMap(p));
		}
		return fees;
	}

	/** The user's accounts are charged an exposure fee. */
	@Override
	public boolean isExposureFeeAffectedUser() {
		return true;
	}

	/** The host's report of the charged fees: a plain dialog of each account's fees. */
	@Override
	public void openExposureFeeReport() {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<AccountITF, ExposureFeeMap> e : chargedExposureFee().entrySet()) text.append(e.getKey().account()).append(": ").append(e.getValue()).append('\n');
		JOptionPane.showMessageDialog(getTopmostWindow(), text.toString(), "Exposure Fee", JOptionPane.INFORMATION_MESSAGE);
	}

	@Override
	public void getExposureFeeModes(Consumer<ExposureFeeModes> listener) {
		run(() -> listener.accept(servers.exposureFeeModes()));
	}

	@Override
	public MarginModes getMarginModes(Consumer<MarginModes> listener) {
		MarginModes modes = servers.marginModes();
		if (listener != null) run(() -> listener.accept(modes));
		return modes;
	}

	@Override
	public MarginModes getOrRequestMarginModes(Consumer<MarginModes> listener) {
		return getMarginModes(listener);
	}

	@Override
	public void openSSOAuthenticatedWebPage(String page, String args) {
		if (!"STOCK_YIELD".equals(page)) {
			LogWriter.Info(this, "no web pages in the stand-in", page);
			return;
		}
		StringBuilder text = new StringBuilder();
		for (HostPortfolio p : portfolios.values())
			if (p.isReal()) text.append(plain(servers.stockYieldXml(p.getName()), "FullyPaidPNLSummary|FullyPaidPNLDetail")).append('\n');
		JOptionPane.showMessageDialog(getTopmostWindow(), text.toString().trim(), "Stock Yield Enhancement", JOptionPane.INFORMATION_MESSAGE);
	}

	@Override
	public void openUrlInBrowser(String url) {
		LogWriter.Info(this, "no browser in the stand-in", url);
	}

	// messages

	/** Shows the message as a yes/no question unless the user saved an answer for it. */
	@Override
	public void displayMessage(int messageId, Window owner, Runnable onYes, Runnable onNo, boolean modal) {
		Boolean saved;
		synchronized (this) {
			saved = messageDefaults.get(messageId);
		}
		boolean yes = saved != null ? saved
				: JOptionPane.showConfirmDialog(owner, "Message " + messageId, "", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
		Runnable r = yes ? onYes : onNo;
		if (r != null) r.run();
	}

	@Override
	public synchronized void saveMessageDefaultToGlobalConfig(int messageId, Boolean value) {
		messageDefaults.put(messageId, value);
	}

	@Override
	public boolean showPromptRemoveColumn(String column) {
		return confirm("Remove the column " + column + "?");
	}

	@Override
	public void showRiskNavAlarmDescription() {
		JOptionPane.showMessageDialog(getTopmostWindow(), "Alarms watch the portfolio's risk measures.");
	}

	@Override
	public boolean confirmRiskNavDeleteOptionPortfolioQuery() {
		return confirm("Delete the option portfolio?");
	}

	@Override
	public boolean confirmOptionPfWithExistingOrderOfAlarm() {
		return confirm("An order of the alarm exists. Continue?");
	}

	@Override
	public boolean confirmOrderWithExistingOptionPfOfAlarm() {
		return confirm("An option portfolio of the alarm exists. Continue?");
	}

	@Override
	public void editOptionPortfolioQuery(AlarmCallbackIf alarm) {
		trader.editOptionPortfolioQuery(alarm);
	}

	@Override
	public void editSingleOrder(AlarmCallbackIf alarm) {
		trader.editSingleOrder(alarm);
	}

	private boolean confirm(String question) {
		return JOptionPane.showConfirmDialog(getTopmostWindow(), question, "", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}

	// the query tool: the account of the opened portfolio, labels of its contracts, settings kept in the environment directory

	private final JConQueryToolAdapterIf queryTool = new JConQueryToolAdapterIf() {

		@Override
		public AccountITF getCurrentAccount() {
			for (FeedData.Position p : feed.getData().getPositions()) if (opened == null || p.getPortfolio().equals(opened)) return p.getAccount();
			return null;
		}

		@Override
		public String getLabel(int conid) {
			FeedData.Contract c = feed.getData().getContracts().get(new ContractID(conid));
			return c == null ? null : c.getLabel();
		}

		@Override
		public void getLabelAsynchronously(int conid, LabelRetrieverIf retriever) {
			run(() -> retriever.onLabelReady(conid, getLabel(conid)));
		}

		@Override
		public String[] getAvailableUserCurrencies() {
			return feed.getData().getContracts().values().stream().map(c -> c.getCurrency().getCode()).distinct().sorted().toArray(String[]::new);
		}

		@Override
		public Map<Contract.AssetType, Integer> getDefaultOrderSizes() {
			Map<Contract.AssetType, Integer> sizes = new HashMap<>();
			for (Contract.AssetType t : Contract.AssetType.values()) sizes.put(t, t == Contract.AssetType.STK ? 100 : 1);
			return sizes;
		}

		@Override
		public boolean isIBIS() {
			return false;
		}

		@Override
		public boolean isMultiClearedAccount() {
			return false;
		}

		@Override
		public int clonedRealPf() {
			return Integer.parseInt(setting("clonedRealPf", "0"));
		}

		/** 1: the real portfolio's positions go into each what-if (order) portfolio; 0: they are taken out again (the feed's next update, after the call). */
		@Override
		public void clonedRealPf(int cloned) {
			setting("clonedRealPf", Integer.toString(cloned), true);
			List<HostPortfolio> all;
			synchronized (HostAdapter.this) {
				all = new ArrayList<>(portfolios.values());
			}
			SwingUtilities.invokeLater(() -> {
				for (HostPortfolio p : all) {
					if (!p.isReal()) feed.cloneRealPortfolio(all.get(0).getName(), p.getName(), cloned != 0);
				}
			});
		}

		@Override
		public String analyticsSettingReport1() {
			return setting("report1.xml", null);
		}

		@Override
		public void analyticsSettingReport1(String xml) {
			setting("report1.xml", xml, true);
		}

		@Override
		public String analyticsSettingReport2() {
			return setting("report2.xml", null);
		}

		@Override
		public void analyticsSettingReport2(String xml) {
			setting("report2.xml", xml, true);
		}

		@Override
		public String analyticsSettingReport3() {
			return setting("report3.xml", null);
		}

		@Override
		public void analyticsSettingReport3(String xml) {
			setting("report3.xml", xml, true);
		}

		@Override
		public CalculationMethod analyticsSettingBetaCalculationParams() {
			synchronized (HostAdapter.this) {
				return betaCalculationMethod;
			}
		}
	};

	/** A setting kept as a file of the environment directory. */
	private String setting(String name, String dflt) {
		Path f = environmentDirectory.resolve(name);
		try {
			return Files.exists(f) ? new String(Files.readAllBytes(f), StandardCharsets.UTF_8) : dflt;
		} catch (IOException e) {
			return dflt;
		}
	}

	private void setting(String name, String value, boolean write) {
		try {
			Path f = environmentDirectory.resolve(name);
			if (value == null) Files.deleteIfExists(f);
			else Files.write(f, value.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			LogWriter.Warn(this, "cannot keep setting", name, e);
		}
	}

	// format tools: the JDK's formats in the default locale

	static final FormatToolsIf FORMATS = new FormatToolsIf() {
		@Override public DateFormat getDateFormat() { return DateFormat.getDateInstance(); }
		@Override public DateFormat getDateFormat(String pattern) { return new SimpleDateFormat(pattern); }
		@Override public DateFormat getDateFormat(String pattern, Locale locale) { return new SimpleDateFormat(pattern, locale); }
		@Override public DecimalFormat getNumberFormat() { return new DecimalFormat(); }
		@Override public DecimalFormat getNumberFormat(Locale locale) { return new DecimalFormat("#,##0.###", DecimalFormatSymbols.getInstance(locale)); }
		@Override public DecimalFormat getNumberFormat(String pattern) { return new DecimalFormat(pattern); }
		@Override public DecimalFormat getNumberFormat(String pattern, Locale locale) { return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(locale)); }
		@Override public DecimalFormat getNumberFormat(String pattern, DecimalFormatSymbols symbols) { return new DecimalFormat(pattern, symbols); }
		@Override public NumberFormat getInstanceOfNumberFormat() { return NumberFormat.getInstance(); }
		@Override public NumberFormat getInstanceOfNumberFormat(Locale locale) { return NumberFormat.getInstance(locale); }
		@Override public NumberFormat getNumberInstanceOfNumberFormat() { return NumberFormat.getNumberInstance(); }
		@Override public NumberFormat getNumberInstanceOfNumberFormat(Locale locale) { return NumberFormat.getNumberInstance(locale); }
		@Override public NumberFormat getIntegerInstanceOfNumberFormat() { return NumberFormat.getIntegerInstance(); }
		@Override public NumberFormat getIntegerInstanceOfNumberFormat(Locale locale) { return NumberFormat.getIntegerInstance(locale); }
		@Override public NumberFormat getCurrencyInstanceOfNumberFormat() { return NumberFormat.getCurrencyInstance(); }
		@Override public NumberFormat getCurrencyInstanceOfNumberFormat(Locale locale) { return NumberFormat.getCurrencyInstance(locale); }
		@Override public NumberFormat getPercentInstanceOfNumberFormat() { return NumberFormat.getPercentInstance(); }
		@Override public NumberFormat getPercentInstanceOfNumberFormat(Locale locale) { return NumberFormat.getPercentInstance(locale); }
	};
}
