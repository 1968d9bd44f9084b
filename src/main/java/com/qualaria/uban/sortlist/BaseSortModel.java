/*
 * Immutable holder pairing any item with two strings given at construction; all three fields are
 * final and are only read back through getters, so a model never changes after it is built.
 */
package com.qualaria.uban.sortlist;

/**
 * A list item with its pinyin for sorting: the first letter ("#" when not a letter) and the whole
 * spelling.
 */
public class BaseSortModel<T> {
	private final T bean;
	private final String firstLetter;
	private final String wholeSpell;

	public BaseSortModel(T bean, String firstLetter, String wholeSpell) {
		this.bean = bean;
		this.firstLetter = firstLetter;
		this.wholeSpell = wholeSpell;
	}

	public T getBean() {
		return bean;
	}

	public String getFirstLetter() {
		return firstLetter;
	}

	public String getWholeSpell() {
		return wholeSpell;
	}
}
