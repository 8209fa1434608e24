/*
 * Builds one opening request when the ViewModel is created, using an Openable or a unit id, and
 * spreads its Response stream into LiveData for the view. The response stream feeds a screen
 * State. That State drives the image state, header background, progress bar, waves, message and
 * animation values. The unit payload drives the visibility and label values. Finished responses
 * also schedule a delayed back-stack pop, and one CancellationSignal stops the request when the
 * user asks or when the ViewModel is cleared.
 */
package com.dalronor.doors.opening

import android.graphics.drawable.Drawable
import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import com.dalronor.core.TransformationsHelper
import com.dalronor.core.view.IotUnitImageView
import com.dalronor.doors.R
import com.dalronor.response.Response
import com.dalronor.smartspaces.exception.NoAccessToSecureObjectIdException
import com.dalronor.smartspaces.sdk.CancellationSignal
import com.dalronor.smartspaces.sdk.OpeningProgress
import com.dalronor.smartspaces.sdk.UnitController
import com.dalronor.smartspaces.sdk.model.IotUnit
import com.dalronor.smartspaces.sdk.model.Openable
import com.dalronor.util.Event
import timber.log.Timber

class OpenUnitViewModel(
    private val unitController: UnitController,
    openable: Openable?,
    unitId: String?,
    private val handler: Handler,
    private val positiveDrawable: Drawable,
    private val negativeDrawable: Drawable
) : ViewModel() {

    sealed class State {
        object Opening : State()
        object Loading : State()
        object OpeningSuccess : State()
        object OpeningFailed : State()
    }

    data class AnimationState(
        val animate: Boolean,
        val imageRes: Int?
    )

    private val cancellationSignal = CancellationSignal()

    /**
     * If both are given, the Openable wins over the unit id. If neither is given, the source
     * already holds a failed Response, so the screen goes straight to the failed state.
     */
    private val openingLiveData: LiveData<Response<IotUnit, OpeningProgress>> =
        when {
            openable != null -> open(openable, cancellationSignal)
            unitId != null -> open(unitId, cancellationSignal)
            else -> MutableLiveData(Response.fail(Exception("Openable and UnitId was null.")))
        }

    /**
     * The state stays Loading until the first response arrives. A FAIL response also posts an
     * error string resource as a side effect before giving OpeningFailed.
     */
    val stateLiveData: LiveData<State> = TransformationsHelper.mapWithDefault(openingLiveData, State.Loading) { response ->
        when (response?.status) {
            null -> State.OpeningFailed
            Response.Status.EXECUTING -> handleExecutingProgress(response?.progress)
            Response.Status.SUCCESS -> State.OpeningSuccess
            Response.Status.FAIL -> {
                // Observers receive this id wrapped in an Event through errorMessage.
                response?.let(::mapResponseErrorToStringRes)?.let(_errorMessage::postValue)
                Timber.w(response?.exception)
                State.OpeningFailed
            }
        }
    }

    val iotUnitLiveData: LiveData<IotUnit?> = openingLiveData.map { it?.data }

    /**
     * Loading and Opening both fall through to Default, so only finished states change the image.
     */
    val iotUnitStateLiveData: LiveData<IotUnitImageView.State> =
        TransformationsHelper.mapWithDefault(stateLiveData, IotUnitImageView.State.Default) { state ->
            when (state) {
                State.OpeningSuccess -> IotUnitImageView.State.Success
                State.OpeningFailed -> IotUnitImageView.State.Fail
                else -> IotUnitImageView.State.Default
            }
        }

    val headerContainerBackgroundLiveData: LiveData<Drawable?> = iotUnitStateLiveData.map {
        when (it) {
            // Default and Disabled both mean no header background.
            IotUnitImageView.State.Default, IotUnitImageView.State.Disabled -> null
            IotUnitImageView.State.Success -> positiveDrawable
            IotUnitImageView.State.Fail -> negativeDrawable
        }
    }

    val progressBarVisibilityLiveData: LiveData<Boolean> = stateLiveData.map {
        it == State.Loading
    }

    /**
     * This is false until a non-null unit arrives, and it goes back to false if the unit data
     * becomes null.
     */
    val targetVisibilityLiveData: LiveData<Boolean> = TransformationsHelper.mapWithDefault(iotUnitLiveData, false, ::isIotUnitAvailable)

    val unitNameLabelVisibilityLiveData: LiveData<Boolean> = TransformationsHelper.mapWithDefault(iotUnitLiveData, false, ::isIotUnitAvailable)

    /**
     * Unlike the helper mapping, null upstream values still reach the lambda, so the label becomes
     * null whenever the unit is missing.
     */
    val unitNameLabelTextLiveData: LiveData<String?> = iotUnitLiveData.mapWithNullableDefault(null) {
        it?.displayName
    }

    val wavesVisibleLiveData: LiveData<Boolean> = stateLiveData.map {
        it == State.Opening
    }

    /**
     * Only a failed opening shows the message. Every State is listed, so a new subtype would need
     * a branch here.
     */
    val openingMessageVisibilityLiveData: LiveData<Boolean> = stateLiveData.map {
        when (it) {
            State.Opening -> false
            State.Loading -> false
            State.OpeningSuccess -> false
            State.OpeningFailed -> true
        }
    }

    private val _errorMessage = MutableLiveData<Int?>()
    /**
     * Each new error id becomes a fresh Event.
     */
    val errorMessage: LiveData<Event<Int?>> = _errorMessage.map(::Event)

    private val _shouldPopBackStack = MutableLiveData<Boolean>()
    val shouldPopBackStack: LiveData<Boolean> = _shouldPopBackStack

    /**
     * Only SB_GATEWAY and BLUE_ID units have an opening animation. Other types, or a missing unit,
     * give null.
     */
    private val openAnimationDrawableResIdLiveData: LiveData<Int?> = iotUnitLiveData.map { iotUnit ->
        when (iotUnit?.hardwareType) {
            IotUnit.HardwareType.SB_GATEWAY -> R.drawable.gateway_opening_animation
            IotUnit.HardwareType.BLUE_ID -> R.drawable.cylinder_opening_animation
            else -> null
        }
    }

    /**
     * This merges the state and the animation resource into one value. The seed (false, null)
     * ensures the !! reads in both callbacks always find a value. distinctUntilChanged drops
     * repeats, so two Opening states in a row emit animate=true only once.
     */
    val animationStateLiveData: LiveData<AnimationState> = MediatorLiveData<AnimationState>().apply {
        value = AnimationState(false, null)
        addSource(stateLiveData) { state ->
            when (state) {
                State.Opening -> value = value!!.copy(animate = true)
                else -> value = value!!.copy(animate = false)
            }
        }
        addSource(openAnimationDrawableResIdLiveData) { imageRes ->
            value = value!!.copy(imageRes = imageRes)
        }
    }.distinctUntilChanged()

    /**
     * This uses the same signal that onCleared cancels.
     */
    fun cancelOpening() {
        cancellationSignal.cancel()
    }

    override fun onCleared() {
        cancellationSignal.cancel()
    }

    private fun open(openable: Openable, cancellationSignal: CancellationSignal): LiveData<Response<IotUnit, OpeningProgress>> =
        unitController.openLiveData(openable, cancellationSignal).map(::handleOpeningProgress)

    private fun open(unitId: String, cancellationSignal: CancellationSignal): LiveData<Response<IotUnit, OpeningProgress>> =
        unitController.openAsLiveData(unitId, cancellationSignal).map(::handleOpeningProgress)

    /**
     * For example, SearchingNearby gives Loading, which shows the progress bar and hides the
     * waves. Connecting, or no progress, gives Opening, which shows the waves.
     */
    private fun handleExecutingProgress(progress: OpeningProgress?): State =
        when (progress) {
            null, OpeningProgress.Connecting -> State.Opening
            OpeningProgress.SearchingNearby, OpeningProgress.SearchingUnit -> State.Loading
        }

    // Once opening has finished (success or failure), leave the screen after a short delay
    private fun handleOpeningProgress(response: Response<IotUnit, OpeningProgress>): Response<IotUnit, OpeningProgress> {
        // Each non-final response sets the pop flag to false right away. SUCCESS or FAIL posts a
        // task that sets it to true 2500 ms later on the handler.
        when (response?.status) {
            Response.Status.SUCCESS, Response.Status.FAIL -> handler.postDelayed({
                _shouldPopBackStack.value = true
            }, 2500L)
            else -> _shouldPopBackStack.value = false
        }
        return response
    }

    /**
     * Only failures map to a string. NoAccessToSecureObjectIdException gets its own message, and
     * any other exception gets the generic failure label.
     */
    private fun mapResponseErrorToStringRes(response: Response<IotUnit, OpeningProgress>): Int? = when (response.status) {
        Response.Status.FAIL -> when (response.exception) {
            is NoAccessToSecureObjectIdException -> R.string.opening_error_no_secure_object_id
            else -> R.string.label_door_opening_failed
        }
        else -> null
    }

    private fun isIotUnitAvailable(iotUnit: IotUnit?) = iotUnit != null

    companion object {

        /**
         * The output starts with the default before the source emits anything. After that, each
         * upstream value, null included, is replaced by func of it.
         */
        private fun <X, Y> LiveData<X>.mapWithNullableDefault(defaultValue: Y?, func: (X?) -> Y?): LiveData<Y?> {
            val outputLiveData = MediatorLiveData<Y?>()
            outputLiveData.value = defaultValue
            outputLiveData.addSource(this) {
                outputLiveData.value = func(it)
            }
            return outputLiveData
        }
    }
}
