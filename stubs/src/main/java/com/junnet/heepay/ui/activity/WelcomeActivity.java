// Stand-in for the heepay SDK's welcome screen: the activity the heepay intent names.
package com.junnet.heepay.ui.activity;

import android.app.Activity;

public class WelcomeActivity extends Activity {
}
