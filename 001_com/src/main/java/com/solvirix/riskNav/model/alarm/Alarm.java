/*
 * Models an alarm as an ordered list of conditions, six boolean flags, an optional portfolio name
 * that locks the alarm, and an optional single order. Setters and rule edits notify at most one
 * ChangeListener, held through a weak reference. Queries such as hasActiveRule, appliesTo and
 * describe walk the rules from last to first. The alarm is stored either as XML properties
 * (toString and parseXml, which also carry the single order) or as a pipe-separated string
 * (serialize and parseSerialized). parseXml falls back to the pipe form when the text does not
 * yield properties. Both readers build the key through create, then restore the flags, then the
 * rules, then the portfolio name.
 */
package com.solvirix.riskNav.model.alarm;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.PropertiesUtils;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.model.MeasureFormatSettings;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.Messages;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import riskenv.risknav.SingleOrderIf;

/**
 * An alarm for one alarm key, holding its conditions, its state flags and an optional single order.
 */
public class Alarm implements Iterable<AlarmCondition> {
	private final AlarmKey key;
	/**
	 * A new alarm has only armed and popup set, which packFlags encodes as 0x02|0x20 = 34.
	 */
	private boolean active=false;
	private boolean armed=true;
	private boolean triggered=false;
	private boolean sound=false;
	private boolean popup=true;
	private boolean locked=false;
	private String portfolioName = null;
	private SingleOrderIf singleOrder = null;

	private PortfolioAlarm criteria = null;
	/**
	 * Insertion order is the order written by serializeRules and read back by parseRules; the
	 * description and query methods walk it in reverse.
	 */
	private final List<AlarmCondition> rules = new ArrayList<AlarmCondition>(2);

	public Alarm(final AlarmKey context) {
		key = context;
		criteria = new PortfolioAlarm(key);
		Messages.record("Alarm");
	}
	
	public PortfolioAlarm getCriteria() {
		return criteria;
	}

	/**
	 * A fresh array is returned, so changing it leaves the rule list unchanged.
	 */
	public AlarmCondition[] getRules() {
		return rules.toArray(new AlarmCondition[size()]);
	}

