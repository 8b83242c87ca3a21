package com.solvirix.riskNav.util;

/**
 * Holds four callbacks.
 */
public class MessageCallbacks {

	private final Runnable noAction;
	private final Runnable second;
	private final Runnable third;
	private final Runnable fourth;

	/**
	 * @param second
	 * @param noAction
	 * @param third
	 * @param fourth
	 */
	public MessageCallbacks(Runnable second, Runnable noAction, Runnable third, Runnable fourth) {
		this.noAction = noAction;
		this.second = second;
		this.third = third;
		this.fourth = fourth;
	}

	static Runnable getFirst(MessageCallbacks callbacks) {
		return callbacks.noAction;
	}

	static Runnable getSecond(MessageCallbacks callbacks) {
		return callbacks.second;
	}

	static Runnable getThird(MessageCallbacks callbacks) {
		return callbacks.third;
	}

	static Runnable getFourth(MessageCallbacks callbacks) {
		return callbacks.fourth;
	}

	static Runnable getYesAction(MessageCallbacks callbacks) {
		return getSecond(callbacks);
	}

	static Runnable getNoAction(MessageCallbacks callbacks) {
		return getFirst(callbacks);
	}

	static Runnable getYesCallback(MessageCallbacks callbacks) {
		return getThird(callbacks);
	}

	static Runnable getNoCallback(MessageCallbacks callbacks) {
		return getFourth(callbacks);
	}
}
