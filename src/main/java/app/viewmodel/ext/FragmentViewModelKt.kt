package app.viewmodel.ext

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import kotlin.reflect.KClass
import org.koin.android.ext.android.getDefaultScope
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.scope.getViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

/**
 * Retrieve a Lifecycle ViewModel scoped to a Fragment
 * @param qualifier Koin qualifier
 * @param state a bundle to restore viewModel state
 * @param owner a function to return custom ViewModelOwner
 * @param clazz a class T to provide
 * @param parameters a parameter definition to pass to the definition
 */
fun <T : ViewModel> Fragment.getViewModel(
    qualifier: Qualifier?,
    state: (() -> Bundle)?,
    owner: () -> ViewModelOwner,
    clazz: KClass<T>,
    parameters: (() -> DefinitionParameters)?
): T = getDefaultScope().getViewModel(qualifier, state, owner, clazz, parameters)
