/*
 * Renders the body of an update prompt with Compose: one card for a new app version, and one for a
 * list of extension updates that can be picked by multi-select. Both cards pass release notes
 * through parseChangelog and draw a 36dp badge with updateIcon, which shows either the installed
 * app's launcher icon or a single-character text badge. extensionCard keeps the chosen indices as
 * remembered state and passes the chosen items to onUpdate, while extensionRow only reports taps
 * upward. These functions take no action themselves; every button just calls a callback from the
 * caller.
 */
@file:JvmName("UpdateSheet")

package cn.obsavan.apps.utils

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.graphics.drawable.toBitmap

/**
 * Filled button in the theme's primary colours at a fixed 38dp height; with enabled false, Button
 * ignores clicks and uses its disabled colours.
 */
@Composable
fun actionButton(text: String, enabled: Boolean = true, onClick: () -> Unit) {
    val shape = RoundedCornerShape(10.dp)
    Button(
        onClick = onClick,
        enabled = enabled,
        shape = shape,
        colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.primary,
            contentColor = MaterialTheme.colorScheme.onPrimary
        ),
        contentPadding = PaddingValues(horizontal = 18.dp, vertical = 8.dp),
        modifier = Modifier.height(38.dp)
    ) { Text(text) }
}

/**
 * An 18dp square that is filled with primary and shows a white tick when checked, or is
 * transparent with an outline border when not; the 5dp clip matches the border shape so the fill
 * stays inside the border.
 */
@Composable
fun checkMark(checked: Boolean) {
    Box(
        modifier = Modifier
            .size(18.dp)
            .clipRounded(5f)
            .background(if (checked) MaterialTheme.colorScheme.primary else Color.Transparent)
            .border(
                width = 1.4.dp,
                color = if (checked) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline,
                shape = RoundedCornerShape(5.dp)
            ),
        contentAlignment = Alignment.Center
    ) {
        if (checked) Text("✓", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun appCard(
    item: DialogUtils.AppItem,
    onUpdate: () -> Unit,
    onDismiss: () -> Unit,
    onSkip: () -> Unit
) {
    // Keyed on the notes text, so the notes are parsed again only when that text changes, not on
    // every recomposition.
    val changelogLines = remember(item.notes) { parseChangelog(item.notes) }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.Top
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Passing true makes updateIcon try the installed app's own icon; with an empty icon
            // spec, the fallback is the first character of item.name.
            updateIcon(showAppIcon = true, item.name, "")
            Spacer(Modifier.width(10.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text("发现新版本", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(2.dp))
                Text(
                    item.fromVer + " → " + item.toVer,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp
                )
            }
        }
        // The section is left out when the notes give no non-blank lines; otherwise up to six
        // lines show, and the last one is cut with an ellipsis.
        if (changelogLines.isNotEmpty()) {
            Spacer(Modifier.height(10.dp))
            Text(
                changelogLines.joinToString("\n"),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp,
                maxLines = 6,
                overflow = TextOverflow.Ellipsis
            )
        }
        Spacer(Modifier.height(12.dp))
        // 底部 · 跳过此版本（左）+ [稍后再说 · 立即更新]（右）
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                "跳过此版本",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp,
                modifier = Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .clickable(onClick = onSkip)
                    .padding(horizontal = 4.dp, vertical = 8.dp)
            )
            // The weighted spacer takes all the free width, so skip stays at the left edge and the
            // two buttons are pushed to the right.
            Spacer(Modifier.weight(1f))
            TextButton(onClick = onDismiss, contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp)) { Text("稍后再说") }
            Spacer(Modifier.width(4.dp))
            actionButton("立即更新", onClick = onUpdate)
        }
    }
}

@Composable
fun extensionCard(
    list: List<DialogUtils.ExtItem>,
    onUpdate: (List<DialogUtils.ExtItem>) -> Unit,
    onDismiss: () -> Unit
) {
    // Selection is a set of indices into list and starts with every item selected; with no
    // remember key, it survives recompositions of this card.
    val selected = remember { mutableStateOf((list.indices).toSet()) }
    val total = list.size
    val isMulti = total > 1
    // Caps the list area at 42% of the screen height, for example 336dp on an 800dp-tall screen;
    // taller content scrolls inside it.
    val scrollableHeight = (LocalConfiguration.current.screenHeightDp * 0.42f).dp

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.Top
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                if (isMulti) "有 $total 个扩展可更新" else "扩展更新",
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f)
            )
            if (isMulti) {
                // The set only ever holds indices taken from list.indices, so a size equal to
                // total means every item is selected; tapping then clears it, otherwise it selects
                // all.
                val allOn = selected.value.size == total
                Text(
                    text = if (allOn) "取消全选" else "全选",
                    fontSize = 13.sp,
                    color = MaterialTheme.colorScheme.primary,
                    modifier = Modifier
                        .clip(RoundedCornerShape(6.dp))
                        .clickable { selected.value = if (allOn) emptySet() else (list.indices).toSet() }
                        .padding(horizontal = 6.dp, vertical = 4.dp)
                )
            }
        }
        Spacer(Modifier.height(8.dp))
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = scrollableHeight)
                .verticalScroll(rememberScrollState())
        ) {
            list.forEachIndexed { i, item ->
                val on = selected.value.contains(i)
                extensionRow(item, isMulti, on) {
                    // Builds a new set instead of mutating the current one, so assigning it to the
                    // state triggers recomposition of the rows and the button label.
                    selected.value = if (on) selected.value - i else selected.value + i
                }
            }
        }
        Spacer(Modifier.height(12.dp))
        // 底部按钮区居右 · 取消 / 更新 N 项
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.End
        ) {
            TextButton(onClick = onDismiss, contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp)) { Text("取消") }
            Spacer(Modifier.width(4.dp))
            // A single extension always reads "立即更新"; in multi mode, zero or one selected reads
            // "更新", and three selected reads "更新 3 项".
            val updateLabel = when {
                !isMulti -> "立即更新"
                selected.value.size <= 1 -> "更新"
                else -> "更新 ${selected.value.size} 项"
            }
            // Disabled while nothing is selected, so this button never sends an empty list;
            // filterIndexed returns the items in list order, not in the order they were ticked.
            actionButton(updateLabel, enabled = selected.value.isNotEmpty()) {
                onUpdate.invoke(list.filterIndexed { idx, _ -> selected.value.contains(idx) })
            }
        }
    }
}

