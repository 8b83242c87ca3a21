// Stand-in for the host's risk feed API: riskfeed.api.ContractParameterDescriptors, the extended attributes of a contract.
package riskfeed.api;

import java.math.BigDecimal;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.ref.time.Expiry;

public class ContractParameterDescriptors {

	public enum CouponType { FIXED, FLOATING, ZERO }

	public enum Optionality { BULLET, CALLABLE, PUTABLE }

	public enum RelatedContractType { PriceVariate, StatisticalVariate }

	public static final Character CALL = Character.valueOf('C');
	public static final Character PUT = Character.valueOf('P');

	public static final ExtendedAttributeDescriptor<Character> RIGHT = d("RIGHT", Character.class);
	public static final ExtendedAttributeDescriptor<BigDecimal> STRIKE = d("STRIKE", BigDecimal.class);
	public static final ExtendedAttributeDescriptor<BigDecimal> MULTIPLIER = d("MULTIPLIER", BigDecimal.class);
	public static final ExtendedAttributeDescriptor<BigDecimal> PRICEFACTOR = d("PRICEFACTOR", BigDecimal.class);
	public static final ExtendedAttributeDescriptor<Expiry> LAST_TRADING_DATE = d("LAST_TRADING_DATE", Expiry.class);
	public static final ExtendedAttributeDescriptor<Expiry> MATURITY = d("MATURITY", Expiry.class);
	public static final ExtendedAttributeDescriptor<Currency> SETTLEMENT_CURRENCY = d("SETTLEMENT_CURRENCY", Currency.class);
	public static final ExtendedAttributeDescriptor<String> EX_STYLE = d("EX_STYLE", String.class);
	public static final ExtendedAttributeDescriptor<Boolean> DIVIDEND_PROTECTED = d("DIVIDEND_PROTECTED", Boolean.class);
	public static final ExtendedAttributeDescriptor<IssuerITF> ISSUER = d("ISSUER", IssuerITF.class);
	public static final ExtendedAttributeDescriptor<IndustryGroup> INDUSTRY_GROUP = d("INDUSTRY_GROUP", IndustryGroup.class);
	public static final ExtendedAttributeDescriptor<String> ISSUER_COUNTRY = d("ISSUER_COUNTRY", String.class);
	public static final ExtendedAttributeDescriptor<String> COUNTRY_OF_ISSUE = d("COUNTRY_OF_ISSUE", String.class);
	public static final ExtendedAttributeDescriptor<String> PARENT_COUNTRY = d("PARENT_COUNTRY", String.class);
	public static final ExtendedAttributeDescriptor<String> ULTIMATE_PARENT_COUNTRY = d("ULTIMATE_PARENT_COUNTRY", String.class);
	public static final ExtendedAttributeDescriptor<String> STATE = d("STATE", String.class);
	public static final ExtendedAttributeDescriptor<String> COUPON_RATE = d("COUPON_RATE", String.class);
	public static final ExtendedAttributeDescriptor<CouponType> COUPON_TYPE = d("COUPON_TYPE", CouponType.class);
	public static final ExtendedAttributeDescriptor<Optionality> OPTIONALITY = d("OPTIONALITY", Optionality.class);
	public static final ExtendedAttributeDescriptor<String> MOODYS_CREDIT_RATING = d("MOODYS_CREDIT_RATING", String.class);
	public static final ExtendedAttributeDescriptor<Double> FACE_VALUE = d("FACE_VALUE", Double.class);
	public static final ExtendedAttributeDescriptor<String> IBUNDERLYING = d("IBUNDERLYING", String.class);
	public static final ExtendedAttributeDescriptor<String> LISTING_EXCHANGE = d("LISTING_EXCHANGE", String.class);
	public static final ExtendedAttributeDescriptor<String> MARKETING_NAME = d("MARKETING_NAME", String.class);
	public static final ExtendedAttributeDescriptor<String> PRODUCT_TYPE = d("PRODUCT_TYPE", String.class);
	public static final ExtendedAttributeDescriptor<BigDecimal> KNOCKOUT_PRICE = d("KNOCKOUT_PRICE", BigDecimal.class);
	public static final ExtendedAttributeDescriptor<Boolean> REBATE_PRESENT = d("REBATE_PRESENT", Boolean.class);
	public static final ExtendedAttributeDescriptor<String> ECONOMIC_VALUE_RULE_NAME = d("ECONOMIC_VALUE_RULE_NAME", String.class);
	public static final ExtendedAttributeDescriptor<String> ECONOMIC_VALUE_RULE_ARGS = d("ECONOMIC_VALUE_RULE_ARGS", String.class);
	public static final ExtendedAttributeDescriptor<Boolean> HAS_ECONOMIC_VALUE_RULE = d("HAS_ECONOMIC_VALUE_RULE", Boolean.class);
	public static final ExtendedAttributeDescriptor<ContractID> RELATED_CONTRACT = d("RELATED_CONTRACT", ContractID.class);
	public static final ExtendedAttributeDescriptor<Double> RELATED_CONTRACT_MULTIPLIER = d("RELATED_CONTRACT_MULTIPLIER", Double.class);
	public static final ExtendedAttributeDescriptor<RelatedContractType> RELATED_CONTRACT_TYPE = d("RELATED_CONTRACT_TYPE", RelatedContractType.class);

	static <T> ExtendedAttributeDescriptor<T> d(String name, Class<T> type) {
		return new ExtendedAttributeDescriptor<>(name, type);
	}
}
