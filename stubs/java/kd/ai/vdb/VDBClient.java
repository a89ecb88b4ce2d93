// Stand-in for the vector store client: in-memory collections shared by every client in the JVM.
package kd.ai.vdb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.ai.vdb.objects.CollectionData;
import kd.ai.vdb.objects.CollectionMeta;
import kd.ai.vdb.objects.FieldMeta;
import kd.ai.vdb.objects.IdFieldMeta;
import kd.ai.vdb.objects.VectorFieldMeta;

/**
 * Collections live in a static map, so every client sees the same data. Each collection's row
 * list is guarded by its own lock. Operations on a missing collection throw.
 */
public class VDBClient implements AutoCloseable {
    private static final Map<String, Stored> COLLECTIONS = new ConcurrentHashMap<>();

    private static class Stored {
        final CollectionMeta meta;
        final List<Object[]> rows = new ArrayList<>();

        Stored(CollectionMeta meta) {
            this.meta = meta;
        }
    }

    private boolean closed;

    public void createCollection(CollectionMeta meta) {
        checkOpen();
        if (COLLECTIONS.putIfAbsent(meta.getName(), new Stored(meta)) != null) {
            throw new IllegalStateException("collection already exists: " + meta.getName());
        }
    }

    public boolean existsCollection(String collectionName) {
        checkOpen();
        return COLLECTIONS.containsKey(collectionName);
    }

    /**
     * Takes the rows of data; vectors must match their field's dimension.
     */
    public void insert(CollectionData data) {
        Stored stored = get(data.getMeta().getName());
        List<FieldMeta> fields = stored.meta.getFields();
        List<Object[]> rows = new ArrayList<>(data.size());
        for (int r = 0; r < data.size(); r++) {
            Object[] row = data.getRow(r);
            if (row.length != fields.size()) {
                throw new IllegalArgumentException("row does not fit collection " + stored.meta.getName());
            }
            for (int f = 0; f < fields.size(); f++) {
                if (fields.get(f) instanceof VectorFieldMeta) {
                    int dimension = ((VectorFieldMeta) fields.get(f)).getDimension();
                    if (!(row[f] instanceof double[]) || ((double[]) row[f]).length != dimension) {
                        throw new IllegalArgumentException("field " + fields.get(f).getName()
                                + " needs a double[" + dimension + "]");
                    }
                }
            }
            rows.add(row.clone());
        }
        synchronized (stored) {
            stored.rows.addAll(rows);
        }
    }

