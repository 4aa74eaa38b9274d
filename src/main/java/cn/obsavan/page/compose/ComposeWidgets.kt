/*
 * Builds the browser-kernel selection panel from two state flows: 火狐安装进度流 supplies the current
 * 火狐安装状态, and 内核配置.安装状态变更 signals configuration changes. kernelSelectContent turns both into
 * remembered 火狐内核加载器 disk checks, a badge text and colour, and an optional trailing section, then
 * draws two engineSelectCard rows. The trailing section is either installedFooter or
 * firefoxKernelDetail. firefoxKernelDetail picks a headline and a button label from the same
 * upgrade, disk-version and resource-package flags. Under installStepBar it shows
 * downloadProgress, an error box, an action button or processingHint, depending on the state
 * subclass. The chosen kernel lives only in local Compose state; nothing in this file writes it
 * back to 内核配置.
 */
package cn.obsavan.page.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import cn.obsavan.apps.App
import cn.obsavan.gecko.与本包兼容
import cn.obsavan.gecko.内核主版本
import cn.obsavan.gecko.内核配置
import cn.obsavan.gecko.浏览内核
import cn.obsavan.gecko.火狐内核加载器
import cn.obsavan.gecko.火狐安装状态
import cn.obsavan.gecko.火狐安装进度流
import cn.obsavan.mbrowser.R

/*
 * 内核选择相关的 Compose 组件。
 *
 * - [kernelSelectContent]：选内核面板
 * - [firefoxKernelDetail]：火狐内核下载/安装进度区
 * - [installedFooter]：已安装版本页脚
 * - [statusBadge]：内置 / 需下载 等状态角标
 */
@Composable
fun primaryButton(text: String, onClick: () -> Unit) {
    // A full-width, 44dp-high filled button in the theme's primary and onPrimary colours;
    // firefoxKernelDetail uses it for its action buttons.
    val shape = RoundedCornerShape(10.dp)
    Button(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .height(44.dp),
        shape = shape,
        colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.primary,
            contentColor = MaterialTheme.colorScheme.onPrimary,
        ),
    ) {
        Text(text)
    }
}

/**
 * One colour argument tints both the label and a 12% alpha pill behind it, so callers choose a
 * single theme colour per badge.
 */
@Composable
fun statusBadge(text: String, color: Color) {
    Text(
        text = text,
        modifier =
            Modifier
                .clip(RoundedCornerShape(6.dp))
                .background(color.copy(alpha = 0.12f))
                .padding(horizontal = 8.dp, vertical = 3.dp),
        style = MaterialTheme.typography.labelSmall,
        color = color,
        fontWeight = FontWeight.Medium,
    )
}

/**
 * Divides by 1024 per unit and truncates to one decimal instead of rounding. For example, 1536
 * bytes gives kb 1.5 and prints "1.5 KB". 1,100,000 bytes gives mb ≈ 1.049, (10.49).toInt() is 10,
 * so it prints "1.0 MB". MB is the largest unit, so 5 GiB prints "5120.0 MB". Negative input falls
 * into the first branch and prints as whole bytes.
 */
fun formatBytes(bytes: Long): String {
    if (bytes < 1024) return "$bytes B"
    val kb = bytes / 1024.0
    // The cut-off is on the unrounded kb value: 1,048,575 bytes is kb ≈ 1023.999, so it still
    // prints "1023.9 KB".
    if (kb < 1024) return "${(kb * 10).toInt() / 10.0} KB"
    val mb = kb / 1024.0
    return "${(mb * 10).toInt() / 10.0} MB"
}

/**
 * Owns the panel's local state (selection and detail visibility) and derives everything else from
 * the two flows on each recomposition.
 */
