// Stand-in for the host's form session manager (views of the pages opened in this JVM).
package kd.bos.mvc;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.services.QingEmbeddedAIService;

/**
 * Gives access to the views of open pages. One manager is shared by every thread; the pages
 * themselves are opened through QingEmbeddedAIService.openPage.
 */
public class SessionManager {

    private static final SessionManager CURRENT = new SessionManager();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    /**
     * Returns the view of an open page, or null when no page with that id is open.
     */
    public IFormView getViewNoPlugin(String pageId) {
        String appId = QingEmbeddedAIService.getPageAppId(pageId);
        if (appId == null) {
            return null;
        }
        final FormShowParameter showParameter = new FormShowParameter();
        showParameter.setAppId(appId);
        return new IFormView() {
            @Override
            public FormShowParameter getFormShowParameter() {
                return showParameter;
            }
        };
    }
}
