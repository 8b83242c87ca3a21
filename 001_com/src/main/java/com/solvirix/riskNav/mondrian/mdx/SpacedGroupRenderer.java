/*
 * Caption part that renders the matcher's second capture group after one space, so a group 2 of
 * "Short" gives " Short"; idx is not read.
 */
package com.solvirix.riskNav.mondrian.mdx;

import com.solvirix.riskNav.mondrian.AbstractCaptionPart;

import java.util.regex.Matcher;

class SpacedGroupRenderer extends AbstractCaptionPart
{
	final MdxMeasureTemplates owner ;
	
	SpacedGroupRenderer( MdxMeasureTemplates owner, String matchStr )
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
