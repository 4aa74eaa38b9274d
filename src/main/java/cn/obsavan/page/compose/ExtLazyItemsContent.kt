/*
 * Composes one row of a lazy list of 已装火狐扩展 items from the scope, index, composer and change flags
 * a lazy items body receives. Each call folds whether the scope and index changed into a dirty
 * mask. It then either composes the row for the item at that index inside a replace group or skips
 * to the group end. The row lambda is built once per instance, so every row it renders shares the
 * same name, enabled flag and callbacks.
 */
package cn.obsavan.page.compose

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import cn.obsavan.gecko.已装火狐扩展

@OptIn(InternalComposeApi::class)
class ExtLazyItemsContent(
                private val items: List<Any?>,
                private val name: String,
                private val enabled: Boolean,
                private val onSelect: (Any?) -> Any?,
                private val onPrimaryClick: () -> Unit,
                private val onSecondaryClick: () -> Unit
            ) : (Any?, Any?, Any?, Any?) -> Any? {
                // The row as a composable lambda, run below with this call's composer.
                private val row: @Composable (已装火狐扩展) -> Unit = { extensionRow(it, name, enabled, { s -> onSelect(s) }, onPrimaryClick, onSecondaryClick) }
                /**
                 * All four arguments arrive untyped and are cast, so a wrong type throws
                 * ClassCastException.
                 */
                override fun invoke(
                    scopeArg: Any?,
                    indexArg: Any?,
                    composerArg: Any?,
                    changedArg: Any?
                ): Any? {
                    val scope = scopeArg as LazyItemScope
                    val index = (indexArg as Number).toInt()
                    val composer = composerArg as Composer
                    val changed = (changedArg as Number).toInt()
                    var dirty = changed
                    // Clear scope bits mean the caller gave no verdict, so the composer decides: 4
                    // if the scope changed, 2 if it did not.
                    if ((changed and 0x6) == 0) {
                        dirty = (if (composer.changed(scope)) 4 else 2) or changed
                    }
                    if ((changed and 0x30) == 0) {
                        dirty = dirty or if (composer.changed(index)) 32 else 16
                    }
                    // Example: flags 0 with scope and index unchanged give dirty 18; 18 and 147 is
                    // 18, not 146, so the row is composed.
                    if (composer.shouldExecute((dirty and 147) != 146, dirty and 1)) {
                        if (isTraceInProgress()) {
                            traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
                        }
                        val item: 已装火狐扩展 = items[index] as 已装火狐扩展
                        composer.startReplaceGroup(-797857418)
                        (row as (已装火狐扩展, Composer, Int) -> Unit)(item, composer, 0x30)
                        composer.endReplaceGroup()
                        if (isTraceInProgress()) {
                            traceEventEnd()
                        }
                    } else {
                        // Nothing relevant changed, so the previous output is kept.
                        composer.skipToGroupEnd()
                    }
                    return Unit
                }
            }