@Composable
fun extensionRow(
    item: DialogUtils.ExtItem,
    showCheckbox: Boolean,
    checked: Boolean,
    onToggle: () -> Unit
) {
    // Flattens the notes into one line, for example "修复<br>- 优化" becomes "修复 · 优化".
    val changelogShort = remember(item.notes) {
        val lines = parseChangelog(item.notes)
        lines.joinToString(" · ")
    }
    // 仅在多选（显示勾选框）时整行可点击切换勾选
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clipRounded(10f)
            .clickable(enabled = showCheckbox, onClick = onToggle)
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The tick box, and the row's click handler, exist only in multi mode; a single extension
        // row cannot be tapped.
        if (showCheckbox) {
            checkMark(checked)
            Spacer(Modifier.width(10.dp))
        }
        updateIcon(showAppIcon = false, item.name, item.icon)
        Spacer(Modifier.width(10.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                item.name,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(Modifier.height(2.dp))
            // 副标题：版本 + 更新公告摘要
            val sub = buildString {
                append(item.fromVer)
                append(" → ")
                append(item.toVer)
                if (changelogShort.isNotBlank()) {
                    append("  ·  ")
                    append(changelogShort)
                }
            }
            // One line in multi mode keeps rows compact in the scroll area; a single row may show
            // up to three lines of version and notes.
            Text(
                sub,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp,
                maxLines = if (showCheckbox) 1 else 3,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

// 将更新说明中的换行标签与 &nbsp; 转为纯文本，按行拆分并去掉行首尾的项目符号
fun parseChangelog(notes: String): List<String> {
    // Worked example: "• Fix<br/>&nbsp;<br>- Faster" splits into "• Fix", " ", "- Faster", trims
    // to "Fix", "", "Faster", and the filter drops the blank line; empty notes give an empty list.
    return notes
        .replace("</br>", "\n", ignoreCase = true)
        .replace("<br/>", "\n", ignoreCase = true)
        .replace("<br>", "\n", ignoreCase = true)
        .replace("&nbsp;", " ")
        .lines()
        .map { it.trim().trim('•', '·', '-', '*', '—').trim() }
        .filter { it.isNotEmpty() }
}

// 应用图标，或以首字作文字图标；icon 为 "t:字#颜色" 形式时使用其中的字与背景色
@Composable
fun updateIcon(showAppIcon: Boolean, contentDescription: String, icon: String) {
    val ctx = LocalContext.current
    // Keyed only on showAppIcon; the launcher icon is converted once into a 96×96 bitmap, and any
    // exception yields null so the text badge is used instead.
    val appIcon = remember(showAppIcon) {
        if (!showAppIcon) null else runCatching {
            ctx.packageManager.getApplicationIcon(ctx.applicationInfo).toBitmap(96, 96)
        }.getOrNull()
    }
    val (emoji, customBg) = remember(contentDescription, icon) {
        // The default character is the first character of the trimmed name, or "更" when the name
        // is blank; it also fills in when the spec's own character is blank.
        val emojiSafe = contentDescription.trim().take(1).ifBlank { "更" }
        if (!icon.startsWith("t:")) emojiSafe to null
        else {
            val spec = icon.removePrefix("t:")
            val splitIdx = spec.indexOf('#')
            // With no '#', only a character is given, e.g. "t:A" shows "A" on the theme's
            // surfaceVariant background.
            if (splitIdx < 0) spec.trim().take(1).ifBlank { emojiSafe } to null
            else {
                val emo = spec.substring(0, splitIdx).trim().take(1).ifBlank { emojiSafe }
                // The substring keeps the leading '#', which parseColor needs; an unparsable value
                // throws, and runCatching turns that into a null colour so the default background
                // is used.
                val hex = spec.substring(splitIdx).trim()
                val color = runCatching { Color(android.graphics.Color.parseColor(hex)) }.getOrNull()
                emo to color
            }
        }
    }
    Box(
        modifier = Modifier
            .size(36.dp)
            .clipRounded(9f)
            .background(customBg ?: MaterialTheme.colorScheme.surfaceVariant),
        contentAlignment = Alignment.Center
    ) {
        // The app icon wins when it loaded; the badge background still sits under it, but Crop at
        // full size covers it.
        if (appIcon != null) {
            Image(
                bitmap = appIcon.asImageBitmap(),
                contentDescription = contentDescription,
                modifier = Modifier.size(36.dp),
                contentScale = ContentScale.Crop
            )
        } else {
            // White text on a custom background colour; otherwise the theme colour that pairs with
            // surfaceVariant.
            Text(emoji, color = if (customBg != null) Color.White else MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/** Clips to rounded corners of [radius] dp. */
fun Modifier.clipRounded(radius: Float): Modifier = clip(RoundedCornerShape(radius.dp))
