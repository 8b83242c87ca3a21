package com.solvirix.riskNav.model.olap;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.olap.ProfileSlicer.SlicerMeasure;
import com.solvirix.riskNav.util.Messages;

import java.util.Objects;
import java.util.Properties;

import riskfeed.api.IndustryGroup;

/**
 * Administration of the filter settings in the risk simulation report of a {@link Profile}.
 */
public class FilterSettings {
    /** Parent profile. */
    private final Profile profile;

    /** The type of instrument on which the simulation shall be restricted. */
    private String assetType = null;

    /** The right of the options. */
    private String right = null;

    /** The exchange style filter. */
    private String exchangeStyle = null;

    /** The slicer measure. */
    private SlicerMeasure slicerMeasure = null;

    /** The contract for which the JDM shall be limited. */
    private ContractID contractId = null;

    /** Unique identifier for the contract. */
    private String contractKey = null;

    /** The sector to use for filtering. */
    private IndustryGroup industryGroup = null;

    /** The source for this filter. */
    private Underlying source = null;

    /**
     * Creates an instance.
     *
     * @param profile
     *            The profile to apply the settings to.
     */
    public FilterSettings(final Profile profile) {
        this.profile = profile;
    }

    /**
     * Save current settings.
     *
     * @param props
     *            Properties to be saved.
     */
    public void store(final Properties props) {

        if (slicerMeasure != null) {
            // Stored as the enum name so that load can rebuild it with valueOf.
            props.put("filter.slicermeasure", slicerMeasure.name());
        }
        if (assetType != null) {
            // This key must stay the same in load, or saved asset type filters are lost.
            props.put("filter.asettype", assetType);
        }
        if (right != null) {
            props.put("filter.right", right);
        }
        if (exchangeStyle != null) {
            props.put("filter.exstyle", exchangeStyle);
        }
    }

    /**
     * Restore the previously saved settings.
     *
     * @param props
     *            The properties to load.
     */
    public void load(final Properties props) {
        // Missing keys load as null, which clears those filters.
        assetType = props.getProperty("filter.asettype");
        right = props.getProperty("filter.right");
        exchangeStyle = props.getProperty("filter.exstyle");
        final String consoleString = props.getProperty("filter.slicermeasure");
        // A missing slicer key leaves the current measure unchanged instead of clearing it. An
        // unknown name makes valueOf throw IllegalArgumentException.
        if (consoleString != null) {
            slicerMeasure = SlicerMeasure.valueOf(consoleString);
        }
    }

    /**
     * Provides the current asset type.
     *
     * @return The asset type in use.
     */
    public String getAssetType() {
        return assetType;
    }

    /**
     * Sets a new type filter.
     *
     * @param type
     *            The new type filter to use.
     */
    public void setAssetType(final String type) {
        // Objects.equals handles null on either side, so clearing an already cleared filter fires
        // no event.
        if (!Objects.equals(assetType, type)) {
            // Setting a non-null filter hides the matching column; clearing the filter leaves
            // column visibility unchanged.
            if ((assetType = type) != null) {
                this.profile.getColumnVisibility().setAssetType(false);
            }
            profile.notifyChanged();
        }
    }

    /**
     * Provides the current option right.
     *
     * @return The option right in use.
     */
    public String getRight() {
        return right;
    }

    /**
     * Applies a new option right.
     *
     * @param newRight
     *            The new option right to use.
     */
    public void setRight(final String newRight) {
        if (!Objects.equals(newRight, right)) {
            // Mirror of ColumnVisibility.setRight; because this only calls back for a non-null
            // value, the two setters do not recurse.
            if ((right = newRight) != null) {
                profile.getColumnVisibility().setRight(false);
            }
            profile.notifyChanged();
        }
    }

    /**
     * Provides the current exchange style.
     *
     * @return The exchange style in use.
     */
    public String getExchangeStyle() {
        return exchangeStyle;
    }

    /**
     * Applies a new exchange style.
     *
     * @param newStyle
     *            The new style to use.
     */
    public void setExchangeStyle(final String newStyle) {
        if (!Objects.equals(newStyle, exchangeStyle)) {
            exchangeStyle = newStyle;
            profile.notifyChanged();
        }
    }

    /**
     * Provides the slicer measure which has been selected.
     *
     * @return The selected measure.
     */
    public SlicerMeasure getSlicerMeasure() {
        return slicerMeasure;
    }

    /**
     * Applies a new slicer measure.
     *
     * @param newMeasure
     *            The measure to apply.
     */
    public void setSlicerMeasure(final SlicerMeasure newMeasure) {
        // Enum constants are unique, so reference comparison is enough to detect a change.
        if (newMeasure != slicerMeasure) {
            slicerMeasure = newMeasure;
            profile.notifyChanged();
        }
    }

