/*
 * Caption part that renders every match as an empty string, ignoring the matcher and the pool
 * depth.
 */
package com.solvirix.riskNav.mondrian.mdx;

import com.solvirix.riskNav.mondrian.AbstractCaptionPart;

import java.util.regex.Matcher;

class EmptyReplacer extends AbstractCaptionPart
{
  final MdxMeasureTemplates owner;


  EmptyReplacer(MdxMeasureTemplates owner, String placeHolder)
  {
    super(placeHolder);
    this.owner = owner;
  }


  @Override
  public String render(Matcher m, int poolDepth)
  {
    return "";
  }
}
