// Stand-in for Realm (io.realm): an in-memory database for running the app under Robolectric,
// where the real Realm (a native library built for Android devices) cannot load.
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * A query over a table (or a RealmList / RealmResults), by Java field names, dotted paths through
 * links. Conditions are ANDed; or() starts another alternative of the current group (AND binds
 * tighter); not() negates the next condition or group. Sort, distinct and limit apply in the order
 * they were called. findAll gives live results: the query runs again after every commit.
 */
public class RealmQuery<E> {
    interface Pred {
        boolean test(MemoryStore.Row r);
    }

    interface Source {
        List<MemoryStore.Row> rows();
    }

    interface Test {
        boolean test(Object value);
    }

    private static final class Group {
        final List<List<Pred>> alternatives = new ArrayList<>();
        boolean negate;

        Group() {
            alternatives.add(new ArrayList<>());
        }

        List<Pred> current() {
            return alternatives.get(alternatives.size() - 1);
        }

        Pred freeze() {
            List<List<Pred>> alts = new ArrayList<>();
            for (List<Pred> a : alternatives) if (!a.isEmpty()) alts.add(new ArrayList<>(a));
            if (alts.isEmpty()) return r -> true;
            return r -> {
                for (List<Pred> a : alts) {
                    boolean all = true;
                    for (Pred p : a) {
                        if (!p.test(r)) {
                            all = false;
                            break;
                        }
                    }
                    if (all) return true;
                }
                return false;
            };
        }
    }

    /** A sort, distinct or limit step. */
    interface Descriptor {
        void apply(List<MemoryStore.Row> rows);
    }

    final BaseRealm realm;
    final Class<E> clazz;
    final String className;
    private final Source source;
    private final Deque<Group> groups = new ArrayDeque<>();
    private boolean not;
    private final List<Descriptor> descriptors = new ArrayList<>();

    RealmQuery(BaseRealm realm, Class<E> clazz, String className, Source source) {
        this.realm = realm;
        this.clazz = clazz;
        this.className = className;
        this.source = source;
        groups.push(new Group());
        table();
    }

    MemoryStore.Table table() {
        return clazz != null ? realm.store.typed(clazz) : ((DynamicRealm) realm).table(className);
    }

    @SuppressWarnings("unchecked")
    E element(MemoryStore.Row r) {
        return clazz != null ? (E) r.instance(clazz) : (E) r.dyn();
    }

    List<MemoryStore.Row> evaluate(Pred pred, List<Descriptor> descs) {
        realm.checkIfValid();
        MemoryStore.Table t = table();
        realm.store.readLock();
        try {
            List<MemoryStore.Row> base = source != null ? source.rows() : t.rows;
            ArrayList<MemoryStore.Row> out = new ArrayList<>();
            for (MemoryStore.Row r : base) if (!r.deleted && pred.test(r)) out.add(r);
            if (descs != null) for (Descriptor d : descs) d.apply(out);
            return out;
        } finally {
            realm.store.readUnlock();
        }
    }

    private Pred frozen() {
        if (groups.size() != 1) throw new UnsupportedOperationException("Missing endGroup(): a group was begun and not ended.");
        return groups.peek().freeze();
    }

    // ---------------------------------------------------------------- fields

    /** A validated field path. */
    private final class Path {
        final String[] segs;
        final MemoryStore.FieldDef def;

        Path(String field, RealmFieldType... allowed) {
            if (field == null || field.isEmpty()) throw new IllegalArgumentException("Non-empty fieldname required.");
            segs = field.split("\\.");
            MemoryStore.Table t = table();
            MemoryStore.FieldDef d = null;
            for (int i = 0; i < segs.length; i++) {
                if (t == null) break;
                d = t.fields.get(segs[i]);
                if (d == null) throw new IllegalArgumentException("Invalid query: field '" + segs[i] + "' not found in class '" + t.name + "'.");
                if (i < segs.length - 1) {
                    if (d.type != RealmFieldType.OBJECT && d.type != RealmFieldType.LIST)
                        throw new IllegalArgumentException("Invalid query: field '" + segs[i] + "' in class '" + t.name + "' is not a link.");
                    t = realm.store.tables.get(d.linkTable);
                }
            }
            def = d;
            if (d != null && allowed.length > 0 && !Arrays.asList(allowed).contains(d.type))
                throw new IllegalArgumentException("Invalid query: field '" + field + "' of type " + d.type + " cannot be used with this condition (expected " + Arrays.toString(allowed) + ").");
        }

