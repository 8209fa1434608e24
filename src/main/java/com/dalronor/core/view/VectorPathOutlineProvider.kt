package com.dalronor.core.view

import android.graphics.Matrix
import android.graphics.Outline
import android.graphics.Path
import android.os.Build
import android.view.View
import android.view.ViewOutlineProvider
import androidx.core.graphics.PathParser

/**
 * Outlines a view with a vector path, scaled from the path's viewport to the view's size.
 */
class VectorPathOutlineProvider private constructor(
    private val path: Path,
    private val width: Float,
    private val height: Float
) : ViewOutlineProvider() {

    private val scaledPath = Path()
    private val matrix = Matrix()

    override fun getOutline(view: View, outline: Outline) {
        matrix.setScale(view.width / width, view.height / height)
        path.transform(matrix, scaledPath)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            outline.setPath(scaledPath)
        } else {
            // Before Android 11 only convex outlines are accepted.
            @Suppress("DEPRECATION")
            outline.setConvexPath(scaledPath)
        }
    }

    companion object {
        /**
         * path is vector drawable path data; width and height are its viewport size.
         */
        fun of(path: String, width: Float, height: Float): ViewOutlineProvider =
            VectorPathOutlineProvider(PathParser.createPathFromPathData(path), width, height)
    }
}
