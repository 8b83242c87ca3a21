package com.solvirix.riskNav.view;

import com.ib.jolt.gui.JoltGuiTools;
import com.ib.jolt.gui.fonts.ConfigurableFontsIf;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.Strings;
import com.ib.jolt.util.data.Tuple2;
import com.ib.odm.exposurefee.ExposureFeeDetailsDescriptor;
import com.ib.odm.exposurefee.ExposureFeeReport;
import com.solvirix.riskNav.util.CssStyle;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.HtmlElement;
import com.solvirix.riskNav.util.HtmlTables;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import riskenv.Directory;

/**
 *	Scrollable HTML view of exposure fee report.
 */
public class ExposureFeePanel2 extends JScrollPane implements ConfigurableFontsIf {

	
	static Color background;				// background color
	private static Color textColor;

	private static Color rowColor;
	private static Color altRowColor;
	private static Color borderColor;
	private static Color contrastColor;
	private static Color linkColor; 
	private static Color hintColor;			// reduced-contrast color for font
	private static Color highlightColor; 	// bright enough for highlighting text
	
	static {
		// Light colors are used only when an adapter is present and the theme is not dark; all
		// other cases take the dark palette.
		if (Directory.getInstance().getIaAdapter() != null && !Messages.isDarkTheme()) {
			// light colors
			background =  new JPanel().getBackground();
			textColor = Color.black;
			linkColor = textColor;
			hintColor = new Color(80, 80, 80);  // bright enough for text hints
			rowColor = new Color(214, 214, 214);
			altRowColor = new Color(230, 230, 230);
			borderColor = new Color(190, 190, 190);
			contrastColor = textColor;
			highlightColor = new Color(230, 170, 0); 
			
		} else {
			// dark colors
			background = DialogFactory.darkBackground;
			textColor = Color.gray.brighter();
			linkColor = Color.white;
			hintColor = textColor;  // bright enough for text hints
			rowColor = background;
			altRowColor = Color.black; 
			borderColor = new Color(50, 50, 50);
			contrastColor = Color.white;
			highlightColor = Color.yellow; 
		}
	}
	
	/**
	 * Built after the static block sets highlightColor; declaring it above that block would read a
	 * null color.
	 */
	private static final String highlightStyle = new CssStyle().color(highlightColor).bold().toCss();

	private static final String bodyTemplate = 
			"<html><head><style> body {font-family: %s; font-size: %dpx; " + highlightStyle + " }</style></head><body>%s</body></html>";
	
	private static final String htmlPageTemplate = "<html><head><style> body {font-family: %s; font-size: %dpx;}</style></head><body>%s</body></html>";
	
	private final JEditorPane view = new JEditorPane();
	/**
	 * Shared by all instances and used only for measuring rendered HTML, so two panels measuring
	 * at once on different threads would interfere.
	 */
	private static final JEditorPane measurePane = new JEditorPane();
	
	private final Supplier<Font> fontSupplier;

	private ExposureFeeReport report;		// cache the last built report
	private String accountName;				// cache the last built report
	private String currencyCode = null;
	
	
	/**
	 * Must follow the color block, since linkColor is null until that block has run.
	 */
	private static final CssStyle linkStyle = new CssStyle().color(linkColor);
	private static final CssStyle dialogLinkStyle = linkStyle.clone().property("font-family", "Dialog");
	private static final String topLinkHtml = "<a href=\"#top%02d\" " + dialogLinkStyle + "><b>&#8593;</b></a>&nbsp;&nbsp;";
	private static final String topAnchorFormat = "<a name=\"top%02d\"/>";
	private static final String detailsLinkHtml = "<a href=\"#details%02d\" " + linkStyle + ">";
	private static final String detailsAnchorFormat = "<a name=\"details%02d\"/>";
	
	private static final String scenarioLabel = localize("ExpFeeDetail.Scenario");
	private static final String pnlLabel = localize("ExpFeeDetail.Pnl");
	private static final String exposureLabel = localize("ExpFeeDetail.Exposure");
	private static final String totalLabel = localize("ExpFeeDetail.Total");
	private static final String singleStockLabel = localize("ExpFeeDetail.SingleStock");
	