    /**
     * The topK rows passing the filter that are closest to vector by cosine, closest first.
     */
    public CollectionData search(String collectionName, String vectorFieldName, double[] vector, int topK,
                                 String[] outputFields, Filter filter) {
        Stored stored = get(collectionName);
        final int vectorIndex = indexOf(stored.meta, vectorFieldName);
        List<Object[]> matched = select(stored, filter, Integer.MAX_VALUE);
        final Map<Object[], Double> scores = new IdentityHashMap<>();
        for (Object[] row : matched) {
            scores.put(row, cosine(vector, (double[]) row[vectorIndex]));
        }
        Collections.sort(matched, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] a, Object[] b) {
                return Double.compare(scores.get(b), scores.get(a));
            }
        });
        return project(stored.meta, matched.subList(0, Math.min(Math.max(topK, 0), matched.size())), outputFields);
    }

    /**
     * Up to the limit of rows passing the filter, in insertion order.
     */
    public CollectionData query(QueryParameters parameters) {
        Stored stored = get(parameters.getCollectionName());
        List<Object[]> matched = select(stored, parameters.getFilter(), Math.max(parameters.getLimit(), 0));
        return project(stored.meta, matched, parameters.getOutputFields());
    }

    public void delete(String collectionName, Object[] ids) {
        Stored stored = get(collectionName);
        int idIndex = -1;
        List<FieldMeta> fields = stored.meta.getFields();
        for (int i = 0; i < fields.size(); i++) {
            if (fields.get(i) instanceof IdFieldMeta) {
                idIndex = i;
            }
        }
        if (idIndex < 0) {
            throw new IllegalStateException("collection has no id field: " + collectionName);
        }
        Set<Object> idSet = new HashSet<>(Arrays.asList(ids));
        synchronized (stored) {
            for (Iterator<Object[]> it = stored.rows.iterator(); it.hasNext(); ) {
                if (idSet.contains(it.next()[idIndex])) {
                    it.remove();
                }
            }
        }
    }

    public void delete(String collectionName, Filter filter) {
        Stored stored = get(collectionName);
        synchronized (stored) {
            for (Iterator<Object[]> it = stored.rows.iterator(); it.hasNext(); ) {
                if (passes(stored.meta, it.next(), filter)) {
                    it.remove();
                }
            }
        }
    }

    public void deleteAll(String collectionName) {
        Stored stored = get(collectionName);
        synchronized (stored) {
            stored.rows.clear();
        }
    }

    public void dropCollection(String collectionName) {
        checkOpen();
        if (COLLECTIONS.remove(collectionName) == null) {
            throw new IllegalArgumentException("no such collection: " + collectionName);
        }
    }

    public long count(String collectionName) {
        Stored stored = get(collectionName);
        synchronized (stored) {
            return stored.rows.size();
        }
    }

    /**
     * The data stays in the store; only this client stops working.
     */
    @Override
    public void close() {
        closed = true;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("client is closed");
        }
    }

    private Stored get(String collectionName) {
        checkOpen();
        Stored stored = COLLECTIONS.get(collectionName);
        if (stored == null) {
            throw new IllegalArgumentException("no such collection: " + collectionName);
        }
        return stored;
    }

    private static int indexOf(CollectionMeta meta, String fieldName) {
        int index = meta.indexOf(fieldName);
        if (index < 0) {
            throw new IllegalArgumentException("no field " + fieldName + " in " + meta.getName());
        }
        return index;
    }

    private static List<Object[]> select(Stored stored, Filter filter, int limit) {
        List<Object[]> matched = new ArrayList<>();
        synchronized (stored) {
            for (Object[] row : stored.rows) {
                if (matched.size() >= limit) {
                    break;
                }
                if (passes(stored.meta, row, filter)) {
                    matched.add(row);
                }
            }
        }
        return matched;
    }

    private static boolean passes(final CollectionMeta meta, final Object[] row, Filter filter) {
        if (filter == null) {
            return true;
        }
        return filter.test(name -> row[indexOf(meta, name)]);
    }

    /**
     * Rows cut down to the output fields, in the order asked.
     */
    private static CollectionData project(CollectionMeta meta, List<Object[]> rows, String[] outputFields) {
        CollectionMeta outMeta = new CollectionMeta();
        outMeta.setName(meta.getName());
        int[] indexes = new int[outputFields.length];
        for (int i = 0; i < outputFields.length; i++) {
            indexes[i] = indexOf(meta, outputFields[i]);
            outMeta.addField(meta.getFields().get(indexes[i]));
        }
        CollectionData data = new CollectionData(outMeta, rows.size());
        for (Object[] row : rows) {
            Object[] out = new Object[indexes.length];
            for (int i = 0; i < indexes.length; i++) {
                out[i] = row[indexes[i]];
            }
            data.append(out);
        }
        return data;
    }

    private static double cosine(double[] a, double[] b) {
        if (a.length != b.length) {
            throw new IllegalArgumentException("vector has " + a.length + " values, field has " + b.length);
        }
        double dot = 0;
        double na = 0;
        double nb = 0;
        for (int i = 0; i < a.length; i++) {
            dot += a[i] * b[i];
            na += a[i] * a[i];
            nb += b[i] * b[i];
        }
        return na == 0 || nb == 0 ? 0 : dot / Math.sqrt(na * nb);
    }
}
