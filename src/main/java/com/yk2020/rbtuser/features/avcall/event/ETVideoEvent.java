/*
 * Event holding two accept flags for a video call, one for the local side and one for the
 * answering side; the one-argument constructor leaves the answer flag false.
 */
package com.yk2020.rbtuser.features.avcall.event;

public class ETVideoEvent {

	private boolean isAnswerAccept;
	private boolean isLocalAccept;

	/**
	 * Static and mutable, so one value is shared across all instances.
	 */
	public static String callerTel;

	public ETVideoEvent(boolean localAccept) {
		isLocalAccept = localAccept;
		isAnswerAccept = false;
	}

	public ETVideoEvent(boolean localAccept, boolean answerAccept) {
		this.isLocalAccept = localAccept;
		this.isAnswerAccept = answerAccept;
	}

	public boolean isLocalAccept() {
		return isLocalAccept;
	}

	public boolean isAnswerAccept() {
		return isAnswerAccept;
	}
}
