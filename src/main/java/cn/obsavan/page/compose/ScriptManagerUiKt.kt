/*
 * Renders a two-tab management panel in Compose. One tab lists user scripts stored with LitePal,
 * with any menu commands the current page has registered merged in; the other lists installed
 * extensions, which load asynchronously. scriptManagerScreen picks the starting tab, holds the tab
 * and settings toggles, and hosts either scriptList or extensionList. Both lists build their rows
 * through scriptRow or extensionRow on the shared pluginRow layout, and show emptyState when there
 * is nothing to list. refreshTick is the shared reload signal, and actions leave the file through
 * the caller's onCall, onOpenExtensionStore and onClose.
 */
package cn.obsavan.page.compose

import android.content.ContentValues
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.wellalix.page.web.WebPage
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.apps.utils.clipRounded
import cn.obsavan.gecko.内核配置
import cn.obsavan.gecko.已装火狐扩展
import cn.obsavan.gecko.火狐扩展管理
import cn.obsavan.gecko.ExtensionActionCallback
import cn.obsavan.gecko.下载并安装火狐内核
import cn.obsavan.page.mso.MsoPage
import cn.obsavan.page.web.WebUtils
import cn.nr19.jian.`object`.EON
import cn.obsavan.mbrowser.R
import app.settings.ScriptSettings
import cn.obsavan.apps.utils.DispatchLambda
import cn.obsavan.page.mso.WebFragment
import functions.Action
import functions.ValueCallback2
import cn.wellalix.page.web.WebMultiDispatcher
import org.litepal.LitePal

/** 当前页面的网址，取不到时为空串。 */
private fun currentPageUrl(): String {
    // Returns the empty string when there is no web page holder or no current page, and callers
    // treat an empty result as having no URL.
    val page = App.instance.webPage?.currentPage ?: return ""
    // A WebPage gives its URL directly. An MsoPage reaches it through its current web and that
    // web's data, and either step may be null.
    if (page is WebPage) {
        return page.getUrl()
    }
    if (page is MsoPage) {
        val url = page.当前Web()?.webData?.url
        if (url != null) {
            return url
        }
    }
    // Any other page type, or an MsoPage whose chain yields null, also ends here with the empty
    // string.
    return ""
}

/**
 * Shared row layout for scripts and extensions: icon, name, optional description, optional switch
 * and optional overflow button. The dropdown's open state and content are passed in, so the row
 * holds no state of its own.
 */
