/*
 * Callbacks a script bridge can raise on its host screen.
 */
package com.alvotro.vcloud.script;

public interface IScriptAction {
	void onBack();
	public void ShowHeaderFooter(boolean isHeaderShow, boolean isFooterShow, int headerColor, int footerColor);

}
