/*
 * Holds one alarm made of a key, a list of conditions, six option flags, an optional portfolio
 * name and an optional single order, and notifies one weakly held ChangeListener after each setter
 * or list change. Queries such as anyConditionTriggered, isBlocked and the describe methods walk
 * the conditions from last to first and combine each condition's triggered and stale state with
 * the group's flags. toString writes an XML properties form and fromXml reads it back, falling
 * back to deserialize for the older pipe-separated form written by serialize. Both forms pack the
 * flags into one integer and write conditions as a count followed by each condition's text. equals
 * and hashCode compare and hash that XML text.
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
import java.util.Objects;
import java.util.Properties;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import riskenv.risknav.SingleOrderIf;

public class AlarmGroup implements Iterable<AlarmCondition>{

	static {
		// phase is a static field shared by all instances, so whatever this block sets applies to
		// every AlarmGroup.
		if (getPhase() != 0) {
			setPhase(38);
		}
	}
	
	// persistent members
	private final AlarmKey key;
	/**
	 * These six flags are stored as single bits by packFlags. With the defaults shown, enabled and
	 * showPopup are set, so a new group packs to 2 + 32 = 34.
	 */
	private boolean active    = false;
	private boolean enabled   = true;
	private boolean alerting  = false;
	private boolean playSound = false;
	private boolean showPopup = true;
	private boolean locked    = false;
	/**
	 * setPortfolioName and clearPortfolioName keep this name in step with locked, but unpackFlags
	 * can set locked without giving a name.
	 */
	private String  portfolioName = null;
	private SingleOrderIf singleOrder = null;
	
	// transient members
	private PositionAlarm limits = null;

	/**
	 * Conditions stay in insertion order, and most loops below walk them from the last index down
	 * to 0.
	 */
	private final List<AlarmCondition> conditions = new ArrayList<>(2);

	public AlarmGroup(AlarmKey key) {
		this.key = key;
		this.limits = new PositionAlarm(this.key);
		Messages.record("Alarm");
	}

	public PositionAlarm getLimits() {
		return limits;
	}

	public AlarmCondition[] getConditions() {
		// toArray returns a fresh array here, so changing it does not change the group's list.
		return conditions.toArray(new AlarmCondition[size()]);
	}

	public boolean isAlerting() {
		return alerting;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public int size() {
		return conditions.size();
	}

	public AlarmCondition getCondition(int i) {
		return conditions.get(i);
	}

	public boolean isEmpty() {
		return conditions.isEmpty();
	}

	AlarmCondition[] copyConditions() {
		return conditions.toArray(new AlarmCondition[conditions.size()]);
	}

	@Override
	public Iterator<AlarmCondition> iterator() {
		// The iterator is over the live list, so removing through it changes the conditions
		// without calling fireChange.
		return conditions.iterator();
	}

	public AlarmKey getKey() {
		return key;
	}

	public void setChangeListener(ChangeListener listener) {
		// Only one listener is kept, and each call replaces the previous one. Because the
		// reference is weak, the group does not keep the listener alive.
		listenerRef = new WeakReference<>(listener);
	}
	
	// Setters

	public void setActive(boolean active) {
		// Each setter fires a change even when the new value equals the old one.
		this.active = active;
		this.fireChange();
	}

	public void setAlerting(boolean alerting) {
		this.alerting = alerting;
		this.fireChange();
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		this.fireChange();
	}

	public void activateAll() {
		// Marks every condition stale. anyConditionTriggered then skips those conditions until
		// deactivateAll clears the mark.
		for (int i = size() - 1; i > -1; i--) {
			getCondition(i).setStale(true);
		}
	}

	/**
	 * True only when the group's locked flag is set and at least one condition reports
	 * isTriggered.
	 */
	public boolean isBlocked() { 
		// Short-circuits: the conditions are only scanned when locked is set.
		boolean doActivate = isLocked();
		if (doActivate) {
			doActivate = anyConditionActive();
		}
		return doActivate;
	} 

	public boolean anyConditionTriggered() {
		// The group must be active and have at least one triggered condition. The loop then looks
		// for a condition that is triggered and also not stale. For example, with one triggered
		// but stale condition and one untriggered condition, the loop finds nothing and the method
		// returns false.
		if (anyConditionActive() && isActive()) {
			for (int i = size() - 1; i > -1; i--) {
				AlarmCondition condition = getCondition(i);
				if (condition.isTriggered()) {
					if (condition.isStale()) {
						continue; // check next - this one is stale
					} else {
						return true; // true if triggered and fresh
					}
				}
			}
		}
		return false;
	}

	public void deactivateAll() {
		for (int i = size() - 1; i > -1; i--) {
			// Clears the stale mark on every condition, so their triggered state counts again in
			// anyConditionTriggered.
			getCondition(i).setStale(false);
		}
	}

	public String describeWithOr(MeasureFormatSettings settings) {
		StringBuilder result = new StringBuilder();
		result.append("(");
		boolean first = true;
		// Because the loop runs backwards, conditions [a, b] come out as "(b OR a)", and an empty
		// group gives "()".
		for (int i = size() - 1; i > -1; i--) {
			AlarmCondition condition = getCondition(i);

			// The do/while(false) acts as a block that can be left early: break skips the
			// separator for the first condition only.
			do {
				if (first) {
					first = false;
					break;
				}
				result.append(" OR ");
			} while (false);

			result.append(condition.describe(settings));
		}
		result.append(")");
		return result.toString();
	}

	public String describeTriggered(MeasureFormatSettings settings) {
		StringBuilder result = new StringBuilder();
		result.append("(");
		boolean first = true;
		for (int i = size() - 1; i > -1; i--) {
			AlarmCondition condition = getCondition(i);

			// Only triggered conditions are written, joined by "; ". If none are triggered, the
			// result is "()".
			if (condition.isTriggered()) {
				do {
					if (first) {
						first = false;
						break;
					}
					result.append("; ");
				} while (false);

				result.append(condition.describe(settings));
			}
		}
		result.append(")");
		return result.toString();
	}

	public boolean containsMeasure(RiskMeasure measure) {
		for (int i = size() - 1; i > -1; i--) {
			AlarmCondition condition = getCondition(i);
			// Only triggered conditions are compared. measure.equals is called on the argument, so
			// a null measure throws NullPointerException when any condition is triggered.
			if (condition.isTriggered()) {
				if (measure.equals(condition.getMeasure())) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean anyConditionActive() {
		for (int i = size() - 1; i > -1; i--) {
			AlarmCondition condition = getCondition(i);
			// Returns true on the first triggered condition, whether or not it is stale.
			if (condition.isTriggered()) {
				return true;
			}
		}
		return false;
	}

	public void addCondition(AlarmCondition condition) {
		conditions.add(condition);
		this.fireChange();
	}

	public void removeCondition(AlarmCondition condition) {
		// Removes the first condition equal to the argument. If there is none, the list stays the
		// same but a change is still fired.
		conditions.remove(condition);
		this.fireChange();
	}

	public void removeConditionAt(int i) {
		conditions.remove(i);
		this.fireChange();
	}

	// Internal

	private transient WeakReference<ChangeListener> listenerRef = null;

	private void fireChange() {
		// There is nothing to notify if no listener was ever set, or if the listener has been
		// garbage-collected.
		if (listenerRef == null) {
			return;
		}
		ChangeListener listener = listenerRef.get();
		if (listener == null) {
			return;
		}
		listener.stateChanged(new ChangeEvent(this));
	}

	/** The bit mask of the 'active' flag. */
	private static final int F_ACTIVE = 1;

	/** The bit mask of the 'enabled' flag. */
	private static final int F_ENABLED = 2;

	/** The bit mask of the 'alerting' flag. */
	private static final int F_ALERTING = 4;

	/** The bit mask of the 'locked' flag. */
	private static final int F_LOCKED = 8;

	/** The bit mask of the 'playSound' flag. */
	private static final int F_PLAY_SOUND = 16;

	/** The bit mask of the 'showPopup' flag. */
	private static final int F_SHOW_POPUP = 32;

	/** Returns an integer where the option flags have been packed into bits. */
	private int packFlags() {
		// Each true flag ORs in its bit. For example, active, enabled and showPopup give 1 + 2 +
		// 32 = 35.
		int result = 0;
		if (active) { 
			result |= F_ACTIVE;
		}
		if (enabled) { 
			result |= F_ENABLED;
		}
		if (alerting) { 
			result |= F_ALERTING;
		}
		if (locked) { 
			result |= F_LOCKED;
		}
		if (playSound) { 
			result |= F_PLAY_SOUND;
		}
		if (showPopup) { 
			result |= F_SHOW_POPUP;
		}
		return result;
	}

	/** Sets the option flags from the specified bit-packed integer argument. */
	private void unpackFlags(int flags) {
		// Every flag is overwritten, so a bit missing from the input turns that option off.
		active    = (flags & F_ACTIVE) != 0;    
		enabled   = (flags & F_ENABLED) != 0;    
		alerting  = (flags & F_ALERTING) != 0;    
		locked    = (flags & F_LOCKED) != 0;    
		playSound = (flags & F_PLAY_SOUND) != 0;    
		showPopup = (flags & F_SHOW_POPUP) != 0;    
	}
	
	// Serialization
	
	private static final String K = "K"; // key
	/**
	 * These short names are the property keys used by toString and fromXml. Changing them means
	 * stored alarms written earlier are no longer read.
	 */
	private static final String C = "C"; // serialized conditions
	private static final String O = "O"; // options
	private static final String OP = "OP"; // portfolio name
	private static final String SO = "SO"; // serialized single order

	/** Returns a serialized representation of this object. */
	@Override
	public String toString() {
		Properties props = new Properties();
		// key.getKey() is the same text that createAlarm hands to AlarmKey.create when reading
		// back.
		props.setProperty(K, key.getKey());
		props.setProperty(O, Integer.toString(packFlags()));
		props.setProperty(C, serializeConditions());
		// The portfolio name is written only while locked is set, which matches the check made
		// when reading it back in fromXml and deserialize.
		String optPf =  isLocked() && getPortfolioName() != null ? getPortfolioName() : "";
		props.setProperty(OP, optPf);
		// An absent order is written as an empty string, and parseOrder returns null for that.
		props.setProperty(SO, serializeOrder(singleOrder));
		return PropertiesUtils.propsToXml(props,"");
	}
	
	public static AlarmGroup fromXml(String ser, String backendName, String portfolioName) {
		Properties p = null;
		try {
			// Any parse failure is swallowed here, so that a null or empty result can send the
			// text to the older pipe format below.
			p = PropertiesUtils.xmlToProps(ser);
		} catch (Exception e) {
		}
		if (p == null || p.size() == 0) {
			LogWriter.Info(AlarmGroup.class,"Importing old alarm format...");
			return deserialize(ser, backendName, portfolioName);
		}
		String key = p.getProperty(K);
		String conditions = p.getProperty(C);
		String options = p.getProperty(O);
		// The key, conditions and options properties are required. OP and SO may be absent.
		if (null == key || null == conditions || null == options) {
			return null;
		}
		AlarmGroup alarm = null;
		try {
			// An exception after createAlarm is logged, and the partly built alarm is still
			// returned. If createAlarm itself throws, null is returned.
			alarm = createAlarm(key, backendName, portfolioName);
			alarm.unpackFlags(Integer.parseInt(options));
			// The C property has the form count|cond|cond|, so reading starts at index 0 with the
			// count.
			loadConditions(alarm,conditions.split("\\|"),0);
			if (alarm.locked) {
				alarm.setPortfolioName(p.getProperty(OP));
			}
			String soi = p.getProperty(SO);			
			if (soi != null) {
				alarm.setSingleOrder(parseOrder(soi));
			}
		} catch (Exception ex) {
			LogWriter.Warn(AlarmGroup.class, ex);
		}
		
		return alarm;
	}

	/** Returns a serialized representation of this object. */
	public String serialize() {
		StringBuilder buffer = new StringBuilder();
		// The layout is key|flags|count|cond...|portfolio|. serializeConditions already ends with
		// "|", so the portfolio name follows it directly.
		buffer.append(key.getKey()).append("|");
		buffer.append(packFlags()).append("|");
		buffer.append(serializeConditions());
		String optPf =  isLocked() ? getPortfolioName() : "";
		buffer.append(optPf).append("|");
		return buffer.toString();
	}

	private String serializeConditions() {
		StringBuilder buffer = new StringBuilder();
		AlarmCondition[] conditionArray = conditions.toArray(new AlarmCondition[0]);
		// The count is written first so that loadConditions knows how many following pieces are
		// conditions. For example, two conditions give "2|c1|c2|".
		buffer.append(conditionArray.length).append("|");
		for (AlarmCondition cond : conditionArray) {
			buffer.append(cond.toString()).append("|");
		}
		return buffer.toString();
	}

	private static int loadConditions(AlarmGroup alarm, String[] conditionArray, int offset) throws ParseException {
		int i = offset;
		// i is moved past the count, so condition n is read from offset + 1 + n.
		int count = Integer.parseInt(conditionArray[i++]);
		for (int n = 0; n < count; n++) {
			AlarmCondition condition = AlarmCondition.parse(conditionArray[i + n]);
			// A condition that parses to null is skipped but still counted. The return value is
			// therefore the count read from the text, not the number of conditions added.
			if (condition == null) {
				continue;
			}
			alarm.conditions.add(condition);
			// An aggregation method is dropped when the key does not support aggregation, so
			// loaded conditions always match their key.
			if (condition.getAggregationMethod() != null
					&& ! alarm.getKey().supportsAggregation()) {
				condition.setAggregationMethod((RiskNavConstants.GreekAggregationMethod) null);
			}
		}
		return count;
	}

	/** Returns an AlarmGroup created from a serialized string, or null if the input is empty or no alarm can be created. */
	public static AlarmGroup deserialize(String ser, String backendName, String portfolioName) {
		String trimmed;
		if (ser == null) {
			return null;
		} else {
			trimmed = ser.trim();
		}
		if (trimmed.length() <= 0) {
			return null;
		}

		AlarmGroup alarm = null;
		try {
			// Fewer than four pieces cannot hold the key, the flags, a count and a trailing
			// portfolio field, so the method then returns null.
			String[] split = ser.split("\\|");
			if (split.length > 3) {
				int i = 0;
				alarm = createAlarm(split[i++], backendName, portfolioName);
				if (alarm != null) {
					alarm.unpackFlags(Integer.parseInt(split[i++]));
					// loadConditions returns the count, and the extra 1 steps over the count piece
					// itself. For example, with key|flags|2|c1|c2|pf, i goes from 2 to 5, which is
					// the portfolio piece.
					i += loadConditions(alarm, split, i) + 1; // skip the condition count and the conditions

					if (alarm.locked) {
						StringBuilder optPort = new StringBuilder();
						// Non-blank pieces after the conditions are joined back with "|", so a
						// portfolio name that itself contains "|" is rebuilt.
						for (int n = i; n < split.length; n++) {
							String str = split[n].trim();
							if (str.length() > 0) {
								optPort.append((n == i) ? "" : "|").append(split[n]);
							}
						}
						String optPortStr = optPort.toString();
						if (optPortStr.length() > 0) {
							alarm.setPortfolioName(optPortStr);
						}
					}
					return alarm;
				}
			}
		} catch (Exception ex) {
			LogWriter.Warn(AlarmGroup.class, "Invalid serialized alarm", ser, ex);
		}
		return alarm;
	}

	public static AlarmGroup createAlarm(String key, String backendName, String portfolioName) throws ParseException {
		AlarmKey alarmKey = AlarmKey.create(key, backendName, portfolioName);
		return new AlarmGroup(alarmKey);
	}

	public String getPortfolioName() {
		return portfolioName;
	}

	public void setPortfolioName(String port) {
		// null means no portfolio. That path clears the name and unlocks, while any other value
		// locks.
		if (port == null) {
			clearPortfolioName();
			return;
		}
		setLocked(true);
		this.portfolioName = port;

		Messages.record("Alarm/OptPf");
	}

	public void clearPortfolioName() {
		setLocked(false);
		portfolioName = null;
	}

	public boolean isLocked() {
		return locked;
	}

	private void setLocked(boolean locked) {
		this.locked = locked;
		this.fireChange();
	}

	public ContractID getContractId() {
		return key.getContractId();
	}

	public boolean getPlaySound() {
		return playSound;
	}

	public void setPlaySound(boolean playSound) {
		this.playSound = playSound;
		this.fireChange();
	}

	public boolean getShowPopup() {
		return showPopup;
	}

	public void setShowPopup(boolean showPopup) {
		this.showPopup = showPopup;
		this.fireChange();
	}

	public void setSingleOrder(SingleOrderIf soi) {
		this.singleOrder = soi;
		if (this.singleOrder != null) {
			Messages.record("Alarm/SnglOrder");
		}

		this.fireChange();
	}


	public SingleOrderIf takeSingleOrder() {
		// Hands the order over once: the caller gets it and the group no longer holds it.
		SingleOrderIf temp = singleOrder;
		singleOrder = null;
		this.fireChange();
		return temp;
	}


	public SingleOrderIf getSingleOrder() {
		return singleOrder;
	}

	public boolean hasSingleOrder() {
		return singleOrder != null;
	}

	/**
	 * Returns a serialized representation of the order.
	 * The combo key prefix is included only when the order has one.
	 */
	public static String serializeOrder(SingleOrderIf soi ) {
		String SEP = "|";
		if (soi == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();

		String ck = soi.getComboKeyId();
		// The "#" after the combo key lets parseOrder tell the combo key apart from the conid.
		if (ck != null) {
			sb.append(ck).append("#");
		}

		sb.append(soi.getConid()).append("@").append(soi.getExchange());
		sb.append(SEP).append(soi.getSerializedOrderParams());
		return sb.toString();
	}

	/** Parses the format written by serializeOrder: [comboKey#]conid@exchange|orderParams. */
	public static SingleOrderIf parseOrder(String input) {
		String SEP = "|";
		if (input == null) {
			return null;
		}
		if (input.length() == 0) {
			return null;
		}

		// Example: "CK#123@EXCH|p" splits into the prefix "CK#123@EXCH" and the suffix "p". Input
		// with no "|" makes i -1, and substring then throws StringIndexOutOfBoundsException.
		int i = input.indexOf(SEP);
		String prefix = input.substring(0,i);
		String suffix = input.substring(i+1);
		int atIdx = prefix.indexOf("@");
		// With no "#", indexOf gives -1, which is clamped to 0. ck then stays null and the conid
		// starts at offset 0. In the example, "#" is at index 2, so ck is "CK", the offset is 3,
		// the conid text is "123" and the exchange is "EXCH".
		int idxPoundSign = Math.max(0,prefix.indexOf("#"));
		String ck = null;
		if (idxPoundSign>0) {
			ck = prefix.substring(0, idxPoundSign);
		}
		int offset = idxPoundSign + (idxPoundSign>0 ? 1 : 0);
		ContractID cid = ContractID.valueOf(prefix.substring(offset, atIdx));
		String exchange = prefix.substring(atIdx+1);
		return new SingleOrderImpl(
				suffix, exchange, cid, ck, input);
	}

	@Override
	public boolean equals(Object otherObj) {
		if (otherObj == this) {
			return true;
		}

		if (otherObj == null) {
			return false;
		}

		if (!(otherObj instanceof AlarmGroup)) {
			return false;
		}

		// Two groups are equal when their XML forms match. That covers the key, flags, conditions,
		// the portfolio name while locked, and the single order, but not the listener or limits.
		String thisStr = this.toString();
		return Objects.equals(thisStr, otherObj.toString());
	}

	@Override
	public int hashCode() {
		// The hash follows the XML form, so changing a group after putting it in a hash-based
		// collection changes its hash code.
		return this.toString().hashCode();
	}

	// The names the 001 callers use for the same members

	public AlarmKey getContext() { return getKey(); }
	/**
	 * Each of these one-line members forwards to the matching method above, with the same behavior
	 * and change notifications.
	 */
	public PositionAlarm getCriteria() { return getLimits(); }
	public AlarmCondition[] getRules() { return getConditions(); }
	public AlarmCondition getRule(int i) { return getCondition(i); }
	public void addRule(AlarmCondition condition) { addCondition(condition); }
	public void removeRuleAt(int i) { removeConditionAt(i); }
	public boolean hasActiveRule() { return anyConditionActive(); }
	public void enableAll() { activateAll(); }
	public void disableAll() { deactivateAll(); }
	public String describe(MeasureFormatSettings settings) { return describeWithOr(settings); }
	public String describeActive(MeasureFormatSettings settings) { return describeTriggered(settings); }
	public boolean isArmed() { return isEnabled(); }
	public void setArmed(boolean armed) { setEnabled(armed); }
	public boolean isTriggered() { return isAlerting(); }
	public boolean isFired() { return isAlerting(); }
	public boolean isSound() { return getPlaySound(); }
	public void setSound(boolean b) { setPlaySound(b); }
	public boolean isPopup() { return getShowPopup(); }
	public void setPopup(boolean b) { setShowPopup(b); }


	public static void setPhase(int value) {
		phase = value;
	}


	public static int getPhase() {
		return phase;
	}


	public static int zeroPhaseValue() {
		// Returns 82 only while phase is 0, and 0 otherwise.
		return (getPhase() == 0) ? 82 : 0;
	}

	/**
	 * This has no initializer, so phase starts at 0 until setPhase is called.
	 */
	private static int phase;

}
