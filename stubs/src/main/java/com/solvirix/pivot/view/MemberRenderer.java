/* Stand-in for the pivot-grid library (com.solvirix.pivot): MemberRenderer, writes a member by its caption (see DefaultMemberRenderer). */
package com.solvirix.pivot.view;

public class MemberRenderer extends DefaultMemberRenderer {

	public MemberRenderer(Object renderContext) {
		super(renderContext);
	}
}
