/*
 * Hooks a proxy uses to continue or abort an activity's creation.
 */
package com.lanteMex.lib;

import android.os.Bundle;

public interface ZHActivity {
	boolean shouldContinueCreate(Bundle savedInstanceState);

	void continueCreate(Bundle savedInstanceState);

	void finish();
}
