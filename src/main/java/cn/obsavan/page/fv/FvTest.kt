/*
 * Composable test page with three buttons, each running an action over the shared items list,
 * above a lazy list showing each holder's state text. Rows read state.value, so changing a
 * holder's state recomposes that row.
 */
package cn.obsavan.page.fv

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.currentComposer
import app.task.TaskLambda
import cn.obsavan.apps.App
import cn.obsavan.factory.ExtDownloadTask
import cn.obsavan.page.extend.BackgroundAction
import cn.obsavan.page.extend.ComposeLambdas
import cn.obsavan.page.extend.TextStateHolder

@Composable
fun page(items: MutableList<TextStateHolder>){

    // Remembered so the scroll position survives recomposition.
    val listState = rememberLazyListState()
    // Logs on every recomposition of the page.
    App.log("updata")

    Column {
        Button({
            TaskLambda(items, 26)()
        }){
            ComposeLambdas.utilsLambda(this, currentComposer, 0)
        }
        Button({
            ExtDownloadTask(items as MutableList<Any>)()
        }){
            ComposeLambdas.pageLambda(this, currentComposer, 0)
        }
        Button({
            BackgroundAction(items, 8)()
        }){
            ComposeLambdas.pageLambda2(this, currentComposer, 0)
        }

        LazyColumn(state = listState){
            // Keys are list positions, so inserting or removing an item shifts the keys of every
            // later row.
            itemsIndexed(items, key = { index, _ -> index }) { _, item ->
                App.log("up",item.index,item.state.value)
                // Each row is fixed to a 55 dp square.
                Text(text = item.state.value, Modifier.size(55.dp))
            }
        }
    }
}
