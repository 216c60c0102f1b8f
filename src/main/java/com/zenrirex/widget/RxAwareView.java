package com.zenrirex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import io.reactivex.rxjava3.core.t_2;

import java.util.ArrayList;

import n0.b_2;

import o0.c_2;

import app.func.f_2;

/**
 * Ties its subscriptions to window attachment: they are resubscribed on attach and disposed on
 * detach.
 */
public class RxAwareView extends View {
	
	private final ArrayList<Subscription> subscriptions = new ArrayList<>();
	
	private boolean attached;
	private o0.a_2 disposable;
	
	public RxAwareView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}
	
	public RxAwareView(Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void resubscribeAll() {
		if (subscriptions.size() > 0) {
			for (Subscription subscription : subscriptions) {
				// Disposing first keeps a reattach from leaving the old subscription running next
				// to the new one.
				subscription.dispose();
				subscription.subscribe();
			}
		}
	}
	
	public void disposeAll() {
		if (subscriptions.size() > 0) {
			for (Subscription subscription : subscriptions) {
				subscription.dispose();
			}
		}
		
		// The separate disposable is also released on detach, but it is not recreated on attach.
		if (disposable != null)
			disposable.dispose();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attached = true;
		resubscribeAll();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		attached = false;
		disposeAll();
	}
	
	private static class Subscription {
		
		private t_2 source;
		private f_2 consumer;
		private c_2 disposable;
		
		public void dispose() {
			if (disposable != null)
				disposable.dispose();
		}
		
		public void subscribe() {
			// An entry without both a source and a consumer stays unsubscribed.
			if (source != null && consumer != null) {
				disposable = source
					.subscribeOn(l1.a_2.b())
					.observeOn(b_2.e())
					.subscribe(consumer);
			}
		}
	}
}