@Composable
fun kernelSelectContent(modifier: Modifier) {
    val context = LocalContext.current
    // collectAsState on these flows recomposes on every new value. Both values also serve as
    // remember keys below, so the loader checks rerun whenever either one changes.
    val installProgress by 火狐安装进度流.collectAsState()
    val installChanges by 内核配置.安装状态变更.collectAsState()

    // Keyed on installChanges, so any configuration change resets the selection to 内核配置.当前内核 and
    // discards a local pick.
    var selected by remember(installChanges) { mutableStateOf(内核配置.当前内核) }
    // These loader queries run during composition, but only when their keys change.
    // resourcePackage is keyed on installChanges alone, so download progress updates do not
    // re-query it.
    val firefoxOnDisk = remember(installChanges, installProgress) { 火狐内核加载器.已就绪(context) }
    val firefoxNeedsUpgrade = remember(installChanges, installProgress) { 火狐内核加载器.需更新(context) }
    val firefoxDiskVer = remember(installChanges, installProgress) { 火狐内核加载器.磁盘标记(context) }
    val resourcePackage = remember(installChanges) { 火狐内核加载器.有资源内核包(context) }
    // installing comes from the state's own 正在执行 flag, which is separate from the 下载中 type check
    // on the next line.
    val installing = installProgress.正在执行
    val isDownloading = installProgress is 火狐安装状态.下载中
    // The keyless remember uses this expression only as the starting value. It starts expanded
    // when the panel opens during an install or after a failure. Later changes come from the
    // effects and the card click.
    var showFirefoxError by
        remember { mutableStateOf(installing || isDownloading || installProgress is 火狐安装状态.失败) }
    // Records whether the previous state was 成功, so the effect below reacts to a transition into
    // 成功. Opening the panel while the state is already 成功 starts this as true, so no automatic
    // selection happens. A 下载中 → … → 成功 run while the panel is open goes false → true and switches
    // the selection.
    var mayDownloadFirefox by
        remember { mutableStateOf(installProgress is 火狐安装状态.成功) }

    // 安装刚完成时切换到火狐内核；安装进行中或失败时展开详情
    LaunchedEffect(installProgress) {
        val succeeded = installProgress is 火狐安装状态.成功
        if (succeeded && !mayDownloadFirefox) {
            selected = 浏览内核.火狐
            showFirefoxError = false
        }
        // Updated after the check, so the next emission is compared against this one.
        mayDownloadFirefox = succeeded
        // This only ever sets the flag; collapsing happens on a success transition or when the
        // card is tapped.
        if (installProgress.正在执行 || installProgress is 火狐安装状态.下载中 || installProgress is 火狐安装状态.失败) {
            showFirefoxError = true
        }
    }

    // 需要更新时展开详情
    LaunchedEffect(firefoxNeedsUpgrade) {
        // Keyed on the boolean, so this fires on first composition and whenever the value flips. A
        // false value leaves the flag as it was.
        if (firefoxNeedsUpgrade) showFirefoxError = true
    }

    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .padding(horizontal = 6.dp, vertical = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = App.getString2(R.string.内核选择说明),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        Spacer(Modifier.height(12.dp))

        // The system WebView card has no trailing section and can always be selected.
        engineSelectCard(
            selected = selected == 浏览内核.系统WebView,
            title = 浏览内核.系统WebView.显示名,
            subtitle = App.getString2(R.string.内核_系统副标题),
            badge = App.getString2(R.string.徽章_内置),
            badgeColor = MaterialTheme.colorScheme.secondary,
            onClick = { selected = 浏览内核.系统WebView },
        )

        // Branch order matters: a kernel on disk outranks every install state, so a failed
        // re-download with files present still shows 徽章_已安装. Among the rest, installing is checked
        // before 失败, and 失败 before a paused download.
        val firefoxBadge =
            if (firefoxOnDisk) {
                App.getString2(R.string.徽章_已安装)
            } else if (firefoxNeedsUpgrade) {
                App.getString2(R.string.徽章_需更新)
            } else if (installing) {
                App.getString2(R.string.徽章_进行中)
            } else if (installProgress is 火狐安装状态.失败) {
                App.getString2(R.string.失败)
            } else if (isDownloading) {
                App.getString2(R.string.徽章_未完成)
            } else {
                App.getString2(R.string.徽章_需下载)
            }
        // Only 失败 gets the error colour. Upgrade, in-progress, unfinished and needs-download
        // states all share tertiary.
        val firefoxBadgeColor =
            if (firefoxOnDisk) {
                MaterialTheme.colorScheme.primary
            } else if (firefoxNeedsUpgrade) {
                MaterialTheme.colorScheme.tertiary
            } else if (installProgress is 火狐安装状态.失败) {
                MaterialTheme.colorScheme.error
            } else {
                MaterialTheme.colorScheme.tertiary
            }
        // An installed kernel gets the footer. Otherwise the detail section appears when an
        // upgrade is needed or the user expanded it. A null value makes the card omit its divider
        // and extra area.
        val trailingContent: (@Composable () -> Unit)? =
            if (firefoxOnDisk) {
                { installedFooter(onClick = { startKernelCheck() }) }
            } else if (firefoxNeedsUpgrade || showFirefoxError) {
                {
                    firefoxKernelDetail(
                        installProgress,
                        firefoxNeedsUpgrade,
                        firefoxDiskVer,
                        resourcePackage,
                        onStartCheck = { startKernelCheck() },
                    )
                }
            } else {
                null
            }

        // The Firefox card looks selected only while the kernel is on disk, so a stale 火狐
        // selection shows no radio dot when the files are missing. Without files, tapping toggles
        // the details instead. While an upgrade is needed, the details stay open whatever the
        // toggle says.
        engineSelectCard(
            selected = selected == 浏览内核.火狐 && firefoxOnDisk,
            title = 浏览内核.火狐.显示名,
            subtitle = App.getString2(R.string.内核_火狐副标题),
            badge = firefoxBadge,
            badgeColor = firefoxBadgeColor,
            onClick = {
                if (firefoxOnDisk) {
                    selected = 浏览内核.火狐
                } else {
                    showFirefoxError = !showFirefoxError
                }
            },
            trailingContent = trailingContent,
        )

        Spacer(Modifier.height(12.dp))
    }
}

