// Stand-in for the host's form show parameter.
package kd.bos.form;

/**
 * How a page was opened; here only the app the page belongs to.
 */
public class FormShowParameter {

    private String appId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
