/*
 * Sets each item's offsets from its column in the grid, so that the gaps between neighbours add up
 * to space. A layout manager other than GridLayoutManager counts as one column.
 */
package com.raltetia.sectormentor.ui.activity_detail

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raltetia.sectormentor.utils.Utils

/**
 * Even gaps of spaceDp between the photos of a grid: between columns and between rows, none on
 * the outer edges, so every column keeps the same width.
 */
class PhotoSpaceDecoration(context: Context, spaceDp: Int) : RecyclerView.ItemDecoration() {

    private val space: Int = Utils.pxFromDp(context, spaceDp.toFloat()).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Views being removed have no adapter position and get no offsets.
        if (position == RecyclerView.NO_POSITION) return

        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val column = position % spanCount

        // Each gap is shared by the two photos beside it, column by column.
        outRect.left = column * space / spanCount
        // For example, with 3 columns and space 12, left/right are 0/8, 4/4 and 8/0. Each inner
        // gap is then 8+4=12, and every item gives up 8.
        outRect.right = space - (column + 1) * space / spanCount
        outRect.top = if (position >= spanCount) space else 0
        outRect.bottom = 0
    }
}
