package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's AdRequest, which no registry here serves: a request with nothing in
 * it, since no ad service is reached.
 */
public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
