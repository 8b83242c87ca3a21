/* Stand-in for the pivot-grid library (com.solvirix.pivot): BaseMemberRenderer, writes a member by its caption (see DefaultMemberRenderer). */
package com.solvirix.pivot.view;

public class BaseMemberRenderer extends DefaultMemberRenderer {

	public BaseMemberRenderer(Object renderContext) {
		super(renderContext);
	}
}