	private static final String waitText = localize("ExpFeeReport.Wait");
	private static final String failedText = localize("ExpFeeReport.Failed");
	private static final String summaryLabel = localize("ExpFeeHeader.Summary");
	private static final String scenarioDetailsLabel =  localize("ExpFeeHeader.ScenarioDetails");
	private static final String estimationHint = localizeOr("ExpFeeReport.EstimationHint", DialogFactory::translate);
	private static final String summaryRowFormat = "<table style=\"min-width: %dpx;\">"
			+ "<tr>"
			+ "<td style=\"min-width: %dpx;\">%s</td>"  // wide enough to contain the text without wrapping
			+ "<td align=\"left\" valign=\"bottom\" style=\"width: %dpx;\">%s</td>"
			+ "</tr></table>\n";


	private static final List<String> headerLabels = Arrays.asList(  //Sector, Average, Fee
			localize("ExpFeeHeader.Sector"),
			localize("ExpFeeHeader.Average"),
			localize("ExpFeeHeader.Fee"));

	
	/** Number format for numerals. */
	private static final NumberFormat integerFormat = numberFormat("#,###;-#,###");
	
	/** Number format for percents. */
	final static NumberFormat percentFormat = numberFormat("#,##0.######## %;-#,##0.######## %");
	
	private static final Function<Double, String> integerFormatter = ExposureFeePanel2::formatInteger;
	
	private static final CssStyle baseStyle = new CssStyle().color(contrastColor).bold();
	private static final CssStyle headStyle = new CssStyle().color(textColor).plain();

	private static final CssStyle thStyle = baseStyleCopy().alignCenter().background(borderColor);
	private static final CssStyle detailHeaderStyle = baseStyleCopy().alignLeft().background(borderColor);
	private static final CssStyle tdStyle = baseStyleCopy().background(rowColor);
	private static final CssStyle tdAltStyle = baseStyleCopy().background(altRowColor);
	private static final CssStyle numStyle = headStyleCopy().alignRight().background(rowColor);
	private static final CssStyle numAltStyle = headStyleCopy().alignRight().background(altRowColor); 

	private static final HtmlElement<String> headerCells = HtmlTables.element("th", thStyle);
	private static final HtmlElement<String> textCells = HtmlTables.alternatingElement("td", tdStyle, tdAltStyle);
	private static final HtmlElement<String> totalCells = HtmlTables.alternatingElement("td", tdStyle.clone().bold(), tdAltStyle.clone().bold());
	private static final HtmlElement<String> numberCells = HtmlTables.alternatingElement("td", numStyle, numAltStyle);
	private static final HtmlElement<Double> integerCells = numberCells.withFormatter(integerFormatter);
	private static final HtmlElement<Double> scaledCells = numberCells.withFormatter(ExposureFeePanel2::formatPercent);
	private static final HtmlElement<String> detailHeaderCells = HtmlTables.element("th", detailHeaderStyle);
	
	private static final CssStyle totalNumberStyle = numStyle.clone().bold().color(contrastColor);

	private static final CssStyle tableStyle = new CssStyle().background(background).color(textColor).plain();
		
	private static final String tableOpenTag = "<table" + tableStyle + ">";
	
	private static final String tableCloseTag = "\n</table>\n";

	private static final Tuple2<Double,Double> zeroTotals = new Tuple2<>(0d, 0d);
	
	static final Pattern negativeZeroPattern = Pattern.compile("^-[0]*\\.?[0]*( )?(%)?$");

	
	/**
	 * Constructs an instance. 
	 * @param fontSupplier
	 */
	public ExposureFeePanel2(Supplier<Font> fontSupplier) {
		this.fontSupplier = Objects.requireNonNull(fontSupplier);
		
		// Configured in every constructor because the measuring pane is static and must be an HTML
		// pane before its first use.
		configurePane(measurePane);
		configurePane(view);
		updateFonts();
		
		JPanel viewWrapper = new JPanel(new BorderLayout());
		viewWrapper.add(this.view, BorderLayout.CENTER);
		this.setViewportView(viewWrapper);
		this.view.addHyperlinkListener(new HyperlinkScroller(this));

		JoltGuiTools.setTransparent(new JComponent[]{this, viewWrapper});
	}
	
	
	// ################################################################
	// ##### API #####
	// ################################################################
	
