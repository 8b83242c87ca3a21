/*
 * Renders OLAP members of a risk view. It first tries to show a key as a contract label and
 * otherwise picks a format by level name: Symbol members go to a MemberCaptionRenderer, FutUnder
 * keys to contract labels, Combo keys to ComboKeyMemberFormatter, and other levels to the default
 * renderer. Text and caption follow this two-step path, while tooltip, HTML-free and clipped text
 * dispatch on level only. The host and its contract registry are taken from Messages when the
 * renderer is built.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.pivot.view.DefaultMemberRenderer;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.mondrian.ComboKeyMemberFormatter;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;
import com.solvirix.riskNav.util.Messages;

import java.awt.FontMetrics;

public class RiskMemberRenderer extends DefaultMemberRenderer
{

	private MemberCaptionRenderer symbolRenderer;
	private TpsRegistry contracts;
	private RiskNavHost dataContext;

	public RiskMemberRenderer(Portfolio portfolio)
	{
		// Builds its own symbol renderer for the same portfolio.
		this(portfolio, new MemberCaptionRenderer(portfolio));
	}

	public RiskMemberRenderer(Portfolio portfolio, MemberCaptionRenderer symbolRenderer)
	{
		super(portfolio.getDatabase());
		this.symbolRenderer = symbolRenderer;
		this.dataContext = Messages.getHost();
		this.contracts = dataContext.getTpsRegistry();
	}

	@Override
	public String renderMemberText(MyMember member)
	{
		// Display text set on the member wins over any lookup, and the all member is rendered by
		// level without a contract lookup.
		if (member.hasDisplayText())
		{
			return member.getDisplayText();
		}
		else if (member.isAllMember())
		{
			return renderTextByKind(member);
		}

		// A null here means the key was not numeric or matched nothing, so level-based rendering
		// decides.
		String title = lookupContractLabel(member);
		if (title != null)
		{
			return title;
		}

		return renderTextByKind(member);
	}

	protected String renderTextByKind(MyMember member)
	{
		String memberType = member.getLevelName();

		if ("Symbol".equals(memberType))
		{
			return this.symbolRenderer.renderMemberText(member);
		}
		else if ("FutUnder".equals(memberType))
		{
			// contractLabel may return HTML-wrapped text for the contract.
			return contractLabel(member.getKey());
		}
		else if ("Combo".equals(memberType))
		{
			return ComboKeyMemberFormatter.formatComboId(this.dataContext, member.getKey());
		}

		return baseMemberText(member);
	}

	/**
	 * Drops all references. Afterwards Symbol members would reach a null symbol renderer, while
	 * contract lookups just yield null because their exceptions are caught.
	 */
	public void clear()
	{
		this.symbolRenderer = null;
		this.contracts = null;
		this.renderContext = null;
		this.dataContext = null;
	}

	protected String baseMemberText(MyMember member)
	{
		return super.renderMemberText(member);
	}

	@Override
	public String renderMemberCaption(MyMember member)
	{
		if (member.isAllMember())
		{
			return renderCaptionByKind(member);
		}

		String title = lookupContractLabel(member);
		if (title != null)
		{
			return title;
		}

		return renderCaptionByKind(member);
	}

	protected String renderCaptionByKind(MyMember member)
	{
		String memberType = member.getLevelName();

		if ("Symbol".equals(memberType))
		{
			return this.symbolRenderer.renderMemberCaption(member);
		}
		else if ("FutUnder".equals(memberType))
		{
			String conId = member.getKey();
			return contractLabel(conId);
		}
		else if ("Combo".equals(memberType))
		{
			return ComboKeyMemberFormatter.formatComboId(this.dataContext, member.getKey());
		}

		return baseMemberCaption(member);
	}

	protected String baseMemberCaption(MyMember member)
	{
		return super.renderMemberCaption(member);
	}

	private String lookupContractLabel(MyMember member)
	{
		String title = null;

		try
		{
			// Example: key "1234" looks up contract 1234, key "-7" asks DbUtils, and key "AAPL"
			// throws and leaves title null.
			int conId = Integer.parseInt(member.getKey());
			if (conId >= 0)
			{
				ContractID id = new ContractID(conId);
				TpsContract contract = this.contracts.getContract(id);
				if (contract != null)
					title = contract.getLabel();
			}
			else
				// negative ids are not contracts and are resolved by the database
				title = DbUtils.labelOf(conId);
		}
		catch (Exception e)
		{
		}
		return title;
	}

	@Override
	public String getToolTip(MyMember member)
	{
		String memberType = member.getLevelName();

		if ("Symbol".equals(memberType))
		{
			return this.symbolRenderer.getToolTip(member);
		}
		else if ("FutUnder".equals(memberType))
		{
			return contractLabel(member.getKey());
		}
		else if ("Combo".equals(memberType))
		{
			return ComboKeyMemberFormatter.formatComboId(this.dataContext, member.getKey());
		}

		return super.getToolTip(member);
	}

	@Override
	public String renderMemberTextWithoutHtml(MyMember member)
	{
		String memberType = member.getLevelName();

		if ("Symbol".equals(memberType))
		{
			return this.symbolRenderer.renderMemberTextWithoutHtml(member);
		}
		else if ("FutUnder".equals(memberType))
		{
			// FutUnder plain text comes from the symbol renderer rather than contractLabel, whose
			// result may carry html tags.
			return this.symbolRenderer.renderMemberTextWithoutHtml(member);
		}
		else if ("Combo".equals(memberType))
		{
			return ComboKeyMemberFormatter.formatComboId(this.dataContext, member.getKey());
		}

		return super.renderMemberTextWithoutHtml(member);
	}

	@Override
	public String renderClippedMemberText(MyMember member, FontMetrics fontMetrics, int maxPixels)
	{
		String memberType = member.getLevelName();

		if ("Symbol".equals(memberType))
		{
			return this.symbolRenderer.renderClippedMemberText(member, fontMetrics, maxPixels);
		}
		else if ("FutUnder".equals(memberType))
		{
			// Clips the HTML-free text, so no markup ends up in the clipped string.
			return MemberCaptionRenderer.clipText(fontMetrics, maxPixels, renderMemberTextWithoutHtml(member));
		}
		else if ("Combo".equals(memberType))
		{
			return MemberCaptionRenderer.clipText(fontMetrics, maxPixels,
					ComboKeyMemberFormatter.formatComboId(this.dataContext, member.getKey()));
		}

		return super.renderClippedMemberText(member, fontMetrics, maxPixels);
	}

	protected static String contractLabel(String conId)
	{
		// Starts as the raw key, so an unparseable id such as "X" or an unknown contract shows the
		// key itself.
		String title = conId;

		try
		{
			// Uses the static registry lookup rather than the contracts field.
			TpsContract contract = TpsRegistry.lookupContract(new ContractID(Integer.parseInt(conId)));
			if (contract != null)
			{
				String r = contract.getHtmlLabel();
				// An HTML label takes precedence and is wrapped in html tags; the plain label is
				// used only when it is null.
				if (r != null)
					return "<html>" + r + "</html>";

				title = contract.getLabel();
			}
		}
		catch (Exception e)
		{
		}

		return title;
	}
}
