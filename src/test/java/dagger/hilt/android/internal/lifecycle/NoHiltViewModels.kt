package dagger.hilt.android.internal.lifecycle

import androidx.lifecycle.SavedStateHandle
import dagger.hilt.android.ViewModelLifecycle
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder
import dagger.hilt.internal.GeneratedComponent

/**
 * What a Hilt activity hands hiltViewModel(): here no view model is Hilt's, so every one comes
 * from the test's own factory. Lives in Hilt's package because the entry point is package-private.
 */
object NoHiltViewModels : HiltViewModelFactory.ActivityCreatorEntryPoint, GeneratedComponent {
    override fun getViewModelKeys(): Map<Class<*>, Boolean> = emptyMap()
    override fun getViewModelComponentBuilder(): ViewModelComponentBuilder = object : ViewModelComponentBuilder {
        override fun savedStateHandle(handle: SavedStateHandle) = this
        override fun viewModelLifecycle(lifecycle: ViewModelLifecycle) = this
        override fun build(): ViewModelComponent = error("no Hilt view models in tests")
    }
}
