// Stand-in for the eq4096 pay SDK's debug log.
package com.eq4096.up.debug;

import android.util.Log;

public class debug {
	public static void out(String s) {
		Log.d("eq4096", s);
	}
}
