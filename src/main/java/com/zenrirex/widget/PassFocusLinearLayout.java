/*
 * Makes a tap on this LinearLayout act on one chosen child. A TextInputLayout child is handled
 * through its inner EditText. An EditText child gets focus and the soft keyboard, and any other
 * child is clicked. The target comes from the focusId attribute and is resolved in
 * onFinishInflate, or from setFocusChild at run time. Without either, the first direct child of an
 * input or button type is used. The forwarding listener is fixed on the superclass in the
 * constructor, and a listener passed to setOnClickListener is called after it.
 */
package com.zenrirex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.zenrirex.rblibv2.rbform.R;

public class PassFocusLinearLayout extends LinearLayout {
	
	private View focusView;
	/**
	 * -1 stands for no configured id and triggers the type scan after inflation.
	 */
	private int focusId = -1;
	
	private OnClickListener clickListener;
	
	public PassFocusLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		readFocusAttributes(attrs);
		setupClickHandler();
	}
	
	private void readFocusAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PassFocusLinearLayout);
		
		focusId = a.getResourceId(R.styleable.PassFocusLinearLayout_focusId, -1);
		
		a.recycle();
	}
	
	@Override
	public void addView(View child) {
		super.addView(child);
		
		// Children added through other addView overloads are not matched here; onFinishInflate
		// covers inflated children.
		if (focusId != -1) {
			if (child.getId() == focusId) {
				focusView = child;
			}
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		if (focusId == -1) {
			// Scans direct children only, first match in index order; no match leaves focusView
			// null.
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child instanceof EditText ||
					child instanceof Spinner ||
					child instanceof Switch ||
					child instanceof SwitchCompat ||
					child instanceof android.widget.Button ||
					child instanceof android.widget.ImageButton ||
					child instanceof com.google.android.material.textfield.TextInputLayout) {
					focusView = child;
					break;
				}
			}
		}
		else {
			// Searches the whole subtree, so a nested target works; an unknown id gives null.
			focusView = findViewById(focusId);
		}
	}

	/**
	 * Sets the target directly, bypassing lookup, and also records its id so later addView calls
	 * with that id replace it.
	 */
	public void setFocusChild(@NonNull View child){
		this.focusId = child.getId();
		focusView = child;
	}
	
	private void setupClickHandler() {
		// Registered on the superclass so the overridden setter only stores the external listener
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The external listener runs even when the target is missing or disabled.
				if (focusView != null && focusView.isEnabled()) {
					if (focusView instanceof EditText) {
						// Focus is taken even in touch mode before the keyboard is requested for
						// that view.
						focusView.requestFocusFromTouch();
						InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(focusView, 0);
					}
					else if (focusView instanceof com.google.android.material.textfield.TextInputLayout) {
						com.google.android.material.textfield.TextInputLayout inputLayout = (com.google.android.material.textfield.TextInputLayout)focusView;
						EditText editText = inputLayout.getEditText();
						if (editText != null && editText.isEnabled()) {
							editText.requestFocusFromTouch();
							InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(editText, 0);
						}
					}
					else {
						// Non-text children such as Spinner, Switch or buttons receive a synthetic
						// click.
						focusView.performClick();
					}
				}
				
				if (clickListener != null) {
					clickListener.onClick(v);
				}
			}
		});
	}
	
	@Override
	public void setOnClickListener(@Nullable OnClickListener l) {
		// Stores the only external listener, replacing any earlier one; null clears it.
		this.clickListener = l;
	}
}
