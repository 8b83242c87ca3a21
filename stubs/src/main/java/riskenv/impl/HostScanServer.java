// Stand-in for the host's price-scan server (riskpstp transport): answers a request for wider scans with, for each contract, its value over
// moves of its underlying from -max to +max (21 points, x = the move as a fraction), from the input's price and greeks:
// price + delta x dS + gamma x dS^2 / 2, dS = move x underlying price; with it the vol-coordinated scan (PS_TYPE_VOLCOORD): the same
// with the implied volatility moving against the underlying so that its absolute volatility (vol x price) stays, vol / (1 + move),
// priced by the vega (per volatility point); the volatility +15 % and -15 % scans (PS_TYPE_PVU, PS_TYPE_PVD: the plain scan with vol x 1.15,
// vol x 0.85, priced by the vega), the scan one day before (PS_TYPE_PVT: the plain scan less a day's theta) and the delta at each move
// (PS_TYPE_DELTA: delta + gamma x dS). A cash balance (a CASH contract named after its own currency) moves with its currency against the
// account's, the US dollar (the input's rates are US dollars per unit): a dollar balance stays flat. A contract with no price
// (or whose underlying has none) gets no scan, so the program leaves it out. Answers come on the server's thread. The feed takes from it the scans
// of a scenario's contracts, computed alike at the scenario's underlying price and implied volatility (FileRiskFeed.subscribeOSA).
// Over HTTP (the address getPscanSrvURL names; on the loopback address only, port from the setting riskenv.pscan.port, else any free one):
// a POST of sid/user/seq is answered with the plain scans of the input's priced contracts over the default range, in XML naming the request.
package riskenv.impl;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import com.ib.jolt.ref.contract.ContractID;

