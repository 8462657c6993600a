// Stand-in for the eq4096 pay SDK's Application base class.
package com.eq4096.up;

import android.app.Application;

public class eq4096App extends Application {
}
