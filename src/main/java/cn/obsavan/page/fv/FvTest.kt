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

@Composable
fun page(items: List<FvItem>){

    // Remembered so the scroll position survives recomposition.
    val listState = rememberLazyListState()
    // Logs once per recomposition of page.
    mlog("updata")

    Column {
        Button({
            firstClick(items)
        }){
            firstContent()
        }
        Button({
            secondClick(items)
        }){
            secondContent()
        }
        Button({
            thirdClick(items)
        }){
            thirdContent()
        }

        LazyColumn(state = listState){
            // Keys are indices, so rows match items by position, and an insert or removal shifts
            // every later key.
            itemsIndexed(items, key = { index, _ -> index }) { _, item ->
                mlog("up",item.name,item.text.value)
                Text(text = item.text.value, Modifier.size(55.dp))
            }
        }
    }
}
