package com.zenrirex.mikvahcloud;

import android.view.View;

public class PageBase {

	public Tag tag;
	private final View view;

	public PageBase(View view, Tag tag) {
		this.view = view;
		this.tag = tag;
	}

	/**
	 * Pairs a type code with its label. Both are fixed at construction.
	 */
	public static class Tag {
		final int type;
		final String label;

		public Tag(int type, String label) {
			this.type = type;
			this.label = label;
		}
	}

}
