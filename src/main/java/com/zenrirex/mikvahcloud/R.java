package com.zenrirex.mikvahcloud;

public final class R {
	private R() {}
}
