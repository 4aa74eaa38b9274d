// A small replacement for LitePal, written for this project: the chained query (where with ? arguments,
// select, order, limit, offset) and its find/findFirst/count ends.
package org.litepal;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FluentQuery {
    String[] conditions;
    String[] columns;
    String orderBy;
    Integer limit;
    Integer offset;

    public FluentQuery where(String... conditions) { this.conditions = conditions; return this; }

    public FluentQuery select(String... columns) { this.columns = columns; return this; }

    public FluentQuery order(String column) { this.orderBy = column; return this; }

    public FluentQuery limit(int value) { this.limit = value; return this; }

    public FluentQuery offset(int value) { this.offset = value; return this; }

    private String selection() {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    /**
     * Only the entity's own simple columns are read into each model, with no associated models
     * loaded, unlike LitePal's find.
     */
    public <T> List<T> find(Class<T> modelClass) {
        SQLiteDatabase db = LitePal.db(modelClass);
        String[] cols = null;
        if (columns != null && columns.length > 0) {
            List<String> c = new ArrayList<>(Arrays.asList(columns));
            boolean hasId = false;
            for (String s : c) if (s.equalsIgnoreCase("id")) hasId = true;
            if (!hasId) c.add("id");
            cols = c.toArray(new String[0]);
        }
        String lim = null;
        if (limit != null) lim = offset != null ? offset + "," + limit : String.valueOf(limit);
        else if (offset != null) lim = offset + ",-1";
        List<T> result = new ArrayList<>();
        try (Cursor c = db.query(LitePal.tableName(modelClass), cols, selection(), LitePal.args(conditions), null, null, orderBy, lim)) {
            while (c.moveToNext()) result.add(LitePal.fromCursor(modelClass, c));
        }
        return result;
    }

    public <T> T findFirst(Class<T> modelClass) {
        Integer keep = limit;
        limit = 1;
        List<T> list = find(modelClass);
        limit = keep;
        return list.isEmpty() ? null : list.get(0);
    }

    public int count(Class<?> modelClass) {
        SQLiteDatabase db = LitePal.db(modelClass);
        String sql = "SELECT count(1) FROM \"" + LitePal.tableName(modelClass) + "\"" + (selection() != null ? " WHERE " + selection() : "");
        try (Cursor c = db.rawQuery(sql, LitePal.args(conditions))) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }
}
