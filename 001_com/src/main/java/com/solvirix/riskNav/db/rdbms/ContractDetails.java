package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.ref.time.Expiry;
import com.solvirix.riskNav.db.DbUtils;

import riskfeed.api.ContractParameterDescriptors;
import riskfeed.api.ContractParameterITF;
import riskfeed.api.IndustryGroup;
import riskfeed.api.IssuerITF;

/**
 * Simple object to hold the details of a contract.
 */
public class ContractDetails {
    private ContractID conid;
    private IssuerITF issuer;
    private IndustryGroup industryGroup;
    private String underlying;
    private String label;
    private String assetType;
    private String maturity;
    private String couponRate;
    private ContractParameterDescriptors.CouponType couponType;
    private ContractParameterDescriptors.Optionality optionality;
    private String moodysRating;
    private long lookupId;
    private String settlementCurrency;
    private String state;
    private String countryOfIssue;
    private String issuerCountry;
    private String parentCountry;
    private String ultimateParentCountry;

    /**
     * Build a ContractDetails object
     * 
     * @param instrument from which to get values for fields
     */
    public ContractDetails(ContractParameterITF instrument) {
        typical(instrument);
    }

    private void typical(ContractParameterITF instrument) {
        this.conid = instrument.getConid();
        
        IssuerITF issuer = instrument.getExtendedAttribute(ContractParameterDescriptors.ISSUER);
        this.issuer = issuer;

        IndustryGroup industryGrp = instrument.getExtendedAttribute(ContractParameterDescriptors.INDUSTRY_GROUP);
        this.industryGroup = industryGrp;
        
        String underlying = instrument.getExtendedAttribute(ContractParameterDescriptors.IBUNDERLYING);
        this.underlying = underlying;
        
        String label = instrument.getLabel();
        this.label = label;
        
        String assetType = instrument.getAssetType().name();
        this.assetType = assetType;

        {
        	String setMaturity;
        	Expiry maturity = instrument.getExtendedAttribute(ContractParameterDescriptors.MATURITY);
        	// With checks skipped a dated maturity is printed here; a null or perpetual one takes
        	// the checked path, which stores null or the name PERPETUAL.
        	if (RiskDatabase.isSkipChecks() && maturity != null && !Expiry.PERPETUAL.equals(maturity)) {
        		setMaturity = maturity.print(1, "-");
        	}else {
            	// a perpetual maturity is stored by name
            	if( maturity==null )
            		setMaturity = null;
            	else {
            		// PERPETUAL is tested before printing so that it is stored by name rather than
            		// as a printed date.
            		if( Expiry.PERPETUAL.equals(maturity) )
            			setMaturity = "PERPETUAL";
            		else
            			setMaturity = maturity.print(1, "-");
            	}
        	}
        	this.maturity = setMaturity;
        }

        String couponRate = instrument.getExtendedAttribute(ContractParameterDescriptors.COUPON_RATE);
        this.couponRate = couponRate;

        this.couponType = instrument.getExtendedAttribute(ContractParameterDescriptors.COUPON_TYPE);
        this.optionality = instrument.getExtendedAttribute(ContractParameterDescriptors.OPTIONALITY);

        String moodysRating = instrument.getExtendedAttribute(ContractParameterDescriptors.MOODYS_CREDIT_RATING);
        this.moodysRating = moodysRating;

        // The lookup id is taken from DbUtils rather than from a single extended attribute.
        this.lookupId = DbUtils.assetOrderOf(instrument);

        // The settlement currency is required: a missing attribute throws NullPointerException
        // here, unlike the country fields below.
        Currency settlCur = instrument.getExtendedAttribute(ContractParameterDescriptors.SETTLEMENT_CURRENCY);
        this.settlementCurrency = settlCur.toString();
        // The location fields become empty strings when absent, unless checks are skipped, in
        // which case null is kept.
        this.state = emptyIfNull(instrument.getExtendedAttribute(ContractParameterDescriptors.STATE));
        this.countryOfIssue = emptyIfNull(instrument.getExtendedAttribute(ContractParameterDescriptors.COUNTRY_OF_ISSUE));
        this.issuerCountry = emptyIfNull(instrument.getExtendedAttribute(ContractParameterDescriptors.ISSUER_COUNTRY));
        this.parentCountry = emptyIfNull(instrument.getExtendedAttribute(ContractParameterDescriptors.PARENT_COUNTRY));
        this.ultimateParentCountry = emptyIfNull(instrument.getExtendedAttribute(ContractParameterDescriptors.ULTIMATE_PARENT_COUNTRY));
    }

    /**
     * Under skipped checks this returns its argument unchanged, null included.
     */
    private String emptyIfNull(String string){
		if( !RiskDatabase.isSkipChecks() ) {
			if( string==null)
				string = "";
		}
    	return string;
    }
    
    /**
     * @return the conid
     */
    public ContractID getConid() {
        return this.conid;
    }
    
    /**
     * @return the issuer
     */
    public IssuerITF getIssuer() {
        return this.issuer;
    }

    /**
     * @return the industryGroup
     */
    public IndustryGroup getIndustryGroup() {
        return this.industryGroup;
    }

    /**
     * @return the underlying
     */
    public String getUnderlying() {
        return this.underlying;
    }

    /**
     * @return A label representing this contract
     */
    public String getLabel() {
        return this.label;
    }

    /**
     * @return the assetType
     */
    public String getAssetType() {
        return this.assetType;
    }

    /**
     * @return the maturity
     */
    public String getMaturity() {
        return this.maturity;
    }

    /**
     * @return the couponRate
     */
    public String getCouponRate() {
        return this.couponRate;
    }

    /**
     * @return the couponType
     */
    public ContractParameterDescriptors.CouponType getCouponType() {
        return this.couponType;
    }

    public ContractParameterDescriptors.Optionality getOptionality() {
        return optionality;
    }

    /**
     * @return the moodysRating
     */
    public String getMoodysRating() {
        return this.moodysRating;
    }

    /**
     * @return the lookupId
     */
    public long getLookupId() {
        return this.lookupId;
    }

    /**
     * @return the Settlement Currency
     */
    public String getSettlementCurrency() {
        return this.settlementCurrency;
    }

    /**
     * @return the state
     */
    public String getState() {
        return this.state;
    }

    /**
     * @return the countryOfIssue
     */
    public String getCountryOfIssue() {
        return this.countryOfIssue;
    }

    /**
     * @return the issuerCountry
     */
    public String getIssuerCountry() {
        return this.issuerCountry;
    }

    /**
     * @return the parentCountry
     */
    public String getParentCountry() {
        return this.parentCountry;
    }

    /**
     * @return the ultimateParentCountry
     */
    public String getUltimateParentCountry() {
        return this.ultimateParentCountry;
    }

}
