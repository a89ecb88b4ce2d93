// Stand-in for the host's form configuration.
package kd.bos.form;

/**
 * The configuration of a form: the app that owns it.
 */
public class FormConfig {

    private final String appId;

    public FormConfig(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
