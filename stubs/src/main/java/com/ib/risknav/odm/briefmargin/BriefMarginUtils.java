// Stand-in for the host's risk-navigator payloads: com.ib.risknav.odm.briefmargin.BriefMarginUtils, reads the margin server's answer (XML) into a BriefMarginReport.
// Answer: <BriefMarginReport name description timeStamp snapshot baseCurrency baseToUsd excluded> <TotalMargin initial maintenance currency/>
// <Rate currency toUsd/>* <Segment name> <ClassGroup name label exchange baseConid currency> <Contract conid/>* <ScenarioGroup ...> <Scenario id name
// description volMove active base/>* (base: the scenario whose price moves it shares) </ScenarioGroup>* </ClassGroup>* <PriceScans conid settlementPrice> <Scan scenario>v,v,...</Scan>* </PriceScans>* </Segment>*
// An answer that is not such a document is a server error.
package com.ib.risknav.odm.briefmargin;

import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.risknav.var.ServerErrorException;

public class BriefMarginUtils {

	public static BriefMarginReport getMarginBriefReport(String answer) throws ServerErrorException {
		if (answer == null || !answer.trim().startsWith("<")) throw new ServerErrorException(answer == null ? "no answer" : answer);
		Element root;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = f.newDocumentBuilder().parse(new InputSource(new StringReader(answer)));
			root = doc.getDocumentElement();
		} catch (Exception e) {
			throw new ServerErrorException(e.getMessage());
		}
		if (!"BriefMarginReport".equals(root.getTagName())) throw new ServerErrorException("not a margin report: " + root.getTagName());
		Element total = first(root, "TotalMargin");
		MarginBean totalMargin = total == null ? null
				: new MarginBean(num(total, "initial"), num(total, "maintenance"), new Currency(total.getAttribute("currency")));
		Currency base = new Currency(attr(root, "baseCurrency", "USD"));
		BriefMarginReport report = new BriefMarginReport(answer, root.getAttribute("name"), root.getAttribute("description"), root.getAttribute("timeStamp"),
				Boolean.parseBoolean(root.getAttribute("snapshot")), totalMargin != null, base, num(root, "baseToUsd"), (int) num(root, "excluded"), totalMargin);
		for (Element rate : children(root, "Rate")) report.putRate(new Currency(rate.getAttribute("currency")), num(rate, "toUsd"));
		for (Element seg : children(root, "Segment")) {
			Segment segment = new Segment(seg.getAttribute("name"));
			for (Element ps : children(seg, "PriceScans")) {
				MarginPriceScans scans = new MarginPriceScans(conid(ps, "conid"), num(ps, "settlementPrice"));
				for (Element scan : children(ps, "Scan")) scans.put(Integer.valueOf(scan.getAttribute("scenario")), new PriceScanScenario(values(scan.getTextContent())));
				segment.add(scans);
			}
			for (Element cg : children(seg, "ClassGroup")) {
				ClassGroup group = new ClassGroup(cg.getAttribute("name"), cg.getAttribute("label"), cg.getAttribute("exchange"), conid(cg, "baseConid"),
						new Currency(attr(cg, "currency", base.toString())));
				for (Element c : children(cg, "Contract")) group.addContract(conid(c, "conid"));
				for (Element sg : children(cg, "ScenarioGroup")) {
					ScenarioGroup g = new ScenarioGroup(sg.getAttribute("name"), sg.getAttribute("description"), num(sg, "up"), num(sg, "down"),
							num(sg, "extremeUp"), num(sg, "extremeDown"), num(sg, "coverFraction"), num(sg, "coverFractionExtremeUp"),
							num(sg, "coverFractionExtremeDown"), num(sg, "activePrice"), num(sg, "markPrice"), num(sg, "scanning"),
							Boolean.parseBoolean(sg.getAttribute("markToSettlement")));
					for (Element s : children(sg, "Scenario")) {
						Scenario scenario = new Scenario(Integer.valueOf(s.getAttribute("id")), s.getAttribute("name"), s.getAttribute("description"),
								s.hasAttribute("volMove") ? s.getAttribute("volMove") : null, Boolean.parseBoolean(s.getAttribute("active")));
						if (s.hasAttribute("base")) scenario.setBaseId(Integer.valueOf(s.getAttribute("base")));
						g.add(scenario);
					}
					group.add(g);
				}
				segment.add(group);
			}
			report.add(segment);
		}
		return report;
	}

	private static String attr(Element e, String name, String dflt) {
		return e.hasAttribute(name) ? e.getAttribute(name) : dflt;
	}

	private static double num(Element e, String name) {
		return e.hasAttribute(name) && !e.getAttribute(name).isEmpty() ? Double.parseDouble(e.getAttribute(name)) : Double.NaN;
	}

	private static ContractID conid(Element e, String name) {
		return new ContractID(Integer.parseInt(e.getAttribute(name).trim()));
	}

	private static double[] values(String text) {
		String t = text.trim();
		if (t.isEmpty()) return new double[0];
		String[] parts = t.split(",");
		double[] v = new double[parts.length];
		for (int i = 0; i < v.length; i++) v[i] = Double.parseDouble(parts[i].trim());
		return v;
	}

	private static Element first(Element parent, String tag) {
		java.util.List<Element> l = children(parent, tag);
		return l.isEmpty() ? null : l.get(0);
	}

	private static java.util.List<Element> children(Element parent, String tag) {
		java.util.List<Element> out = new java.util.ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element) n).getTagName().equals(tag)) out.add((Element) n);
		}
		return out;
	}
}
