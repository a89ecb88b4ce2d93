/*
 * Holds the context for each embedding call: a fixed source code, a scene from SCENE and a session
 * id. AICCEmbeddingHelper copies these into the context map it sends with each service request.
 */
package kd.bos.mservice.abishared.embedding.impl.cosmic;

public class AIUnitParam {

    private static final String SOURCE_CODE = "QING";

    private SCENE scene;

    private String sceneSessionId;

    public AIUnitParam(SCENE scene, String sceneSessionId) {
        this.scene = scene;
        this.sceneSessionId = sceneSessionId;
    }

    public String getSourceCode() {
        return SOURCE_CODE;
    }

    public SCENE getScene() {
        return scene;
    }

    public void setScene(SCENE scene) {
        this.scene = scene;
    }

    public String getSceneSessionId() {
        return sceneSessionId;
    }

    public void setSceneSessionId(String sceneSessionId) {
        this.sceneSessionId = sceneSessionId;
    }

    /**
     * Each scene stores two integer limits, maxTime and timeoutMinute, given per constant:
     * 25000/180 for batch and 2000/180 otherwise.
     */
    public enum SCENE {
        // 批量
        QING_BATCH_EMBN(25000,180)
        ,QING_EMBN(2000,180)
        ;



        private final int maxTime;
        private final int timeoutMinute;

        SCENE(int maxTime,int timeoutMinute) {
            this.maxTime = maxTime;
            this.timeoutMinute = timeoutMinute;
        }

        public int getMaxTime() {
            return maxTime;
        }
        public int getTimeoutMinute() {
            return timeoutMinute;
        }
    }
}
