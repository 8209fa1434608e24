package com.dalronor.smartspaces.sdk.model

import android.os.Parcelable

/** Something UnitController can open. */
interface Openable : Parcelable
