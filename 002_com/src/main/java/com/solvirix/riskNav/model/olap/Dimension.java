/*
 * Defines the dimensions and report columns as enum constants, each built from a DisplayName whose
 * settings the constructor turns into fixed strings and a visibility flag. The MDX names are
 * derived once at construction: the schema name is wrapped in brackets, and the all-level path
 * adds the DisplayName's path suffix. Caption and menu labels are stored as message tags and
 * translated on every call, while the export and schema names are returned as stored.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.Messages;

/** 
 * <p>Partial list of dimension and report columns</p>
 */
public enum Dimension implements ReportColumnOption
{
	CONTRACTS( DisplayName.create("Contract").setLongName("contracts").setPathSuffix("[All]")),
	COMPACT_CONTRACT,
	DESCRIPTION( DisplayName.create("Description").setLongName("dimension.description").setPathSuffix("[All]")),
	EXPIRY( DisplayName.create("Expiry").setLongName("dimension.expiry").setPathSuffix("[All Expiry]")),
	STRIKE( DisplayName.create("Strike").setLongName("dimension.strike")),
	RIGHT( DisplayName.create("Right").setLongName("dimension.right").setPathSuffix("[All Rights]")),
	ASSET_TYPE( DisplayName.create("AssetType").setLongName("dimension.assettype").setPathSuffix("[All Asset Types]")),
	INDUSTRY( DisplayName.create("Industry").setLongName("dimension.industrygroup").setPathSuffix("[All Industries]")),
	/**
	 * The feature flag is read only once, when the enum class is initialized, so a later change of
	 * the flag does not change whether COUNTRY is allowed.
	 */
	COUNTRY( DisplayName.create("Country").setLongName("dimension.country").setPathSuffix("[All Countries]").setVisible(FeatureFlags.isCountryEnabled())),
	RATING( DisplayName.create("Rating")),
	KNOCK_OUT( DisplayName.create("KnockOut").setLongName("dimension.knockout").setPivotName("KnockOutPrice")),
	REBATE( DisplayName.create("Rebate").setLongName("dimension.rebate")),
	MARKETING_NAME( DisplayName.create("MarketingName").setLongName("dimension.marketingname")),
	ISSUER( DisplayName.create("Issuer").setLongName("dimension.issuer")),
	MUNI_STATE,
	POSITION,
	PRIMARY( DisplayName.create("Primary").setLongName("dimension.primary")),
	ACCOUNT( DisplayName.create("Account").setLongName("dimension.account")),
	MODEL( DisplayName.create("Model").setLongName("dimension.model")),
	CLEARING( DisplayName.create("Clearing").setLongName("dimension.clearingbrokerage").setPivotName("ClearingBrokerage")),
	STRATEGY( DisplayName.create("Strategy").setLongName("dimension.strategy")),
	LONG_SHORT( DisplayName.create("LongShort").setLongName("dim.ls").setPivotName("Menu.Caption.LongShort").setShortName("MDX.Caption.LongShortDimName")),
	PRODUCT_TYPE( DisplayName.create("ProductType").setShortName("Product")),
	CURRENCY( DisplayName.create("Currency"));

	/**
	 * Column with placeholder display settings
	 */
	private Dimension() {
		// Used by COMPACT_CONTRACT, MUNI_STATE and POSITION, which carry only the placeholder name
		// and whatever defaults DisplayName gives.
		this( DisplayName.create("???"));
	}

	private Dimension( DisplayName quint){
		captionTag_ = quint.getShortName();
		exportName_ = DisplayName.getLongName(quint);
		menuItemTag_ = quint.getPivotName();
		schemaName_ = DisplayName.getName(quint);
		allowed_ = DisplayName.isVisible(quint);
		// If the schema name is Expiry, this gives [Expiry], and with EXPIRY's suffix the
		// all-level path is [Expiry][All Expiry], assuming DisplayName returns that suffix
		// unchanged.
		dimensionName_ = "[" + schemaName_ + "]";
		allLevel_ = dimensionName_ + quint.getPathSuffix();
	}

	/** @return the allLevel_ path used to query this dimension in MDX */
	public String getAllLevel() {
		return allLevel_;
		}

	/** @return the children path of the all level */
	public String getChildren() {
		// Appends the MDX Children function to the all-level path, e.g. [Expiry][All
		// Expiry].Children, which lists the members under the all level.
		return allLevel_ + ".Children";
	}

	/**
	 * @return the translated caption label
	 */
	public String getCaptionLabel() {
		// The translation is looked up on each call, so the label follows the current message set
		// rather than the one in use at enum initialization.
		return Messages.translate(captionTag_);
		}

	/**
	 * @return the export name
	 */
	public String getExportName() {
		return exportName_;
		}
	/**
	 * @return the schema name
	 */
	public String getSchemaName() {
		return schemaName_;
		}

	/** @return the MDX name of this dimension */
	public String getDimensionName() {
		return dimensionName_;
		}

	/** @return true if this column is allowed */
	public boolean isAllowed()
		{
		return allowed_;
		}

	/**
	 * @return the translated menu item label
	 */
	public String getMenuItemLabel() {
		 return Messages.translate(menuItemTag_);
		}

	// ========
	// DATA
	// ========

	private final String captionTag_;
	private final String exportName_;
	private final String menuItemTag_;
	private final String schemaName_;
	private final boolean allowed_;

	private final String dimensionName_;
	private final String allLevel_;

	}
