package com.elvivik.helpers;

/**
 * One row of a navigation list: a title and an icon drawable id.
 */
public class SpinnerNavItem {

	private String title;
	private int icon;

	public SpinnerNavItem(String title, int icon) {
		this.title = title;
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}
}
