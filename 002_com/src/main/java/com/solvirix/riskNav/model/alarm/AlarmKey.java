package com.solvirix.riskNav.model.alarm;

import com.ib.jolt.ref.contract.ComboConID;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.time.Expiry;
import com.solvirix.riskNav.db.AccountScope;
import com.solvirix.riskNav.model.olap.MemberKeys;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.Objects;

import riskenv.risknav.AlarmKeyIf;
import riskfeed.api.IssuerITF;
import riskfeed.api.IssuerITF.IssuerType;

/**
 * Identifies the place of an alarm: the tab category, then either the bond path (issuer type, issuer,
 * contract) or the contract path (underlying, combo, future underlying, expiration, contract), and the
 * store (clearing, account, model) the alarm belongs to. The level names the depth of the alarm.
 */
public class AlarmKey implements AlarmKeyIf
{
	/** Level of an alarm within the alarm tree. */
	public enum Level
	{
		/** Portfolio-level (single pivot-table). */
		PORTFOLIO,
		/** Level-1 Underlying */
		UNDERID,
		/** Level-2 Combo */
		COMBO,
		/** Level-3 Future-Underlying */
		FUTUNDER,
		/** Level-4 Expiration */
		EXPIRY,
		/** Level-? Country */
		ISSUERTYPE,
		/** Level-? Issuer (sub-category country) */
		ISSUER,
		/** Specific contract without combo */
		POSITION;
	}

	/** Kind of the alarm's query against the risk tables. */
	public enum Type
	{
		PortfolioId, PortAssetType, Symbol, Underlier, ComboUnderlier, FutUnderlier, OptionUnderlier, Contract;
	}

	private static final String SEP = ";";
	private static final String ENC = "UTF-8";

	private final TabCategory category;
	private final Level level;
	private final IssuerType issuerType;
	private final String issuerId;
	private final ContractID underId;
	private final String comboName;
	private final ContractID futUnderId;
	private final String expiry;
	private final ContractID conId;
	private final AlarmStoreKey storeKey;
	private String portfolioName;

	private AlarmKey(TabCategory category, Level level, IssuerType issuerType, String issuerId, ContractID underId,
			String comboName, ContractID futUnderId, String expiry, ContractID conId, AlarmStoreKey storeKey)
	{
		this.category = category;
		this.level = level;
		this.issuerType = issuerType;
		this.issuerId = issuerId;
		this.underId = underId;
		this.comboName = comboName;
		this.futUnderId = futUnderId;
		this.expiry = expiry;
		this.conId = conId;
		this.storeKey = storeKey == null ? AlarmStoreKey.DEFAULT_KEY : storeKey;
	}

	//---------------------------------------
	// F A C T O R I E S
	//---------------------------------------
	/** Key of a bond alarm: the deepest given of issuer type, issuer and contract sets the level. */
	public static AlarmKey create(IssuerType type, String issuerId, ContractID conid, AlarmStoreKey storeKey)
	{
		Level level = type == null ? Level.PORTFOLIO
				: issuerId == null ? Level.ISSUERTYPE
				: valid(conid) == null ? Level.ISSUER : Level.POSITION;
		return new AlarmKey(TabCategory.Bond, level, type, issuerId, null, null, null, null, valid(conid), storeKey);
	}

	/** Key on the contract path: the deepest given of the contract ids, expiry and combo sets the level. */
	public static AlarmKey create(TabCategory category, ContractID underId, ContractID futUnderId, String expiry,
			ContractID conid, String comboName, AlarmStoreKey storeKey)
	{
		underId = valid(underId);
		futUnderId = valid(futUnderId);
		conid = valid(conid);
		expiry = text(expiry);
		comboName = text(comboName);
		Level level = underId == null ? Level.PORTFOLIO
				: conid != null ? Level.POSITION
				: expiry != null ? Level.EXPIRY
				: futUnderId != null ? Level.FUTUNDER
				: comboName != null ? Level.COMBO : Level.UNDERID;
		if (level == Level.PORTFOLIO)
			return new AlarmKey(category, level, null, null, null, null, null, null, null, storeKey);
		return new AlarmKey(category, level, null, null, underId, comboName, futUnderId, expiry, conid, storeKey);
	}

