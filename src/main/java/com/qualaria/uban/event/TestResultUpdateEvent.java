/*
 * Immutable event built once by the sender with the test type and its answer string, which
 * subscribers read through the two getters.
 */
package com.qualaria.uban.event;

/**
 * A test result was saved. type: 1 ultimate values, 2 instrumental values, 3 temperament,
 * 4 emotion attachment; result: the answers as saved ("a,b,c,d" or "r,e").
 */
public class TestResultUpdateEvent {
	private final int type;
	private final String result;

	public TestResultUpdateEvent(int type, String result) {
		this.type = type;
		this.result = result;
	}

	public int getType() {
		return type;
	}

	public String getResult() {
		return result;
	}
}
