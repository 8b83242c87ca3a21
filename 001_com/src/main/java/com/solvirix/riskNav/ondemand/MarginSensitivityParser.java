/*
 * Turns a margin sensitivity reply into per-contract and per-group margin changes by position
 * change direction, plus account-wide initial and maintenance totals. The reply is a text whose
 * first line holds caret-separated info items, followed by an XML body. parse2 is the only way to
 * build an instance: it reads the contract list from the "info=" item, then fillFromXml reads
 * position sizes from an embedded comment block and walks each Segment element. Each segment's
 * SegmentMargin children are merged into local maps, then turned into differences from that
 * segment's Stable margin stored under INVALID_CONID. The instance maps and totals are filled once
 * during parsing and are then read through the getters, and getPeakMargin combines the totals with
 * the largest scenario values.
 */
package com.solvirix.riskNav.ondemand;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.PropertiesUtils;
import com.ib.jolt.util.log.LogWriter;
import com.ib.risknav.var.ServerErrorException;
import com.solvirix.riskNav.ondemand.MarginSensitivityReport.PositionChangeDirection;
import com.solvirix.riskNav.util.Messages;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MarginSensitivityParser {

	private static final String INFO_PREFIX = "info=";
	private static final String ROOT_TAG = "MarginSensitivityReport";
	private static final String MARGIN_TAG = "SegmentMargin";

	private static final String SEGMENT_TAG = "Segment";
	private static final String CONID_ATTR = "conid";
	private static final String INITIAL_ATTR = "initial";

	private static final String SIZE_CHANGE_ATTR = "sizeChange";
	private static final String GROUP_ID_ATTR = "groupid";

	private static final String MAINTENANCE_ATTR = "maintenance";

	private static final String SEGMENT_MARGIN_RATE_TAG = "SegmentMarginRate";

	private static final String IBSYM_ATTR = "ibsym";

	private static final String EXCH_ATTR = "exch";

	private static final String RATE_ATTR = "rate";

	/**
	 * Request this reply answers; set once by the constructor, and its id is what getTimestamp
	 * returns.
	 */
	private final MarginSensitivityRequest source;

	/**
	 * Both stay null until parsing sets them, so the getters can return null while the count
	 * methods return 0; infoContractIds is set only when the info item carries a bracketed list.
	 */
	private Set<ContractID> infoContractIds = null, segmentContractIds = null;

	/**
	 * Wall-clock time of parsing formatted as HH:mm:ss, not a value read from the response.
	 */
	private String timestamp;
	private Currency currency;

	/**
	 * Keyed by contract, then direction; values are differences from the segment's Stable margin,
	 * summed when a contract shows up in more than one segment, and filled only from non-Stable
	 * scenarios.
	 */
	private Map<ContractID, Map<MarginSensitivityReport.PositionChangeDirection, ContractSensitivityChange>> segmentMargins = new HashMap<>();

	/**
	 * Same layout as segmentMargins but keyed by group id text.
	 */
	private Map<String, Map<MarginSensitivityReport.PositionChangeDirection, GroupSensitivityChange>> groupMargins = new HashMap<>();
	
	/**
	 * Sizes read from the embedded portfolio block; stays empty when that block is absent or
	 * unreadable.
	 */
	private Map<ContractID, Double> positionSizes = new HashMap<>();
	
	/**
	 * One rate entry per contract from SegmentMarginRate elements; a later entry for the same
	 * contract replaces the earlier one.
	 */
	private Map<ContractID, MarginRateEntry> positions = new HashMap<>();
	
	/**
	 * Sums of each segment's Stable margin stored under INVALID_CONID, added up across all
	 * segments.
	 */
	private double maintenanceTotal, initialTotal;

	private MarginSensitivityParser(MarginSensitivityRequest source) {
		this.source = source;
	}

	/**
	 * Returns the request id, not a time; the human-readable parse time comes from getTime2.
	 */
	public long getTimestamp() {
		return this.source.getId();
	}

	/**
	 * @return the source
	 */
	public MarginSensitivityRequest getSource() {
		return this.source;
	}

	/**
	 * Human readable timestamp.
	 * 
	 * @return the timestamp
	 */
	public String getTime2() {
		return this.timestamp;
	}

	/**
	 * @return the currency
	 */
	public Currency getCurrency() {
		return this.currency;
	}

	public Set<ContractID> getInfoContractIds() {
		return infoContractIds;
	}
	
	public int getInfoContractCount() {
		if(this.infoContractIds == null) {
			return 0;
		}
		return this.infoContractIds.size();
	}

	public Set<ContractID> getSegmentContractIds() {
		return segmentContractIds;
	}
	
	public int getSegmentContractCount() {
		if(this.segmentContractIds == null) {
			return 0;
		}
		return this.segmentContractIds.size();
	}
	
	public Double getPositionSize(ContractID contractId) { 
		return this.positionSizes.get(contractId);
	}
	
	/**
	 * A null key is turned away here so a null lookup never reaches the HashMap.
	 */
	public MarginRateEntry getPosition(ContractID contractId) {
		if(contractId == null) {
			return null;
		}
		return this.positions.get(contractId);
	}

	/**
	 * Returns null both when the contract is unknown and when it has no entry for that direction.
	 */
	public ContractSensitivityChange getSegmentMargin(
			MarginSensitivityReport.PositionChangeDirection direction,
			ContractID contractId) {
		Map<MarginSensitivityReport.PositionChangeDirection, ContractSensitivityChange> directions = 
				this.segmentMargins.get(contractId);
		if(directions == null) {
			return null;
		}
		return directions.get(direction);
	}

	public GroupSensitivityChange getGroupMargin(
			MarginSensitivityReport.PositionChangeDirection direction,
			String groupId) {
		Map<MarginSensitivityReport.PositionChangeDirection, GroupSensitivityChange> directions = 
				this.groupMargins.get(groupId);
		if(directions == null) {
			return null;
		}
		return directions.get(direction);
	}
	
	/**
	 * @param contractId
	 * @return map or null
	 */
	public Map<MarginSensitivityReport.PositionChangeDirection, ContractSensitivityChange> getSegmentMargins(
			ContractID contractId) {
		return this.segmentMargins.get(contractId);
	}

	/**
	 * Parse from text format.
	 * 
	 * @param source the request parameters matching the raw text
	 * @param rawData raw text
	 * @return never null and should be relatively valid
	 * @throws ParseException when there is nothing useful in <code>rawData</code>
	 * @throws ServerErrorException when the server rejects the request
	 */
	public static MarginSensitivityParser parse2(
			MarginSensitivityRequest source, String rawData)
			throws ParseException, ServerErrorException {
		if (rawData == null || source == null) {
			throw new ParseException("Invalid input!", 0);
		}
		final MarginSensitivityParser reply = new MarginSensitivityParser(
				source);
		// get the info part
		final int eol = rawData.indexOf("\n");
		// Without a newline there is no info line to split off, so the input is rejected.
		if (eol <= -1) {
			LogWriter.Warn(MarginSensitivityParser.class, new Object[] {
					"Unknown format!", rawData });
			throw new ParseException("Invalid input!", 0);
		}
		final String info = rawData.substring(0, eol);
		// The body starts at the newline itself; trim drops it together with any surrounding
		// whitespace.
		final String body = rawData.substring(eol).trim();

		// Items are separated by carets; the text between the first '[' and the last ']' of the
		// item is split on commas, so "info=[1, 2]" gives the parts "1" and " 2", which are
		// trimmed to two contract ids.
		final String[] items = info.split("\\^");
		for (final String item : items) {
			if (!item.startsWith(INFO_PREFIX)) {
				continue;
			}
			final int start = item.indexOf('['), end = item.lastIndexOf(']');
			if (start > -1 && end > -1) {
				final String[] contracts = item.substring(start + 1, end)
						.split(",");
				if (contracts.length > 0) {
					final Set<ContractID> temp = new HashSet<>();
					for (final String sconId : contracts) {
						temp.add(ContractID.valueOf(sconId.trim()));
					}
					reply.infoContractIds = Collections.unmodifiableSet(temp);
				}
			}
			// Only the first item starting with "info=" is read, even when it has no bracketed
			// list.
			break;
		}

		// get the xml
		try {
			fillFromXml(body, reply);
			return reply;
		} catch (final SAXException e) {
			LogWriter.Warn(MarginSensitivityParser.class, new Object[] { e });
		} catch (final IOException e) {
			LogWriter.Warn(MarginSensitivityParser.class, new Object[] { e });
		} catch (final ParserConfigurationException e) {
			LogWriter.Warn(MarginSensitivityParser.class, new Object[] { e });
		} 
		throw new ParseException("Invalid input!", 0);
	}
	
	/**
	 * @return the larger of the peak maintenance and the peak initial margin
	 */
	public double getPeakMargin() {
		// Starting both maxima at 0 means negative changes can never pull the peak below the
		// totals.
		double maximumMaintenance = 0, maximumInitial = 0;

		// Maintenance and initial maxima are found independently, so they can come from different
		// scenarios. Example: totals initial 100 and maintenance 80, scenarios (initial 10,
		// maintenance 40) and (initial 25, maintenance 5) give 120 against 125, so 125 is
		// returned.
		for (Map<MarginSensitivityReport.PositionChangeDirection, ContractSensitivityChange> directions : this.segmentMargins.values()) {
			for (ContractSensitivityChange shock : directions.values()) {
				maximumMaintenance = Math.max(shock.getMaintenance(), maximumMaintenance);
				maximumInitial = Math.max(shock.getInitial(), maximumInitial);
			}
		}
		
		maximumMaintenance = this.maintenanceTotal + maximumMaintenance;
		maximumInitial = this.initialTotal + maximumInitial;
		
		// On a tie the initial value is returned.
		return maximumMaintenance > maximumInitial ? maximumMaintenance : maximumInitial;
	}

	public double getInitialTotal() {
		return this.initialTotal;
	}

	public double getMaintenanceTotal() {
		return this.maintenanceTotal;
	}

	private static void fillFromXml(String rawData, MarginSensitivityParser reply) throws ParserConfigurationException, SAXException, IOException, ServerErrorException, ParseException {
		// Positions are read first from the raw text; their errors are swallowed, so they never
		// stop the main parse.
		parsePositions(rawData, reply);
		final InputStream input = new ByteArrayInputStream(rawData.getBytes("UTF-8"));
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		PropertiesUtils.protectAgainstXXE(factory);
		final DocumentBuilder builder = factory.newDocumentBuilder();
		final Document doc = builder.parse(input);

		final NodeList rootList = doc.getElementsByTagName(ROOT_TAG);

		// Exactly one root element is required; for zero or several, the first child's node value
		// is logged before the parse fails.
		if (rootList.getLength() != 1) {
			final Node info = doc.getFirstChild();
			if (info != null) {
				LogWriter.Warn(MarginSensitivityParser.class, new Object[] {
						"Invalid response", info.getNodeValue() });

			}
			throw new ParseException("Missing MarginSensitivityReport", 0);
		}

		// Created only after the root check passes, so it stays null when the root is missing.
		reply.segmentContractIds = new HashSet<>();

		final NamedNodeMap rootAttrs = rootList.item(0).getAttributes();

		final Node error = rootAttrs.getNamedItem("error");
		// Only a non-blank error attribute counts as a rejection; an empty or whitespace-only
		// value is ignored.
		if (error != null) {
			final String errorMsg = error.getNodeValue();
			if (errorMsg != null && errorMsg.trim().length() > 0) {
				LogWriter.Warn(MarginSensitivityParser.class, new Object[] {
						"Rejected response!", errorMsg });
				throw new ServerErrorException(errorMsg);
			}
		}

		reply.timestamp = Messages.getFormats().getDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime());
		// The root must carry a currency attribute.
		reply.currency = new Currency(rootAttrs.getNamedItem("currency").getNodeValue());

		// Matches Segment elements at any depth, in document order.
		final NodeList segments = doc.getElementsByTagName(SEGMENT_TAG);
		final int segmentLength = segments.getLength();

		for (int segmentIndex = 0; segmentIndex < segmentLength; segmentIndex++) {
			// Fresh maps for each segment, so each segment's scenarios are measured against that
			// segment's own Stable margin.
			final Map<ContractID, Map<MarginSensitivityReport.PositionChangeDirection, ContractSensitivityChange>> mergedSubsegmentMargins = new HashMap<>();
			final Map<String, Map<MarginSensitivityReport.PositionChangeDirection, GroupSensitivityChange>> mergedSubsegmentGroups = new HashMap<>();

			final NodeList subsegments = segments.item(segmentIndex).getChildNodes();
			for (int subsegmentIndex = 0; subsegmentIndex < subsegments.getLength(); subsegmentIndex++) {
				final Node subsegment = subsegments.item(subsegmentIndex);
				// conid is checked before groupid, so a SegmentMargin carrying both is treated as
				// a contract entry.
				if (hasAttribute(subsegment, CONID_ATTR)) {
					final ContractSensitivityChange shock = ContractSensitivityChange.fromXml(subsegment);
					addSegmentMargin(mergedSubsegmentMargins, shock);
					ContractID cid = shock.getContractId();
					// The INVALID_CONID entry is the segment's own current margin and is kept out
					// of the contract id set.
					if(!ContractID.INVALID_CONID.equals(cid)) {
						reply.segmentContractIds.add(cid);
					}
				} else if(hasAttribute(subsegment, GROUP_ID_ATTR)) {
					final GroupSensitivityChange shock = GroupSensitivityChange.fromXml(subsegment);
					addGroupMargin(mergedSubsegmentGroups, shock);
				} else if (SEGMENT_MARGIN_RATE_TAG.equals(subsegment.getNodeName())) {
					MarginRateEntry mre = MarginRateEntry.fromXml(subsegment);
					reply.positions.put(mre.getContractId(), mre);
				}
			}

			// The baseline is the INVALID_CONID entry under Stable; if any segment lacks it, the
			// whole parse fails even after earlier segments were processed.
			final Map<PositionChangeDirection, ContractSensitivityChange> currentSegmentMargins = mergedSubsegmentMargins.get(ContractID.INVALID_CONID);

			ContractSensitivityChange realCurrentSegmentMargin = null;
			if (currentSegmentMargins != null) {
				realCurrentSegmentMargin = currentSegmentMargins.get(MarginSensitivityReport.PositionChangeDirection.Stable);
			}
			if (realCurrentSegmentMargin == null) {
				LogWriter.Error(MarginSensitivityParser.class, new Object[] { "Missing real segment margin, can't calculate the difference" });
				input.close();
				throw new ParseException("Missing segment margin!", 0);
			}

			reply.initialTotal += realCurrentSegmentMargin.initialMargin;
			reply.maintenanceTotal += realCurrentSegmentMargin.maintenanceMargin;

			for (final Map.Entry<ContractID, Map<PositionChangeDirection, ContractSensitivityChange>> artificialSegment : mergedSubsegmentMargins
					.entrySet()) {
				ContractID artificialSegmentId = artificialSegment.getKey();
				if (ContractID.INVALID_CONID.equals(artificialSegmentId)) {
					continue;
				}
				for (final Map.Entry<PositionChangeDirection, ContractSensitivityChange> artificialSegmentScenario : artificialSegment
						.getValue().entrySet()) {
					final MarginSensitivityReport.PositionChangeDirection artificialDirection = artificialSegmentScenario
							.getKey();
					if (artificialDirection == MarginSensitivityReport.PositionChangeDirection.Stable) {
						// stable scenarios are not reported as changes
						continue;
					}
					final ContractSensitivityChange origScenario = artificialSegmentScenario.getValue();
					// Example: a Stable initial margin of 1000 and a scenario initial margin of
					// 1200 give a change of +200, while a scenario at 900 gives -100.
					final double initialChange = origScenario.initialMargin - realCurrentSegmentMargin.initialMargin;
					final double maintenanceChange = origScenario.maintenanceMargin	- realCurrentSegmentMargin.maintenanceMargin;
					final ContractSensitivityChange finalScenario = new ContractSensitivityChange(
							ContractSensitivityChange.contractIdOf(origScenario),
							initialChange,
							maintenanceChange,
							ContractSensitivityChange.sizeChangeOf(origScenario));
					// Added into the reply's map, so a contract already seen in an earlier segment
					// is combined through add.
					addSegmentMargin(reply.segmentMargins, finalScenario);
				}
			}
			
			for (final Map.Entry<String, Map<PositionChangeDirection, GroupSensitivityChange>> artificialGroup : mergedSubsegmentGroups
					.entrySet()) {
				String artificialGroupId = artificialGroup.getKey();
				// The string form of INVALID_CONID marks the group entry to skip.
				if (ContractID.INVALID_CONID.toString().equals(artificialGroupId)) {
					continue;
				}
				for (final Map.Entry<PositionChangeDirection, GroupSensitivityChange> artificialGroupScenario : artificialGroup
						.getValue().entrySet()) {
					final MarginSensitivityReport.PositionChangeDirection artificialDirection = artificialGroupScenario
							.getKey();
					if (artificialDirection == MarginSensitivityReport.PositionChangeDirection.Stable) {
						// stable scenarios are not reported as changes
						continue;
					}
					final GroupSensitivityChange origScenario = artificialGroupScenario.getValue();
					// Group scenarios are measured against the same segment baseline as contract
					// scenarios.
					final double initialChange = origScenario.initialMargin - realCurrentSegmentMargin.initialMargin;
					final double maintenanceChange = origScenario.maintenanceMargin - realCurrentSegmentMargin.maintenanceMargin;
					// The original direction is passed on directly, while the contract case above
					// passes the size change instead.
					final GroupSensitivityChange finalScenario = new GroupSensitivityChange(
							GroupSensitivityChange.groupIdOf(origScenario),
							initialChange,
							maintenanceChange,
							artificialDirection);
					addGroupMargin(reply.groupMargins, finalScenario);
				}
			}
		}
	}

	private static boolean hasAttribute(Node node, String attributeName) {
		// The name is checked first, so text and other non-element children, whose attributes are
		// null, never reach getNamedItem.
		return MARGIN_TAG.equals(node.getNodeName()) && node.getAttributes().getNamedItem(attributeName) != null;
	}

	private static void parsePositions(String rawData, MarginSensitivityParser reply) {
		try {
			int start = rawData.indexOf("<!-- @PF"),
					end;

			if(start > -1) {
				// 8 is the length of the "<!-- @PF" marker, so the remaining text begins just
				// after it.
				rawData = rawData.substring(start + 8);
				end = rawData.indexOf("PF@ -->");
				// Without the end marker no sizes are read.
				if(end <= -1) {
					return;
				}
				rawData = rawData.substring(0, end);

				final InputStream input = new ByteArrayInputStream(rawData.getBytes("UTF-8"));
				final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				PropertiesUtils.protectAgainstXXE(factory);
				final DocumentBuilder builder = factory.newDocumentBuilder();
				final Document doc = builder.parse(input);

				final NodeList positions = doc.getElementsByTagName("Position");
				int len = positions.getLength();
				// A bad Position (missing conid or non-numeric text) skips only that entry.
				// Example: a Position with conid 5 and text " 3 " stores 3.0 for contract 5, and a
				// repeated conid keeps the last value.
				for (int i = 0; i < len; i++) {
					final Node position = positions.item(i);
					try {
						ContractID conid = ContractID.valueOf(position.getAttributes().getNamedItem(CONID_ATTR).getNodeValue());
						Double size = Double.parseDouble(position.getTextContent().trim());
						reply.positionSizes.put(conid, size);
					} catch (Exception e) {
						LogWriter.Warn(MarginSensitivityParser.class, new Object[] {"Can't parse position", e });
					}
				}
			}
		} catch (Exception e) {
			LogWriter.Warn(MarginSensitivityParser.class, new Object[] { "Can't parse portfolio xml", e });
		}
	}
	
	
	/**
	 * Groups by contract, then direction; a second entry for the same pair is merged through add,
	 * and if add returns null the error is logged and the existing value is kept.
	 */
	private static void addSegmentMargin(
			final Map<ContractID, Map<MarginSensitivityReport.PositionChangeDirection, ContractSensitivityChange>> margins, ContractSensitivityChange currentAdd) 
	{
		ContractID conid = currentAdd.getContractId();
		Map<MarginSensitivityReport.PositionChangeDirection, ContractSensitivityChange> directions = margins.get(conid);
		if(directions == null) {
			directions = new HashMap<>();
			margins.put(conid, directions);
		}

		MarginSensitivityReport.PositionChangeDirection direction = currentAdd.getDirection();
		ContractSensitivityChange existing = directions.get(direction);
		if(existing == null) {
			directions.put(direction, currentAdd);
			return;
		}

		ContractSensitivityChange newValue = existing.add(currentAdd);
		if(newValue == null) {
			LogWriter.Error(MarginSensitivityParser.class, new Object[] { "Illegal multiple occurances!", existing, currentAdd });
			return;
		}
		directions.put(direction, newValue);
	}
	
	private static void addGroupMargin(
			final Map<String, Map<MarginSensitivityReport.PositionChangeDirection, GroupSensitivityChange>> margins, GroupSensitivityChange currentAdd) 
	{
		// Works like addSegmentMargin but keys on the group id; the nested map is created the
		// first time a group id is seen.
		String groupId = GroupSensitivityChange.groupIdOf(currentAdd);
		if(!margins.containsKey(groupId)) {
			margins.put(GroupSensitivityChange.groupIdOf(currentAdd), new HashMap<>());
		}
		Map<MarginSensitivityReport.PositionChangeDirection, GroupSensitivityChange> directions = margins.get(groupId);
		
		MarginSensitivityReport.PositionChangeDirection direction = currentAdd.getDirection();
		GroupSensitivityChange existing = directions.get(direction);
		if(existing == null) {
			directions.put(direction, currentAdd);
			return;
		}

		GroupSensitivityChange newValue = existing.add(currentAdd);
		if(newValue == null) {
			LogWriter.Error(MarginSensitivityParser.class, new Object[] { "Illegal multiple occurances!", existing, currentAdd });
			return;
		}
		directions.put(direction, newValue);
	}
}