	/** Key of the pivot member: symbol, combo, underlying and expiration of the member. */
	public static AlarmKey create(TabCategory category, MemberKeys member, AlarmStoreKey storeKey)
	{
		if (member == null)
			return create(category, null, null, null, null, null, storeKey);
		return create(category, member.getContractId(), member.getUnderlyingId(), member.getExpirationName(),
				member.hasContract() ? member.getContract() : null, member.getComboName(), storeKey);
	}

	/** @see #create(IssuerType, String, ContractID, AlarmStoreKey) */
	public static AlarmKey forIssuer(IssuerType type, String issuerId, ContractID conid, AlarmStoreKey storeKey)
	{
		return create(type, issuerId, conid, storeKey);
	}

	/** @see #create(TabCategory, ContractID, ContractID, String, ContractID, String, AlarmStoreKey) */
	public static AlarmKey forCategory(TabCategory category, ContractID underId, ContractID futUnderId, String expiry,
			ContractID conid, String comboName, AlarmStoreKey storeKey)
	{
		return create(category, underId, futUnderId, expiry, conid, comboName, storeKey);
	}

	/**
	 * Reads a key written by {@link #getKey()}. A key without a store keeps the default account and model
	 * under the given backend (clearing).
	 */
	public static AlarmKey create(String key, String backendName, String portfolioName) throws ParseException
	{
		if (key == null)
			throw new ParseException("Missing alarm key", 0);
		String[] f = key.split(SEP, -1);
		if (f.length < 10)
			throw new ParseException("Invalid alarm key: " + key, 0);
		try
		{
			Level level = Level.valueOf(f[0]);
			TabCategory category = TabCategory.valueOf(f[1]);
			AlarmStoreKey storeKey = null;
			if (f.length >= 13)
				storeKey = AlarmStoreKey.create(dec(f[10]), f[11].isEmpty() ? "" : dec(f[11]), dec(f[12])); // a store key's account is never null: "" stays the empty account
			else if (backendName != null)
				storeKey = AlarmStoreKey.create(backendName, AlarmContext.DEFAULT_ACCOUNT, AlarmContext.DEFAULT_MODEL);
			String type = dec(f[2]);
			AlarmKey result = new AlarmKey(category, level, type == null ? null : IssuerType.valueOf(type), dec(f[3]),
					conid(f[4]), dec(f[5]), conid(f[6]), dec(f[7]), conid(f[8]), storeKey);
			result.portfolioName = portfolioName;
			return result;
		}
		catch (IllegalArgumentException e)
		{
			ParseException pe = new ParseException("Invalid alarm key: " + key, 0);
			pe.initCause(e);
			throw pe;
		}
	}

