// Stand-in for the maker's balance SDK (a billing service, not rebuilt): the user's balance is 0.
package com.privaria.usertraffic.app;

public class UserTrafficSDK {
	@Deprecated
	public static double getUserBalance() {
		return 0;
	}
}
