/*
 * Provides a search bar whose parts are found by id once inflation finishes: a query field and a
 * clear button. Every text change shows or hides the clear button. When live update is on, it also
 * restarts a 500 ms timer that passes the current query to the listener. A submit key reports the
 * query at once. The views and the handler exist only after onFinishInflate, so clearQuery,
 * setHint and the text callbacks need inflation first.
 */
package com.zenrirex.widget;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.zenrirex.rblibv2.rbform.R;

import util.KeyEventUtils;

public class SearchView extends RelativeLayout implements TextWatcher {
	
	private ImageView searchIcon;
	private ProgressBar progressBar;
	private EditText queryInput;
	private ImageButton clearButton;
	
	/**
	 * Null until onFinishInflate; bound to the looper of the thread that inflated the view.
	 */
	private Handler handler;
	private boolean liveUpdate = true;
	private SearchListener listener;
	
	public SearchView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SearchView(Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void bindViews() {
		searchIcon = findViewById(R.id.option_image);
		progressBar = findViewById(R.id.progress_bar);
		queryInput = findViewById(R.id.search);
		clearButton = findViewById(R.id.clear_button);
	}
	
	public void clearQuery() {
		queryInput.setText("");
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// The clear button shows only while there is text.
		if (s.length() > 0) {
			clearButton.setVisibility(VISIBLE);
		}
		else {
			clearButton.setVisibility(GONE);
		}
		
		if (liveUpdate) {
			// Cancels the pending search so a burst of edits gives one search: typing "ab" quickly
			// reports "ab" once, 500 ms after the "b".
			handler.removeCallbacksAndMessages(null);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					onSearch();
				}
			}, 500);
		}
	}

	public void onSearch(){
		// Without a listener nothing happens; the query is read fresh at call time.
		if (listener != null) listener.onSearch(getCurrentQuery());
	}
	
	public String getCurrentQuery() {
		return queryInput.getText().toString();
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindViews();
		
		handler = new Handler();
		
		queryInput.addTextChangedListener(this);
		
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The text change this causes hides the button and, with live update on, schedules
				// a search for the empty query.
				clearQuery();
				queryInput.clearFocus();
			}
		});
		
		queryInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (KeyEventUtils.isSubmitKey(actionId, event)) {
					onSearch();
				}
				
				// Returning false leaves the default editor action to run as well.
				return false;
			}
		});
	}
	
	public void setHint(@StringRes int resource) {
		queryInput.setHint(resource);
	}
	
	public void setListener(SearchListener listener) {
		this.listener = listener;
	}
	
	public void setLiveUpdate(boolean liveUpdate) {
		// Turning this off does not cancel a search already scheduled.
		this.liveUpdate = liveUpdate;
	}
	
	
	public interface SearchListener {
		void onSearch(String query);
	}
}