import riskenv.ia.PriceScan;
import riskenv.ia.PriceScanIf;
import riskenv.ia.TheoreticalPriceSet;
import riskfeed.api.CustomScenarioITF;
import riskfeed.api.RiskMeasureDescriptors;
import riskfeed.refimpl.FeedData;
import riskpstp.EnlargedCLSPscanTransporterITF;
import riskpstp.PscanTransporterITF;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class HostScanServer implements EnlargedCLSPscanTransporterITF {

	static final int POINTS_PER_SIDE = 10;

	private final FeedData data;
	private final ExecutorService server;

	public HostScanServer(FeedData data, ExecutorService server) {
		this.data = data;
		this.server = server;
	}

	@Override
	public void requestEnlargedCLSPScan(EnlargedCLSPscanListenerITF listener, double maxRequestedSize, Map<ContractID, Set<ContractID>> contractsByUnderlying) {
		server.submit(() -> {
			List<TheoreticalPriceSet> sets = new ArrayList<>();
			for (Map.Entry<ContractID, Set<ContractID>> e : contractsByUnderlying.entrySet()) {
				for (ContractID conid : e.getValue()) {
					TheoreticalPriceSet tps = scan(conid, maxRequestedSize);
					if (tps != null) sets.add(tps);
				}
			}
			listener.onEnlargedCLSPscanReady(maxRequestedSize, sets.toArray(new TheoreticalPriceSet[0]));
		});
	}

	/** The scan of one contract, or null when the input does not hold it or holds no price for it. */
	public TheoreticalPriceSet scan(ContractID conid, double maxMove) {
		return scan(conid, maxMove, null);
	}

	/** As above under a scenario (none for null): its underlying's price and its implied volatility shifted as the scenario gives, the value
	 * taken along the same greeks from the input's price (at the scenario's underlying price, delta + gamma x du). */
	public TheoreticalPriceSet scan(ContractID conid, double maxMove, CustomScenarioITF scenario) {
		FeedData.Contract c = data.getContracts().get(conid);
		if (c == null) return null;
		FeedData.Contract u = c.getGenericUltimateUnderlying();
		double[] moves = scenario == null ? new double[2] : c.movesIn(scenario);
		double du = moves[0], s = HostServers.price(u) + du, price = HostServers.price(c);
		if (Double.isNaN(s) || Double.isNaN(price)) return null;
		boolean accountCash = c.getAssetType() == com.ib.jolt.ref.contract.Contract.AssetType.CASH && com.ib.jolt.ref.interest.Currency.USD.equals(c.getCurrency())
				&& c.getLabel().equals(c.getCurrency().getCode());
		double delta = accountCash ? 0d : c == u ? 1d : HostServers.attr(c.getRiskMeasure(), RiskMeasureDescriptors.DELTA);
		double gamma = c == u ? 0d : HostServers.attr(c.getRiskMeasure(), RiskMeasureDescriptors.GAMMA);
		double vega = c == u ? 0d : HostServers.attr(c.getRiskMeasure(), RiskMeasureDescriptors.VEGA);
		double vol = HostServers.attr(c.getRiskMeasure(), RiskMeasureDescriptors.IMPLIED_VOLATILITY) + moves[1];
		double theta = c == u ? 0d : HostServers.attr(c.getRiskMeasure(), RiskMeasureDescriptors.THETA);
		TheoreticalPriceSet tps = new TheoreticalPriceSet(TheoreticalPriceSet.UnderDomainType.PercentageChange, TheoreticalPriceSet.BasePriceType.Close);
		tps.setConid(conid);
		tps.setUnderlyingConid(u.getConid());
		tps.setUnderlyingMidPrice(s);
		tps.setMarkedMarketValue(price + delta * du + 0.5 * gamma * du * du + vega * 100d * moves[1]);
		tps.setTimeStamp(System.currentTimeMillis());
		PriceScan scan = new PriceScan(2 * POINTS_PER_SIDE + 1, POINTS_PER_SIDE, PriceScanIf.PriceScanType.PS_TYPE_PS);
		PriceScan coordinated = new PriceScan(2 * POINTS_PER_SIDE + 1, POINTS_PER_SIDE, PriceScanIf.PriceScanType.PS_TYPE_VOLCOORD);
		PriceScan volUp = new PriceScan(2 * POINTS_PER_SIDE + 1, POINTS_PER_SIDE, PriceScanIf.PriceScanType.PS_TYPE_PVU);
		PriceScan volDown = new PriceScan(2 * POINTS_PER_SIDE + 1, POINTS_PER_SIDE, PriceScanIf.PriceScanType.PS_TYPE_PVD);
		PriceScan dayBefore = new PriceScan(2 * POINTS_PER_SIDE + 1, POINTS_PER_SIDE, PriceScanIf.PriceScanType.PS_TYPE_PVT);
		PriceScan deltas = new PriceScan(2 * POINTS_PER_SIDE + 1, POINTS_PER_SIDE, PriceScanIf.PriceScanType.PS_TYPE_DELTA);
		for (int i = -POINTS_PER_SIDE; i <= POINTS_PER_SIDE; i++) {
			double m = maxMove * i / POINTS_PER_SIDE;
			double dS = du + m * s;
			double y = price + delta * dS + 0.5 * gamma * dS * dS + vega * 100d * moves[1];
			scan.add(m, y);
			coordinated.add(m, y + vega * 100d * (vol / (1d + m) - vol));
			volUp.add(m, y + vega * 100d * vol * 0.15);
			volDown.add(m, y - vega * 100d * vol * 0.15);
			dayBefore.add(m, y - theta);
			deltas.add(m, delta + gamma * dS);
		}
		tps.addScan(scan);
		tps.addScan(coordinated);
		tps.addScan(volUp);
		tps.addScan(volDown);
		tps.addScan(dayBefore);
		tps.addScan(deltas);
		return tps;
	}

	/** Starts the HTTP server on the loopback address; returns its address. */
	public String serveHttp() throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		HttpServer http = HttpServer.create(new InetSocketAddress(loopback, Integer.getInteger("riskenv.pscan.port", 0)), 0);
		http.createContext("/pscan", this::answer);
		http.setExecutor(server);
		http.start();
		return "http://" + loopback.getHostAddress() + ":" + http.getAddress().getPort() + "/pscan";
	}

	/** Answers a scan request: the plain scans of the input's priced contracts, under the request's ids. */
	private void answer(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
		}
		StringBuilder xml = new StringBuilder("<PriceScans sid=\"").append(form.get("sid")).append("\" user=\"").append(form.get("user")).append("\" seq=\"")
				.append(form.get("seq")).append("\">");
		for (ContractID conid : data.getContracts().keySet()) {
			TheoreticalPriceSet tps = scan(conid, PscanTransporterITF.DomainRangeSpec.DEFAULT.getMaxMove());
			if (tps == null) continue;
			PriceScan scan = tps.getPriceScan();
			xml.append("<PriceScan conid=\"").append(conid).append("\">");
			for (int i = 0; i < scan.size(); i++) xml.append(i == 0 ? "" : ",").append(scan.getX(i)).append(':').append(scan.getY(i));
			xml.append("</PriceScan>");
		}
		byte[] body = xml.append("</PriceScans>").toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