@Composable
internal fun pluginRow(
    name: String,
    description: String,
    enabled: Boolean,
    /** 真实图标；null 时显示首字母占位。 */
    icon: Bitmap? = null,
    /** [icon] 为 null 时用于首字母占位。 */
    iconInitial: String,
    showSwitch: Boolean,
    showMore: Boolean,
    onSwitch: ((Boolean) -> Unit)?,
    onClick: () -> Unit,
    moreExpanded: Boolean,
    onMoreExpandedChange: (Boolean) -> Unit,
    menuContent: @Composable () -> Unit,
) {
    // Only rows that show a switch are dimmed when disabled. A disabled script gets 0.45;
    // menu-command rows pass enabled = true with no switch and stay at 1.
    val contentAlpha = if (!enabled && showSwitch) 0.45f else 1f
    Column(Modifier.fillMaxWidth()) {
        Row(
            Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(start = 16.dp, top = 10.dp, end = 2.dp, bottom = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon gets the same alpha as the text column, so the two fade together.
            rowIcon(icon, iconInitial, contentAlpha)
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the text all the leftover width, so the switch and more button keep
            // their natural size at the end of the row.
            Column(
                Modifier
                    .weight(1f)
                    .alpha(contentAlpha),
            ) {
                Text(
                    text = name,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // A blank description drops both the spacer and the second text, which leaves a
                // single-line row.
                if (description.isNotBlank()) {
                    Spacer(Modifier.height(2.dp))
                    Text(
                        text = description,
                        fontSize = 12.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                            .copy(alpha = 0.78f),
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // The switch needs both a handler and showSwitch; scriptRow passes a null handler for
            // menu rows.
            if (onSwitch != null && showSwitch) {
                Switch(checked = enabled, onCheckedChange = onSwitch)
            }
            if (showMore) {
                // The menu is anchored in the same Box as the button so it opens beside it. The
                // button only reports true through onMoreExpandedChange, and dismissal reports
                // false.
                Box(contentAlignment = Alignment.TopStart) {
                    moreButton { onMoreExpandedChange(true) }
                    DropdownMenu(
                        expanded = moreExpanded,
                        onDismissRequest = { onMoreExpandedChange(false) },
                    ) {
                        menuContent()
                    }
                }
            }
        }
        // The 64dp start inset equals the 16dp row padding plus the 36dp icon and the 12dp spacer,
        // so the divider begins under the text rather than under the icon.
        HorizontalDivider(
            modifier = Modifier.padding(start = 64.dp),
            thickness = 0.6.dp,
            color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.28f),
        )
    }
}

/**
 * Tab label with an underline bar. Both the text color and the bar color animate toward new
 * targets each time selected changes.
 */
@Composable
internal fun tabItem(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val textColor by animateColorAsState(
        targetValue = if (selected) MaterialTheme.colorScheme.onSurface
        else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.55f),
        label = "tabColor",
    )
    // An unselected underline is made transparent rather than removed, so the tab's height does
    // not change when the selection moves.
    val lineColor by animateColorAsState(
        targetValue = if (selected) MaterialTheme.colorScheme.primary
        else Color.Transparent,
        label = "tabLine",
    )
    Column(
        Modifier
            .clip(RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(start = 12.dp, end = 12.dp, top = 11.dp, bottom = 7.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = text,
            fontSize = 15.sp,
            color = textColor,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
        )
        Spacer(Modifier.height(4.dp))
        Box(
            modifier = Modifier
                .width(18.dp)
                .height(2.dp)
                .clipRounded(999f)
                .background(lineColor),
        )
    }
}

/**
 * A 40dp round touch target showing a three-dot glyph. Callers place their own DropdownMenu next
 * to it.
 */
@Composable
internal fun moreButton(onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .size(40.dp)
            .clipRounded(999f)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = "···",
            fontSize = 15.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontWeight = FontWeight.Medium,
            letterSpacing = 0.6.sp,
        )
    }
}

/**
 * Builds the script tab's rows once per refreshTick from the database and from the current page's
 * script_menu content, then shows them in a lazy list or an empty state.
 */
@Composable
private fun scriptList(
    refreshTick: Int,
    onCall: (String) -> Unit,
    onOpenExtensionStore: () -> Unit,
    onClose: () -> Unit,
) {
    // The list and the current URL are both computed inside remember keyed by refreshTick.
    // Navigating to another page therefore leaves the match text unchanged until the tick changes.
    val items = remember(refreshTick) {
        val currentUrl = currentPageUrl()
        val script = LitePal.findAll(WebScriptSql::class.java).map { sql ->
            val patterns = sql.match.trim()
            // An empty pattern or a lone "*" means all sites. Otherwise the newline-separated,
            // non-blank patterns are tested against the current URL, and with no URL the script is
            // reported as not matching.
            val matchText = when {
                patterns.isEmpty() || patterns == "*" -> App.getString(R.string.所有网站)
                currentUrl.isNotEmpty() -> {
                    val patternList = patterns.split("\n").filter { it.isNotBlank() }
                    if (WebUtils.eqScriptMatch(patternList, currentUrl)) App.getString(R.string.可在当前页运行)
                    else App.getString(R.string.不匹配当前页)
                }
                else -> App.getString(R.string.不匹配当前页)
            }
            // A fallback description is built only when the stored one is blank. For example,
            // version "1.2" with match text X gives "v1.2 · X"; a blank version leaves just the
            // match text.
            val desc = sql.description.trim().ifEmpty {
                listOfNotNull(
                    sql.version.takeIf { it.isNotBlank() }?.let { "v$it" },
                    matchText,
                ).joinToString(" · ")
            }
            // Script keys start with "s" and menu keys with "m", so LazyColumn keys stay distinct
            // even when the numeric ids coincide.
            ScriptLine(
                key = "s${sql.id}",
                id = sql.id,
                name = sql.name,
                description = desc,
                enabled = sql.enable == 1,
                menu = false,
                menuUnid = "",
            )
        }.toMutableList()

        // Menu commands are merged only when there are scripts to attach them to.
        if (script.isNotEmpty()) {
            // The "script_menu" content is parsed as an EON map. Each key names the owning script;
            // its value maps menu keys to labels.
            val contentEon = App.instance.webPage?.currentPage?.getPageContent("script_menu")
            if (contentEon != null) {
                val eon = EON(contentEon)
                for (id in eon.keys) {
                    // 找到菜单所属脚本，把菜单项插在它后面
                    var idx = 0
                    // The scan skips menu rows and stops at the first script row whose id gives
                    // the owner key "a<id>". For example, key "a5" stops at the script with id 5.
                    while (idx < script.size && (script[idx].menu || id != "a${script[idx].id}")) {
                        idx++
                    }
                    // An owner key with no matching script is ignored, and a value that is not an
                    // EON adds no rows.
                    if (idx < script.size) {
                        val menu = eon[id]
                        if (menu is EON) {
                            for (mkey in menu.keys) {
                                // Incrementing before each insert puts entries right after the
                                // owner and after earlier entries, in key order: an owner at index
                                // 2 gets its menus at 3, 4 and so on. Each menu key is converted
                                // to a number and becomes the row id used when the command runs.
                                idx++
                                script.add(
                                    idx,
                                    ScriptLine(
                                        key = "m$id-$mkey",
                                        id = mkey.toInt().toLong(),
                                        name = menu.getStr(mkey) ?: "",
                                        description = App.getString(R.string.当前页菜单),
                                        enabled = true,
                                        menu = true,
                                        menuUnid = id,
                                    ),
                                )
                            }
                        }
                    }
                }
            }
        }
        script
    }
    val connection = rememberNestedScrollInteropConnection()
    // The empty state appears only when there are no scripts, since page menus are merged only
    // under existing scripts.
    if (items.isEmpty()) {
        emptyState(
            title = App.getString(R.string.未添加脚本),
            description = App.getString(R.string.未添加脚本说明),
        )
        return
    }
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .nestedScroll(connection),
        contentPadding = androidx.compose.foundation.layout.PaddingValues(bottom = 12.dp),
    ) {
        items(items, key = { it.key }) { item ->
            scriptRow(item, onCall, onOpenExtensionStore, onClose)
        }
    }
}

/**
 * Loads installed extensions asynchronously on each refreshTick. It then shows a spinner, an
 * install prompt, an empty-store prompt or the list, checked in that order.
 */
@Composable
private fun extensionList(
    refreshTick: Int,
    inSheet: Boolean,
    onCall: (String) -> Unit,
    onOpenExtensionStore: () -> Unit,
    onClose: () -> Unit,
) {
    // loading starts true, so the first frame shows the spinner instead of briefly showing an
    // empty state.
    var loading by remember { mutableStateOf(true) }
    var items by remember { mutableStateOf<List<已装火狐扩展>>(emptyList()) }
    // The URL is captured once for as long as this composable stays in the composition; a refresh
    // does not re-read it.
    val currentUrl = remember { currentPageUrl() }
    LaunchedEffect(refreshTick) {
        loading = true
        // Without the engine installed, no listing call is made and loading settles at once with
        // an empty list.
        if (!内核配置.火狐已安装) {
            items = emptyList()
            loading = false
        } else {
            // The callback sets both items and loading, and the spinner stays until it fires.
            火狐扩展管理.列出 { list ->
                items = list
                loading = false
            }
        }
    }
    if (loading) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(modifier = Modifier.size(28.dp), strokeWidth = 3.dp)
        }
        return
    }
    // This check runs only after loading ends, so the install prompt replaces the spinner once the
    // effect has settled.
    if (!内核配置.火狐已安装) {
        emptyState(
            title = App.getString(R.string.尚未安装火狐内核),
            description = App.getString(R.string.尚未安装火狐内核说明),
            actionText = App.getString(R.string.安装火狐内核),
            onAction = { 下载并安装火狐内核() },
        )
        return
    }
    if (items.isEmpty()) {
        emptyState(
            title = App.getString(R.string.还没有火狐扩展),
            description = App.getString(R.string.还没有火狐扩展说明),
            actionText = App.getString(R.string.打开火狐商店),
            onAction = { AddonsStoreOpener { onCall(it as String) }.invoke() },
        )
        return
    }
    val connection = rememberNestedScrollInteropConnection()
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .nestedScroll(connection),
        contentPadding = androidx.compose.foundation.layout.PaddingValues(bottom = 12.dp),
    ) {
        items(items) { item ->
            extensionRow(
                item = item,
                currentUrl = currentUrl,
                inSheet = inSheet,
                onCall = onCall,
                onOpenExtensionStore = onOpenExtensionStore,
                onClose = onClose,
            )
        }
    }
}

