/*
 * Saves two type 5 KuoZhanSql rows, builds a SearchEngineLoader by reflection and gives it a
 * SwipeRefreshLayout and a ListView. It runs loadInitialList and then refreshList, each to
 * completion on the main dispatcher. It then checks that the list's names equal the type 5 rows in
 * position order, with no repeats.
 */
package cn.obsavan.page.nv

import android.content.Context
import android.os.Looper
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.ativitity.quietStart
import cn.obsavan.toolutils.listview.ListView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The search engine list (type 5 extensions) shows each engine once, however often it is refreshed. */
@RunWith(RobolectricTestRunner::class)
class SearchEngineLoaderTest {
    @Test
    fun refreshListsEachEngineOnce() {
        quietStart()
        val app = RuntimeEnvironment.getApplication()
        // Positions 1 and 2 fix the order that the database query below returns.
        KuoZhanSql().apply { name = "E1"; type = 5; position = 1; save() }
        KuoZhanSql().apply { name = "E2"; type = 5; position = 2; save() }
        // The constructor is reached through reflection with isAccessible set, so the test can
        // build the loader from the application context alone.
        val loader = SearchEngineLoader::class.java.getDeclaredConstructor(Context::class.java)
            .apply { isAccessible = true }.newInstance(app)
        loader.swipeRefresh = SwipeRefreshLayout(app)
        loader.listView = ListView(app, null)
        // a load runs on the main thread and ends there
        val load = { job: suspend () -> Unit ->
            val done = CoroutineScope(Dispatchers.Main).async { job() }
            while (!done.isCompleted) shadowOf(Looper.getMainLooper()).idle()
            done.getCompleted()
        }
        // The load runs the suspend call on Dispatchers.Main and idles the main looper until it
        // completes; getCompleted rethrows any failure.
        load { loader.loadInitialList() }
        // A refresh that added rows instead of replacing them would list each engine twice and
        // fail the final check.
        load { loader.refreshList() }
        val engines = LitePal.where("type=5").order("position asc").find(KuoZhanSql::class.java).map { it.name }
        // The expected list comes from every type=5 row, so rows made by quietStart count too, not
        // only E1 and E2.
        assertEquals(engines, loader.listView.list.map { it.name2 })
    }
}
