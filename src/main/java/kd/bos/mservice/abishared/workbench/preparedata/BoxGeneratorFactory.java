/*
 * Maps each SourceType to a generator class and creates a fresh instance per request through its
 * public no-argument constructor. The map is static and shared, so registration must happen before
 * lookup.
 */
package kd.bos.mservice.abishared.workbench.preparedata;

import com.kingdee.abi.workbench.model.gpt.SourceType;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class BoxGeneratorFactory {
    private static Map<SourceType, Class<? extends AbstractBoxGenerator>> classMap = new HashMap<SourceType, Class<? extends AbstractBoxGenerator>>();

    public static void registerGenerator(SourceType sourceType, Class<? extends AbstractBoxGenerator> clazz) {
        // The first class registered for a type wins; later registrations for the same type are
        // silently ignored.
        if (classMap.get(sourceType) == null) {
            classMap.put(sourceType, clazz);
        }
    }

    public static AbstractBoxGenerator newBoxGenerator(SourceType sourceType) {
        Class<? extends AbstractBoxGenerator> clazz = classMap.get(sourceType);
        if (null == clazz) {
            // An unregistered type gives null, not an exception, so callers must check.
            return null;
        }
        try {
            // A class without a public no-argument constructor, or one whose constructor throws,
            // surfaces as a RuntimeException carrying the cause.
            Constructor<? extends AbstractBoxGenerator> constructor = clazz.getConstructor();
            return constructor.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
