package com.dalronor.core.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.dalronor.smartspaces.sdk.model.IotUnit

/**
 * Shows a unit's image. The state is passed to the drawable as its level (Default 0, Success 1,
 * Fail 2, Disabled 3), so a level-list picks the look; Disabled also disables the view.
 */
class IotUnitImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    enum class State {
        Default,
        Success,
        Fail,
        Disabled
    }

    var state: State = State.Default
        set(value) {
            field = value
            setImageLevel(value.ordinal)
            isEnabled = value != State.Disabled
        }

    /**
     * The unit's name becomes the content description.
     */
    var iotUnit: IotUnit? = null
        set(value) {
            field = value
            contentDescription = value?.displayName
        }
}
