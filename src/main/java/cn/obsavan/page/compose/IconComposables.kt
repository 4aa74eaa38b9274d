/*
 * Small Compose pieces for a dialog: a round clickable icon button, a 22dp extension icon, and an
 * empty-state hint with a refresh button. When no bitmap exists, the extension icon falls back to
 * a tinted badge showing the first character of its name. Each piece takes its colors, text and
 * callbacks from the caller and keeps no state of its own.
 */
package cn.obsavan.page.compose

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.clipRounded
import cn.obsavan.mbrowser.R

/**
 * Draws a 40dp tap target with a 20dp icon centered in it. The clip is applied before clickable,
 * so the click indication is drawn inside the clipped shape.
 */
@Composable
fun dialogIconButton(
    vector: ImageVector,
    contentDescription: String,
    tint: Color,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .size(40.dp)
            .clipRounded(999f)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = vector,
            contentDescription = contentDescription,
            modifier = Modifier.size(20.dp),
            tint = tint,
        )
    }
}

/**
 * Shows the bitmap scaled with Fit inside a 22dp rounded box. When the bitmap is null, it shows a
 * letter on an 8% alpha tint instead, and contentDescription is also the source of that letter.
 */
@Composable
fun dialogExtIcon(bitmap: Bitmap?, contentDescription: String, tint: Color) {
    Box(
        modifier = Modifier
            .size(22.dp)
            .clipRounded(5f),
        contentAlignment = Alignment.Center,
    ) {
        if (bitmap != null) {
            Image(
                bitmap = bitmap.asImageBitmap(),
                contentDescription = contentDescription,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit,
            )
        } else {
            Box(
                modifier = Modifier.fillMaxSize().background(tint.copy(alpha = 0.08f)),
                contentAlignment = Alignment.Center,
            ) {
                // 无图标时显示名称首字，名称为空时用默认字
                val firstChar = contentDescription.take(1)
                // take(1) returns "" for an empty name and " " for a name starting with a space.
                // Both are blank, so R.string.首字_扩展 is shown instead; a name such as "Notes" shows
                // "N".
                Text(
                    if (firstChar.isBlank()) App.getString(R.string.首字_扩展) else firstChar,
                    color = tint,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}

// ── 占位提示 ─────────────────────────────

@Composable
fun emptyHint(text: String, color: Color, onClick: () -> Unit) {
    // A top-arranged column centered horizontally, with 18dp of padding above and below the hint.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text, color = color, fontSize = 14.sp, textAlign = TextAlign.Center)
        Spacer(Modifier.height(8.dp))
        // The button only invokes onClick, so any reload is up to the caller.
        TextButton(onClick = onClick) { Text("刷新") }
    }
}
