// Stand-in for the host's deployment environment helper (from a setting).
package kd.bos.login.thirdauth.app.sky;

/**
 * Deployment environment of the host.
 */
public class SkyUtils {

    /** The system environment type: setting host.system.env ("2" is the standard XK environment). */
    public static String getSystemEnv() {
        return System.getProperty("host.system.env", "");
    }
}
