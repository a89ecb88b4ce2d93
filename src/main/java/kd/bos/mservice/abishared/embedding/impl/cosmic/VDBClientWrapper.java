/*
 * Wraps the default VDB client so that each operation first checks that the named collection
 * exists; when it does not, the operation does nothing and returns null or 0 where a value is
 * expected. init must be called before any other method, because until then the client field is
 * null. Callers close the wrapper in finally through Closeable.
 */
package kd.bos.mservice.abishared.embedding.impl.cosmic;

import com.kingdee.abi.util.LogUtil;

import java.io.Closeable;
import java.io.IOException;

import kd.ai.vdb.Filter;
import kd.ai.vdb.QueryParameters;
import kd.ai.vdb.VDBClient;
import kd.ai.vdb.VDBManager;
import kd.ai.vdb.objects.CollectionData;
import kd.ai.vdb.objects.CollectionMeta;

public class VDBClientWrapper implements Closeable {
    /**
     * Set only by init; close skips it while it is null.
     */
    private VDBClient vdbClient;
    public void init()
    {
        vdbClient = VDBManager.getDefaultClient();
    }

    /**
     * Checks by name only, so an existing collection with a different schema is left as it is.
     */
    public void createCollectionIfNotExist(CollectionMeta collectionMeta)
    {
        if(existsCollection(collectionMeta.getName()))
        {
            return;
        }

        vdbClient.createCollection(collectionMeta); // 创建集合
    }

    /**
     * 判断集合是否存在
     */
    public boolean existsCollection(String collectionName)
    {
        return vdbClient.existsCollection(collectionName);
    }

    /**
     * 往集合里插入数据
     */
    public void insert(CollectionData collectionData)
    {
        // The collection is looked up by the name in the data's own meta, so when it is missing
        // the rows are dropped without an error.
        if(existsCollection(collectionData.getMeta().getName())) // 仅在集合存在才插入
        {
            vdbClient.insert(collectionData); // 插入数据
        }
    }

    /**
     * 在集合里查询数据
     */
    public CollectionData search(String collectionName, String destVectorFieldName, double[] destVector, int topk,
                                                String[] selectFields,
                                                Filter filter) {
        // Returns null when the collection is missing; CosmicImpl treats that as no hits.
        if(existsCollection(collectionName)) // 仅在集合存在才查询
        {
            return vdbClient.search(collectionName, destVectorFieldName, destVector, topk, selectFields, filter);
        }

        return null;
    }

    /**
     * 在集合里查询数据
     */
    public CollectionData query(QueryParameters queryParameters)
    {
        if(existsCollection(queryParameters.getCollectionName())) // 仅在集合存在才查询
        {
            return vdbClient.query(queryParameters); // 查询数据
        }

        return null;
    }

    /**
     * 通过ids，在某个集合里删除数据
     */
    public void delete(String collectionName, Object[] ids)
    {
        if(existsCollection(collectionName)) // 仅在集合存在才删除
        {
            vdbClient.delete(collectionName, ids);
        }
    }

    /**
     * 删除某个集合的所有数据
     */
    public void deleteAll(String collectionName)
    {
        if(existsCollection(collectionName)) // 仅在集合存在才删除
        {
            vdbClient.deleteAll(collectionName);
        }
    }

    /**
     * 通过filter，在某个集合里删除数据
     */
    public void delete(String collectionName, Filter filter)
    {
        if(existsCollection(collectionName)) // 仅在集合存在才删除
        {
            vdbClient.delete(collectionName, filter);
        }
    }

    /**
     * 删除集合
     */
    public void dropCollection(String collectionName)
    {
        if(existsCollection(collectionName)) // 仅在集合存在才删除
        {
            vdbClient.dropCollection(collectionName);
        }
    }

    /**
     * 查询某个集合的数据条数
     */
    public long count(String collectionName)
    {
        // A missing collection counts as 0 rows.
        if(existsCollection(collectionName)) // 仅在集合存在才统计
        {
            return vdbClient.count(collectionName);
        }
        return 0;
    }

    /**
     * 关闭vdb操作
     */
    @Override
    public void close() throws IOException {
        // Does nothing if init never ran; a failing client close is logged and rethrown as an
        // IOException wrapping the cause.
        if (vdbClient != null) {
            try
            {
                vdbClient.close(); // 先释放客户端连接
            }
            catch (Exception e)
            {
                LogUtil.error("close vdbClient failed", e);
                throw new IOException(e);
            }
        }
    }
}
