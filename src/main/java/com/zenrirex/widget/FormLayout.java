package com.zenrirex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.form.FormBuilder;

/**
 * Vertical layout holding a form. Its one FormBuilder is made on first use and kept for the
 * layout's life, so later getBuilder calls see the rows added earlier.
 */
public class FormLayout extends LinearLayout {

	private FormBuilder builder;

	public FormLayout(Context context) {
		this(context, null);
	}

	public FormLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public FormBuilder getBuilder() {
		if (builder == null)
			builder = new FormBuilder(this);
		return builder;
	}
}
