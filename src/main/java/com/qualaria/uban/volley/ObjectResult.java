/*
 * Holds the one object from a reply's data field; it stays null when the request read no data.
 */
package com.qualaria.uban.volley;

/**
 * A reply whose data is one object.
 */
public class ObjectResult<T> extends Result {
	private T data;

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