        /** The field's value(s) in a row: one value, or every value reached through a list (ANY). */
        void collect(Object v, int i, List<Object> out, boolean expandValues) {
            if (i == segs.length) {
                if (expandValues && v instanceof List) out.addAll((List<?>) v);
                else out.add(v);
                return;
            }
            if (v == null) {
                out.add(null);
                return;
            }
            if (v instanceof List) {
                for (Object e : (List<?>) v) collect(e, i, out, expandValues);
                return;
            }
            MemoryStore.Row row = v instanceof MemoryStore.Row ? (MemoryStore.Row) v : MemoryStore.rowOf(v);
            if (row == null || row.deleted) {
                out.add(null);
                return;
            }
            collect(row.table.read(row, segs[i]), i + 1, out, expandValues);
        }

        Object first(MemoryStore.Row r) {
            if (segs.length == 1) return r.table.read(r, segs[0]);
            List<Object> out = new ArrayList<>();
            collect(r.table.read(r, segs[0]), 1, out, false);
            return out.isEmpty() ? null : out.get(0);
        }

        boolean any(MemoryStore.Row r, Test t) {
            if (segs.length == 1 && (def == null || !def.type.isList())) return t.test(r.table.read(r, segs[0]));
            List<Object> out = new ArrayList<>();
            collect(r, 0, out, def != null && def.type.isList() && def.type != RealmFieldType.LIST);
            for (Object v : out) if (t.test(v)) return true;
            return false;
        }
    }

    private void add(Pred p) {
        if (not) {
            Pred q = p;
            p = r -> !q.test(r);
            not = false;
        }
        groups.peek().current().add(p);
    }

    private RealmQuery<E> cond(String field, Test test, RealmFieldType... allowed) {
        realm.checkIfValid();
        Path path = new Path(field, allowed);
        add(r -> path.any(r, test));
        return this;
    }

    private static final RealmFieldType[] NUMBERS = {RealmFieldType.INTEGER, RealmFieldType.FLOAT, RealmFieldType.DOUBLE,
            RealmFieldType.INTEGER_LIST, RealmFieldType.FLOAT_LIST, RealmFieldType.DOUBLE_LIST};
    private static final RealmFieldType[] STRINGS = {RealmFieldType.STRING, RealmFieldType.STRING_LIST};
    private static final RealmFieldType[] BOOLEANS = {RealmFieldType.BOOLEAN, RealmFieldType.BOOLEAN_LIST};
    private static final RealmFieldType[] DATES = {RealmFieldType.DATE, RealmFieldType.DATE_LIST};
    private static final RealmFieldType[] BINARIES = {RealmFieldType.BINARY, RealmFieldType.BINARY_LIST};

    private static RealmFieldType[] typesOf(Object value) {
        if (value instanceof String) return STRINGS;
        if (value instanceof Number) return NUMBERS;
        if (value instanceof Boolean) return BOOLEANS;
        if (value instanceof Date) return DATES;
        if (value instanceof byte[]) return BINARIES;
        return new RealmFieldType[0];
    }

    static boolean eq(Object v, Object q, boolean sensitive) {
        if (q == null) return v == null;
        if (v == null) return false;
        if (q instanceof String) return v instanceof String && (sensitive ? v.equals(q) : ((String) v).equalsIgnoreCase((String) q));
        if (q instanceof Date) return v instanceof Date && ((Date) v).getTime() == ((Date) q).getTime();
        return MemoryStore.canonEq(v, q);
    }

