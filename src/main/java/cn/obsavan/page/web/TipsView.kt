/*
 * Draws a full-screen dimmed overlay with a white rounded card that warns about a site. The card
 * shows a red bold title, one line per raised flag, the yuming text cut to three lines, an
 * explanatory note and three controls. Its only state is the checkbox value, which both choice
 * controls pass as the first onChoice argument: the empty-content button reports accept as true
 * and the underlined text reports false. stopVisitLabel is a bold white 14sp text lambda in
 * RowScope, the shape a Button content slot takes.
 */
package cn.obsavan.page.web

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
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

/**
 * Renders the card with an empty yuming, the first three flags raised and the fourth off, and a
 * callback that discards both arguments.
 */
@Composable
fun test() {
    WebCheckTipsView(
        "",
        true,
        true,
        true,
        false,
        { _, _ -> }
    )
}

/**
 * The caller decides what each choice means; this composable keeps no visibility state and never
 * hides itself, so removing it from the composition after onChoice is left to the caller.
 */
@Composable
fun WebCheckTipsView(
    yuming: String,
    bug1: Boolean,
    bug2: Boolean,
    bug3: Boolean,
    bug4: Boolean,
    onChoice: (remember: Boolean, accept: Boolean) -> Unit
) {
    // Starts unchecked and survives recomposition through remember, but resets to false whenever
    // the card leaves the composition and is shown again; it is read only when a choice is made.
    var siteChecked by remember { mutableStateOf(false) }

    // 风险列表
    val risks = buildList {
        // Lines are added in fixed flag order and joined with newlines, so bug1 and bug3 true
        // yield two lines, bug1's string then bug3's string; with all four false the result is an
        // empty string.
        if (bug1) add(stringResource(id = R.string.风险_嵌入框))
        if (bug2) add(stringResource(id = R.string.风险_非大陆))
        if (bug3) add(stringResource(id = R.string.风险_多次跳转))
        if (bug4) add(stringResource(id = R.string.风险_关键词))
    }.joinToString("\n")

    // 最外层容器
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0x99000000)), // 半透明黑色遮罩#99000000
        contentAlignment = Alignment.TopStart
    ) {
        // 中央卡片
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp) // 弹窗距离左右20dp
                .align(Alignment.Center)
                .background(Color.White, RoundedCornerShape(12.dp))
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 风险提示 粗体居中
            Text(
                text = stringResource(id = R.string.风险提示),
                fontWeight = FontWeight.Bold,
                fontSize = 18.sp,
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
                color = Color(0xFFD32F2F)
            )

            // 风险列表
            if (risks.isNotEmpty()) {
                // Shown only when at least one flag is set, so with no flags the yuming line sits
                // directly under the title.
                Text(
                    text = risks,
                    fontSize = 15.sp,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 12.dp),
                    color = Color(0xFF333333),
                    textAlign = TextAlign.Start,
                    lineHeight = 22.sp,
                )
            }

            // URL显示
            Text(
                text = yuming,
                fontSize = 13.sp,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 10.dp),
                color = Color(0xFF666666),
                maxLines = 3,
                textAlign = TextAlign.Start
            )

            // 提示说明
            Text(
                text = stringResource(id = R.string.风险提示说明),
                fontSize = 13.sp,
                color = Color(0xFF888888),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp),
                lineHeight = 20.sp,
                textAlign = TextAlign.Start
            )

            // 按钮：回调 onChoice(siteChecked, true)
            Button(
                onClick = {
                    onChoice(siteChecked, true)
                },
                modifier = Modifier
                    .padding(top = 18.dp)
                    .align(Alignment.CenterHorizontally)
            ) {}

            // 继续访问（带下划线的文字按钮）
            Text(
                text = stringResource(id = R.string.继续访问),
                fontSize = 15.sp,
                color = MaterialTheme.colorScheme.primary,
                textDecoration = TextDecoration.Underline,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = 14.dp)
                    .clickable { onChoice(siteChecked, false) }
            )

            // 此站点不再提示（复选框）
            Row(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Toggling only updates siteChecked and triggers recomposition; nothing is
                // reported until one of the two choice controls is tapped.
                Checkbox(
                    checked = siteChecked,
                    onCheckedChange = { siteChecked = it },
                    modifier = Modifier.align(Alignment.CenterVertically)
                )
                // The label itself has no click handler, so only the checkbox toggles the state.
                Text(
                    text = stringResource(id = R.string.此站点不再提示),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 14.sp,
                    modifier = Modifier.align(Alignment.CenterVertically)
                )
            }
        }
    }
}