@Composable
fun downloadProgress(downloading: 火狐安装状态.下载中) {
    // 进度百分比 is used as a 0–1 fraction: the indicator takes it directly, and the labels multiply by
    // 100 and truncate, so 0.437 shows 43.
    val p = downloading.进度百分比
    LinearProgressIndicator(
        progress = { p },
        modifier =
            Modifier
                .fillMaxWidth()
                .height(5.dp)
                .clip(RoundedCornerShape(999.dp)),
        strokeCap = StrokeCap.Round,
    )
    Spacer(Modifier.height(7.dp))
    Row(
        modifier = Modifier.Companion.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 作业活跃 chooses between the running message and the unfinished-download message, with the
        // same percentage in both.
        Text(
            text =
                if (downloading.作业活跃) {
                    App.getFormattedString(R.string.正在下载内核进度, (100 * p).toInt())
                } else {
                    App.getFormattedString(R.string.下载未完成进度, (100 * p).toInt())
                },
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Medium,
        )
        // The weighted spacer pushes the size label to the row's right edge.
        Spacer(Modifier.Companion.weight(1f))
        // When 总字节 is not positive, only the downloaded amount is shown, for example "3.2 MB"
        // instead of "3.2 MB / 80.0 MB".
        val sizeLabel =
            if (downloading.总字节 > 0) {
                "${formatBytes(downloading.已下载字节)} / ${formatBytes(downloading.总字节)}"
            } else {
                formatBytes(downloading.已下载字节)
            }
        Text(
            text = sizeLabel,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * The version shown is 内核配置.火狐版本, not the on-disk marker. The weighted text takes the remaining
 * width so the button stays at the end.
 */
@Composable
fun installedFooter(onClick: () -> Unit) {
    Row(
        modifier =
            Modifier.Companion
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            modifier =
                Modifier.Companion
                    .weight(1f),
            text = App.getFormattedString(R.string.已安装版本, 内核配置.火狐版本),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        TextButton(
            onClick = onClick,
            contentPadding = PaddingValues(horizontal = 8.dp),
        ) {
            Text(
                App.getString2(R.string.重新下载),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}

/**
 * Only the header row is clickable, so taps on buttons inside trailingContent do not also fire the
 * card's onClick. No caller here passes enabled, so it stays true.
 */
@Composable
fun engineSelectCard(
    selected: Boolean,
    title: String,
    subtitle: String,
    badge: String,
    badgeColor: Color,
    onClick: () -> Unit,
    enabled: Boolean = true,
    trailingContent: (@Composable () -> Unit)? = null,
) {
    // The same shape is used for the clip and the border, so the background and the outline share
    // their corners.
    val shape = RoundedCornerShape(14.dp)
    val borderModifier =
        if (selected) {
            Modifier.Companion
                .background(MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.45f))
                .border(1.4f.dp, MaterialTheme.colorScheme.primary, shape)
        } else {
            Modifier.Companion
                .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f))
                .border(1.dp, MaterialTheme.colorScheme.outlineVariant, shape)
        }
    // Padding comes before the clip, so the 5dp gap sits outside the card. The clip comes before
    // borderModifier, so the tinted background is cut to the rounded shape.
    Column(
        modifier =
            Modifier.Companion
                .fillMaxWidth()
                .padding(vertical = 5.dp)
                .clip(shape)
                .then(borderModifier),
    ) {
        Row(
            modifier =
                Modifier.Companion
                    .fillMaxWidth()
                    .clickable(enabled = enabled, onClick = onClick)
                    .padding(horizontal = 14.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            radioDot(selected)
            Spacer(Modifier.Companion.width(12.dp))
            Column(modifier = Modifier.Companion.weight(1f)) {
                Text(
                    text = title,
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.Companion.SemiBold,
                )
                Spacer(Modifier.height(3.dp))
                Text(
                    text = subtitle,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            statusBadge(badge, badgeColor)
        }
        // The divider is drawn only when there is trailing content, so a plain card has no
        // dangling line.
        if (trailingContent != null) {
            HorizontalDivider(
                modifier = Modifier.Companion.padding(horizontal = 14.dp),
                color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f),
            )
            trailingContent()
        }
    }
}

/**
 * Shown only when the kernel is not on disk, so 成功 here means the install finished but the loader
 * does not yet report the kernel as ready.
 */
@Composable
fun firefoxKernelDetail(
    installProgress: 火狐安装状态,
    needsUpgrade: Boolean,
    diskVer: String,
    resourcePackage: Boolean,
    onStartCheck: () -> Unit,
) {
    Column(
        modifier =
            Modifier.Companion
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The two mismatch headlines both need needsUpgrade, a non-blank diskVer and 与本包兼容
        // returning false; they differ by resourcePackage. An upgrade need that fails those checks
        // gets the generic load-failure text. Without an upgrade need, resourcePackage takes
        // priority over the compatibility check on 内核配置.火狐版本.
        val headlineText =
            when {
                needsUpgrade && diskVer.isNotBlank() && !与本包兼容(diskVer) && resourcePackage ->
                    App.getFormattedString(
                        R.string.内核不可用_内置升级,
                        diskVer,
                        "${内核主版本("155.0.20260903215306")}.x",
                    )

                needsUpgrade && diskVer.isNotBlank() && !与本包兼容(diskVer) ->
                    App.getFormattedString(
                        R.string.内核不可用_需下载,
                        diskVer,
                        "${内核主版本("155.0.20260903215306")}.x",
                    )

                needsUpgrade -> App.getString2(R.string.火狐内核未能加载)
                resourcePackage -> App.getString2(R.string.火狐内核说明_内置)
                与本包兼容(内核配置.火狐版本) ->
                    App.getString2(R.string.火狐内核说明_下载)

                else ->
                    App.getFormattedString(
                        R.string.内核版本不匹配,
                        "${内核主版本("155.0.20260903215306")}.x",
                        内核配置.火狐版本,
                    )
            }
        Text(
            text = headlineText,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(14.dp))
        installStepBar(installProgress)
        Spacer(Modifier.height(14.dp))
        Text(
            text = App.getFormattedString(R.string.格式_版本, 内核配置.火狐版本),
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.outline,
        )
        Spacer(Modifier.height(14.dp))
        // A paused download shows a continue button. A running download, 解压中 and 校验中 show progress
        // without any button.
        when (installProgress) {
            is 火狐安装状态.下载中 -> {
                downloadProgress(installProgress)
                // Offers to continue only when the download job is no longer active. If the byte
                // count has reached a known total (for example 80/80 MB), the label switches to
                // 继续安装. With an unknown total of 0 it always reads 继续下载.
                if (!installProgress.作业活跃) {
                    Spacer(Modifier.Companion.height(12.dp))
                    primaryButton(
                        App.getString2(
                            if (installProgress.总字节 > 0 && installProgress.已下载字节 >= installProgress.总字节) {
                                R.string.继续安装
                            } else {
                                R.string.继续下载
                            },
                        ),
                        onStartCheck,
                    )
                }
            }

            is 火狐安装状态.失败 -> {
                // Shows the state's 原因 text as-is inside a light error-tinted box.
                Text(
                    installProgress.原因,
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(8.dp))
                            .background(MaterialTheme.colorScheme.error.copy(alpha = 0.08f))
                            .padding(10.dp),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.labelMedium,
                )
                Spacer(Modifier.height(10.dp))
                // With a resource package, the retry is labelled as an upgrade that needs no
                // download.
                primaryButton(
                    if (resourcePackage) {
                        App.getString2(R.string.免下载升级)
                    } else {
                        App.getString2(R.string.重试)
                    },
                    onStartCheck,
                )
            }

            is 火狐安装状态.空闲,
            is 火狐安装状态.成功,
            -> {
                // Idle and success share one button. The resource-package branches are checked
                // first, so they win over 更新内核 when both apply.
                primaryButton(
                    when {
                        resourcePackage &&
                            needsUpgrade -> App.getString2(R.string.免下载升级)

                        resourcePackage -> App.getString2(R.string.免下载安装)
                        needsUpgrade &&
                            diskVer.isNotBlank() &&
                            !与本包兼容(diskVer) ->
                            App.getString2(R.string.更新内核)

                        else -> App.getString2(R.string.下载并安装)
                    },
                    onStartCheck,
                )
            }

            is 火狐安装状态.解压中 -> processingHint(installProgress.消息)
            is 火狐安装状态.校验中 ->
                processingHint(installProgress.消息)
        }
    }
}

fun startKernelCheck() {
    App.globalScope { }
}

@Composable
fun installStepBar(installProgress: 火狐安装状态) {
    // Maps the state onto the three steps: 下载中 0, 校验中 1, 解压中 2, 成功 3 (all done), and idle or
    // failed -1 (nothing active). This when is an expression, so every subclass of 火狐安装状态 must be
    // matched.
    val step =
        when (installProgress) {
            is 火狐安装状态.下载中 -> 0
            is 火狐安装状态.校验中 -> 1
            is 火狐安装状态.解压中 -> 2
            is 火狐安装状态.成功 -> 3
            is 火狐安装状态.空闲,
            is 火狐安装状态.失败,
            -> -1
        }
    Row(
        modifier = Modifier.Companion.fillMaxWidth(),
        verticalAlignment = Alignment.Top,
    ) {
        stepItem(App.getString2(R.string.步骤_下载内核), 0, step)
        // A connector lights once the step before it is done: step 1 lights the first connector,
        // and step 3 lights both.
        stepConnector(step > 0)
        stepItem(App.getString2(R.string.步骤_完整性校验), 1, step)
        stepConnector(step > 1)
        stepItem(App.getString2(R.string.步骤_解压安装), 2, step)
    }
}

/**
 * done means currentStep > index, and active means they are equal. At step 1, index 0 shows a
 * check mark, index 1 shows an inner dot, and index 2 shows the number "3".
 */
@Composable
fun RowScope.stepItem(
    label: String,
    index: Int,
    currentStep: Int,
) {
    val done = (currentStep > index)
    val active = (currentStep == index)
    Column(
        modifier = Modifier.Companion.weight(1f),
        horizontalAlignment = Alignment.Companion.CenterHorizontally,
    ) {
        Box(
            modifier =
                Modifier.Companion
                    .size(26.dp)
                    .clip(CircleShape)
                    .background(
                        when {
                            done -> MaterialTheme.colorScheme.primary
                            active -> MaterialTheme.colorScheme.primaryContainer
                            else -> MaterialTheme.colorScheme.surfaceVariant
                        },
                    ),
            contentAlignment = Alignment.Companion.Center,
        ) {
            if (done) {
                Text(
                    "✓",
                    color = MaterialTheme.colorScheme.onPrimary,
                    fontWeight = FontWeight.Companion.Bold,
                )
            } else if (active) {
                Box(
                    modifier =
                        Modifier.Companion
                            .size(8.dp)
                            .clip(CircleShape)
                            .background(MaterialTheme.colorScheme.primary),
                )
            } else {
                Text(
                    "${index + 1}",
                    color = MaterialTheme.colorScheme.outline,
                )
            }
        }
        Spacer(Modifier.height(5.dp))
        Text(
            text = label,
            style = MaterialTheme.typography.labelSmall,
            color = if (done || active) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline,
            textAlign = TextAlign.Companion.Center,
        )
    }
}

@Composable
fun RowScope.stepConnector(active: Boolean) {
    // The items weigh 1 each and the connectors 0.55, out of 4.1 in total, so each connector takes
    // about 13% of the row. The 12dp top padding plus half of the 1.6dp line lands near the centre
    // of the 26dp circles.
    Box(
        modifier =
            Modifier.Companion
                .weight(0.55f)
                .padding(top = 12.dp)
                .height(1.6f.dp)
                .clip(RoundedCornerShape(999.dp))
                .background(
                    if (active) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant,
                ),
    )
}

@Composable
fun processingHint(message: String) {
    // No progress argument is passed, so the bar is indeterminate; unpacking and verifying report
    // only a message.
    LinearProgressIndicator(
        modifier =
            Modifier
                .fillMaxWidth()
                .height(5.dp)
                .clip(RoundedCornerShape(999.dp)),
        strokeCap = StrokeCap.Round,
    )
    Spacer(Modifier.height(7.dp))
    Text(
        text = message,
        style = MaterialTheme.typography.labelMedium,
        color = MaterialTheme.colorScheme.primary,
    )
}

@Composable
fun radioDot(selected: Boolean) {
    // A 20dp outlined ring. The 10dp inner dot is drawn only when selected, and the ring then
    // takes the primary colour.
    Box(
        modifier =
            Modifier.Companion
                .size(20.dp)
                .clip(CircleShape)
                .border(
                    1.8.dp,
                    color =
                        if (selected) {
                            MaterialTheme.colorScheme.primary
                        } else {
                            MaterialTheme.colorScheme.outline
                        },
                    shape = CircleShape,
                ),
        contentAlignment = Alignment.Companion.Center,
    ) {
        if (selected) {
            Box(
                modifier =
                    Modifier.Companion
                        .size(10.dp)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.primary),
            )
        }
    }
}
