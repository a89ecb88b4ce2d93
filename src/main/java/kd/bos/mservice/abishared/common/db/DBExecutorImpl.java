/*
 * Runs SQL and generates ids through kd.bos.db.DB on the ABI database route, as a lazily created
 * singleton behind IDBExecutor. Id methods ask DB for table-based long ids and turn them into
 * strings where needed. execute and executeBatch wrap each plain parameter in SqlParameter, while
 * query passes parameters unchanged and adapts the caller's ResultHandler to DB's
 * ResultSetHandler. Failures go through throwAsSqlException, so callers see SQLException.
 * executeBatchInsert splits rows into chunks and sends each chunk through executeBatch.
 */
package kd.bos.mservice.abishared.common.db;

import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ResultHandler;
import com.kingdee.abi.util.LogUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kd.bos.db.DB;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlParameter;
import kd.data.abi.APPMetaData;

public class DBExecutorImpl implements IDBExecutor
{
  /**
   * Created on the first getInstance call; the synchronized method keeps concurrent first calls
   * from building two instances.
   */
  private static IDBExecutor instance;

  public static synchronized IDBExecutor getInstance()
  {
    if (instance == null) {
      instance = new DBExecutorImpl();
    }
    return instance;
  }

  public String genUUID() {
    return UUID.randomUUID().toString();
  }

  public String genStringId(String tableName) {
    return DB.genLongId(tableName) + "";
  }

  public Long genLongId(String tableName) {
    return DB.genLongId(tableName);
  }

  /**
   * Fetches all count ids in one DB call, then converts each to its decimal string.
   */
  public String[] genStringId(String tableName, int count) {
    long[] longKeys = DB.genLongIds(tableName, count);
    String[] result = new String[longKeys.length];

    for (int index = 0; index < longKeys.length; index++) {
      result[index] = longKeys[index] + "";
    }
    return result;
  }

  public boolean execute(String sql, Object[] params) throws SQLException
  {
    try {
      return DB.execute(APPMetaData.ABI_DB_ROUTE, sql, toParameterObjects(params));
    }
    catch (Exception e) {
      throwAsSqlException(e);
    }

    // Reached only in form: throwAsSqlException always throws, but Java still requires a return
    // here.
    return false;
  }

  /**
   * A null array stays null, and values already of type SqlParameter are kept so they are not
   * wrapped twice.
   */
  private Object[] toParameterObjects(Object[] params) {
    Object[] wraps = null;
    if (params != null) {
      wraps = new Object[params.length];
      for (int i = 0; i < params.length; i++) {
        if (params[i] instanceof SqlParameter) {
          wraps[i] = params[i];
        } else {
          wraps[i] = new SqlParameter(params[i]);
        }
      }
    }
    return wraps;
  }

  /**
   * Copies length bytes starting at offset; a null buffer gives null, and a range past the
   * buffer's end makes arraycopy throw IndexOutOfBoundsException.
   */
  public Object createSqlParameterBytes(byte[] buf, int offset, int length) {
    if (buf == null) {
      return null;
    }
    byte[] subBlock = new byte[length];
    System.arraycopy(buf, offset, subBlock, 0, length);
    return subBlock;
  }

  public void executeBatch(String sql, List<Object[]> params)
    throws SQLException
  {
    List<Object[]> paramsObjects = new ArrayList<>(params.size());
    for (int i = 0; i < params.size(); i++) {
      paramsObjects.add(toParameterObjects(params.get(i)));
    }

    // An empty list skips the database call.
    if (paramsObjects.size() > 0)
      try {
        DB.executeBatch(APPMetaData.ABI_DB_ROUTE, sql, paramsObjects);
      } catch (Exception e) {
        throwAsSqlException(e);
      }
  }

  // Rethrows the first SQLException in the cause chain, otherwise wraps e
  private void throwAsSqlException(Throwable e)
    throws SQLException
  {
    // The loop starts from e's cause, so only causes are tested; if none is an SQLException, e is
    // wrapped in a new one.
    Throwable cause = e;
    do
    {
      cause = cause.getCause();
      if (cause instanceof SQLException) {
        throw (SQLException) cause;
      }
    }while (cause != null);

    throw new SQLException(e);
  }

  public <T> T query(String sql, Object[] params, ResultHandler<T> resultSetHandler) throws SQLException
  {
    try {
      // Unlike execute, these parameters are passed without SqlParameter wrapping.
      return DB.query(APPMetaData.ABI_DB_ROUTE, sql, params, new ResultSetHandler<T>()
      {
        public T handle(ResultSet rs)
          throws SQLException
        {
          return resultSetHandler.handle(rs);
        }
      });
    } catch (Exception e) {
      throwAsSqlException(e);
    }

    return null;
  }

  public void executeBatchInsert(String sql, List<List<Object>> paramsList, int maxBatchInsertNumbers)
          throws SQLException
  {
    // A batch size of zero or less falls back to 1000 rows.
    if (maxBatchInsertNumbers < 1) {
      maxBatchInsertNumbers = 1000;
    }
    try
    {
      List<Object[]> executeParamList = new ArrayList<>(maxBatchInsertNumbers);
      int len = paramsList.size();
      for (int i = 0; i < len; i++) {
        executeParamList.add(paramsList.get(i).toArray());
        // Each full chunk is sent once it fills: with 2500 rows and size 1000, batches go after
        // rows 1000 and 2000, and the last 500 go at the final check.
        if ((i + 1) % maxBatchInsertNumbers == 0) {
          executeBatch(sql, executeParamList);
          // Clearing reuses the list; executeBatch has already copied the rows into a new list.
          executeParamList.clear();
        }
      }
      // Sends the partial last chunk; when the row count is an exact multiple of the size, nothing
      // is left and no call is made.
      if (paramsList.size() % maxBatchInsertNumbers != 0)
        executeBatch(sql, executeParamList);
    }
    catch (Exception e)
    {
      LogUtil.error("数据库执行失败!sql:" + sql + "\t params:" + paramsList.toString());
      throwAsSqlException(e);
    }
  }
}
