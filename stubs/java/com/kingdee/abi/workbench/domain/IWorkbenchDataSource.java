// Stand-in for the host's access to workbench data sources.
package com.kingdee.abi.workbench.domain;

import com.kingdee.abi.workbench.model.ReferenceMap;
import com.kingdee.abi.workbench.model.StatisticsInfo;
import com.kingdee.abi.workbench.model.gpt.WorkbenchDataSource;

import java.sql.SQLException;
import java.util.List;

/**
 * Loads the data sources of a workbench. Each call returns new objects.
 */
public interface IWorkbenchDataSource {

    /** Every data source of the workbench with all its cards. */
    List<WorkbenchDataSource> getDataSourceByWorkbenchId(String workbenchId) throws SQLException;

    /**
     * The data sources the reference names: first the referring card's data source holding only
     * that card, then the further referenced data sources with all their cards. A null workbench id
     * does not restrict the workbench.
     */
    List<WorkbenchDataSource> getDataSourceByReferenceMap(String workbenchId, ReferenceMap referenceMap)
            throws SQLException;

    /** Distinct values of the string fields of the referenced data sources, keyed "table.field". */
    StatisticsInfo getStatisticsInfo(ReferenceMap referenceMap) throws SQLException;
}
