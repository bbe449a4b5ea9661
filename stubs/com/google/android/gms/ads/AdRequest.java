// Stand-in for the mobile ads service's AdRequest: it carries no targeting and reaches no server.
package com.google.android.gms.ads;

public class AdRequest {

	/**
	 * Only build() here; the real Builder also has setters such as addKeyword.
	 */
	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
