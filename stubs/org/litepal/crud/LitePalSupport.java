// A small replacement for LitePal, written for this project: the base class of the stored entities
// (save, delete, assignBaseObjId). A row saved or read keeps its id in baseObjId and in the entity's own
// id field; save() on such a row updates it, otherwise it inserts a new row.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

public class LitePalSupport {
    protected long baseObjId;

    public boolean isSaved() { return baseObjId > 0; }

    public void assignBaseObjId(long baseObjId) { this.baseObjId = baseObjId; }

    public void assignBaseObjId(int baseObjId) { this.baseObjId = baseObjId; }

    public boolean save() {
        SQLiteDatabase db = LitePal.db(getClass());
        ContentValues values = LitePal.toValues(this);
        String table = LitePal.tableName(getClass());
        if (isSaved()) {
            db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)});
            LitePal.setId(this, baseObjId);
            return true;
        }
        long id = db.insert(table, null, values);
        if (id == -1) return false;
        baseObjId = id;
        LitePal.setId(this, id);
        return true;
    }

    public int delete() {
        if (!isSaved()) return 0;
        int n = LitePal.delete(getClass(), baseObjId);
        baseObjId = 0;
        return n;
    }
}
