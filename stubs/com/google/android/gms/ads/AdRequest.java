// Stand-in for the ad service's request, which can't be had here: it only carries a request to
// AdView.loadAd.
package com.google.android.gms.ads;

public class AdRequest {
	
	public static class Builder {
		
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
