/*
 * Keeps a small state in firstEntry for PIN entry. In Unlock mode each entry is checked against
 * the stored PIN through PinInput's callback. In Create mode the first entry asks for
 * confirmation; a matching second entry saves the PIN, and a mismatch starts over. An unlock, a
 * saved PIN and a logout each emit done, which finishes the screen.
 */
package com.dalronor.smartworkspace.app.activities.pin

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartworkspace.app.utils.LockedState
import com.dalronor.util.Event
import de.spardab.hallobloko.R

/**
 * Sets a new PIN (entered twice) or unlocks the app with the stored one. Logging out is the way
 * out for a user who forgot the PIN.
 */
class PinViewModel(
    private val pinInput: PinInput,
    application: Application,
    private val userManager: UserManager,
    private val lockedState: LockedState,
    private val mode: Modes
) : AndroidViewModel(application) {

    enum class Modes { Create, Unlock }

    /**
     * Create mode's first entry; null before it and again after a mismatch.
     */
    private var firstEntry: Pin? = null

    private val mutableTitle = MutableLiveData(text(if (mode == Modes.Create) R.string.pin_title_create else R.string.pin_title_unlock))
    val title: LiveData<String> = mutableTitle

    private val mutableError = MutableLiveData<String?>()
    val error: LiveData<String?> = mutableError

    private val mutableDone = MutableLiveData<Event<Unit>>()
    val done: LiveData<Event<Unit>> = mutableDone

    fun onPinEntered(digits: String) {
        val pin = Pin(digits)
        when {
            mode == Modes.Unlock -> pinInput.comparePin(pin) { matches ->
                if (matches) unlock() else mutableError.value = text(R.string.pin_error_wrong)
            }
            firstEntry == null -> {
                firstEntry = pin
                mutableError.value = null
                mutableTitle.value = text(R.string.pin_title_confirm)
            }
            // Pin compares by value, so the same digits typed twice match.
            firstEntry == pin -> {
                pinInput.saveNewPin(pin)
                unlock()
            }
            else -> {
                // Starting over means the next entry is taken as a new first entry.
                firstEntry = null
                mutableTitle.value = text(R.string.pin_title_create)
                mutableError.value = text(R.string.pin_error_no_match)
            }
        }
    }

    fun logout() {
        // The stored PIN is removed before the logout, so the next login starts with no PIN
        // stored.
        pinInput.deletePin()
        userManager.logout()
        mutableDone.value = Event(Unit)
    }

    private fun unlock() {
        // Creating a PIN also unlocks the app, so the user doesn't have to enter it again straight
        // away.
        lockedState.unlock()
        mutableDone.value = Event(Unit)
    }

    private fun text(resId: Int) = getApplication<Application>().getString(resId)
}