	public boolean isTriggered() {
		return triggered;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isArmed() {
		return armed;
	}

	/**
	 * Size of the Rules this alarm applies to
	 * 
	 * @return Total number of rules in this alarm
	 */
	public int size() {
		return rules.size();
	}
	
	public AlarmCondition getRule(int index) {
		return rules.get(index);
	}
	
	public boolean isEmpty() {
		return rules.isEmpty();
	}
	
	AlarmCondition[] toArray() {
		return rules.toArray(new AlarmCondition[rules.size()]);
	}
	
	@Override
	public Iterator<AlarmCondition> iterator() {
		return rules.iterator();
	}

	/**
	 * Get the AlarmKey of this Alarm
	 * 
	 * @return Key for Alarm
	 */
	public AlarmKey getContext() {
		return key;
	}

	/**
	 * Only one listener is kept and setChangeListener replaces it; the weak reference lets the
	 * listener be collected, after which fireChange does nothing.
	 */
	private transient WeakReference<ChangeListener> listenerRef = null;

	public void setChangeListener(final ChangeListener l) {
		listenerRef = new WeakReference<ChangeListener>(l);
	}

	/**
	 * Sets active state for this alarm
	 */
	public void setActive(final boolean active) {
		this.active = active;
		fireChange();
	}

	/**
	 * Sets triggered state for this alarm
	 */
	public void setTriggered(final boolean triggered) {
		this.triggered = triggered;
		fireChange();
	}

	/**
	 * Sets armed state for this alarm
	 */
	public void setArmed(final boolean armed) {
		this.armed = armed;
		fireChange();
	}
	
	/**
	 * Sets the dirty mark on every rule; while a rule is dirty, hasTriggeredRule does not count
	 * it.
	 */
	public void enableAll() {
		for (int i=size()-1; i>-1; i--) {
			AlarmCondition ac = getRule(i);
			ac.setDirty(true);
		}
	}
	
	/**
	 * True only when the alarm itself is active and at least one active rule has its dirty mark
	 * cleared.
	 */
	public boolean hasTriggeredRule() {
		if (hasActiveRule() && isActive() ) {
			for (int i=size()-1; i>-1; i--) {
				AlarmCondition ac = getRule(i);
				if (ac.isActive() && !ac.isDirty()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Clears the dirty mark on every rule, so each active rule can again count in
	 * hasTriggeredRule.
	 */
	public void disableAll() {
		for (int i=size()-1; i>-1; i--) {
			AlarmCondition ac = getRule(i);
			ac.setDirty(false);
		}
	}
	
	/**
	 * Rules appear last-added first: rules A then B give "(B OR A)", and an alarm with no rules
	 * gives "()".
	 */
	public String describe(final MeasureFormatSettings mfs) {
		final StringBuilder buf = new StringBuilder();
		boolean first = true;
		buf.append("(");
		for (int i=size()-1; i>-1; i--) {
			AlarmCondition ac = getRule(i);
			if (first==false)
				buf.append(" OR ");
			first=false;
			buf.append(ac.describe(mfs));
		}
		buf.append(")");
		return buf.toString();
	}

	/**
	 * Inactive rules are skipped and the rest are joined by "; ", so no active rule gives "()".
	 */
	public String describeActive(final MeasureFormatSettings mfs) {
		final StringBuilder buf = new StringBuilder();
		boolean first = true;
		buf.append("(");
		for (int i=size()-1; i>-1; i--) {
			AlarmCondition ac = getRule(i);
			if (ac.isActive()) {
				if (first==false)
					buf.append("; ");
				first=false;
				buf.append(ac.describe(mfs));
			}
		}
		buf.append(")");
		return buf.toString();
	}
	
	/**
	 * Matches only active rules, comparing with RiskMeasure.equals against each rule's measure.
	 */
	public boolean appliesTo(final RiskMeasure lm) {
		for (int i=size()-1; i>-1; i--) {
			AlarmCondition ac = getRule(i);
			if (ac.isActive() && lm.equals(ac.getMeasure())) {
				return true;
			}
		}
		return false;
	}

	public boolean hasActiveRule() {
		for (int i = size()-1; i>-1; i--) {
			AlarmCondition ac = getRule(i);
			if (ac.isActive()) {
				return true;
			}
		}
		return false;
	}
	

	/**
	 * The list accepts duplicates; removeRule removes only the first element equal to the
	 * argument.
	 */
	public void addRule(final AlarmCondition c) {
		rules.add(c);
		fireChange();
	}

	public void removeRule(final AlarmCondition c) {
		rules.remove(c);
		fireChange();
	}

	public void removeRuleAt(final int index) {
		rules.remove(index);
		fireChange();
	}

	private void fireChange() {
		final WeakReference<ChangeListener> lref = listenerRef;
		if (lref == null)
			return;

		final ChangeListener l = lref.get();
		if (l == null)
			return;

		l.stateChanged(new ChangeEvent(this));
	}

	/**
	 * Bit layout: active 0x01, armed 0x02, triggered 0x04, locked 0x08, sound 0x10, popup 0x20;
	 * for example, active and armed with nothing else gives 3.
	 */
	private int packFlags() {
		int f = 0;

		if (active)
			f |= 0x01;
		if (armed)
			f |= 0x02;
		if (triggered)
			f |= 0x04;
		if (locked)
			f |= 0x08;
		if (sound)
			f |= 0x10;
		if (popup)
			f |= 0x20;
		
		return f;
	}

	/**
	 * Sets the fields directly, so no change event fires; bits above 0x20 are ignored.
	 */
	private void unpackFlags(final int f) {
		{
			final boolean bitSet = (f & 0x01) != 0;
			active = bitSet;
		}
		{
			final boolean bitSet = (f & 0x02) != 0;
			armed = bitSet;
		}
		{
			final boolean bitSet = (f & 0x04) != 0;
			triggered = bitSet;
		}
		{
			final boolean bitSet = (f & 0x08) != 0;
			locked = bitSet;
		}
		{
			final boolean bitSet = (f & 0x10) != 0;
			sound = bitSet;
		}
		{
			final boolean bitSet = (f & 0x20) != 0;
			popup = bitSet;
		}
	}

	@Override
	public String toString() {
		// Keys: K is the alarm key, O the packed flags, C the rule list in pipe form, OP the
		// portfolio name and SO the single order.
		final Properties p = new Properties();
		p.setProperty("K", key.getKey());
		p.setProperty("O", Integer.toString(packFlags()));
		p.setProperty("C", serializeRules());
		// OP is empty unless the alarm is locked and has a portfolio name.
		String op = (locked && getPortfolioName() != null ? getPortfolioName() : "");
		p.setProperty("OP", op);
		// With no single order, SO is the empty string, which deserializeSingleOrder reads back as
		// null.
		p.setProperty("SO", serializeSingleOrder(singleOrder));
		final String alarmXml = PropertiesUtils.propsToXml(p, "");
		return alarmXml;
	}

	public static Alarm parseXml(final String xml, final String portfolioDescription, final String optGroupDescription) {
		Properties props = null;
		try {
			props = PropertiesUtils.xmlToProps(xml);
		} catch (final Exception ignore) {
		}
		// Text that fails to parse, or that parses to no properties, is treated as the
		// pipe-separated form.
		if( props==null || props.size()==0 ) {
			// handle old format
			LogWriter.Info(Alarm.class, "Importing old alarm format...");
			return parseSerialized(xml, portfolioDescription, optGroupDescription);
		}
		String key = props.getProperty("K");
		String rules = props.getProperty("C");
		String flags = props.getProperty("O");
		// All three of K, C and O must be present; otherwise no alarm is built.
		if( key==null || rules==null || flags==null )
			return null;
		Alarm a = null;
		try { 
			a = create(key, portfolioDescription, optGroupDescription);
			// Flags are restored before the name is read so that a.locked is known; if locked but
			// OP is absent, setPortfolioName(null) clears the lock again.
			a.unpackFlags(Integer.parseInt(flags));
			// C holds the count followed by one token per rule, so parsing starts at index 0.
			String[] portions = rules.split("\\|");
			parseRules(a, portions, 0);
			if (a.locked) {
				a.setPortfolioName(props.getProperty("OP"));
			}
			String so = props.getProperty("SO");
			if( so!=null )
				a.setSingleOrder(deserializeSingleOrder(so));
		} catch (final Exception ex) {
			// Any failure after create leaves the alarm as far as it was built, which is still
			// returned.
			LogWriter.Warn(Alarm.class, ex);
		}
		
		return a;
	}
	
	/**
	 * Produces key|flags|count|rules...|name|; for key K1, flags 34, rules r1 and r2, and no lock,
	 * the result is "K1|34|2|r1|r2||". The single order is not included.
	 */
	public String serialize() {
		final StringBuilder buf = new StringBuilder();
		buf.append(key.getKey()).append("|");

		buf.append(packFlags()).append("|");
		buf.append(serializeRules());
		String op = (locked ? getPortfolioName() : "");
		buf.append(op).append("|");
		return buf.toString();
	}
	
	/**
	 * serializeRules always ends with "|", so the portfolio name follows directly after the last
	 * rule.
	 */
	private String serializeRules() {
		final StringBuilder buf = new StringBuilder();
		final AlarmCondition[] conds = rules.toArray(new AlarmCondition[0]);
		buf.append(conds.length).append("|");
		for (final AlarmCondition ac : conds) {
			buf.append(ac.toString()).append("|");
		}
		return buf.toString();
	}

	/**
	 * Parse Rules, add to given Alarm
	 * 
	 * @param a Alarm
	 * @param portions Tokenized String of triggers
	 * @param index Integer index offset
	 * @return Integer for number of rules in this Alarm
	 * @throws ParseException Invalid alarm
	 */
	private static int parseRules(final Alarm a, final String[] portions, int index) throws ParseException {
		// The first token is the declared count; index moves on even when a rule fails to parse,
		// so later tokens stay aligned, and too few tokens throws ArrayIndexOutOfBoundsException.
		final int numRules = Integer.parseInt(portions[index++]);
		for (int i = 0; i < numRules; i++) {			
			final AlarmCondition ac = AlarmCondition.parse(portions[index]);
			if (ac!=null) {
				a.rules.add(ac);
				
				// clear the aggregation method when the alarm key does not allow it
				if (ac.getAggregationMethod() != null && !a.getContext().supportsAggregation()) {
					ac.setAggregationMethod((RiskNavConstants.GreekAggregationMethod) null);
				}
			}
			index++;
		}
		// Returns the declared count, not the number of rules added; parseSerialized uses it to
		// step over the rule tokens.
		return numRules;
	}

	/**
	 * Creates alarm from the pipe-separated serialized form
	 * 
	 * @param STR Serialized alarm, may be null
	 * @param portfolioDesc Human-readable Portfolio we are building alarm for
	 * @param optGroupDesc Human-readable Option Group we are building alarm for
	 * @return Alarm Preloaded alarm based on given criteria
	 */
	public static Alarm parseSerialized(final String STR,
			final String portfolioDesc, final String optGroupDesc) {
		if (STR == null)
			return null;
		
		String ser = STR.trim();
		if (ser.length() <= 0) 
			return null;

		Alarm a = null;
		try {
			// String.split drops trailing empty tokens, so "K1|34|2|r1|r2||" yields five tokens.
			final String[] portions = STR.split("\\|");
			// Fewer than four tokens cannot hold a key, flags, a count and anything after it, so
			// null is returned.
			if (portions.length<=3)
				return null;
			int index = 0;
			a = create(portions[index++], portfolioDesc, optGroupDesc);
			if (a!=null) {
				a.unpackFlags(Integer.parseInt(portions[index++]));			
				// Skips the count token and each rule token: with count 2 starting at index 2,
				// index becomes 2 + 2 + 1 = 5.
				index += parseRules(a, portions, index) + 1;
				if (a.locked) {
					StringBuilder op = new StringBuilder();
					// The remaining non-blank tokens are rejoined with "|", restoring a portfolio
					// name that itself contained pipes.
					for (int i = index; i < portions.length; i++) {
						String portion = portions[i].trim();
						if (portion.length() > 0) {
							op.append(i == index ? "" : "|");
							op.append(portions[i]);
						}
					}
					String opstr = op.toString();
					if (opstr.length() > 0)
						a.setPortfolioName(opstr);
				}
			}
			return a;
		} catch (final Exception ex) {
			LogWriter.Warn(Alarm.class, "Invalid serialized alarm", STR, ex);
			// As in parseXml, a partly built alarm is returned after logging; it is null only if
			// create failed.
			return a;
		}
	}

	/**
	 * Create an Alarm
	 * 
	 * @param key AlarmKey
	 * @param portfolioDescription Name of Portfolio
	 * @param optGroupDescription Name of OptionGroup
	 * @return Alarm
	 * @throws ParseException Invalid alarm key
	 */
	public static Alarm create(final String key, final String portfolioDescription,
			final String optGroupDescription) throws ParseException {
		// AlarmKey.create may throw ParseException for a bad key string, and the exception passes
		// to the caller.
		AlarmKey akey = AlarmKey.create(key, portfolioDescription,
				optGroupDescription);
		return new Alarm(akey);
	}

	/**
	 * getPortfolioName: Optional name for Option Portfolio defining this Alarm
	 * 
	 * @return String 
	 */
	public String getPortfolioName() {
		return portfolioName;
	}

	/**
	 * Set optional name for Option Portfolio; null clears it
	 * 
	 * @param s String 
	 */
	public void setPortfolioName(final String s) {
		// A null name clears the lock rather than storing null.
		if (s == null ) {
			clearPortfolioName();
			return;
		}
		// Setting a name always locks the alarm and fires a change through setLocked.
		setLocked(true);
		portfolioName = s;
		Messages.record("Alarm/OptPf");
	}

	/**
	 * Clear out any optional name for Option Portfolio defining this Alarm
	 */
	public void clearPortfolioName() {
		setLocked(false);
		portfolioName = null;
	}
	
	public boolean isLocked() {
		return locked;
	}
	
	private void setLocked(boolean b) {
		locked = b;
		fireChange();
	}

	/**
	 * Get ContractID for Portfolio concerned by this Alarm
	 * 
	 * @return ContractID for portfolio
	 */
	public ContractID getContractId() {
		return key.getContractId();
	}

	public boolean isBlocked() {
		// Blocked means locked by a portfolio name while at least one rule is active.
		return (isLocked() && hasActiveRule());
	}

	public boolean isSound() {
		return sound;
	}

	public void setSound(boolean b) {
		sound = b;
		fireChange();
	}

	public boolean isPopup() {
		return popup;
	}

	public void setPopup(boolean b) {
		popup = b;
		fireChange();
	}	

	public void setSingleOrder(SingleOrderIf soi) {
		singleOrder  = soi;
		if (singleOrder != null)
			Messages.record("Alarm/SnglOrder");
		fireChange();
	}

	public SingleOrderIf removeSingleOrder() {
		SingleOrderIf ret = singleOrder;
		singleOrder = null;
		fireChange();
		return ret;
	}

	public SingleOrderIf getSingleOrder() {
		return singleOrder;
	}

	public boolean hasSingleOrder() {
		return (singleOrder != null);
	}

	public static String serializeSingleOrder(SingleOrderIf soi) {
		if (soi != null) {
			StringBuilder buf = new StringBuilder();
			// Written as conid@exchange|params, which deserializeSingleOrder splits apart again.
			buf.append(soi.getConid()).append("@").append(soi.getExchange()).append("|").append(soi.getSerializedOrderParams()); // our format
			return buf.toString();
		}
		return "";
	}

	public static SingleOrderIf deserializeSingleOrder(String str) {
		if (str == null || str.length() == 0)
			return null;
		// Only the first '|' separates the fields, so the params may contain pipes; text without
		// '|' or '@' makes substring throw StringIndexOutOfBoundsException.
		int ind = str.indexOf('|');
		String conid = str.substring(0, ind);
		String params = str.substring(ind + 1); // serialized params
		ind = conid.indexOf("@");
		ContractID contractId = ContractID.valueOf(conid.substring(0, ind));
		String exchange = conid.substring(ind + 1);
		// The whole input text is kept so that toString returns it unchanged.
		return new SerializedSingleOrder(params, exchange, contractId, str);
	}

	/**
	 * Read through getMode and written through setMode.
	 */
	private static int defaultFlag = 0;

	public static void setMode(final int i) {
			defaultFlag = i;
	}
	
	public static int getMode() {
		return defaultFlag;
	}
	
	public static int getDefaultFlag() {
		// Returns 123 when the mode is 0 and returns 0 for any other mode.
		return (getMode()==0 ? 123 : 0);
	}
	
	static {
		// Class loading changes a mode of 0 to 22, so getDefaultFlag returns 0 unless setMode(0)
		// is called later.
		if (getMode() == 0)
			setMode(22);
	}

}
