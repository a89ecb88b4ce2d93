// Stand-in for the host's choice of data source by tag.
package com.kingdee.abi.common.datasource;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.core.model.meta.Meta;
import com.kingdee.abi.datasource.meta.DSMetaEntity;
import com.kingdee.abi.datasource.meta.DSMetaProperty;
import com.kingdee.abi.datasource.meta.DataType;
import com.kingdee.abi.datasource.model.MultiDataSourceWrap;
import com.kingdee.abi.datasource.spec.IDataSourceVisitor;
import com.kingdee.abi.datasource.spec.mult.MultiDataSourceVisitor;
import com.kingdee.abi.datasource.spec.qs.QSDataSourceVisitor;
import com.kingdee.abi.domain.AbstractDomain;
import com.kingdee.abi.workbench.domain.WorkbenchDataSourceProvider;
import com.kingdee.abi.workbench.model.gpt.Field;
import com.kingdee.abi.workbench.model.gpt.SourceTable;
import com.kingdee.abi.workbench.model.gpt.WorkbenchDataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The tag is the id of a workbench data source (T_WB_SOURCE.FID). Its visitor has one entity per
 * table of the data source and its cards, each read by a table visitor.
 */
public class DataSourceCreatorFactory {

    public static AbstractDomain.IDataSourceCreator getDataSourceCreator(UserContext userContext, final String tag) {
        return new AbstractDomain.IDataSourceCreator() {
            @Override
            public IDataSourceVisitor createDataSourceVisitor() throws Exception {
                WorkbenchDataSource source = WorkbenchDataSourceProvider.loadDataSource(tag);
                if (source == null) {
                    throw new IllegalArgumentException("No workbench data source with id " + tag);
                }
                List<DSMetaEntity> entities = new ArrayList<>();
                List<QSDataSourceVisitor> visitors = new ArrayList<>();
                for (SourceTable table : WorkbenchDataSourceProvider.allTables(source)) {
                    List<DSMetaProperty> properties = new ArrayList<>();
                    for (Field field : WorkbenchDataSourceProvider.readFields(source.getId(), table.getName())) {
                        properties.add(new DSMetaProperty(field.getName(),
                                DataType.valueOf(field.getDataType().name()), field.isHidden()));
                    }
                    entities.add(new DSMetaEntity(table.getName(), properties));
                    visitors.add(new QSDataSourceVisitor(table.getName()));
                }
                return new MultiDataSourceVisitor(new Meta(entities), new MultiDataSourceWrap(visitors));
            }
        };
    }
}
