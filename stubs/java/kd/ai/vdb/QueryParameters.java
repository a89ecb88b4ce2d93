// Stand-in for the vector store's filtered query request.
package kd.ai.vdb;

/**
 * Which collection, how many rows at most, which fields, and an optional filter.
 */
public class QueryParameters {
    private final String collectionName;
    private final int limit;
    private final String[] outputFields;
    private Filter filter;

    public QueryParameters(String collectionName, int limit, String[] outputFields) {
        this.collectionName = collectionName;
        this.limit = limit;
        this.outputFields = outputFields;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public int getLimit() {
        return limit;
    }

    public String[] getOutputFields() {
        return outputFields;
    }

    public Filter getFilter() {
        return filter;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }
}