/**
 * One extension row. It loads its icon asynchronously, derives its description from the enabled
 * state and from the host permissions checked against currentUrl, and wires up the click, switch
 * and menu handlers.
 */
@Composable
internal fun extensionRow(
    item: 已装火狐扩展,
    currentUrl: String,
    inSheet: Boolean,
    onCall: (String) -> Unit,
    onOpenExtensionStore: () -> Unit,
    onClose: () -> Unit,
) {
    // The MutableState object itself is kept as well as the delegate, because the menu content
    // receives menuState directly.
    val menuState = remember { mutableStateOf(false) }
    var menuExpanded by menuState
    // The icon resets to null whenever item.id changes, so the initial placeholder shows until 取图标
    // delivers a bitmap.
    var icon by remember(item.id) { mutableStateOf<android.graphics.Bitmap?>(null) }
    LaunchedEffect(item.id) {
        火狐扩展管理.取图标(item.id) { icon = it }
    }
    // A disabled extension shows the 已禁用 string whatever its permissions are.
    val description = if (!item.已启用) {
        App.getString(R.string.已禁用)
    } else {
        // 判断扩展的源权限是否覆盖当前页
        val permissions = item.源权限
        var canAccess = false
        // Access is considered only for http or https URLs that have a host, and only when the
        // permission list is non-empty; in every other case canAccess stays false.
        if (currentUrl.isNotBlank()) {
            val uri = runCatching { Uri.parse(currentUrl) }.getOrNull()
            if (uri != null) {
                val scheme = uri.scheme ?: ""
                if (scheme == "http" || scheme == "https") {
                    val host = uri.host ?: ""
                    if (host.isNotEmpty() && permissions.isNotEmpty()) {
                        for (permission in permissions) {
                            val pattern = permission.trim()
                            if (pattern == "<all_urls>" || pattern == "*://*/*" || pattern == "*://*" ||
                                pattern.contains("://*/*") || pattern.endsWith("://*") ||
                                (host.isNotEmpty() && pattern.substringAfter("://").substringBefore("/") == host)
                            ) {
                                canAccess = true
                                break
                            }
                            val domain = pattern.substringAfter("*.", "")
                            if (domain.isEmpty()) continue
                            val baseDomain = domain.substringBefore("/")
                            if (baseDomain.isEmpty()) continue
                            if (host == baseDomain || host.endsWith(".$baseDomain")) {
                                canAccess = true
                                break
                            }
                        }
                    }
                }
            }
        }
        // An enabled extension with access shows its 简介, or the 管理扩展 string when that is blank.
        if (canAccess) {
            item.简介.ifBlank { App.getString(R.string.管理扩展) }
        } else {
            App.getString(R.string.无法读取更改此网站)
        }
    }
    val initial = item.名称.take(1)
    // The switch fires enable or disable with an ignored result and then calls
    // onOpenExtensionStore at once, without waiting for the change to finish.
    pluginRow(
        name = item.名称,
        description = description,
        enabled = item.已启用,
        icon = icon,
        iconInitial = if (initial.isBlank()) App.getString(R.string.首字_扩展) else initial,
        showSwitch = true,
        showMore = true,
        onSwitch = { on ->
            if (on) 火狐扩展管理.启用(item.id) { _, _ -> } else 火狐扩展管理.禁用(item.id) { _, _ -> }
            onOpenExtensionStore()
        },
        onClick = {
            if (item.已启用) {
                // In the sheet the popup waits for the sheet to close (ExtensionActionCallback kind 2).
                ExtensionActionCallback(item, inSheet, {}, null, 2).invoke()
                // The panel closes right after the extension's action callback is invoked.
                onClose()
            } else {
                // Tapping a disabled extension opens its menu instead of running its action.
                menuExpanded = true
            }
        },
        moreExpanded = menuExpanded,
        onMoreExpandedChange = { menuExpanded = it },
        menuContent = {
            // 扩展设置（打开选项页）/ 卸载（确认后卸载并刷新列表）
            val navigate = ValueCallback2<Any?, Any?> { onCall(it as String) }
            (WebMultiDispatcher(item, navigate, onOpenExtensionStore, menuState, 2) as @Composable () -> Unit)()
        },
    )
}

