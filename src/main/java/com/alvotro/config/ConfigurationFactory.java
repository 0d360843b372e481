/*
 * Picks one of three configuration singletons, created once when the class loads, according to the
 * current ConfigAlvotro environment.
 */
package com.alvotro.config;

public class ConfigurationFactory {

    private static IConfiguration Develop;
    private static IConfiguration Release;
    private static IConfiguration Test;

    static {
        Develop = new ConfigurationDevelop();
        Release = new ConfigurationRelease();
        Test = new ConfigurationTest();
    }

    public static IConfiguration getConfiguration() {
        IConfiguration conf = null;
        // If API_NOW_CONFIG has been set to null, switching on it throws NullPointerException,
        // which the catch turns into the release configuration; the default branch gives the same
        // fallback.
        try {
            switch (ConfigAlvotro.getApiEnvironment()) {
                case DEVELOP:
                    conf = Develop;
                    break;
                case TEST:
                    conf = Test;
                    break;
                case ONLINE:
                    conf = Release;
                    break;
                default:
                    conf = Release;
                    break;
            }
        } catch (Exception e) {
            conf = Release;
        }
        return conf;
    }

    /**
     * These getters ignore the environment setting and always return the same fixed instance.
     */
    public static IConfiguration getDevelop() {
        return Develop;
    }

    public static IConfiguration getTest() {
        return Test;
    }

    public static IConfiguration getReleased() {
        return Release;
    }
}
