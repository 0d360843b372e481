/*
 * Update-check request fields; osType is fixed and serverUrl is built from the configured domain.
 */
package com.alvotro.vcloud.update;

import com.alvotro.config.ConfigurationFactory;

public class CheckUpdateData
{
    String appVer;
    String osType = "android";
    String webVer;
    String verType;
    String osVer;
    String serverUrl = ConfigurationFactory.getConfiguration().getPhpDomain() + "chkUp.php";
}
