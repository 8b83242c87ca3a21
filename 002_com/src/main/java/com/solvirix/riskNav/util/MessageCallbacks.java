package com.solvirix.riskNav.util;

/**
 * Holds four callbacks.
 */
public class MessageCallbacks {

	private final Runnable first;
	private final Runnable second;
	private final Runnable third;
	private final Runnable fourth;

	/**
	 * @param second
	 * @param first
	 * @param third
	 * @param fourth
	 */
	public MessageCallbacks(Runnable second, Runnable first, Runnable third, Runnable fourth) {
		this.first = first;
		this.second = second;
		this.third = third;
		this.fourth = fourth;
	}

	static Runnable getFirst(MessageCallbacks callbacks) {
		return callbacks.first;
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
