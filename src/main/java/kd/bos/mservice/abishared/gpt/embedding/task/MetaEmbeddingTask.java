/*
 * Rebuilds the metadata embedding for one workbench. run restores the user context, checks the
 * tenant switch and clears the existing entries for the workbench id. It then converts every data
 * source of the workbench into a description through EmbeddingModelConverter. The distinct
 * descriptions are embedded with the workbench id as tag. Sources that convert to null are
 * dropped, and failures after the clear are logged rather than thrown.
 */
package kd.bos.mservice.abishared.gpt.embedding.task;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.util.CollectionUtils;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.workbench.domain.IWorkbenchDataSource;
import com.kingdee.abi.workbench.model.gpt.WorkbenchDataSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.mservice.abishared.embedding.EmbeddingHelper;
import kd.bos.mservice.abishared.embedding.EmbeddingScene;
import kd.bos.mservice.abishared.gpt.embedding.model.EmbeddingModelConverter;
import kd.bos.mservice.abishared.gpt.embedding.model.IEmbeddingAble;

public class MetaEmbeddingTask extends AbstractWorkbenchEmbeddingTask {
	private String workbenchId;

	public MetaEmbeddingTask(ITransactionManagement tx, IDBExecutor dbExecutor, UserContext userContext) {
		super(tx, dbExecutor, userContext);
	}

	public void setWorkbenchId(String workbenchId) {
		this.workbenchId = workbenchId;
	}

	@Override
	public void run() {
		userContext.restore();
		if (!embeddingEnable()) {
			return;
		}

		// Clearing happens before collection, so if collection later fails the workbench has no
		// meta entries until the next run.
		EmbeddingHelper.clear(workbenchId, EmbeddingScene.WORKBENCH_META, null);
		try {
			// A set drops identical descriptions, so two sources with the same description are
			// embedded once; 10 is only the starting capacity.
			Set<String> content = new HashSet<>(10);
			List<IEmbeddingAble> embeddingModels = collectCardEmbeddingModel(workbenchId);
			for (IEmbeddingAble embeddingModel : embeddingModels) {
				content.add(embeddingModel.getDescription());
			}
			String tag = workbenchId;
			EmbeddingHelper.embedding(tag, content, EmbeddingScene.WORKBENCH_META, null, EmbeddingHelper.ttlIntervalMillis, EmbeddingHelper.getCBBSessionId());
		} catch (Exception e) {
			LogUtil.error("embedding workbench meta failed workbenchId=" + workbenchId, e);
		}
	}

	private List<IEmbeddingAble> collectCardEmbeddingModel(String workbenchId) throws SQLException, AbstractException {
		List<IEmbeddingAble> embeddingModels = new ArrayList<>();
		List<WorkbenchDataSource> sources = getDataSourceByWorkbenchId(workbenchId);
		for (WorkbenchDataSource source : sources) {
			IEmbeddingAble modelFromSource = EmbeddingModelConverter.convertFromWorkbenchSource(source);
			// Sources with no tables convert to null and add nothing.
			if (modelFromSource != null) {
				embeddingModels.add(modelFromSource);
			}
		}
		return embeddingModels;
	}

	private List<WorkbenchDataSource> getDataSourceByWorkbenchId(String workbenchId) throws SQLException, AbstractException {
		IWorkbenchDataSource workbenchDataSource = getWorkbenchDataSource();
		// A missing accessor or an empty result both become an empty list, so the caller's loop
		// does nothing.
		if (workbenchDataSource == null) {
			return Collections.emptyList();
		}
		List<WorkbenchDataSource> dataSources = workbenchDataSource.getDataSourceByWorkbenchId(workbenchId);
		if (CollectionUtils.isEmpty(dataSources)) {
			dataSources = new ArrayList<>(1);
		}
		return dataSources;
	}
}
