/*
 * Stores yes and no actions plus yes and no callbacks as four Runnables and exposes them to the
 * package through static getters. The numbered getters and the named getters return the same
 * fields.
 */
package com.solvirix.riskNav.util;

/**
 * Holds four callbacks.
 */
public class MessageCallbacks {

	private final Runnable noAction;
	private final Runnable yesAction;
	private final Runnable yesCallback;
	private final Runnable noCallback;

	/**
	 * @param yesAction
	 * @param noAction
	 * @param yesCallback
	 * @param noCallback
	 */
	public MessageCallbacks(Runnable yesAction, Runnable noAction, Runnable yesCallback, Runnable noCallback) {
		this.noAction = noAction;
		this.yesAction = yesAction;
		this.yesCallback = yesCallback;
		this.noCallback = noCallback;
	}

	/**
	 * The numbering does not follow constructor order: first is noAction and second is yesAction,
	 * while third and fourth match yesCallback and noCallback.
	 */
	static Runnable getFirst(MessageCallbacks callbacks) {
		return callbacks.noAction;
	}

	static Runnable getSecond(MessageCallbacks callbacks) {
		return callbacks.yesAction;
	}

	static Runnable getThird(MessageCallbacks callbacks) {
		return callbacks.yesCallback;
	}

	static Runnable getFourth(MessageCallbacks callbacks) {
		return callbacks.noCallback;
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
