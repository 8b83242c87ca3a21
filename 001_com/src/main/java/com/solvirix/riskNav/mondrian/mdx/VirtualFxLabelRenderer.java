/*
 * Renders a label from capture group 1, preceded by " Without Virtual FX " when group 2 is "NoFx"
 * and by a single space for any other postfix. This applies when
 * MdxMeasureTemplates.getRiskNavConstants() returns null. For example, ("Short", "NoFx") gives "
 * Without Virtual FX Short".
 */
package com.solvirix.riskNav.mondrian.mdx;

import com.solvirix.riskNav.mondrian.AbstractCaptionPart;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.util.Objects;
import java.util.regex.Matcher;

class VirtualFxLabelRenderer extends AbstractCaptionPart
{
	final MdxMeasureTemplates owner ;
	
	VirtualFxLabelRenderer( MdxMeasureTemplates owner, String matchStr )
	{
		super( matchStr ) ;
		this.owner = owner ;
	}
	
	@Override
	public String render( Matcher m, int idx )
	{
		RiskNavConstants[] c = MdxMeasureTemplates.getRiskNavConstants() ;
		String postFix = m.group( 2 ) ;
		String prefix = c == null ? 	
				( Objects.equals( "NoFx", postFix ) ? " Without Virtual FX " : " " )
				: "NoFx" ;
		
		return prefix+m.group( 1 ) ;
	}
}
