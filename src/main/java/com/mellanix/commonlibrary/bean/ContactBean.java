package com.mellanix.commonlibrary.bean;

/**
 * An entry of a list indexed by SideBar: the letter it files under.
 */
public class ContactBean {
	/**
	 * Set once in the constructor; an entry cannot be filed under another letter.
	 */
	private final String firstLetter;

	public ContactBean(String firstLetter) {
		this.firstLetter = firstLetter;
	}

	public String getFirstLetter() {
		return firstLetter;
	}
}
