/*
 * Contract for pulling the dimension member values of a workbench data source for embedding.
 * DimensionMemberProviderFactory creates implementations per SourceType.
 */
package kd.bos.mservice.abishared.gpt.embedding;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.workbench.model.gpt.WorkbenchDataSource;

import java.util.List;

import kd.bos.mservice.abishared.gpt.embedding.model.EmbeddingDimMember;

public interface IDimensionMemberProvider {

    List<EmbeddingDimMember> getDimensionMember(UserContext userContext, String tag, final String workbenchId, WorkbenchDataSource source);

}