/**
 * A centered title and description. The action link appears only when both actionText and onAction
 * are given.
 */
@Composable
internal fun emptyState(
    title: String,
    description: String,
    actionText: String? = null,
    onAction: (() -> Unit)? = null,
) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(Modifier.padding(horizontal = 32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                text = title,
                fontSize = 16.sp,
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Medium,
            )
            Spacer(Modifier.height(6.dp))
            Text(
                text = description,
                fontSize = 13.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.8f),
                textAlign = TextAlign.Center,
            )
            if (actionText != null && onAction != null) {
                Spacer(Modifier.height(14.dp))
                Text(
                    text = actionText,
                    fontSize = 14.sp,
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .clickable(onClick = onAction)
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                )
            }
        }
    }
}

/** 脚本 / 扩展 两个页签的管理面板。 */
@Composable
fun scriptManagerScreen(
    refreshTick: Int,
    inSheet: Boolean,
    onCall: (String) -> Unit,
    onOpenExtensionStore: () -> Unit,
    onClose: () -> Unit,
) {
    // The starting tab is the stored 上次页签 value when it is 0 or 1. Otherwise, a web view on the
    // sub-page or page whose class name contains ".gecko." selects tab 1, and failing that
    // 内核配置.使用火狐 decides. This runs once per composition, and tab taps do not write 上次页签 here.
    var selectedTab by remember {
        /* 页签默认略作页面判定 */
        ScriptSettings.scriptStore().getBoolean("启用")
        ScriptSettings.scriptStore().getBoolean("检测更新")
        ScriptSettings.scriptStore().getBoolean("install")
        var int = ScriptSettings.scriptStore().getInt2(-1, "上次页签")
        if (int != 0 && int != 1) {
            val app = App.instance
            // The sub-page comes before the outer page in the list, and listOfNotNull drops
            // whichever is missing.
            val subPage = app.webPage?.currentFragment?.getCurrentPage()
            val page = app.webPage?.currentPage
            val currentPage = listOfNotNull(
                subPage, page
            )
            int = 0
            currentPage.forEach { cWeb ->
                if (int == 0) {
                    val web = when (cWeb) {
                        is WebPage -> cWeb.mWeb
                        is MsoPage -> cWeb.当前Web()
                        else -> null
                    }
                    val c = web?.javaClass?.name ?: ""
                    if (c.contains(".gecko.")) {
                        int = 1
                    }
                }
            }
            if (int == 0) {
                int = if (内核配置.使用火狐) 1 else 0
            }
        }
        mutableStateOf(int)
    }
    // The state object is handed to the menu handlers so they can close the menu themselves.
    val menuState = remember { mutableStateOf(false) }
    var menuExpanded by menuState
    // 菜单动作按 ValueCallback2 调用 onCall
    val navigate = remember(onCall) { ValueCallback2<Any?, Any?> { onCall(it as String) } }
    // Re-read from the store whenever refreshTick changes. Between refreshes, toggling updates
    // only this state and the store write below.
    var scriptEnabled by remember(refreshTick) {
        val enable = ScriptSettings.scriptStore().getBoolean("启用")
        ScriptSettings.scriptStore().getBoolean("检测更新")
        ScriptSettings.scriptStore().getBoolean("install")
        ScriptSettings.scriptStore().getInt2(-1, "上次页签")
        mutableStateOf(enable)
    }
    // Follows the same refresh rule as scriptEnabled, for the 检测更新 key.
    var checkUpdate by remember(refreshTick) {
        ScriptSettings.scriptStore().getBoolean("启用")
        val check = ScriptSettings.scriptStore().getBoolean("检测更新")
        ScriptSettings.scriptStore().getBoolean("install")
        ScriptSettings.scriptStore().getInt2(-1, "上次页签")
        mutableStateOf(check)
    }

    val screenHeightDp = LocalConfiguration.current.screenHeightDp
    // In a sheet the panel is 64% of the screen height; for example, an 800dp screen gives 512dp.
    // Outside a sheet it fills the available space.
    val modifier = if (inSheet) {
        Modifier
            .fillMaxWidth()
            .height((screenHeightDp * 0.64f).dp)
    } else {
        Modifier.fillMaxSize()
    }

    Column(modifier.background(MaterialTheme.colorScheme.surface)) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(start = 8.dp, end = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            tabItem(
                text = App.getString(R.string.脚本),
                selected = selectedTab == 0,
                onClick = { selectedTab = 0 },
            )
            tabItem(
                text = App.getString(R.string.扩展),
                selected = selectedTab == 1,
                onClick = { selectedTab = 1 },
            )
            // The weighted spacer pushes the more button to the row's end.
            Spacer(Modifier.weight(1f))
            Box {
                moreButton { menuExpanded = true }
                DropdownMenu(
                    expanded = menuExpanded,
                    onDismissRequest = { menuExpanded = false },
                ) {
                    // 创建脚本、从网络安装、安装本地脚本（立即检测更新的检查器不在代码中，不列出）
                    if (selectedTab == 0) {
                        DropdownMenuItem(text = ComposableLambdaHolderH.lambda1 as @Composable () -> Unit, onClick = UninstallActionHandler(navigate, menuState)::invoke)
                        DropdownMenuItem(text = ComposableLambdaHolderH.lambda2 as @Composable () -> Unit, onClick = app.action.LambdaDispatcher(navigate, menuState, 20)::invoke)
                        DropdownMenuItem(text = ComposableLambdaHolderH.lambda3 as @Composable () -> Unit, onClick = app.task.DispatchLambda(navigate, menuState, 23)::invoke)
                        HorizontalDivider()
                    }
                    // The Switch has a null onCheckedChange, so only the item click toggles it.
                    // The new value is saved through ScriptSettings.setEnabled, and the menu stays
                    // open afterwards.
                    DropdownMenuItem(
                        text = { Text("启用") },
                        trailingIcon = { Switch(checked = scriptEnabled, onCheckedChange = null) },
                        onClick = {
                            scriptEnabled = !scriptEnabled
                            ScriptSettings.setEnabled(scriptEnabled)
                        },
                    )
                    // Unlike the enable toggle, this writes the 检测更新 key to the store directly.
                    DropdownMenuItem(
                        text = { Text("检测更新") },
                        trailingIcon = { Switch(checked = checkUpdate, onCheckedChange = null) },
                        onClick = {
                            checkUpdate = !checkUpdate
                            ScriptSettings.scriptStore().putBoolean("检测更新", checkUpdate)
                        },
                    )
                    if (selectedTab == 0) {
                        HorizontalDivider()
                        DropdownMenuItem(text = ComposableLambdaHolderH.lambda5 as @Composable () -> Unit, onClick = androidx.camera.camera2.config.b_2(navigate, menuState, 18)::invoke)
                    }
                    if (selectedTab == 1) {
                        // 火狐扩展商店、从文件安装扩展（装好后刷新列表）
                        DropdownMenuItem(text = ComposableLambdaHolderH.lambda6 as @Composable () -> Unit, onClick = ExtensionClickAction(navigate, menuState, 1)::invoke)
                        DropdownMenuItem(text = ComposableLambdaHolderH.lambda7 as @Composable () -> Unit, onClick = androidx.camera.camera2.config.b_2(Action { onOpenExtensionStore() }, menuState, 17)::invoke)
                        // Closes the menu before handing off to onOpenExtensionStore.
                        DropdownMenuItem(
                            text = { Text(App.getString(R.string.管理扩展)) },
                            onClick = {
                                menuExpanded = false
                                onOpenExtensionStore()
                            },
                        )
                    }
                }
            }
        }
        HorizontalDivider(
            color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.35f),
        )
        // weight(1f) gives the list whatever height is left below the tab row; in a sheet, the
        // fixed panel height bounds it.
        Box(
            Modifier
                .weight(1f)
                .fillMaxWidth(),
        ) {
            // Only the selected tab's list is composed. Switching tabs drops the other list's
            // remembered state, so extensionList reloads and shows its spinner each time it
            // returns.
            if (selectedTab == 0) {
                scriptList(
                    refreshTick = refreshTick,
                    onCall = onCall,
                    onOpenExtensionStore = onOpenExtensionStore,
                    onClose = onClose,
                )
            } else {
                extensionList(
                    refreshTick = refreshTick,
                    inSheet = inSheet,
                    onCall = onCall,
                    onOpenExtensionStore = onOpenExtensionStore,
                    onClose = onClose,
                )
            }
        }
    }
}

