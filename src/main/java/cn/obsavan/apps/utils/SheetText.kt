@file:JvmName("SheetText")

package cn.obsavan.apps.utils

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** Material3's Text with a font size, for this package's Java content lambdas (Text's JVM name, Text-Nvy7gAk, is no Java identifier). */
@Composable
fun sizedText(text: String, sizeSp: Float, fontWeight: FontWeight?) = Text(text, fontSize = sizeSp.sp, fontWeight = fontWeight)

/** A label in the theme's error colour and labelMedium style. */
@Composable
fun errorLabel(text: String) = Text(text, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelMedium)