	//---------------------------------------
	// K E Y
	//---------------------------------------
	/** @return the string form of this key (without '|'), read back by {@link #create(String, String, String)} */
	public String getKey()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(level.name()).append(SEP).append(category.name()).append(SEP);
		sb.append(enc(issuerType == null ? null : issuerType.name())).append(SEP).append(enc(issuerId)).append(SEP);
		sb.append(enc(underId)).append(SEP).append(enc(comboName)).append(SEP).append(enc(futUnderId)).append(SEP);
		sb.append(enc(expiry)).append(SEP).append(enc(conId)).append(SEP).append(SEP);
		sb.append(enc(storeKey.getClearing())).append(SEP).append(enc(storeKey.getAccount())).append(SEP)
				.append(enc(storeKey.getModel()));
		return sb.toString();
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof AlarmKey && getKey().equals(((AlarmKey) o).getKey());
	}

	@Override
	public int hashCode()
	{
		return getKey().hashCode();
	}

	@Override
	public String toString()
	{
		return "AlarmKey[" + getKey() + "]";
	}

	//---------------------------------------
	// C A T E G O R Y   A N D   L E V E L
	//---------------------------------------
	public TabCategory getCategory() { return category; }

	public TabCategory getTabCategory() { return category; }

	/** @return the category whose risk tables hold the alarm's positions */
	public TabCategory getAssetType() { return category; }

	public Level getLevel() { return level; }

	public Type getType()
	{
		switch (level)
		{
			case PORTFOLIO: return Type.PortfolioId;
			case ISSUERTYPE: return Type.PortAssetType;
			case ISSUER: return Type.Symbol;
			case UNDERID: return Type.OptionUnderlier; // all the underlying's positions (AlarmQuery by underlier), hedged by their delta
			case COMBO: return Type.ComboUnderlier;
			case FUTUNDER: return Type.FutUnderlier;
			case EXPIRY: return futUnderId != null ? Type.FutUnderlier : Type.OptionUnderlier;
			default: return Type.Contract;
		}
	}

	public boolean isBond() { return category == TabCategory.Bond; }

	public boolean isFixedIncome() { return category == TabCategory.Bond || category == TabCategory.MoneyMarket; }

	/** @return true for keys queried with the fixed-income tables and measures */
	public boolean isSpecific() { return isFixedIncome(); }

	public boolean isPortfolio() { return level == Level.PORTFOLIO; }

	public boolean isCategoryLevel() { return level == Level.PORTFOLIO; }

	public boolean isIssuerTypeLevel() { return level == Level.ISSUERTYPE; }

	public boolean isIssuerLevel() { return level == Level.ISSUER; }

	public boolean isUnderlyingLevel() { return level == Level.UNDERID; }

	/** @return true on the second level of the contract path (the combo node below the underlying) */
	public boolean isExpirationLevel() { return level == Level.COMBO; }

	/** @return true on the third level of the contract path (the future underlying) */
	public boolean isContractLevel() { return level == Level.FUTUNDER; }

	/** @return true on the fourth level of the contract path (the expiration) */
	public boolean isLegLevel() { return level == Level.EXPIRY; }

	/** @return true for a key on a future itself (a future underlying without expiry below it) */
	public boolean isFuture() { return futUnderId != null && expiry == null && level != Level.PORTFOLIO; }

	public boolean isFutureOption() { return futUnderId != null && expiry != null; }

	public boolean isFutureUnderlying() { return level == Level.FUTUNDER; }

	/** @return true for a combo leg: a position key below a combo */
	public boolean isCombo() { return level == Level.POSITION && comboName != null; }

	public boolean isLeg() { return isCombo(); }

	/** @return true for a key on a combo as a whole */
	public boolean isComboPosition() { return level == Level.COMBO; }

	/** @return true when the alarm goes with the other legs of its combo */
	public boolean isLinked() { return isCombo(); }

	/** Greeks are aggregated over positions, so only keys above a single position aggregate. */
	public boolean supportsAggregation() { return level != Level.POSITION; }

	public boolean supportsGreeks() { return !isBond(); }

	//---------------------------------------
	// B O N D   P A T H
	//---------------------------------------
	public IssuerType getIssuerType() { return issuerType; }

	public boolean isIssuerScoped() { return issuerType != null; }

	public String getIssuerName() { return issuerId; }

	public String getIssuerId() { return issuerId; }

	public boolean hasIssuerId() { return level == Level.ISSUER || (isBond() && level == Level.POSITION && issuerId != null); }

	//---------------------------------------
	// C O N T R A C T   P A T H
	//---------------------------------------
	public ContractID getUnderId() { return underId; }

	public ContractID getUnderlyingId() { return underId; }

	public boolean hasUndConId() { return underId != null; }

	public ContractID getUndConId() { return underId; }

	public ContractID getFutUnderId() { return futUnderId; }

	public String getExpiry() { return expiry; }

	public ContractID getConId() { return conId; }

	public boolean hasConId() { return conId != null; }

	public String getComboKey() { return comboName; }

	public String getComboConId() { return comboName; }

	public String getComboKeyId() { return comboName; }

	/** @return the combo id indexing a leaf alarm: its contract and combo */
	public ComboConID getComboId()
	{
		ContractID id = conId == null ? ContractID.INVALID_CONID : conId;
		return comboName == null ? ComboConID.of(id) : ComboConID.of(id, comboName);
	}

	public ComboConID getCombo() { return getComboId(); }

	/** Node name of the second level of the contract path (the combo; "" for none). */
	public String getExpiration() { return comboName == null ? "" : comboName; }

	/** Node id of the third level of the contract path: the future underlying, else the underlying (invalid for none). */
	public ContractID getContractId() { return futUnderId != null ? futUnderId : underId != null ? underId : ContractID.INVALID_CONID; }

	/** Node name of the fourth level of the contract path (the expiration; "" for none). */
	public String getLegName() { return expiry == null ? "" : expiry; }

	/** Node id of a leaf: the position's contract. */
	public ContractID getLeafId() { return conId; }

	//---------------------------------------
	// S T O R E
	//---------------------------------------
	public AlarmStoreKey getStoreKey() { return storeKey; }

	public boolean hasClearing() { return !AlarmStoreKey.DEFAULT_KEY.equals(storeKey) && nonEmpty(storeKey.getClearing()); }

	public String getClearing() { return storeKey.getClearing(); }

	public String getClearingName() { return storeKey.getClearing(); }

	public boolean hasAccount() { return nonEmpty(storeKey.getAccount()) && !AlarmContext.DEFAULT_ACCOUNT.equals(storeKey.getAccount()); }

	public String getAccount() { return storeKey.getAccount(); }

	public String getAccountName() { return storeKey.getAccount(); }

	/** @return the trading account of the alarm's positions, null (the host's default) for the default store or the portfolio's own account ("") */
	public String getAccountId() { return hasAccount() ? storeKey.getAccount() : null; }

	public boolean hasModel() { return nonEmpty(storeKey.getModel()) && !AlarmContext.DEFAULT_MODEL.equals(storeKey.getModel()); }

	public String getModel() { return storeKey.getModel(); }

	public String getModelName() { return storeKey.getModel(); }

	public String getPortfolioName() { return portfolioName; }

	/** @return the account scope the store key names (the inverse of {@link AlarmStoreKey#fromRecord}) */
	public AccountScope getAccountScope() { return AccountScope.fromNames(getAccount(), getClearing(), getModel()); }

	/** @return true if the given position (its combo and contract) lies at or below this key's place */
	public boolean appliesTo(ComboConID combo, TpsContract contract)
	{
		if (level == Level.PORTFOLIO)
			return true;
		if (contract == null)
			return false;
		if (isIssuerScoped())
		{
			IssuerITF issuer = contract.getIssuer();
			return issuer != null && issuer.getIssuerType() == issuerType
					&& (issuerId == null || issuerId.equals(issuer.getIssuerId()))
					&& (conId == null || conId.equals(contract.getConid()));
		}
		if (conId != null)
			return conId.equals(combo.getConid()) && Objects.equals(comboName, combo.getComboKeyId());
		Expiry exp = contract.getExpiry();
		return underId.equals(contract.getGenericUnderlying().getConid())
				&& (comboName == null || comboName.equals(combo.getComboKeyId()))
				&& (futUnderId == null || futUnderId.equals(contract.getUnderlyingConid()))
				&& (expiry == null || expiry.equals(exp == null ? TpsContract.NO_EXPIRATION : exp.toYYYYMMDD()));
	}

	//---------------------------------------
	private static ContractID valid(ContractID id)
	{
		return ContractID.isValidConId(id) ? id : null;
	}

	private static boolean nonEmpty(String s)
	{
		return s != null && s.length() > 0;
	}

	private static String text(String s)
	{
		return s == null || s.length() == 0 || MemberKeys.NULL_MARKER.equals(s) || TpsContract.NO_EXPIRATION.equals(s) ? null : s;
	}

	private static String enc(Object o)
	{
		if (o == null)
			return "";
		try
		{
			return URLEncoder.encode(o instanceof ContractID ? Integer.toString(((ContractID) o).getConid()) : o.toString(), ENC);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static String dec(String s)
	{
		if (s == null || s.length() == 0)
			return null;
		try
		{
			return URLDecoder.decode(s, ENC);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static ContractID conid(String s)
	{
		String v = dec(s);
		return v == null ? null : ContractID.create(Integer.parseInt(v));
	}
}
