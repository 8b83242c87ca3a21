/*
 * Renders the SQL fragment for a matched PnL placeholder, reading the side from group 1 and a
 * postfix from group 2. The SQL path below is taken when MdxMeasureTemplates.getRiskNavConstants()
 * returns null. Postfix "B" selects VALUE times CONVERSION; any other postfix selects PNLDAY for
 * like-future rows and VALUE otherwise. Each product is NULL when an operand's NaN flag is set.
 * "Short" and "Long" pass the SQL to CaseWhenSql.caseWhenSign with true and false respectively;
 * any other side goes to wrapAbs.
 */
package com.solvirix.riskNav.mondrian.mdx;

import com.solvirix.riskNav.mondrian.AbstractCaptionPart;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.util.Objects;
import java.util.regex.Matcher;

class PnlDayRawSqlRenderer extends AbstractCaptionPart
{
	final MdxMeasureTemplates owner ;
	
	PnlDayRawSqlRenderer( MdxMeasureTemplates owner, String matchStr )
	{
		super( matchStr ) ;
		this.owner = owner ;
	}
	
	@Override
	public String render( Matcher m, int idx )
	{
		RiskNavConstants[] c = MdxMeasureTemplates.getRiskNavConstants() ;
		String postFix = m.group( 2 ) ;

		String rawSql = c == null ? 
			( Objects.equals( "B", postFix ) ?
			"CASEWHEN(FACT_TABLE.VALUEISNAN IS NULL AND FACT_TABLE.CONVERSIONISNAN IS NULL, FACT_TABLE.VALUE * FACT_TABLE.CONVERSION, NULL)"
			: "        CASEWHEN(FACT_TABLE.ISLIKEFUT = '1',\n"+
			"            CASEWHEN(FACT_TABLE.PNLDAYISNAN IS NULL AND FACT_TABLE.CONVERSIONISNAN IS NULL, FACT_TABLE.PNLDAY * FACT_TABLE.CONVERSION, NULL),\n"+
			"            CASEWHEN(FACT_TABLE.VALUEISNAN IS NULL AND FACT_TABLE.CONVERSIONISNAN IS NULL, FACT_TABLE.VALUE * FACT_TABLE.CONVERSION, NULL)\n"+
			"        )\n" )
		: "B" ; 

		boolean isShort = Objects.equals( "Short", m.group( 1 ) ) ;
		String ans = c == null ? 
		         ( isShort ? 
				    CaseWhenSql.caseWhenSign( rawSql, true )
		          : Objects.equals( "Long", m.group( 1 ) ) ? CaseWhenSql.caseWhenSign( rawSql, false ) : CaseWhenSql.wrapAbs( rawSql ) )
		       : ( isShort ? 
			   	    CaseWhenSql.caseWhenSign( rawSql, false )
		         : CaseWhenSql.wrapAbs( rawSql ) ) ;

		
		String result = "NoFx" ;
		if(c == null)
		{
			// Example: side "Long" with postfix "NoFx" gives wrapVirtualForex(caseWhenSign(rawSql,
			// false)); any other postfix returns the signed SQL unwrapped.
			result = Objects.equals( result, postFix ) ? CaseWhenSql.wrapVirtualForex( ans ) : ans ;			
		}

		return result ;
	}
}
