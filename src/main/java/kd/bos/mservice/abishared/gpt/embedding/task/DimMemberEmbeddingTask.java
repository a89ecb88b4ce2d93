/*
 * Re-embeds dimension members for the data sources of a workbench. After the setters supply the
 * workbench id, tag and reference map, run restores the user context and checks the tenant switch.
 * It then looks up the data sources by reference map. For each source whose type has a member
 * provider, it clears and re-embeds each field's member values under a tag built for that field.
 * Exceptions are logged and swallowed rather than thrown from run.
 */
package kd.bos.mservice.abishared.gpt.embedding.task;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.workbench.model.ReferenceMap;
import com.kingdee.abi.workbench.model.gpt.WorkbenchDataSource;

import java.util.List;

import kd.bos.mservice.abishared.embedding.EmbeddingHelper;
import kd.bos.mservice.abishared.embedding.EmbeddingScene;
import kd.bos.mservice.abishared.gpt.embedding.DimensionMemberProviderFactory;
import kd.bos.mservice.abishared.gpt.embedding.IDimensionMemberProvider;
import kd.bos.mservice.abishared.gpt.embedding.model.EmbeddingDescHelper;
import kd.bos.mservice.abishared.gpt.embedding.model.EmbeddingDimMember;

public class DimMemberEmbeddingTask extends AbstractWorkbenchEmbeddingTask {
	private String workbenchId;
	private String tag;
	private ReferenceMap referenceMap;

	public DimMemberEmbeddingTask(ITransactionManagement tx, IDBExecutor dbExecutor, UserContext userContext) {
		super(tx, dbExecutor, userContext);
	}

	public void setWorkbenchId(String workbenchId) {
		this.workbenchId = workbenchId;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setReferenceMap(ReferenceMap referenceMap) {
		this.referenceMap = referenceMap;
	}

	@Override
	public void run() {
		try {
			userContext.restore();
			if (!embeddingEnable()) {
				return;
			}
			List<WorkbenchDataSource> dataSources = getWorkbenchDataSource()
					.getDataSourceByReferenceMap(workbenchId, referenceMap);
			// One session id is fetched and shared by every embedding call in this run.
			String sceneSessionId = EmbeddingHelper.getCBBSessionId();
			for (WorkbenchDataSource dataSource : dataSources) {
				IDimensionMemberProvider dimensionMemberProvider = DimensionMemberProviderFactory.newProvider(dataSource.getSourceType());
				// Source types with no provider are skipped rather than treated as errors.
				if (dimensionMemberProvider == null) {
					continue;
				}
				List<EmbeddingDimMember> embeddingDimMembers = dimensionMemberProvider.getDimensionMember(userContext, tag, workbenchId, dataSource);
				for (EmbeddingDimMember embeddingDimMember : embeddingDimMembers) {
					// The tag combines workbench, data source, table, user and field, so members
					// are stored separately per user and per field.
					String embeddingTag = EmbeddingDescHelper.generateDimMemberTag(
							workbenchId,
							dataSource.getId(),
							embeddingDimMember.getTableName(),
							userContext.getUserId(),
							embeddingDimMember.getFieldName()
					);
					// Clearing first replaces the old members for this tag instead of adding to
					// them.
					EmbeddingHelper.clear(embeddingTag, EmbeddingScene.WORKBENCH_DIMENSION_MEMBER, null);
					EmbeddingHelper.embedding(embeddingTag, embeddingDimMember.getValues(), EmbeddingScene.WORKBENCH_DIMENSION_MEMBER, null, EmbeddingHelper.ttlIntervalMillis, sceneSessionId);
				}
			}
		} catch (Exception e) {
			LogUtil.error("embedding workbench dimension member failed workbenchId=" + workbenchId, e);
		}
	}
}
