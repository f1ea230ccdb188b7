/*
 * Draws a like indicator for a Row: an icon, a 4 dp gap and a count caption, all driven by the
 * likes list.
 */
package com.talnerex.today.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class LikesLabel(
    private val likes: List<Any?>,
) {
    @Composable
    operator fun invoke(
        scope: RowScope,
    ) {
        // Icon and tint both depend on whether the list is empty: an empty list gives an outlined
        // heart in onSurfaceVariant, while three likes give a filled red heart.
        Icon(
            imageVector = if (likes.isNotEmpty()) {
                Icons.Default.Favorite
            } else {
                Icons.Default.FavoriteBorder
            },
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = if (likes.isNotEmpty()) {
                Color.Red
            } else {
                MaterialTheme.colorScheme.onSurfaceVariant
            },
        )
        Spacer(
            modifier = Modifier.width(4.dp),
        )
        // Only the size is read; two entries give "2 Likes", whatever they hold.
        Text(
            text = "${likes.size} Likes",
            fontSize = 12.sp,
        )
    }
}
