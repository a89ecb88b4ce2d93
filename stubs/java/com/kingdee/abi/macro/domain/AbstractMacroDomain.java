// Stand-in for the core's macro domain base.
package com.kingdee.abi.macro.domain;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.common.xml.IXmlElement;
import com.kingdee.abi.dbmanage.domain.DBConnectionDomain;
import com.kingdee.abi.dbmanage.exception.DBManageException;
import com.kingdee.abi.imexport.model.resource.Resources;
import com.kingdee.abi.macro.exception.MacroException;
import com.kingdee.abi.macro.model.PackageMeta;
import com.kingdee.abi.macro.model.vo.Macro;
import com.kingdee.abi.macro.model.vo.MacroCheckResult;
import com.kingdee.abi.macro.model.vo.MacroValue;
import com.kingdee.abi.macro.model.vo.PreviewData;

import java.sql.SQLException;
import java.util.List;

/**
 * Base of the domains of one macro kind: loading, storing, running, previewing, checking and
 * exporting its macros. The *WithoutTx methods run inside a transaction the caller holds.
 */
public abstract class AbstractMacroDomain {

    protected IDBExecutor dbExecutor;
    protected UserContext userContext;
    private DBConnectionDomain dbConnectionDomain;

    public AbstractMacroDomain(IDBExecutor dbExecutor, ITransactionManagement tx, UserContext userContext) {
        this.dbExecutor = dbExecutor;
        this.userContext = userContext;
    }

    /** The domain of the database connections, on this domain's executor. */
    protected DBConnectionDomain getDBConnectionDomain() {
        if (dbConnectionDomain == null) {
            dbConnectionDomain = new DBConnectionDomain(dbExecutor);
        }
        return dbConnectionDomain;
    }

    public abstract Macro loadMacro(String macroId) throws AbstractIntegratedException, MacroException;

    public abstract boolean checkMacroPermissionByUid(String macroUid) throws MacroException;

    public abstract Macro checkPermissionBeforeEdit(Macro macro) throws MacroException, AbstractIntegratedException;

    public abstract List<Macro> buildMacroInfo(List<Macro> macros)
            throws AbstractIntegratedException, SQLException, MacroException;

    protected abstract Macro saveWithoutTx(Macro macro, boolean checkExecutable)
            throws AbstractIntegratedException, SQLException, MacroException;

    protected abstract Macro updateWithoutTx(Macro newMacro, Macro oldMacro)
            throws AbstractIntegratedException, SQLException, MacroException;

    protected abstract void deleteWithoutTx(String macroId)
            throws AbstractIntegratedException, SQLException, MacroException;

    protected abstract void deleteWithoutTx(List<String> macroIds, String appId)
            throws AbstractIntegratedException, SQLException, MacroException;

    /** The values of the named fields; limitRows caps the rows. */
    public abstract MacroValue getMacroExecuteResult(String macroId, List<String> fieldNames, int limitRows)
            throws MacroException;

    public abstract MacroValue getMacroFirstFieldValue(String macroId, int limitRows) throws MacroException;

    public abstract PreviewData getPreviewData(Macro macro, boolean isEditMacro)
            throws MacroException, DBManageException, SQLException, AbstractIntegratedException;

    public abstract PreviewData getPreviewDataByID(String macroId)
            throws MacroException, AbstractIntegratedException, SQLException, DBManageException;

    public abstract List<Macro> getMacrosFromXML(List<IXmlElement> macroElements, IXmlElement dbInfosElement,
            String version);

    public abstract List<MacroCheckResult> checkMacro(List<Macro> macros);

    public abstract void packageMacro(Macro macro, PackageMeta packageMeta);

    public abstract void attachResources(Macro macro, Resources resources);

    public abstract List<String> getMacroFieldsByUid(Macro macro);
}
