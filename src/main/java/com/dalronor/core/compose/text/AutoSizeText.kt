package com.dalronor.core.compose.text

import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.takeOrElse

private const val SHRINK_FACTOR = 0.9f
private val MIN_FONT_SIZE = 6.sp

/**
 * Text that starts at the current text style's size and shrinks until it fits its bounds within
 * maxLines. It is drawn only once it fits, or once it has reached the smallest size.
 */
@Composable
fun AutoSizeText(
    text: String,
    color: Color,
    textAlign: TextAlign,
    maxLines: Int,
    modifier: Modifier = Modifier
) {
    val initialFontSize = LocalTextStyle.current.fontSize.takeOrElse { 14.sp }
    var fontSize by remember(text, initialFontSize) { mutableStateOf(initialFontSize) }
    var readyToDraw by remember(text, initialFontSize) { mutableStateOf(false) }

    Text(
        text = text,
        color = color,
        textAlign = textAlign,
        maxLines = maxLines,
        fontSize = fontSize,
        softWrap = true,
        modifier = modifier.drawWithContent { if (readyToDraw) drawContent() },
        onTextLayout = { result ->
            val overflows = result.didOverflowHeight || result.didOverflowWidth
            if (overflows && fontSize.value > MIN_FONT_SIZE.value) {
                fontSize = fontSize * SHRINK_FACTOR
            } else {
                readyToDraw = true
            }
        }
    )
}
