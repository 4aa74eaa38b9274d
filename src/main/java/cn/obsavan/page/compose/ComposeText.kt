@file:JvmName("ComposeText")

package cn.obsavan.page.compose

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/** Material3's Text for the Java content lambdas: its JVM name (Text-Nvy7gAk) is no Java identifier. */
@Composable
fun text(text: String, fontWeight: FontWeight?) = Text(text, fontWeight = fontWeight)
