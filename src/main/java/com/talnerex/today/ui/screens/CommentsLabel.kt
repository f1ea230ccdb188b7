/*
 * Draws a small comment icon, a 4 dp gap and a count caption, meant to sit inside a Row since
 * invoke takes its RowScope.
 */
package com.talnerex.today.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Comment
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class CommentsLabel(
    private val comments: List<Any?>,
) {
    @Composable
    operator fun invoke(
        scope: RowScope,
    ) {
        Icon(
            imageVector = Icons.Default.Comment,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(
            modifier = Modifier.width(4.dp),
        )
        // Only the list's size is read, so entries of any type, null included, still count; a list
        // of 2 gives "2 Comments".
        Text(
            text = "${comments.size} Comments",
            fontSize = 12.sp,
        )
    }
}
