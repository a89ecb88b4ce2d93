/*
 * Base for Runnable embedding tasks. It holds the transaction manager, DB executor and user
 * context passed at construction. It gives subclasses a lazily created workbench data-source
 * accessor and a tenant-level on/off switch.
 */
package kd.bos.mservice.abishared.gpt.embedding.task;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.util.SystemPropertyUtil;
import com.kingdee.abi.workbench.domain.IWorkbenchDataSource;
import com.kingdee.abi.workbench.domain.WorkbenchDataSourceProvider;

public abstract class AbstractWorkbenchEmbeddingTask implements Runnable {
	protected IDBExecutor dbExecutor;
	protected ITransactionManagement tx;
	protected UserContext userContext;

	private IWorkbenchDataSource workbenchDataSource;

	public AbstractWorkbenchEmbeddingTask(ITransactionManagement tx, IDBExecutor dbExecutor, UserContext userContext) {
		this.dbExecutor = dbExecutor;
		this.tx = tx;
		this.userContext = userContext;
	}

	/**
	 * Created on the first call and reused afterwards by the same task instance.
	 */
	protected IWorkbenchDataSource getWorkbenchDataSource() {
		if (workbenchDataSource == null) {
			workbenchDataSource = WorkbenchDataSourceProvider.getWorkbenchDataSource(userContext, dbExecutor, tx);
		}
		return workbenchDataSource;
	}

	/**
	 * Defaults to false, so embedding is skipped unless the tenant property is set.
	 */
	protected boolean embeddingEnable() {
		return SystemPropertyUtil.getTenantBoolean("abi.workbench.embedding.enable", false);
	}
}
