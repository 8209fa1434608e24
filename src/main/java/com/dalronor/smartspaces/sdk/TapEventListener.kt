package com.dalronor.smartspaces.sdk

import androidx.lifecycle.LiveData
import com.dalronor.response.Response
import com.dalronor.smartspaces.sdk.model.IotUnit

interface TapEventListener {
    /** A tap started opening [unit]; [opening] follows it as UnitController's openings do. */
    fun onTapOpening(unit: IotUnit, opening: LiveData<Response<IotUnit, OpeningProgress>>)
}