	/** Update fonts. */
	@Override public void updateFonts() {
		this.view.setFont(this.fontSupplier.get());
		measurePane.setFont(this.fontSupplier.get());
		
		// Before any report has been set there is no HTML to rebuild for the new font.
		if (this.report == null) return;  // nothing to update
		setReport(this.report, this.accountName);
	}
	
	
	/**
	 * Builds the report HTML.
	 * @param report
	 * @param accountName
	 * @param font
	 * @return string containing HTML appropriate to display in a {@link JEditorPane}
	 */
	public String buildReportHtml(ExposureFeeReport report, String accountName, Font font) {
		setFont(font);
		
		final List<ExposureFeeDetailsDescriptor> details = report.getExposuresByaccount().values().stream()
				.flatMap(List<ExposureFeeDetailsDescriptor>::stream)
				.sorted(feeOrder)
				.collect(Collectors.toList());
		
		// summary first, followed by one entry per detail
		final List<String> rows = new ArrayList<>(1 + details.size());
		int m = buildRows(rows, details, accountName);
		
		final StringBuilder b = new StringBuilder(rows.stream().mapToInt(String::length).sum() + 512);
		// Element zero is always the summary, which buildRows inserts even when there are no
		// details, so this removal never fails.
		appendRow(b, rows.remove(0));
		
		// The details table is emitted only when at least one detail row follows the summary.
		if (!rows.isEmpty()) {
			b.append('\n').append(new CssStyle().height(10).toTag("div")).append("\n");
			b.append(tableOpenTag);
			// The heading spans the widest detail table, m columns, so it covers every scenario
			// column.
			HtmlTables.appendCell(b, scenarioDetailsLabel, headerCells.withColspan(m), false); 
			rows.forEach(x -> b.append(x));
			b.append(tableCloseTag);
		}
		
		// embed the result in the outer template
		String reportBody = b.toString();
		int scaledFontSize = MenuItemFactory.getFontScaling().calulateHtmlFontSize(font.getSize());
		return String.format(htmlPageTemplate, font.getFamily(), scaledFontSize, reportBody);
	}
	
	
	// ################################################################
	// ##### non-API #####
	// ################################################################
	
	private void setBodyHtml(String bodyText) {
		final int scaledFontSize = MenuItemFactory.getFontScaling().calulateHtmlFontSize(this.fontSupplier.get().getSize());
		String html = String.format(bodyTemplate, this.fontSupplier.get().getFamily(), scaledFontSize, bodyText);
		this.view.setText(html);
	}

	
	/**
	 * Shows that the report could not be built.
	 */
	void showFailed() {
		setBodyHtml(failedText);
	}
	
	
	/**
	 * Displays the given Exposure Fee report.
	 * @param report
	 * @param accountName
	 */
	void setReport(ExposureFeeReport report, String accountName) {
		// A null report redisplays the cached one, which is how updateFonts rebuilds after a font
		// change.
		if (report != null) {
			this.report = report;
			this.accountName = accountName;
		}
		if (this.report != null) {
			String reportHtml = buildReportHtml(this.report, accountName, this.fontSupplier.get());
			this.view.setText(reportHtml);
		}
		// Deferred so the scroll reset runs after the new text has been laid out; resetting at
		// once could be undone by that layout.
		EventQueue.invokeLater(this::resetScroll);
	}
	
	
	/**
	 * Removes the shown report, so a font change has nothing to rebuild.
	 */
	void clearReport() {
		this.report = null;
		this.accountName = null;
		setBodyHtml("");
	}
	
	
	/** the session's data the report is shown against: its base currency, shown until the report comes */
	void setSessionData(Currency baseCurrency) {
		setCurrency(baseCurrency);
	}

