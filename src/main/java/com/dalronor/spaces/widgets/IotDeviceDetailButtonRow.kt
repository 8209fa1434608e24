/*
 * Shows a horizontal row of equal-width buttons that acts as a single-choice selector.
 * setButtonConfiguration rebuilds the buttons from a list of titles, and one shared click listener
 * marks the tapped button selected, clears the rest and reports its index. A LoadingAnimation is
 * built only once both the button list and a ValueAnimator exist, so either can be supplied first.
 */
package com.dalronor.spaces.widgets

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.Px
import androidx.appcompat.widget.AppCompatButton
import com.dalronor.core.animation.LoadingAnimation

class IotDeviceDetailButtonRow(context: Context, attrs: AttributeSet?) :
    LinearLayout(context, attrs) {

    private var listener: OnItemSelectedListener? = null
    private var loadingAnimation: LoadingAnimation? = null
    private var valueAnimator: ValueAnimator? = null

    /**
     * Selection state lives in the children themselves; the listener is called once, with the
     * clicked index, and never for the buttons being deselected.
     */
    private val buttonClickListener = OnClickListener { v ->
        val childCount = childCount
        if (childCount > 0) {
            var i = 0
            do {
                val index = i++
                val child = this.getChildAt(index)
                if (child == v) {
                    child.isSelected = true
                    listener?.onItemSelected(index)
                } else {
                    child.isSelected = false
                }
            } while (i < childCount)
        }
    }

    interface OnItemSelectedListener {
        fun onItemSelected(position: Int)
    }

    private var animatedChildren: List<View>? = null

    init {
        LayoutParamHelper.default(this)
        orientation = HORIZONTAL
    }

    private fun addButton(
        title: String,
        minHeight: Int,
        textSize: Int,
        margin: Int,
        textColor: Int,
        background: Drawable?
    ) {
        val button = AppCompatButton(context)
        button.text = title
        // Each button needs its own copy of the drawable
        button.background = background?.constantState?.newDrawable(context.resources)?.mutate() ?: background
        button.minHeight = minHeight
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
        button.setTextColor(textColor)
        // Zero width with weight 1 splits the row's width evenly between the buttons.
        button.layoutParams =
            LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
                .apply {
                    marginEnd = margin
                }
        button.setOnClickListener(buttonClickListener)
        addView(button)
    }

    /**
     * Unlike a click, this does not notify the listener; an out-of-range index leaves every button
     * deselected.
     */
    fun selectButton(selectedIndex: Int) {
        val childCount = childCount
        if (childCount > 0) {
            (0 until childCount).forEach { index ->
                getChildAt(index).isSelected = selectedIndex == index
            }
        }
    }

    fun setButtonConfiguration(
        @Px minHeight: Int, @Px textSize: Int, @Px margin: Int,
        textColor: Int,
        texts: List<String>, background: Drawable?
    ) {
        // The old animation gets start(false) before its views are removed.
        loadingAnimation?.start(false)
        removeAllViews()
        // Only the last button gets a zero end margin, so margins fall only between buttons; three
        // titles with margin 8 give 8, 8, 0.
        texts.forEachIndexed { index, title ->
            addButton(
                title,
                minHeight,
                textSize,
                if (index == texts.size - 1) 0 else margin,
                textColor,
                background
            )
        }
        // Snapshot taken after the buttons are added, for initAnimator.
        animatedChildren = (0 until childCount).map { getChildAt(it) }.toList()
        initAnimator()
    }

    fun setIsLoading(isLoading: Boolean) {
        loadingAnimation?.start(isLoading)
    }

    fun setOnItemSelectedListener(listener: OnItemSelectedListener) {
        this.listener = listener
    }

    fun setValueAnimator(animator: ValueAnimator) {
        this.valueAnimator = animator
        initAnimator()
    }

    /**
     * Each call builds a new LoadingAnimation; until then, setIsLoading does nothing.
     */
    private fun initAnimator() {
        animatedChildren?.let { animatedViews ->
            valueAnimator?.let { animator ->
                loadingAnimation = LoadingAnimation(animatedViews, animator)
            }
        }
    }

}
