/*
 * Renders in the same way as SpacedGroupRenderer: one space followed by capture group 2, with idx
 * not read. For a group 2 of "Long" the result is " Long".
 */
package com.solvirix.riskNav.mondrian.mdx;

import com.solvirix.riskNav.mondrian.AbstractCaptionPart;

import java.util.regex.Matcher;

class SpacedGroupRendererAlt extends AbstractCaptionPart
{
	final MdxMeasureTemplates owner ;
	
	SpacedGroupRendererAlt( MdxMeasureTemplates owner, String matchStr )
	{
		super( matchStr ) ;
		this.owner = owner ;
	}
	
	@Override
	public String render( Matcher m, int idx )
	{
		return " "+m.group( 2 ) ;
	}
}