	void setCurrency(Currency currency) {
		this.currencyCode = currency == null ? null : currency.toString();
		setBodyHtml(waitText);
	}
	
	
	private static void configurePane(JEditorPane pane) {
		pane.setContentType("text/html");
		pane.setEditable(false);
		pane.setOpaque(false);
	}
	
	
	/**
	 * Appends HTML element containing the summary HTML for the given row.
	 * @param b
	 * @param summary
	 */
	private void appendRow(StringBuilder b, String summary) {
		final int scaledFontSize = MenuItemFactory.getFontScaling().calulateHtmlFontSize(this.fontSupplier.get().getSize());
		final String bodyHtml = String.format(htmlPageTemplate, this.fontSupplier.get().getFamily(), scaledFontSize, summary);
		
		// measure the rendered summary
		measurePane.setText(bodyHtml);
		Dimension dim = measurePane.getPreferredSize();
		int rowHeight = dim.height;

		// The width value is left as a format placeholder so the loop below can substitute each
		// trial width into the same style.
		String style = new CssStyle().background(background).color(textColor).fontSize(scaledFontSize - 1).property("word-wrap", "normal").property("text-align", "justify").intProperty("max-height", rowHeight).color(hintColor).property("width", " %dpx").toStyleAttribute();
		String estimationHintHtml, templateHtml;
		
		// widen the hint until it is no taller than the summary
		int labelWidth = MenuItemFactory.getSizeScaling().getSizeWithRatio(160);  
		// Each pass widens the hint by 20 percent until its rendered height fits within the
		// summary height, so the hint never makes the row taller; 160 grows to 192, then 230.
		while (true) {
			estimationHintHtml = "<p " + String.format(style, labelWidth) + ">" + estimationHint + "</p>";
			templateHtml = String.format(htmlPageTemplate, this.fontSupplier.get().getFamily(), scaledFontSize - 1, estimationHintHtml);
			measurePane.setText(templateHtml);
			if (measurePane.getPreferredSize().height <= rowHeight) break;
			labelWidth = (int)(1.2 * labelWidth);
		}
		final int rowWidth = dim.width + 10;
		labelWidth += 5;
		b.append(String.format(summaryRowFormat, rowWidth + labelWidth, rowWidth, summary, labelWidth, estimationHintHtml));
	}
	
	

	static JEditorPane viewOf(ExposureFeePanel2 panel) {
		return panel.view;
	}
	
