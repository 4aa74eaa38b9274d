/*
 * Draws each page of the extension install dialog from a state value. installContent picks the
 * page and passes the dialog's confirm, cancel and close callbacks down to it; none of these
 * composables keeps state of its own. The two loading states share progressPage, and the confirm
 * and installing states share confirmPage, differing only in whether buttons or a progress bar sit
 * at the bottom. installFlag is not read or written by any composable here. The JvmName gives Java
 * callers the fixed class name ExtensionInstallPages.
 */
@file:JvmName("ExtensionInstallPages")

package cn.obsavan.page.compose

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.clipRounded
import cn.obsavan.mbrowser.R

/*
 * 火狐扩展安装弹窗的各页：读取/下载进度、确认、安装中、结果。由 [安装会话] 按 [界面态] 切换。
 */

/** 读取或下载阶段被用户取消后置 true；之后到来的确认请求直接回绝，直到新的进度弹窗打开。 */
@Volatile
var installFlag = false

@Composable
fun installContent(state: 界面态, onConfirm: () -> Unit, onCancel: () -> Unit, onClose: () -> Unit) {
    // The two loading states are matched by equality and the others by type, so their fields can
    // be read. Only the result page uses onClose, and only the confirm page's buttons use
    // onConfirm and onCancel.
    when (state) {
        界面态.读取中 -> progressPage(App.getString2(R.string.安装扩展), App.getString2(R.string.开始安装请稍等))
        界面态.下载中 -> progressPage(App.getString2(R.string.安装扩展), App.getString2(R.string.下载中))
        is 界面态.确认 -> confirmPage(state.名称, state.版本, state.简介, state.权限, state.图标, false, onConfirm, onCancel)
        is 界面态.安装中 -> confirmPage(state.名称, state.版本, state.简介, state.权限, state.图标, true, onConfirm, onCancel)
        is 界面态.结果 -> ResultItem(state, onClose)
    }
}

/**
 * A title over a spinner and a status line, with no buttons, so the reading and download stages
 * offer nothing to tap on this page.
 */
@Composable
fun progressPage(title: String, text: String) {
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp)) {
        Text(title, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
        Row(modifier = Modifier.padding(top = 16.dp, bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            CircularProgressIndicator(modifier = Modifier.size(22.dp), strokeWidth = 2.dp)
            Spacer(modifier = Modifier.width(12.dp))
            Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/**
 * installing true shows the same page with a progress bar in place of the buttons, so the install
 * can't be confirmed or cancelled twice.
 */
@Composable
fun confirmPage(
    name: String,
    version: String,
    summary: String,
    permissions: List<String>,
    icon: Bitmap?,
    installing: Boolean,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            extensionIcon(icon, name)
            Spacer(modifier = Modifier.width(12.dp))
            Column {
                Text(name, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                // A blank version or summary leaves its line out entirely rather than leaving an
                // empty gap.
                if (version.isNotBlank()) Text(version, fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        if (summary.isNotBlank()) Text(summary, modifier = Modifier.padding(top = 12.dp), fontSize = 14.sp)
        // Each permission gets its own bulleted line. An empty list shows none, and the buttons
        // follow the summary directly.
        for (p in permissions) {
            Text("• $p", modifier = Modifier.padding(top = 6.dp), fontSize = 14.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        if (installing) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth().padding(top = 20.dp, bottom = 8.dp))
        } else {
            // Cancel and install sit together at the right edge, with install last as the filled
            // button.
            Row(modifier = Modifier.fillMaxWidth().padding(top = 16.dp), horizontalArrangement = Arrangement.End) {
                TextButton(onClick = onCancel) { Text(App.getString2(R.string.取消)) }
                Spacer(modifier = Modifier.width(8.dp))
                Button(onClick = onConfirm) { Text(App.getString2(R.string.安装), fontWeight = FontWeight.SemiBold) }
            }
        }
    }
}

@Composable
fun ResultItem(result: 界面态.结果, onClose: () -> Unit) {
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        Text(result.标题, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
        Text(result.说明, modifier = Modifier.padding(top = 10.dp), fontSize = 14.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Button(onClick = onClose, modifier = Modifier.fillMaxWidth().padding(top = 20.dp)) {
            // Both labels call the same onClose; only the text differs, 完成 when 成功 is true and 关闭
            // otherwise.
            Text(App.getString2(if (result.成功) R.string.完成 else R.string.关闭), fontWeight = FontWeight.SemiBold)
        }
    }
}

/** A 40dp icon; without a bitmap the first character of name stands in its place. */
@Composable
fun extensionIcon(icon: Bitmap?, name: String) {
    // The surfaceVariant background shows behind a transparent icon and behind the fallback
    // letter, clipped by clipRounded(8f).
    Box(
        modifier = Modifier.size(40.dp).clipRounded(8f).background(MaterialTheme.colorScheme.surfaceVariant),
        contentAlignment = Alignment.Center,
    ) {
        if (icon != null) {
            // ContentScale.Fit keeps the bitmap's aspect ratio inside the 40dp square, so a wide
            // icon leaves bands of background above and below.
            Image(bitmap = icon.asImageBitmap(), contentDescription = name, modifier = Modifier.size(40.dp), contentScale = ContentScale.Fit)
        } else {
            // take(1) gives the first character, so "uBlock" shows "u". An empty name gives an
            // empty string and leaves the box blank.
            Text(name.take(1), fontWeight = FontWeight.SemiBold)
        }
    }
}
