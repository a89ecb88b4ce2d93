// Stand-in for the host's contract of a form action called by the assistant.
package kd.bos.form.gpt;

import java.util.Map;

/**
 * An action the assistant runs on a page; params and results are flat string maps.
 */
public interface IGPTFormAction {

    Map<String, String> invokeAction(String pageId, String action, Map<String, String> params);
}
