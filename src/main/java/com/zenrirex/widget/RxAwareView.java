/*
 * Ties RxJava Single sources to whether this view is attached to a window. subscribe records each
 * source and consumer pair and starts it at once if attached. Work runs on the io scheduler and
 * the value is delivered on the main thread. Each attach restarts every recorded pair, and each
 * detach disposes all of them plus the one-off disposables. Pairs are never removed, so each
 * re-attach runs every source again.
 */
package com.zenrirex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class RxAwareView extends View {
	
	/**
	 * Every pair ever passed to subscribe, kept so it can be restarted on later attaches.
	 */
	private final ArrayList<Subscription> subscriptions = new ArrayList<>();
	
	private boolean attached;
	private final CompositeDisposable disposable = new CompositeDisposable();
	
	public RxAwareView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}
	
	public RxAwareView(Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Adds a source whose value goes to the consumer on the main thread while this view is
	 * attached.
	 */
	public <T> void subscribe(Single<T> source, Consumer<? super T> consumer) {
		Subscription subscription = new Subscription();
		subscription.source = source;
		subscription.consumer = consumer;
		subscriptions.add(subscription);
		// While detached the pair only waits; onAttachedToWindow starts it.
		if (attached)
			subscription.subscribe();
	}
	
	/**
	 * Holds a one-off disposable until the view is detached.
	 */
	public void addDisposable(Disposable d) {
		disposable.add(d);
	}
	
	private void resubscribeAll() {
		if (subscriptions.size() > 0) {
			for (Subscription subscription : subscriptions) {
				// Disposing first keeps at most one live subscription per pair; its disposable is
				// replaced by the new one.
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
	
	/**
	 * One recorded pair and the disposable of its current run, which each subscribe overwrites.
	 */
	private static class Subscription {
		
		private Single source;
		private Consumer consumer;
		private Disposable disposable;
		
		public void dispose() {
			if (disposable != null)
				disposable.dispose();
		}
		
		public void subscribe() {
			if (source != null && consumer != null) {
				// Only a success consumer is passed, so an error from the source goes to
				// RxJavaPlugins' global error handler.
				disposable = source
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(consumer);
			}
		}
	}
}
