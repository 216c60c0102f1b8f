/*
 * Holds a page's view together with its PageInfo, a pair made of an integer type and a label fixed
 * at construction.
 */
package com.zenrirex.mikvahcloud;

import android.view.View;

public class PageBase {

	public PageInfo pageInfo;
	private final View view;

	public PageBase(View view, PageInfo pageInfo) {
		this.view = view;
		this.pageInfo = pageInfo;
	}

	public static class PageInfo {
		final int type;
		final String label;

		public PageInfo(int type, String label) {
			this.type = type;
			this.label = label;
		}
	}

}