    /**
     * Sets a new sector
     *
     * @param newSector
     *            The new sector to set.
     */
    public void setIndustryGroup(final IndustryGroup newSector) {
        // The comparison uses the incoming value before normalisation, so passing an any-sector
        // group while the filter is already null still fires a change.
        if (!Messages.areEqual(industryGroup, newSector)) {
            // The any-sector group is stored as null, so null is the single way to say "no sector
            // filter".
            industryGroup = newSector == null ? null
                : (newSector.isAnySector() ? null : newSector);
            profile.notifyChanged();
        }
    }

    /**
     * Applies a new source.
     *
     * @param source
     *            The source to apply.
     */
    public void setSource(final Underlying source) {
        // Notifies on every call, even when the source is unchanged.
        this.source = source;
        profile.notifyChanged();
    }

    /**
     * Determines whether a slicer measure is defined.
     *
     * @return True: A slicer measure is defined.
     */
    public boolean hasSlicerMeasure() {
        return slicerMeasure != null;
    }

    /**
     * Provides the contract for the filter.
     *
     * @return The contract used to filter on.
     */
    protected ContractID getContractId() {
        return contractId;
    }

    /**
     * Provides the contract key used for finding contracts quickly.
     *
     * @return Key to search the contract.
     */
    protected String getContractKey() {
        return contractKey;
    }

    /**
     * Access method for the contract which has been registered via {@link #setContractId}. This
     * method respects whether a contract has been registered in the first place.
     *
     * @return The contract to filter.
     */
    public ContractID findContractId() {
        // The contract counts as registered only when a key exists; setContractId keeps the key
        // and id in step.
        return contractKey == null ? null : contractId;
    }

    /**
     * Provides the industry group filter.
     *
     * @return The set industry group, or null for any sector.
     */
    public IndustryGroup getIndustryGroup() {
        return industryGroup;
    }

    /**
     * Provides the filter's source.
     *
     * @return The source to use for filtering.
     */
    public Underlying getSource() {
        // A missing source is reported as Underlying.DEFAULT, so callers never see null.
        return source == null ? Underlying.DEFAULT : source;
    }

    /**
     * Applies a new contract. This method also sets the contract key in order to find contracts
     * fast in the JDM.
     *
     * @param newContract
     *            The contract to set.
     */
    public void setContractId(final ContractID newContract) {
        // Unlike the other setters, this sends no change notification to the profile.
        if ((contractId = newContract) == null) {
            contractKey = null;
        } else {
            // The key wraps the conid in brackets, for example conid 1234 gives "[1234]".
            contractKey = "[" + contractId.getConid() + "]";
        }
    }

    // ===== the names the other part's callers use =====

    public String getAssetTypes() {
        return getAssetType();
    }

    public void setAssetTypes(final String types) {
        setAssetType(types);
    }

    public SlicerMeasure getMeasure() {
        return getSlicerMeasure();
    }

    public boolean isEnabled() {
        return hasSlicerMeasure();
    }

    public String getSelection() {
        return getContractKey();
    }

    public String getRangeFilter() {
        return getContractKey();
    }

    public String getSelectedContract() {
        return getContractKey();
    }

    public String getUnderlyingSelection() {
        return getContractKey();
    }

    public String getContractSelection() {
        return getContractKey();
    }

    public String getSelectedLevel() {
        return getContractKey();
    }

    public String getRawContractKey() {
        return getContractKey();
    }

    public ContractID getRawContractId() {
        return getContractId();
    }

    public Underlying getSelectedMember() {
        return getSource();
    }

    public Underlying getUnderlyingMember() {
        return getSource();
    }

    public Underlying getUnderlying() {
        return getSource();
    }

    public Underlying getLayout() {
        return getSource();
    }

    public String getExerciseStyle() {
        return getExchangeStyle();
    }

    public String getExpiryStyles() {
        return getExchangeStyle();
    }

    public String getRightText() {
        return getRight();
    }

    public String getRightFilter() {
        return getRight();
    }

    public void setExpiryStyles(final String value) {
        setExchangeStyle(value);
    }

    public void setRightText(final String value) {
        setRight(value);
    }

    public void setRightFilter(final String value) {
        setRight(value);
    }

    /** The source of the selected underlying contract, null when no contract is selected. */
    public Underlying getSourceFilter() {
        return contractKey == null ? null : getSource();
    }

    /** FilterPanel's name for the Measure row, as its twin OlapFilterPanel reads isEnabled: a slicer measure is set. */
    public boolean hasSelection() {
        return hasSlicerMeasure();
    }

    public void save(final Properties props) {
        store(props);
    }
}