/**
 * Script rows get a switch and a more menu. Menu-command rows have neither and run their command
 * when tapped.
 */
@Composable
internal fun scriptRow(
    item: ScriptLine,
    onCall: (String) -> Unit,
    onOpenExtensionStore: () -> Unit,
    onClose: () -> Unit,
) {
    val menuState = remember { mutableStateOf(false) }
    var menuExpanded by menuState
    val initial = item.name.take(1).ifBlank { App.getString(R.string.首字_脚本) }
    val showSwitch = !item.menu
    val showMore = !item.menu
    // The switch writes the enable column for this row's id and then calls onOpenExtensionStore.
    // item.enabled is not changed here, so the row shows the new state only after the list is
    // rebuilt.
    val onSwitch: ((Boolean) -> Unit)? = if (item.menu) {
        null
    } else {
        { on ->
            LitePal.update(
                WebScriptSql::class.java,
                ContentValues().apply { put("enable", if (on) 1 else 0) },
                item.id,
            )
            onOpenExtensionStore()
        }
    }
    pluginRow(
        name = item.name,
        description = item.description,
        enabled = item.enabled,
        iconInitial = initial,
        showSwitch = showSwitch,
        showMore = showMore,
        onSwitch = onSwitch,
        onClick = {
            if (item.menu) {
                // 在当前网页运行脚本注册的菜单命令：window.mbrowser_yy_menu.<unid>[<id>]
                val script = "window.mbrowser_yy_menu.${item.menuUnid}[${item.id}]()"
                // For example, menuUnid "a5" with id 3 runs window.mbrowser_yy_menu.a5[3](). The
                // script goes to a WebPage's mWeb, or to an MsoPage only when its current fragment
                // is a WebFragment; other pages get nothing.
                val iPage = App.instance.webPage?.currentPage
                if (iPage is WebPage) {
                    iPage.mWeb?.evaluateJavascript(script)
                } else if (iPage is MsoPage && iPage.cur() is WebFragment) {
                    (iPage.cur() as WebFragment).webView?.evaluateJavascript(script)
                }
                // The panel closes whether or not any web view received the script.
                onClose()
            } else {
                // Tapping a script row opens its menu rather than running the script.
                menuExpanded = true
            }
        },
        moreExpanded = menuExpanded,
        onMoreExpandedChange = { menuExpanded = it },
        menuContent = {
            // 运行/分享/编辑/删除（编辑经 onCall 打开编辑页，删除后刷新列表）
            @Suppress("UNCHECKED_CAST")
            val onEvent = ValueCallback2<String, Unit> { onCall(it) } as (ScriptLine) -> Unit
            (DispatchLambda(item, onEvent, onOpenExtensionStore, menuState) as @Composable () -> Unit)()
        },
    )
}

/**
 * A 36dp rounded icon. A bitmap is cropped to fill it; otherwise the initial sits on a tinted
 * background. The alpha applies to the whole box.
 */
@Composable
private fun rowIcon(
    bitmap: android.graphics.Bitmap?,
    initial: String,
    alpha: Float,
) {
    Box(
        modifier = Modifier
            .size(36.dp)
            .alpha(alpha)
            .clipRounded(8f),
        contentAlignment = Alignment.Center,
    ) {
        if (bitmap != null) {
            Image(
                bitmap = bitmap.asImageBitmap(),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        } else {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f),
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = initial,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
