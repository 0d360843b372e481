/*
 * Factory for a span built from text content, a pattern and a listener.
 */
package com.lanteMex.lib.util.text;

import android.content.Context;

public interface SpanCreator {
	public Object createSpan(Context ctx, String content, String pattern,
			Object listener);
}
