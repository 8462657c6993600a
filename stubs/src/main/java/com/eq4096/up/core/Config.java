// Stand-in for the eq4096 pay SDK's Config: files of the app.
package com.eq4096.up.core;

import android.content.Context;

import java.io.File;

public class Config {
	public static File getFile(Context context, String name) {
		return new File(context.getFilesDir(), name);
	}
}
