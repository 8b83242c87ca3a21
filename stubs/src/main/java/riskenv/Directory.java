// Stand-in for the host's environment API (riskenv) that the plug-in is loaded into: riskenv.Directory, the host's registry of its services and windows.
package riskenv;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import com.ib.jolt.ref.time.Expiry;

public class Directory {

	private static final Directory INSTANCE = new Directory();

	private volatile IaAdapterIf iaAdapter;
	private volatile RiskNavAdapterIf riskNavAdapter;
	private volatile boolean running = true;
	private volatile boolean liveMode = true;
	private final AtomicLong windowIds = new AtomicLong();
	private final Map<Long, Boolean> windows = new ConcurrentHashMap<>();
	private final AtomicInteger sessionId = new AtomicInteger();
	private final Expiry baseDate = Expiry.valueOf(new SimpleDateFormat("yyyyMMdd").format(new Date()));

	public static Directory getInstance() {
		return INSTANCE;
	}

	public IaAdapterIf getIaAdapter() {
		return iaAdapter;
	}

	public void setIaAdapter(IaAdapterIf iaAdapter) {
		this.iaAdapter = iaAdapter;
	}

	public RiskNavAdapterIf getRiskNavAdapter() {
		return riskNavAdapter;
	}

	public void setRiskNavAdapter(RiskNavAdapterIf riskNavAdapter) {
		this.riskNavAdapter = riskNavAdapter;
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	/** Whether the host runs a live (not a paper or demo) trading session. */
	public boolean isLiveMode() {
		return liveMode;
	}

	public void setLiveMode(boolean liveMode) {
		this.liveMode = liveMode;
	}

	/** The day the host started: the base date of its models. */
	public Expiry getBaseDate() {
		return baseDate;
	}

	/** The id of the current session (a new one each time the host reconnects), read without a lock. */
	public int getSessionIdWeakLocking() {
		return sessionId.get();
	}

	public int newSession() {
		return sessionId.incrementAndGet();
	}

	/** Registers a window of the plug-in and returns its id. */
	public Long registerNewWindow() {
		Long id = windowIds.incrementAndGet();
		windows.put(id, Boolean.TRUE);
		return id;
	}

	public void closeWindow(Long id) {
		windows.remove(id);
	}

	public int getWindowCount() {
		return windows.size();
	}
}
