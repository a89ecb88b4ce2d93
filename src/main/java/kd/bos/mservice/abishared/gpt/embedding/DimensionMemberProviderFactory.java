/*
 * Maps each SourceType to an IDimensionMemberProvider class and creates a fresh provider instance
 * on every request. The subject and bill types are preset to QSDimensionMemberProvider in a static
 * block.
 */
package kd.bos.mservice.abishared.gpt.embedding;

import com.kingdee.abi.workbench.model.gpt.SourceType;

import java.util.HashMap;
import java.util.Map;

public class DimensionMemberProviderFactory {

    private static Map<SourceType, Class<? extends IDimensionMemberProvider>> classMap = new HashMap<>();


    static {
        classMap.put(SourceType.subject, QSDimensionMemberProvider.class);
        classMap.put(SourceType.bill, QSDimensionMemberProvider.class);
    }

    /**
     * First registration wins: an existing mapping, including the preset ones, is never replaced.
     */
    public static void registerProvider(SourceType sourceType, Class<? extends IDimensionMemberProvider> clazz) {
        if(classMap.get(sourceType) == null) {
            classMap.put(sourceType, clazz);
        }
    }

    public static IDimensionMemberProvider newProvider(SourceType sourceType) {
        Class<? extends IDimensionMemberProvider> clazz = classMap.get(sourceType);
        // Unregistered types yield null rather than an error.
        if(clazz == null) {
            return null;
        }
        // The class needs an accessible no-argument constructor; any reflective failure is
        // rethrown as an unchecked RuntimeException.
        try {
            return clazz.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
