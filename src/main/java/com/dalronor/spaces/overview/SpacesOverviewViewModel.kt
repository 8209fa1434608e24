/*
 * Loads the spaces once on the IO dispatcher when the LiveData is first observed, and exposes the
 * result, whether success or error.
 */
package com.dalronor.spaces.overview

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.dalronor.response.Result
import kotlinx.coroutines.Dispatchers

class SpacesOverviewViewModel(spacesDataSource: SpacesDataSource) : ViewModel() {

    val spaces: LiveData<Result<List<Space>>> = liveData(Dispatchers.IO) { emit(spacesDataSource.getSpaces()) }
}
