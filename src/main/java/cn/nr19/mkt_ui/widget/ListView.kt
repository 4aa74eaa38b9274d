/*
 * Shows a list of strings in a lazy column whose rows can be dragged to reorder them and tapped to
 * report their position and text. ListMoveT1 ties a reorderable state to the lazy list state and
 * draws each string through listItemWithMove inside a ReorderableItem. Each move rewrites the
 * caller's MutableList in place, so that list holds the new order.
 */
package cn.nr19.mkt_ui.widget

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.ReorderableCollectionItemScope
import sh.calvin.reorderable.rememberReorderableLazyListState

/**
 * Draws one 45dp-tall row with its text on a single ellipsized line in the remaining width; the
 * move modifier is chained onto the whole row, so the entire row is the drag handle.
 */
@Composable
fun listItemWithMove(
    name:String,
    modifier:Modifier = Modifier,
    moveButtonModifier: Modifier = Modifier
){
    modifier.height(45.dp)
    Row(
        modifier = modifier.then(moveButtonModifier)
    ) {
        Text(
            text = name,
            modifier = modifier.height(45.dp)
                .wrapContentHeight(Alignment.CenterVertically)
                .weight(1f, true)
                .padding(start = 10.dp, end = 10.dp),
            fontWeight = FontWeight.W600,
            textAlign = TextAlign.Justify,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1
        )
    }
}

/**
 * 通过拖动移动数组
 */
@Composable
fun ListMoveT1(
    lists: MutableList<String>,
    onclickListener:(Int,String) -> Unit
){
    //列表状态
    val lazyListState = rememberLazyListState()
    //可重新排列列表状态
    val reorderableLazyColumnState = rememberReorderableLazyListState(
        lazyListState = lazyListState,
    ){ from,to ->
        lists.add(
            to.index,
            lists.removeAt(from.index)
        )
    }
    // The move callback above removes the dragged string and inserts it at the target index: for
    // [a, b, c] moving 0 to 2, removeAt gives [b, c] and add(2, a) gives [b, c, a].
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = lazyListState,
        contentPadding = PaddingValues(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ){
        // Each string is its own item key, so the strings must be distinct, since lazy lists
        // reject duplicate keys.
        items(
            count = lists.size ,
            key = {lists[it]},
            contentType = { null },
        ){
            val item = lists[it]
            // Uses the same key as the lazy item so the reorder state can match this row to the
            // dragged position.
            ReorderableItem(state = reorderableLazyColumnState, key = item) {
                    isDragging ->
                listItemWithMove(
                    name = item,
                    modifier = Modifier.clickable { onclickListener(it, item) },
                    moveButtonModifier =
                        Modifier.draggableHandle(
                        //启用和禁用可拖动项
                        enabled = true,
                        onDragStarted = {
                        },
                        onDragStopped = {
                        },
                    )
                )
            }
        }
    }
}
