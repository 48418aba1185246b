/*
 * Wraps one process-wide xUtils DbManager in static helpers that save, update, delete, find and
 * count entity rows, or run raw SQL. A static initializer opens the database when the class is
 * first used and creates the ChatRecord and MucRecord tables before any helper runs. The helpers
 * build an xUtils selector or WhereBuilder from field names and values, mostly joined as "field =
 * value" with AND, and read raw queries through a Cursor. Each DbException is logged through
 * LogUtil and not rethrown, so callers see a failure as null, false, 0 or simply no change.
 */
package com.renbevia.studyspace.util;

import android.database.Cursor;

import com.renbevia.studyspace.entity.ChatRecord;
import com.renbevia.studyspace.entity.MucRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.db.table.DbModel;
import org.xutils.ex.DbException;
import org.xutils.x;

public class DBUtil {
    /**
     * Shared by every helper below and assigned only in the static block, so all reads and writes
     * go to the same database.
     */
    private static DbManager mDbManager;
    /**
     * Passed as the schema version; raising it calls the upgrade listener below, whose body is
     * empty, so existing tables are left as they are.
     */
    private static final int DB_VERSION_CODE = 1;

    static {
        // Database file name, version and upgrade hook are fixed here; changing the name makes the
        // app open a different file.
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName("xUtils.db")
                .setDbVersion(DB_VERSION_CODE)
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                    }
                });
        try {
            mDbManager = x.getDb(daoConfig);
            // The app's tables are made with the database: xUtils keeps a table as missing when a read's
            // check races the first save that makes it (a first message stored while a screen counts the
            // unread ones), and then reads nothing from it until the next save.
            mDbManager.getTable(ChatRecord.class).createTableIfNotExists();
            mDbManager.getTable(MucRecord.class).createTableIfNotExists();
        } catch (DbException e) {
            // The failure is only logged, so class loading still completes and later helpers run
            // against whatever state was reached.
            LogUtil.E(e);
        }
    }

    /**
     * Gives callers the shared instance for queries that no helper here covers.
     */
    public static DbManager getDbManager() {
        return mDbManager;
    }

    /**
     * Returns false both when the table is missing and when the check itself fails, so the two
     * cases look the same to callers.
     */
    public static boolean isTableExists(Class<?> entityType) {
        try {
            return mDbManager.getTable(entityType).tableIsExists();
        } catch (DbException e) {
            LogUtil.E(e);
            return false;
        }
    }

    public static void dropDB() {
        try {
            mDbManager.dropDb();
        } catch (DbException e) {
            LogUtil.E(e);
        }
    }

    public static void dropTable(Class<?> entityType) {
        try {
            mDbManager.dropTable(entityType);
        } catch (DbException e) {
            LogUtil.E(e);
        }
    }

    /**
     * Returns null both when no row has this id and when the lookup fails.
     */
    public static <T> T findEntityById(Class<T> entityType, int id) {
        try {
            return mDbManager.findById(entityType, id);
        } catch (DbException e) {
            LogUtil.E(e);
        }
        return null;
    }

    public static void deleteEntityById(Class<?> entityType, int id) {
        try {
            mDbManager.deleteById(entityType, id);
        } catch (DbException e) {
            LogUtil.E(e);
        }
    }

    /**
     * Removes every row whose field equals the value, not just the first one; for example, ("k",
     * 5) builds WHERE k = 5.
     */
    public static void deleteWhereEntity(Class<?> entityType, String whereField, Object whereValue) {
        try {
            mDbManager.delete(entityType,
                    WhereBuilder.b(whereField, "=", whereValue));
        } catch (DbException e) {
            LogUtil.E(e);
        }
    }

    /**
     * Returns null on failure, so callers must check for null before iterating.
     */
    public static <T> List<T> getAllEntity(Class<T> entityType) {
        try {
            return mDbManager.findAll(entityType);
        } catch (DbException e) {
            LogUtil.E(e);
            return null;
        }
    }

    /**
     * No order is given, so the pages follow SQLite's own row order; offset 20 with limit 10
     * yields the 21st to 30th rows.
     */
    public static <T> List<T> getRangeEntity(Class<T> entityType, int offset, int limit) {
        try {
            return mDbManager.selector(entityType)
                    .limit(limit)
                    .offset(offset)
                    .findAll();
        } catch (DbException e) {
            LogUtil.E(e);
            return null;
        }
    }

    /**
     * Runs raw SQL and collects one column as strings in row order. targetColumnName must be one
     * of the result's column names. No rows or a failure both give null, never an empty list, and
     * try-with-resources closes the cursor on every path.
     */
    public static List<String> execQueryForOneColumnResults(String sql, String targetColumnName) {
        try (Cursor cursors = mDbManager.execQuery(sql)) {
            if (cursors != null && cursors.getCount() > 0) {
                List<String> result = new ArrayList<>();
                while (cursors.moveToNext()) {
                    result.add(cursors.getString(cursors.getColumnIndex(targetColumnName)));
                }
                return result;
            }
        } catch (DbException e) {
            LogUtil.E(e);
        }
        return null;
    }

    /**
     * Selects rangeField from the rows where equalField equals equalValue, groups them by
     * groupByField and orders them by orderByField. It then reads cursorColumnName from each
     * DbModel, so that name must match the selected column or its alias. Returns null when nothing
     * matches or on failure.
     */
    public static List<String> getWhereGroupBy(Class<?> entityType, String rangeField, String equalField, Object equalValue, String groupByField, String orderByField, boolean desc, String cursorColumnName) {
        try {
            List<DbModel> dbModels = mDbManager.selector(entityType)
                    .select(rangeField)
                    .where(equalField, "=", equalValue)
                    .groupBy(groupByField)
                    .orderBy(orderByField, desc)
                    .findAll();
            if (dbModels != null && !dbModels.isEmpty()) {
                List<String> dbKeys = new ArrayList<>();
                for (DbModel dbModel : dbModels) {
                    dbKeys.add(dbModel.getString(cursorColumnName));
                }
                return dbKeys;
            }
        } catch (DbException e) {
            LogUtil.E(e);
        }
        return null;
    }

    /**
     * Returns the result column by column: each column name maps to its values in row order. For
     * rows (a=1, b=2) and (a=3, b=4) the result is {a: [1, 3], b: [2, 4]}. Columns that share a
     * name merge into one list. No rows gives null.
     */
    public static Map<String, List<String>> execQuery(String sql) {
        try (Cursor cursors = mDbManager.execQuery(sql)) {
            if (cursors != null && cursors.getCount() > 0) {
                Map<String, List<String>> result = new HashMap<>();
                // The outer loop moves over rows and the inner one over that row's columns, so
                // every list grows by one value per row.
                while (cursors.moveToNext()) for (int i = 0; i < cursors.getColumnCount(); i++) {
                    String columnName = cursors.getColumnName(i);
                    String columnValue = cursors.getString(i);
                    // The list is created on first sight of a column, which is the first row for
                    // every column.
                    if (!result.containsKey(columnName)) {
                        result.put(columnName, new ArrayList<String>());
                    }
                    result.get(columnName).add(columnValue);
                }
                return result;
            }
        } catch (DbException e) {
            LogUtil.E(e);
        }
        return null;
    }

    /**
     * Inserts the entity as a new row; errors are logged and the call returns normally.
     */
    public static void saveEntity(Object entity) {
        try {
            mDbManager.save(entity);
        } catch (DbException e) {
            LogUtil.E(e);
        }
    }

    /**
     * Writes only the named columns of the entity's row; other columns keep their stored values.
     */
    public static void updateEntity(Object entity, String... updateColumnNames) {
        try {
            mDbManager.update(entity, updateColumnNames);
        } catch (DbException e) {
            LogUtil.E(e);
        }
    }

    /**
     * Sets the given column values on every row where whereField equals whereValue.
     */
    public static <T> void updateWhereEntity(Class<T> entityType, String whereField, Object whereValue, KeyValue... keyValues) {
        try {
            mDbManager.update(entityType,
                    WhereBuilder.b(whereField, "=", whereValue),
                    keyValues);
        } catch (DbException e) {
            LogUtil.E(e);
        }
    }
    /**
     * Same as the one-condition form, but a row must match both equalities to be updated.
     */
    public static <T> void updateWhereEntity(Class<T> entityType, String whereField1, Object whereValue1, String whereField2, Object whereValue2, KeyValue... keyValues) {
        try {
            mDbManager.update(entityType,
                    WhereBuilder.b(whereField1, "=", whereValue1)
                    .and(whereField2, "=", whereValue2),
                    keyValues);
        } catch (DbException e) {
            LogUtil.E(e);
        }
    }

    /**
     * Returns every matching row; null means the query failed.
     */
    public static <T> List<T> getWhereEntity(Class<T> entityType, String whereField, Object whereValue) {
        try {
            return mDbManager.selector(entityType)
                    .where(whereField, "=", whereValue)
                    .findAll();
        } catch (DbException e) {
            LogUtil.E(e);
            return null;
        }
    }

    /**
     * Both equalities must hold, since they are joined with AND.
     */
    public static <T> List<T> getWhereEntity(Class<T> entityType, String whereField1, Object whereValue1, String whereField2, Object whereValue2) {
        try {
            return mDbManager.selector(entityType)
                    .where(whereField1, "=", whereValue1)
                    .and(whereField2, "=", whereValue2)
                    .findAll();
        } catch (DbException e) {
            LogUtil.E(e);
            return null;
        }
    }

    public static <T> List<T> getWhereEntity(Class<T> entityType, String whereField1, Object whereValue1, String whereField2, Object whereValue2, String whereField3, Object whereValue3) {
        try {
            return mDbManager.selector(entityType)
                    .where(whereField1, "=", whereValue1)
                    .and(whereField2, "=", whereValue2)
                    .and(whereField3, "=", whereValue3)
                    .findAll();
        } catch (DbException e) {
            LogUtil.E(e);
            return null;
        }
    }

    /**
     * Filters first and then pages, so offset and limit count only matching rows, in SQLite's row
     * order.
     */
    public static <T> List<T> getRangeWhereEntity(Class<T> entityType, String whereField, Object whereValue, int offset, int limit) {
        try {
            return mDbManager.selector(entityType)
                    .where(whereField, "=", whereValue)
                    .limit(limit)
                    .offset(offset)
                    .findAll();
        } catch (DbException e) {
            LogUtil.E(e);
            return null;
        }
    }

    public static <T> List<T> getRangeWhereEntity(Class<T> entityType, String whereField1, Object whereValue1, String whereField2, Object whereValue2, int offset, int limit) {
        try {
            return mDbManager.selector(entityType)
                    .where(whereField1, "=", whereValue1)
                    .and(whereField2, "=", whereValue2)
                    .limit(limit)
                    .offset(offset)
                    .findAll();
        } catch (DbException e) {
            LogUtil.E(e);
            return null;
        }
    }

    /**
     * Returns the first row in the table's natural order, or null when the table is empty or the
     * read fails.
     */
    public static <T> T getFirstEntity(Class<T> entityType) {
        try {
            return mDbManager.findFirst(entityType);
        } catch (DbException e) {
            LogUtil.E(e);
            return null;
        }
    }

    /**
     * Sorts on a column literally named "id" in descending order, so it returns the row with the
     * highest id; the entity must have that column.
     */
    public static <T> T getLastEntity(Class<T> entityType) {
        try {
            return mDbManager.selector(entityType)
                    .orderBy("id", true)
                    .findFirst();
        } catch (DbException e) {
            LogUtil.E(e);
            return null;
        }
    }

    /**
     * Returns one matching row without any ordering, so which match comes back is not fixed.
     */
    public static <T> T getWhereFirstEntity(Class<T> entityType, String whereField, Object whereValue) {
        try {
            return mDbManager.selector(entityType)
                    .where(whereField, "=", whereValue)
                    .findFirst();
        } catch (DbException e) {
            LogUtil.E(e);
            return null;
        }
    }

    /**
     * With desc true this returns the matching row with the largest orderByField, and with false
     * the smallest.
     */
    public static <T> T getWhereEndEntity(Class<T> entityType, String whereField, Object whereValue, String orderByField, boolean desc) {
        try {
            return mDbManager.selector(entityType)
                    .where(whereField, "=", whereValue)
                    .orderBy(orderByField, desc)
                    .findFirst();
        } catch (DbException e) {
            LogUtil.E(e);
            return null;
        }
    }

    public static <T> T getWhereEndEntity(Class<T> entityType, String whereField1, Object whereValue1, String whereField2, Object whereValue2, String orderByField, boolean desc) {
        try {
            return mDbManager.selector(entityType)
                    .where(whereField1, "=", whereValue1)
                    .and(whereField2, "=", whereValue2)
                    .orderBy(orderByField, desc)
                    .findFirst();
        } catch (DbException e) {
            LogUtil.E(e);
            return null;
        }
    }

    /**
     * count() gives a long, which becomes an int by way of its decimal string. A failure returns
     * 0, the same as an empty table.
     */
    public static int getCount(Class<?> entityType) {
        try {
            return Integer.valueOf("" + mDbManager.selector(entityType)
                    .count());
        } catch (DbException e) {
            LogUtil.E(e);
        }
        return 0;
    }

    /**
     * Counts the rows where whereField equals whereValue; returns 0 on failure.
     */
    public static int getWhereCount(Class<?> entityType, String whereField, Object whereValue) {
        try {
            return Integer.valueOf("" + mDbManager.selector(entityType)
                    .where(whereField, "=", whereValue)
                    .count());
        } catch (DbException e) {
            LogUtil.E(e);
        }
        return 0;
    }

    public static int getWhereCount(Class<?> entityType, String whereField1, Object whereValue1, String whereField2, Object whereValue2) {
        try {
            return Integer.valueOf("" + mDbManager.selector(entityType)
                    .where(whereField1, "=", whereValue1)
                    .and(whereField2, "=", whereValue2)
                    .count());
        } catch (DbException e) {
            LogUtil.E(e);
        }
        return 0;
    }

    public static int getWhereCount(Class<?> entityType, String whereField1, Object whereValue1, String whereField2, Object whereValue2, String whereField3, Object whereValue3) {
        try {
            return Integer.valueOf("" + mDbManager.selector(entityType)
                    .where(whereField1, "=", whereValue1)
                    .and(whereField2, "=", whereValue2)
                    .and(whereField3, "=", whereValue3)
                    .count());
        } catch (DbException e) {
            LogUtil.E(e);
        }
        return 0;
    }

    /**
     * Counts rows whose field is one of inValues and whose equalField equals equalValue; for
     * example, inValues {1, 2, 3} gives field IN (1, 2, 3) AND equalField = equalValue.
     */
    public static int getInEntityCount(Class<?> entityType, String field, Object[] inValues, String equalField, Object equalValue) {
        try {
            return Integer.valueOf("" + mDbManager.selector(entityType)
                    .where(field, "in", inValues)
                    .and(equalField, "=", equalValue)
                    .count());
        } catch (DbException e) {
            LogUtil.E(e);
        }
        return 0;
    }

    /**
     * Adds a second equality to the IN filter; all three conditions must hold for a row to count.
     */
    public static int getInEntityCount(Class<?> entityType, String field, Object[] inValues, String equalField1, Object equalValue1, String equalField2, Object equalValue2) {
        try {
            return Integer.valueOf("" + mDbManager.selector(entityType)
                    .where(field, "in", inValues)
                    .and(equalField1, "=", equalValue1)
                    .and(equalField2, "=", equalValue2)
                    .count());
        } catch (DbException e) {
            LogUtil.E(e);
        }
        return 0;
    }
}
