/*
 * Holds the list from a reply's data array; it stays null when the reply had no data array.
 */
package com.qualaria.uban.volley;

import java.util.List;

/**
 * A reply whose data is a list.
 */
public class ArrayResult<T> extends Result {
	private List<T> data;

	public List<T> getData() {
		return data;
	}

	public void setData(List<T> data) {
		this.data = data;
	}
}