    static int compare(Object a, Object b) {
        if (a == b) return 0;
        if (a == null) return -1;
        if (b == null) return 1;
        if (a instanceof String && b instanceof String) {
            int c = ((String) a).compareToIgnoreCase((String) b);
            return c != 0 ? c : ((String) a).compareTo((String) b);
        }
        if (a instanceof Number && b instanceof Number) {
            if (MemoryStore.integral(a) && MemoryStore.integral(b)) return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Boolean && b instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        if (a instanceof Date && b instanceof Date) return ((Date) a).compareTo((Date) b);
        return 0;
    }

    private static int length(Object v) {
        if (v instanceof String) return ((String) v).length();
        if (v instanceof byte[]) return ((byte[]) v).length;
        if (v instanceof List) return ((List<?>) v).size();
        return -1;
    }

    private static String lower(String s) {
        return s.toLowerCase(Locale.ROOT);
    }

    // ---------------------------------------------------------------- conditions

    private RealmQuery<E> equal(String field, Object value, boolean sensitive) {
        return cond(field, v -> eq(v, value, sensitive), typesOf(value));
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equal(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        return equal(fieldName, value, casing == Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, Byte value) {
        return equal(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, byte[] value) {
        return equal(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Short value) {
        return equal(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return equal(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return equal(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Double value) {
        return equal(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Float value) {
        return equal(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return equal(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Date value) {
        return equal(fieldName, value, true);
    }

    private RealmQuery<E> notEqual(String field, Object value, boolean sensitive) {
        return cond(field, v -> !eq(v, value, sensitive), typesOf(value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return notEqual(fieldName, value, true);
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value, Case casing) {
        return notEqual(fieldName, value, casing == Case.SENSITIVE);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Byte value) {
        return notEqual(fieldName, value, true);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Short value) {
        return notEqual(fieldName, value, true);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return notEqual(fieldName, value, true);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Long value) {
        return notEqual(fieldName, value, true);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Double value) {
        return notEqual(fieldName, value, true);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Float value) {
        return notEqual(fieldName, value, true);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Boolean value) {
        return notEqual(fieldName, value, true);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Date value) {
        return notEqual(fieldName, value, true);
    }

    /** Matches any of the values; an empty (or null) array matches nothing. */
    private RealmQuery<E> anyOf(String field, Object[] values, boolean sensitive, RealmFieldType... types) {
        if (values == null || values.length == 0) {
            realm.checkIfValid();
            new Path(field);
            add(r -> false);
            return this;
        }
        Object[] copy = values.clone();
        return cond(field, v -> {
            for (Object q : copy) if (eq(v, q, sensitive)) return true;
            return false;
        }, types);
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        return anyOf(fieldName, values, true, STRINGS);
    }

    public RealmQuery<E> in(String fieldName, String[] values, Case casing) {
        return anyOf(fieldName, values, casing == Case.SENSITIVE, STRINGS);
    }

    public RealmQuery<E> in(String fieldName, Byte[] values) {
        return anyOf(fieldName, values, true, NUMBERS);
    }

    public RealmQuery<E> in(String fieldName, Short[] values) {
        return anyOf(fieldName, values, true, NUMBERS);
    }

    public RealmQuery<E> in(String fieldName, Integer[] values) {
        return anyOf(fieldName, values, true, NUMBERS);
    }

    public RealmQuery<E> in(String fieldName, Long[] values) {
        return anyOf(fieldName, values, true, NUMBERS);
    }

    public RealmQuery<E> in(String fieldName, Double[] values) {
        return anyOf(fieldName, values, true, NUMBERS);
    }

    public RealmQuery<E> in(String fieldName, Float[] values) {
        return anyOf(fieldName, values, true, NUMBERS);
    }

    public RealmQuery<E> in(String fieldName, Boolean[] values) {
        return anyOf(fieldName, values, true, BOOLEANS);
    }

    public RealmQuery<E> in(String fieldName, Date[] values) {
        return anyOf(fieldName, values, true, DATES);
    }

    public RealmQuery<E> isNull(String fieldName) {
        realm.checkIfValid();
        Path p = new Path(fieldName);
        if (p.def != null && p.def.type.isList()) throw new IllegalArgumentException("Illegal Argument: isNull() on a list field: " + fieldName);
        add(r -> p.any(r, v -> v == null));
        return this;
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        realm.checkIfValid();
        Path p = new Path(fieldName);
        if (p.def != null && p.def.type.isList()) throw new IllegalArgumentException("Illegal Argument: isNotNull() on a list field: " + fieldName);
        add(r -> p.any(r, v -> v != null));
        return this;
    }

    private static final RealmFieldType[] SIZED = {RealmFieldType.STRING, RealmFieldType.BINARY, RealmFieldType.LIST,
            RealmFieldType.INTEGER_LIST, RealmFieldType.BOOLEAN_LIST, RealmFieldType.STRING_LIST, RealmFieldType.BINARY_LIST,
            RealmFieldType.DATE_LIST, RealmFieldType.FLOAT_LIST, RealmFieldType.DOUBLE_LIST};

    /** A string, binary or list of length 0 (null is not empty). */
    public RealmQuery<E> isEmpty(String fieldName) {
        realm.checkIfValid();
        Path p = new Path(fieldName, SIZED);
        add(r -> length(p.first(r)) == 0);
        return this;
    }

    /** A string, binary or list that is not null and has something in it. */
    public RealmQuery<E> isNotEmpty(String fieldName) {
        realm.checkIfValid();
        Path p = new Path(fieldName, SIZED);
        add(r -> length(p.first(r)) > 0);
        return this;
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return contains(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        if (value == null) throw new IllegalArgumentException("Non-null 'value' required.");
        boolean sensitive = casing == Case.SENSITIVE;
        String q = sensitive ? value : lower(value);
        return cond(fieldName, v -> v instanceof String && (sensitive ? (String) v : lower((String) v)).contains(q), STRINGS);
    }

    public RealmQuery<E> beginsWith(String fieldName, String value) {
        return beginsWith(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> beginsWith(String fieldName, String value, Case casing) {
        boolean sensitive = casing == Case.SENSITIVE;
        String q = sensitive ? value : lower(value);
        return cond(fieldName, v -> v instanceof String && (sensitive ? (String) v : lower((String) v)).startsWith(q), STRINGS);
    }

    public RealmQuery<E> endsWith(String fieldName, String value) {
        return endsWith(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> endsWith(String fieldName, String value, Case casing) {
        boolean sensitive = casing == Case.SENSITIVE;
        String q = sensitive ? value : lower(value);
        return cond(fieldName, v -> v instanceof String && (sensitive ? (String) v : lower((String) v)).endsWith(q), STRINGS);
    }

    private RealmQuery<E> range(String field, Object bound, int lo, int hi) {
        return cond(field, v -> {
            if (v == null) return false;
            int c = compare(v, bound);
            return c >= lo && c <= hi;
        }, typesOf(bound));
    }

    /**
     * Only a long bound is accepted in this stub, unlike Realm, whose greaterThanOrEqualTo also
     * has int, float, double and Date overloads; its siblings greaterThan, lessThan,
     * lessThanOrEqualTo and between are not offered here at all.
     */
    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, long value) {
        return range(fieldName, value, 0, 1);
    }

    // ---------------------------------------------------------------- grouping

    public RealmQuery<E> beginGroup() {
        realm.checkIfValid();
        Group g = new Group();
        g.negate = not;
        not = false;
        groups.push(g);
        return this;
    }

    public RealmQuery<E> endGroup() {
        realm.checkIfValid();
        if (groups.size() < 2) throw new UnsupportedOperationException("Subgroup's end is missing its beginGroup().");
        Group g = groups.pop();
        Pred p = g.freeze();
        Pred q = g.negate ? r -> !p.test(r) : p;
        groups.peek().current().add(q);
        return this;
    }

    public RealmQuery<E> or() {
        realm.checkIfValid();
        if (groups.peek().current().isEmpty()) throw new UnsupportedOperationException("Missing left-hand side of OR");
        groups.peek().alternatives.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> and() {
        realm.checkIfValid();
        return this;
    }

    public RealmQuery<E> not() {
        realm.checkIfValid();
        not = true;
        return this;
    }

    public RealmQuery<E> alwaysTrue() {
        realm.checkIfValid();
        add(r -> true);
        return this;
    }

    public RealmQuery<E> alwaysFalse() {
        realm.checkIfValid();
        add(r -> false);
        return this;
    }

    // ---------------------------------------------------------------- sort, distinct, limit

    public RealmQuery<E> sort(String fieldName) {
        return sort(new String[]{fieldName}, new Sort[]{Sort.ASCENDING});
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[]{fieldName}, new Sort[]{sortOrder});
    }

    public RealmQuery<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return sort(new String[]{fieldName1, fieldName2}, new Sort[]{sortOrder1, sortOrder2});
    }

    public RealmQuery<E> sort(String[] fieldNames, Sort[] sortOrders) {
        realm.checkIfValid();
        descriptors.add(sorter(fieldNames, sortOrders));
        return this;
    }

    Descriptor sorter(String[] fieldNames, Sort[] sortOrders) {
        if (fieldNames == null || sortOrders == null || fieldNames.length == 0 || fieldNames.length != sortOrders.length)
            throw new IllegalArgumentException("Number of fields and sort orders do not match.");
        List<Path> paths = new ArrayList<>();
        for (String f : fieldNames) {
            Path p = new Path(f);
            if (p.def != null && p.def.type.isList()) throw new IllegalArgumentException("Sort is not supported on list field '" + f + "'.");
            paths.add(p);
        }
        Sort[] orders = sortOrders.clone();
        Comparator<MemoryStore.Row> cmp = (a, b) -> {
            for (int i = 0; i < paths.size(); i++) {
                int c = compare(paths.get(i).first(a), paths.get(i).first(b));
                if (c != 0) return orders[i] == Sort.ASCENDING ? c : -c;
            }
            return 0;
        };
        return rows -> rows.sort(cmp);
    }

    public RealmQuery<E> distinct(String firstFieldName, String... remainingFieldNames) {
        realm.checkIfValid();
        List<Path> paths = new ArrayList<>();
        paths.add(new Path(firstFieldName));
        if (remainingFieldNames != null) for (String f : remainingFieldNames) paths.add(new Path(f));
        descriptors.add(rows -> {
            Set<List<Object>> seen = new HashSet<>();
            rows.removeIf(r -> {
                List<Object> key = new ArrayList<>();
                for (Path p : paths) {
                    Object v = p.first(r);
                    MemoryStore.Row link = v instanceof RealmModel ? MemoryStore.rowOf(v) : null;
                    Object k = link != null ? link : MemoryStore.norm(v);
                    key.add(k instanceof byte[] ? Arrays.toString((byte[]) k) : k instanceof Date ? ((Date) k).getTime() : k);
                }
                return !seen.add(key);
            });
        });
        return this;
    }

    public RealmQuery<E> limit(long limit) {
        realm.checkIfValid();
        if (limit < 1) throw new IllegalArgumentException("Only positive numbers above 0 are allowed. Yours was: " + limit);
        descriptors.add(rows -> {
            if (rows.size() > limit) rows.subList((int) limit, rows.size()).clear();
        });
        return this;
    }

    // ---------------------------------------------------------------- results

    public boolean isValid() {
        return !realm.isClosed();
    }

    public RealmResults<E> findAll() {
        realm.checkIfValid();
        return new RealmResults<>(this, frozen(), new ArrayList<>(descriptors));
    }

    public E findFirst() {
        realm.checkIfValid();
        List<MemoryStore.Row> rows = evaluate(frozen(), descriptors);
        return rows.isEmpty() ? null : element(rows.get(0));
    }

    public long count() {
        realm.checkIfValid();
        return evaluate(frozen(), descriptors).size();
    }

    private List<Object> numbers(String fieldName) {
        realm.checkIfValid();
        Path p = new Path(fieldName, RealmFieldType.INTEGER, RealmFieldType.FLOAT, RealmFieldType.DOUBLE);
        List<Object> out = new ArrayList<>();
        for (MemoryStore.Row r : evaluate(frozen(), null)) {
            Object v = p.first(r);
            if (v != null) out.add(v);
        }
        return out;
    }

    static Number typed(Object v, RealmFieldType type) {
        if (v == null) return null;
        Number n = (Number) v;
        if (type == RealmFieldType.INTEGER) return n.longValue();
        if (type == RealmFieldType.FLOAT) return n.floatValue();
        return n.doubleValue();
    }

    /** The smallest value (Long for integer fields), or null when no row has a value. */
    public Number min(String fieldName) {
        List<Object> values = numbers(fieldName);
        return values.isEmpty() ? null : typed(Collections.min(values, RealmQuery::compare), new Path(fieldName).def.type);
    }

    public Number max(String fieldName) {
        List<Object> values = numbers(fieldName);
        return values.isEmpty() ? null : typed(Collections.max(values, RealmQuery::compare), new Path(fieldName).def.type);
    }
}