	/**
	 * Generates the content of the report as a list of HTML items. Each item is intended to appear as a separate row.<p>
	 * Sets the summary table as element zero.<p>
	 * Updates (fills) list of detail rows.
	 * @param rows new HTML rows are appended to this list, pass empty list
	 * @param details details shown in the report
	 * @param accountName
	 * @return the maximum number of columns in any row 
	 */
	private int buildRows(List<String> rows, List<ExposureFeeDetailsDescriptor> details, String accountName) {
		// build rows
		final List<List<String>> summaryItems = new ArrayList<>(details.size());
		// maxScenario is one more than the largest row count, so it is the column count of the
		// widest detail table, counting the label column; it stays 0 when there are no details.
		int maxScenario = 0;
		if (!details.isEmpty()) {
			maxScenario = 1 + details.stream().max(ExposureFeePanel2::compareRowCount).get().getRowCount();
			for (int index = 0, m = details.size(); index < m; index++) {
				ExposureFeeDetailsDescriptor d = details.get(index);
				// The top anchor for each summary row and the details link share the same
				// two-digit index, which pairs with the anchors written in buildDetail so links
				// can jump both ways.
				String detailLink = formatWithIndex(topAnchorFormat, index) + formatWithIndex(detailsLinkHtml, index) + contractLabel(d) + "</a>";  // sector
				// Odd rows take the alternate background so neighbouring summary rows differ.
				boolean parity = (index % 2) == 1;
				summaryItems.add(Arrays.asList(
						textCells.render(detailLink, parity),
						integerCells.render(d.getAverageExposure(), parity),
						integerCells.render(d.getFee(), parity) ));

				final String detail = buildDetail(index, d, maxScenario);
				rows.add(detail);
			}
		}
		rows.add(0, buildSummary(summaryItems, details, accountName));
		return maxScenario;
	}

	
	/**
	 * Generates summary HTML.
	 * @param summaryItems
	 * @param details
	 * @param accountName
	 * @return
	 */
	private String buildSummary(List<List<String>> summaryItems, List<ExposureFeeDetailsDescriptor> details, String accountName) {
		StringBuilder b = new StringBuilder(512);
		b.append(tableOpenTag);
		String title = summaryLabel;
		if (accountName != null) {
			title = Messages.formatMessage("ExpFeeHeader.SummaryWithName", new Object[]{accountName});  
		}
		HtmlTables.appendCell(b, title, headerCells.withColspan(3), false);

		List<String> headers = new ArrayList<>(headerLabels);
		if (currencyCode != null) {
			// Starts at 1 so the currency code is appended to the average and fee headers but not
			// to the sector header.
			for (int i = 1; i < headers.size(); i++) {
				String h = headers.get(i);
				h += " (" + currencyCode + ")";
				headers.set(i, h);
			}
		}
		HtmlTables.appendRow(b, headerCells.renderAll(headers, false));
		
		for (List<String> row : summaryItems) {
			HtmlTables.appendRow(b, row);
		}
		
		// NaN values count as zero in the totals, while their own cells still show N/A.
		Tuple2<Double, Double> totals = details == null ? zeroTotals : sumTotals(details);
		HtmlTables.appendRow(b, Arrays.asList(
				totalCells.render(totalLabel, false),
				integerCells.withStyle(totalNumberStyle).render(totals.a(), false),
				integerCells.withStyle(totalNumberStyle).render(totals.b(), false)
				));
		
		b.append(tableCloseTag);
		return b.toString();
	}
	
	
	/**
	 * Generates details HTML.
	 * @param index
	 * @param d
	 * @param maxScenario
	 * @return 
	 */
	private static String buildDetail(int index, ExposureFeeDetailsDescriptor d, int maxScenario) {
		int m = d.getRowCount() + 1;  // columns in this detail
		
		// details header
		final StringBuilder detail = new StringBuilder(512);
		HtmlTables.appendCell(detail, 
				formatWithIndex(detailsAnchorFormat, index) 
				+ formatWithIndex(topLinkHtml, index)
				+ contractLabel(d), 
				detailHeaderCells.withColspan(maxScenario),
				false);

		// pad the values so that all rows are the same length	
		final List<Double> moves = padList(scaleValues(d.getMoves()), maxScenario - m);
		final List<Double> pnls = padList(d.getPnls(), maxScenario - m);
		final List<Double> exposures = padList(d.getExposures(), maxScenario - m);
		
		HtmlTables.appendColumns(detail, 
				textCells.render(scenarioLabel, false),
				moves,
				scaledCells,
				false);
		
		HtmlTables.appendColumns(detail, 
				textCells.render(pnlLabel, true), 
				pnls, 
				integerCells, 
				true);
		
		HtmlTables.appendColumns(detail,
				textCells.render(exposureLabel, false),
				exposures,
				integerCells,
				false);
		
		return detail.toString();
	}
	
	
	/**
	 * Returns the factor by which the levels are scaled.
	 * @param levels 
	 * @return factor by which the levels are multiplied to normalize scale
	 */
	static double scaleFactor(List<Double> levels) {
		// Only the first and last levels set the scale, so the list must be non-empty and its
		// largest magnitudes are expected at the two ends.
		final Double up = levels.get(0);
		final Double down = levels.get(levels.size() - 1);
		
		// power of ten one below the magnitude of the larger end
		double max = 100.0 * Math.max(Math.abs(up.doubleValue()), Math.abs(down.doubleValue()));
		// The exponent is truncated toward zero, so with max = 100 * 3.7 = 370 the log is 2.57,
		// truncated to 2, and power = 10^(2-1) = 10.
		double power = Math.pow(10.0, ((int) (Math.log(max) / Math.log(10.0))) - 1);
		// For max below 1 the log is negative and truncation rounds it up toward zero, so one more
		// factor of ten keeps power one decade below the magnitude; max = 0.5 gives 10^-1 * 0.1 =
		// 0.01.
		if (max < 1.0) {
			power *= 0.1;
		}
		return power;
	}

	
	/**
	 * Edits the given levels for clarity by reducing range to the largest 0.xx scaling.
	 * @param levels
	 * @return rounded levels 
	 */
	static List<Double> scaleValues(List<Double> levels) {
		// Rounds every level to a step one hundredth of the scale factor; levels 0.037 and -0.037
		// give max 3.7, power 1, and a step of 0.01, so 0.037 rounds to 0.04.
		final double scale = scaleFactor(levels) / 100;
		
		final List<Double> scaled = levels.stream()
				.map(v -> roundToStep(scale, v))
				.collect(Collectors.toList());

		return scaled;
	}

	
	/**
	 * Pads the list with null values.
	 * @param list
	 * @param paddingSize
	 * @return the padded list if padding is needed, original list otherwise.
	 */
	private static <T> List<T> padList(List<T> list, int paddingSize) {
		if (paddingSize > 0) {
			final List<T> padded = new ArrayList<>(list.size() + paddingSize);
			padded.addAll(list);
			for (int i = 0; i < paddingSize; i++) {
				padded.add(null);
			}
			return padded;
		}
		return list;
	}

	
	private static final CssStyle headStyleCopy() {
		return headStyle.clone();
	}

	
	private static final CssStyle baseStyleCopy() {
		return baseStyle.clone();
	}


	
	/**
	 * Returns the contract ID as a label to display in the report.
	 * @param detail 
	 * @return
	 */
	private static String contractLabel(ExposureFeeDetailsDescriptor detail) {
		final ContractID id = detail.getContractID();
		return id != null
				? contractName(id)
				: localize("ExpFeeSector." + detail.getSector());
	}

	
	private static String contractName(ContractID cid) {
		final TpsRegistry tpsReg = Messages.getTpsRegistry();
		final TpsContract c = tpsReg == null ? null : tpsReg.findContract(cid, null);
		// The single-stock label is used as a format only when it has a %s placeholder; otherwise
		// the raw contract ID is shown.
		if (c != null && singleStockLabel.contains("%s")) {
			return String.format(singleStockLabel, c.getLabel());
		}
		return cid.toString();
	}

	
	private static int compareRowCount(ExposureFeeDetailsDescriptor a, ExposureFeeDetailsDescriptor b) {
		return a.getRowCount() - b.getRowCount(); 
	}

	
	private static String formatWithIndex(String template, int index) {
		return String.format(template, index);
	}

	
	private void resetScroll() {
		this.getVerticalScrollBar().setValue(0);
		this.getHorizontalScrollBar().setValue(0);
	}
	
	
	private static Tuple2<Double, Double> sumTotals(List<ExposureFeeDetailsDescriptor> details) {
		double averagesTotal = 0;
		double feesTotal = 0;
		for (ExposureFeeDetailsDescriptor extra : details) {
			double average = extra.getAverageExposure();
			if (Double.isNaN(average)) average = 0;
			averagesTotal += average;

			double fee = extra.getFee();
			if (Double.isNaN(fee)) fee = 0;
			feesTotal += fee;
		}
		return new Tuple2<>(averagesTotal, feesTotal);
	}

	
	private static String localize(String text) {
		return localizeOr(text, Messages::getMessage);
	}


