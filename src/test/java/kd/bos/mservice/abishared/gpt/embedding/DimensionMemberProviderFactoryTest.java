/*
 * Checks the provider registry. Registering for a source type that already has a provider changes
 * nothing, a type without one can be registered, and newProvider builds a fresh instance on every
 * call.
 */
package kd.bos.mservice.abishared.gpt.embedding;

import static org.junit.Assert.*;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.workbench.model.gpt.SourceType;
import com.kingdee.abi.workbench.model.gpt.WorkbenchDataSource;

import java.util.List;

import kd.bos.mservice.abishared.gpt.embedding.model.EmbeddingDimMember;

import org.junit.Test;

public class DimensionMemberProviderFactoryTest {

    /**
     * Returns null because only its class is checked. It is public and static, so it can be
     * created from its Class object without an outer instance.
     */
    public static class MetricProvider implements IDimensionMemberProvider {
        @Override
        public List<EmbeddingDimMember> getDimensionMember(UserContext userContext, String tag, String workbenchId, WorkbenchDataSource source) {
            return null;
        }
    }

    @Test
    public void builtInsStayAndANewTypeGetsANewInstancePerCall() {
        // Metric has no provider until one is registered.
        assertNull(DimensionMemberProviderFactory.newProvider(SourceType.metric));
        DimensionMemberProviderFactory.registerProvider(SourceType.subject, MetricProvider.class);
        DimensionMemberProviderFactory.registerProvider(SourceType.metric, MetricProvider.class);
        DimensionMemberProviderFactory.registerProvider(SourceType.metric, QSDimensionMemberProvider.class);
        // Subject keeps its built-in provider even though MetricProvider was registered for it.
        assertEquals(QSDimensionMemberProvider.class, DimensionMemberProviderFactory.newProvider(SourceType.subject).getClass());
        IDimensionMemberProvider provider = DimensionMemberProviderFactory.newProvider(SourceType.metric);
        assertEquals(MetricProvider.class, provider.getClass());
        // Each call constructs a new provider, so no instance is shared between callers.
        assertNotSame(provider, DimensionMemberProviderFactory.newProvider(SourceType.metric));
    }
}
