/*
 * Gives the item at adapter position itemCount - 1 a bottom offset and every other item zero.
 * RecyclerView asks for the offsets of each child during layout, so the spacing follows whichever
 * view holds that position.
 */
package com.raltetia.sectormentor.widgets.itemdecoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Adds bottomPadding pixels below the last of itemCount items, so the end of a list can scroll
 * clear of a floating button or bar over it. The count is fixed, so the decoration is replaced
 * whenever the list's size changes.
 */
class PaddingBottomItemDecoration(
    private val bottomPadding: Int,
    private val itemCount: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // The NO_POSITION test matters when itemCount is 0. The last index would then be -1, which
        // is also NO_POSITION and would otherwise match a view that is being removed.
        if (position != RecyclerView.NO_POSITION && position == itemCount - 1) {
            outRect.bottom = bottomPadding
        } else {
            outRect.bottom = 0
        }
    }
}