	private static Double roundToStep(double step, Double v) {
		// An all-zero level list makes max 0, its log negative infinity and the step 0, so this
		// division yields NaN, which formatCell shows as N/A.
		return Math.round(v.doubleValue() / step) * step;
	}

	
	private static String formatInteger(Double n) {
		return formatCell(integerFormat, n);
	}

	
	private static String formatPercent(Double n) {
		return formatCell(percentFormat, n);
	}

	
	/**
	 * Formats the given in the requested format.
	 * @param format
	 * @param n
	 * @return formatted string or for non-numeric values the string {@code N/A}
	 */
	private static String formatCell(NumberFormat format, Number n) {
		// Null marks a padding cell added by padList, rendered as an empty cell.
		if (n == null) return "&nbsp;";

		double value = n.doubleValue();
		if (Double.isNaN(value)) return "N/A";
		
		String text = format.format(value);
		// Rounding can turn a small negative value into "-0" or "-0.00 %"; the leading minus is
		// stripped so the cell reads as zero.
		if (negativeZeroPattern.matcher(text).matches()) text = text.substring(1);
		
		return "&nbsp;" + text;
	}

	
	private static int compareByFee(ExposureFeeDetailsDescriptor a, ExposureFeeDetailsDescriptor b) {
		// Negated so higher fees sort first; equal fees fall back to label order so the ordering
		// is stable between builds.
		int compare = Double.compare(a.getFee(), b.getFee()) * -1;  // descending
		if (compare != 0) {
			return compare;
		} 
		return contractLabel(a).compareTo(contractLabel(b));  // tie breaker 
	}

	
	private static String localizeOr(String text, Function<String, String> localizer) {
		String value = localizer.apply(text);
		// A missing message comes back blank, so the last dot-separated segment of the key is
		// shown instead; "ExpFeeHeader.Fee" falls back to "Fee".
		if (!Strings.isWhitespace(value)) {  // message exists
			return value;
		}

		int dotIndex = text.lastIndexOf('.');
		return dotIndex > 0 ? text.substring(dotIndex + 1) : text;
	}
	

	private static NumberFormat numberFormat(String pattern) {
		try {
			return Messages.getFormatProvider().getNumberFormat(pattern);
		} catch (Exception ex) {
			return new DecimalFormat(pattern);
		}
	}

	
	static {
		// The comparator is assigned in a static block declared after compareByFee's dependencies,
		// including singleStockLabel, are initialized.
		final Comparator<ExposureFeeDetailsDescriptor> fro = ExposureFeePanel2::compareByFee;
		feeOrder = fro;
	}
	
	private static final Comparator<ExposureFeeDetailsDescriptor> feeOrder;
}
