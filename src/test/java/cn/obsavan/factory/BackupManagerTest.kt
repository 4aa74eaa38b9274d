/*
 * Runs two Robolectric tests with App as the application. The first seeds one or more rows in each
 * LitePal table that a backup covers, plus an adblock rule file and a setup preference. It then
 * makes a backup, wipes the database, the rule folder and the preferences file, and imports the
 * backup before checking that every seeded value is back. The second checks that making a backup
 * leaves nothing in the temp folder except the backup file itself. Both tests first point the
 * AppData folders into the test app's own storage.
 */
package cn.obsavan.factory

import app.settings.SetupPrefs
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.sql.AdSql
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.apps.sql.ExtendGroupSql
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.apps.sql.UaSql
import cn.obsavan.apps.sql.WebsiteSql
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

/** A backup made by BackupManager restores into a fresh database. */
@RunWith(RobolectricTestRunner::class)
@Config(application = App::class)
class BackupManagerTest {

    @Test
    fun backupRestoresIntoAnEmptyStore() {
        val app = RuntimeEnvironment.getApplication()
        // These paths put the backup's temp folder and the rule and script folders inside the
        // sandboxed cache and files dirs, so createBackup and the import never touch anything
        // outside the test app.
        AppData.tmpDir = app.cacheDir.path + "/tmp/"
        AppData.adblockDir = app.filesDir.path + "/adblock/"
        AppData.webScriptDir = app.filesDir.path + "/webscript/"
        AppData.bookmarksFilePath = app.filesDir.path + "/webbookmarks.json"

        // Bookmark a is filed under folder F by F's id. The check that a.catalog equals F's id
        // after the restore therefore proves the parent link survives the move into a new
        // database.
        val folder = Bookmark().apply { name = "F"; type = 15; catalog = 0; save() }
        Bookmark().apply { name = "a"; url = "http://127.0.0.1/a"; type = 2; catalog = folder.id.toInt(); save() }
        // A hidden top-level entry, so that the restore is seen to keep the hidden flag.
        Bookmark().apply { name = "b"; url = "http://127.0.0.1/b"; type = 2; hidden = true; catalog = 0; save() }
        UaSql("pc", "Mozilla/5.0 X").save()
        WebsiteSql().apply { host = "127.0.0.1"; noPic = true; save() }
        HomeItemSql("书签", "m:bookmark", "t:书#7e0aa6").save()
        ExtendGroupSql().apply { name = "G"; position = 2; save() }
        File(AppData.adblockDir).mkdirs()
        File(AppData.adblockDir + "rule.txt").writeText("||127.0.0.1^")
        AdSql().apply { name = "rule.txt"; sign = "s1"; upurl = "http://127.0.0.1/rule.txt"; stop = true; save() }

        SetupPrefs.putSetupString("homeUrl", "http://127.0.0.1/home")
        // Flushes pending SharedPreferences writes to disk, so setup.xml already holds homeUrl
        // when the backup is made.
        android.app.QueuedWork.waitToFinish()
        val made = BackupManager.createBackup()!!
        val mbak = File(File(made).parent, "backup.mbak")
        assertTrue(File(made).renameTo(mbak))

        // an empty store: the database file itself is removed
        LitePal.db(null).close()
        // The connection is closed before the file is deleted, and LitePal.initialize then starts
        // from an empty database, as the zero bookmark count confirms.
        assertTrue(app.deleteDatabase("litepal.db"))
        LitePal.initialize(app)
        assertEquals(0, LitePal.count(Bookmark::class.java))
        File(AppData.adblockDir).deleteRecursively()
        val prefsFile = File(app.dataDir, "shared_prefs/setup.xml")
        // Deleting the file means the contains check at the end can only pass if the import writes
        // setup.xml anew.
        assertTrue(prefsFile.delete())

        // importBackup hands itself to a background thread when called on the main thread
        Thread { BackupManager().importBackup(mbak.path) }.apply { start(); join(20000) }

        val bookmarks = LitePal.findAll(Bookmark::class.java)
        val f = bookmarks.single { it.name == "F" }
        assertEquals(15, f.type)
        val a = bookmarks.single { it.name == "a" }
        assertEquals(f.id.toInt(), a.catalog)
        assertEquals("http://127.0.0.1/a", a.url)
        assertTrue(bookmarks.single { it.name == "b" }.hidden)
        // Exactly three bookmarks means the import added no duplicates on top of F, a and b.
        assertEquals(3, bookmarks.size)

        assertEquals(listOf("pc" to "Mozilla/5.0 X"), LitePal.findAll(UaSql::class.java).map { it.name to it.value })
        val site = LitePal.findAll(WebsiteSql::class.java).single()
        assertEquals("127.0.0.1", site.host)
        assertTrue(site.noPic)
        // pcMode was never set when seeding, so this shows that unset fields come back false.
        assertFalse(site.pcMode)
        assertEquals("m:bookmark", LitePal.findAll(HomeItemSql::class.java).single().url)
        assertEquals(2, LitePal.findAll(ExtendGroupSql::class.java).single().position)
        val ad = LitePal.findAll(AdSql::class.java).single()
        assertEquals("s1" to "http://127.0.0.1/rule.txt", ad.sign to ad.upurl)
        assertTrue(ad.stop)
        assertEquals("||127.0.0.1^", File(AppData.adblockDir + "rule.txt").readText())
        // settings come back as the preferences file, read on the next start
        assertTrue(prefsFile.readText().contains("http://127.0.0.1/home"))
    }

    @Test
    fun backupLeavesNoCopyOfTheDataBehind() {
        val app = RuntimeEnvironment.getApplication()
        AppData.tmpDir = app.cacheDir.path + "/tmp/"
        AppData.adblockDir = app.filesDir.path + "/adblock/"
        AppData.bookmarksFilePath = app.filesDir.path + "/webbookmarks.json"
        Bookmark().apply { name = "a"; url = "http://127.0.0.1/a"; type = 2; catalog = 0; save() }

        val made = File(BackupManager.createBackup()!!)
        assertTrue(made.isFile)
        // The temp folder must list only the backup's own name, so no working copy of the data is
        // left beside it.
        assertEquals(listOf(made.name), File(AppData.tmpDir).list()!!.toList())
    }
}

