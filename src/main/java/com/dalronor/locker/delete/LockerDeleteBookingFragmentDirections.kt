/*
 * Builds the navigation action that carries an IotUnit to the locker-ended screen. The unit is
 * packed into a Bundle under the key "iotUnit" each time arguments is read.
 */
package com.dalronor.locker.delete

import android.os.Bundle
import android.os.Parcelable
import androidx.annotation.CheckResult
import androidx.navigation.NavDirections
import com.dalronor.locker.R
import com.dalronor.smartspaces.sdk.model.IotUnit
import java.io.Serializable

class LockerDeleteBookingFragmentDirections {
  companion object {
    @CheckResult
    fun toLockerEndedFragment(iotUnit: IotUnit): NavDirections = ToLockerEndedFragment(iotUnit)
  }

  private data class ToLockerEndedFragment(
    val iotUnit: IotUnit
  ) : NavDirections {
    override val actionId: Int get() = R.id.to_lockerEndedFragment

    /** @return A new `Bundle` with arguments populated from this object's properties */
    override val arguments: Bundle get() {
      val result = Bundle()
      // The check runs on the declared class rather than the instance, so every call takes the
      // same branch; Parcelable is chosen when the type is both.
      if (Parcelable::class.java.isAssignableFrom(IotUnit::class.java)) {
        result.putParcelable("iotUnit", iotUnit as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(IotUnit::class.java)) {
        result.putSerializable("iotUnit", iotUnit as Serializable)
      } else {
        // Reached only if IotUnit implements neither interface. The error is thrown when arguments
        // is read, not when the directions object is created.
        throw UnsupportedOperationException(IotUnit::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }
}
