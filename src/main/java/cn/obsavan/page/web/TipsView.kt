package cn.obsavan.page.web

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import cn.obsavan.mbrowser.R

/** Label of the button that stops loading and goes back. */
internal val stopVisitLabel: @Composable RowScope.() -> Unit = {
    Text(
        stringResource(R.string.停止访问并返回),
        color = Color.White,
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold
    )
}
