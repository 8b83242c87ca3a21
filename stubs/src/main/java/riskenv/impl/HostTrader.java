// Stand-in for the host that loads the plug-in (riskenv): the host's order entry (IaTraderIf). It routes no orders: each order the plug-in
// asks for is logged and kept in a list; selections change the what-if portfolio's sizes. The alarm's option-portfolio-query and
// single-order editors are plain Swing dialogs showing the alarm; OK hands the entry to the alarm.
package riskenv.impl;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;

import riskenv.IaTraderIf;
import riskenv.ia.PortfolioIf;
import riskenv.ia.VirtualPortfolioIf;
import riskenv.risknav.AlarmCallbackException;
import riskenv.risknav.AlarmCallbackIf;
import riskenv.risknav.SingleOrderIf;

public class HostTrader implements IaTraderIf {

	private final List<String> orders = new ArrayList<>();

	/** The orders asked for so far. */
	public synchronized List<String> getOrders() {
		return new ArrayList<>(orders);
	}

	private synchronized void order(String text) {
		orders.add(text);
		LogWriter.Info(this, "order", text);
	}

	@Override
	public void removeSelectedPosition(VirtualPortfolioIf portfolio, ContractID conid) {
		portfolio.editPositionSize(conid.getConid(), 0d);
	}

	@Override
	public void removeSelectedPosition(VirtualPortfolioIf portfolio, String comboConid) {
		order("remove combo " + comboConid + " from " + portfolio.getName());
	}

	@Override
	public void addSelectedPosition(VirtualPortfolioIf portfolio, Pos position) {
		portfolio.addPosition(position.getConid().getConid(), position.getSize());
	}

	@Override
	public void tradeSelectedPosition(PortfolioIf portfolio, ContractID conid, String account) {
		order("trade " + conid + " of " + portfolio.getName() + " for " + account);
	}

	@Override
	public void tradeAllPositions(PortfolioIf portfolio) {
		order("trade all of " + portfolio.getName());
	}

	@Override
	public boolean positionWithNonZeroSize(PortfolioIf portfolio, ContractID conid, String account) {
		// a real portfolio's sizes: the host's portfolio of that name
		VirtualPortfolioIf p = portfolio instanceof VirtualPortfolioIf ? (VirtualPortfolioIf) portfolio : ((HostAdapter) riskenv.Directory.getInstance().getIaAdapter()).getPortfolio(portfolio.getName());
		double size = p.getPositionSize(conid.getConid());
		return !Double.isNaN(size) && size != 0d;
	}

	@Override
	public void tradeDifference(String account, PortfolioIf portfolio, Pos... targets) {
		for (Pos p : targets) order("trade to " + p + " in " + portfolio.getName() + " for " + account);
	}

	@Override
	public void hedgeBasket(String account, PortfolioIf portfolio, Pos... targets) {
		for (Pos p : targets) order("hedge " + p + " in " + portfolio.getName() + " for " + account);
	}

	@Override
	public void tradeComboPosition(String account, String orderType, String statePositionTimeStamp, double quantity, boolean reverseSides) {
		order("combo " + orderType + " " + quantity + (reverseSides ? " reversed" : "") + " for " + account + " at " + statePositionTimeStamp);
	}

	/** The option-portfolio-query editor of the alarm (IaAdapterIf.editOptionPortfolioQuery). */
	public void editOptionPortfolioQuery(AlarmCallbackIf alarm) {
		JTextField query = new JTextField(alarm.getOptionPortfolioQuery(), 30);
		JCheckBox submit = new JCheckBox("Submit when the alarm fires", alarm.isSubmitOptionPortfolioQueryTrigger());
		JPanel panel = alarmPanel(alarm);
		panel.add(new JLabel("Option portfolio query"));
		panel.add(query);
		panel.add(submit);
		if (JOptionPane.showConfirmDialog(null, panel, "Option Portfolio", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) return;
		try {
			alarm.setOptionPortfolioQuery(query.getText(), submit.isSelected());
		} catch (AlarmCallbackException e) {
			LogWriter.Warn(this, "option portfolio query not set", alarm.getLabel(), e);
		}
	}

	/** The single-order editor of the alarm (IaAdapterIf.editSingleOrder). */
	public void editSingleOrder(AlarmCallbackIf alarm) {
		SingleOrderIf old = alarm.getSingleOrder();
		JTextField params = new JTextField(old == null ? "" : old.getSerializedOrderParams(), 30);
		JTextField exchange = new JTextField(old == null ? "SMART" : old.getExchange(), 10);
		JPanel panel = alarmPanel(alarm);
		panel.add(new JLabel("Order"));
		panel.add(params);
		panel.add(new JLabel("Exchange"));
		panel.add(exchange);
		if (JOptionPane.showConfirmDialog(null, panel, "Order", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) return;
		ContractID conid = old == null ? alarm.getUnderlyingConid() : old.getConid();
		String comboKeyId = old == null ? alarm.getComboKeyId() : old.getComboKeyId();
		try {
			alarm.setSingleOrder(new Order(params.getText(), exchange.getText(), conid, comboKeyId));
		} catch (AlarmCallbackException e) {
			LogWriter.Warn(this, "order not set", alarm.getLabel(), e);
		}
	}

	private static JPanel alarmPanel(AlarmCallbackIf alarm) {
		JPanel panel = new JPanel(new GridLayout(0, 1));
		panel.add(new JLabel(alarm.getLabel()));
		panel.add(new JLabel(alarm.getPortfolioName() + (alarm.getUnderlyingConid() == null ? "" : ", " + alarm.getUnderlyingConid())));
		return panel;
	}

	/** An order entered in the editor. */
	private static final class Order implements SingleOrderIf {

		private final String params, exchange, comboKeyId;
		private final ContractID conid;

		Order(String params, String exchange, ContractID conid, String comboKeyId) {
			this.params = params;
			this.exchange = exchange;
			this.conid = conid;
			this.comboKeyId = comboKeyId;
		}

		@Override
		public String getSerializedOrderParams() {
			return params;
		}

		@Override
		public String getExchange() {
			return exchange;
		}

		@Override
		public ContractID getConid() {
			return conid;
		}

		@Override
		public String getComboKeyId() {
			return comboKeyId;
		}
	}
}
