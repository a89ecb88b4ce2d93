/*
 * Checks BoxGeneratorFactory's registry per SourceType. An unregistered type yields null, and the
 * first class registered for a type is kept while later ones are ignored. newBoxGenerator builds a
 * fresh instance on every call.
 */
package kd.bos.mservice.abishared.workbench.preparedata;

import static org.junit.Assert.*;

import com.kingdee.abi.workbench.model.gpt.SourceType;

import java.util.Map;

import org.junit.Test;

public class BoxGeneratorFactoryTest {

    /**
     * Public and static, so it has a public no-argument constructor that a factory holding only
     * the Class can call.
     */
    public static class First extends AbstractBoxGenerator {
        @Override
        public BoxExtractDataInfo generate(Map<String, String> params) {
            return new BoxExtractDataInfo();
        }
    }

    /**
     * A distinct subclass, so the getClass check shows which of the two registrations won.
     */
    public static class Second extends First {
    }

    @Test
    public void firstRegistrationWinsWithANewInstancePerCall() {
        // The registry is reached only through static methods, so this holds only if nothing else
        // in the JVM registered metric earlier.
        assertNull(BoxGeneratorFactory.newBoxGenerator(SourceType.metric));
        BoxGeneratorFactory.registerGenerator(SourceType.metric, First.class);
        BoxGeneratorFactory.registerGenerator(SourceType.metric, Second.class);
        AbstractBoxGenerator generator = BoxGeneratorFactory.newBoxGenerator(SourceType.metric);
        assertEquals(First.class, generator.getClass());
        assertNotSame(generator, BoxGeneratorFactory.newBoxGenerator(SourceType.metric));
        assertNull(BoxGeneratorFactory.newBoxGenerator(SourceType.bill));
    }
}
