/*
 * Base fragment that owns a message handler bound to itself, and reports each start and stop to an
 * application state monitor under the concrete subclass's simple name.
 */
package com.lanteMex.lib.frag;

import android.os.Message;
import android.support.v4.app.Fragment;

import com.lanteMex.lib.async.MyHandler;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 界面的基类，持有用于处理消息的Handler
 */
@NBSInstrumented
public class FragBase extends Fragment implements MyHandler.HandlerListener,TraceFieldInterface {

	protected MyHandler handler;

	public  FragBase() {
		// Built in the constructor, so the handler is non-null in every lifecycle callback.
		handler = new MyHandler(this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returns false, leaving messages unhandled unless a subclass overrides this.
		return false;
	}


	@Override
	public void onStart() {
		super.onStart();
		NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getSimpleName());
	}

	@Override
	public void onStop() {
		super.onStop();
		NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getSimpleName());
	}
}
