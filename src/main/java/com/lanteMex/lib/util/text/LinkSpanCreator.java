/*
 * Creates clickable link spans with a fixed link colour, passing content, pattern and the listener
 * cast to ZHLink.OnLinkClickListener.
 */
package com.lanteMex.lib.util.text;

import android.content.Context;
import android.graphics.Color;

public class LinkSpanCreator implements SpanCreator {

	private static final int LINK_COLOR = Color.rgb(48, 88, 44);
	@Override
	public Object createSpan(Context ctx, String content, String pattern,
			Object listener) {
		return new ZHLink.LinkStyleClickableSpan(ctx, content, pattern, LINK_COLOR, (ZHLink.OnLinkClickListener) listener);
	}
	
}
