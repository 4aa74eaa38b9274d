/*
 * Exercises the project's LitePal-style persistence under Robolectric through its real entities.
 * It covers save and find by id, where clauses with bound arguments, ordering, paging, counts,
 * partial selects, update and delete by id and by condition, assigned ids, and tables that lack
 * entity columns. Every test depends on init having bound LitePal to the test application.
 * Bookmark rows come from the bookmark helper, which asserts that each save succeeded.
 */
package cn.obsavan.apps.sql

import android.content.ContentValues
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner

/** The LitePal replacement, used through the project's own entities. */
@RunWith(RobolectricTestRunner::class)
class LitePalEntityTest {

    /**
     * Runs before every test, so each LitePal call below finds the database bound to the current
     * Robolectric application.
     */
    @Before
    fun init() {
        LitePal.initialize(RuntimeEnvironment.getApplication())
    }

    private fun bookmark(name: String, catalog: Int, type: Int = 2, hidden: Boolean = false) = Bookmark().apply {
        this.name = name
        url = "http://127.0.0.1/$name"
        this.type = type
        this.hidden = hidden
        this.catalog = catalog
        assertTrue(save())
    }

    @Test
    fun saveFindAndSaveAgainUpdatesTheSameRow() {
        // Saving the object that was read back updates its row instead of inserting one: the count
        // stays 1 and the new name is found under the same id.
        val b = bookmark("a", 3)
        assertTrue(b.id > 0)
        val read = LitePal.find(Bookmark::class.java, b.id)
        assertEquals("a", read.name)
        assertEquals(3, read.catalog)
        read.name = "b"
        read.save()
        assertEquals(1, LitePal.count(Bookmark::class.java))
        assertEquals("b", LitePal.find(Bookmark::class.java, b.id).name)
        // Int id of HistorySql, Int overload of find
        val h = HistorySql().apply { name = "n"; url = "u"; type = 2; time = 5L; save() }
        assertEquals(5L, LitePal.find(HistorySql::class.java, h.id).time)
        // No row has id h.id + 1, so find returns null rather than throwing.
        assertNull(LitePal.find(HistorySql::class.java, h.id + 1))
    }

    @Test
    fun whereWithArgumentsOrderLimitOffsetAndCount() {
        // Bookmark.catalog's setter numbers positions from the row count
        val rows = (0 until 5).map { bookmark("n$it", if (it < 4) 7 else 8, hidden = it == 1) }
        assertEquals(listOf(0, 1, 2, 3, 4), rows.map { it.position })

        // The catalog 7 rows are n0 to n3 at positions 0 to 3. The hidden n1 drops out, and ifnull
        // keeps rows whose hidden is null. Descending order gives n3, n2, n0, and offset 1 with
        // limit 2 leaves n2, n0.
        val page = LitePal.where("catalog=? and ifnull(hidden,0)=0", "7").order("position desc").limit(2).offset(1)
            .find(Bookmark::class.java)
        assertEquals(listOf("n2", "n0"), page.map { it.name })
        // hidden bound as "0" counts n0, n2 and n3.
        assertEquals(3, LitePal.where("catalog=? and hidden=?", "7", "0").count(Bookmark::class.java))
        // The like filter ignores hidden, so n3 at position 3 comes first in descending order.
        assertEquals("n3", LitePal.where("name like ? and catalog=?", "n%", "7").order("position desc").findFirst(Bookmark::class.java).name)
        // The quoted text is bound as one argument, so it matches no name literally and nothing is
        // found.
        assertNull(LitePal.where("name=?", "x' or '1'='1").findFirst(Bookmark::class.java))

        // Only n4 has catalog 8. Because name is not selected, it keeps the entity's empty
        // default.
        val partial = LitePal.select("id", "url").where("catalog=8").find(Bookmark::class.java).single()
        assertEquals(rows[4].id, partial.id)
        assertEquals("http://127.0.0.1/n4", partial.url)
        assertEquals("", partial.name)
    }

    @Test
    fun updateAndDeleteByIdAndByCondition() {
        // Types alternate by index: d0 and d2 get 2, d1 and d3 get 15.
        val rows = (0 until 4).map { bookmark("d$it", 1, type = if (it % 2 == 0) 2 else 15) }
        val values = ContentValues().apply { put("name", "renamed") }
        assertEquals(1, LitePal.update(Bookmark::class.java, values, rows[0].id))
        assertEquals("renamed", LitePal.find(Bookmark::class.java, rows[0].id).name)

        assertEquals(1, LitePal.delete(Bookmark::class.java, rows[1].id))
        // After d0 is renamed and d1 deleted, the rows of type 2 are the renamed d0 and d2. The
        // name condition excludes d0, so only d2 goes.
        assertEquals(1, LitePal.deleteAll(Bookmark::class.java, "type=? and name<>?", "2", "renamed"))
        assertEquals(1, LitePal.find(Bookmark::class.java, rows[3].id).delete())
        assertEquals(listOf(rows[0].id), LitePal.findAll(Bookmark::class.java).map { it.id })

        SearchHistorySql().apply { value = "k"; save() }
        // deleteAll without a condition removes every row of the table.
        assertEquals(1, LitePal.deleteAll(SearchHistorySql::class.java))
        assertEquals(0, LitePal.count(SearchHistorySql::class.java))
    }

    @Test
    fun assignedIdMakesSaveOverwriteThatRow() {
        val old = UaSql("ua", "v1").apply { save() }
        val edited = UaSql("ua", "v2")
        // Giving the new object the old row's id makes save overwrite that row. Only v2 remains,
        // under the same id.
        edited.assignBaseObjId(old.id)
        edited.save()
        assertEquals(listOf("v2"), LitePal.findAll(UaSql::class.java).map { it.value })
        assertEquals(old.id, edited.id)
    }

    @Test
    fun columnsAddedWhenTheTableLacksThemAndKeywordNamesWork() {
        // The table is created by hand with only id and name. The entity's save must therefore add
        // the missing columns before inserting.
        val db = LitePal.db(null)
        db.execSQL("CREATE TABLE GpsRecordSql (id integer primary key autoincrement, name text)")
        db.execSQL("INSERT INTO GpsRecordSql (name) VALUES ('old')")
        GpsRecordSql("new", "127.0.0.1", true).save()
        val all = LitePal.order("id").find(GpsRecordSql::class.java)
        assertEquals(listOf("old", "new"), all.map { it.name })
        // The row inserted before the columns existed reads can as false.
        assertFalse(all[0].can)
        assertTrue(all[1].can)
        assertEquals("127.0.0.1", LitePal.where("domain=?", "127.0.0.1").findFirst(GpsRecordSql::class.java).domain)

        // or is an SQL keyword used as a field name, and it still saves and reads back.
        DataFileSql().apply { `or` = "x"; fileType = "t"; save() }
        assertEquals("x", LitePal.findAll(DataFileSql::class.java).single().`or`)
        assertNotEquals(0, LitePal.count(DataFileSql::class.java))
    }
}
