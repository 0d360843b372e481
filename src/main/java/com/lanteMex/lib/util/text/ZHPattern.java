/*
 * Pairs a regex pattern with an integer flag and the SpanCreator used for it.
 */
package com.lanteMex.lib.util.text;

import java.util.regex.Pattern;

public class ZHPattern {

	public Pattern realPat;
	public int flag;
	public SpanCreator creator;

	public ZHPattern(Pattern pat, int flag, SpanCreator creator) {
		this.realPat = pat;
		this.flag = flag;
		this.creator = creator;
	}
}
