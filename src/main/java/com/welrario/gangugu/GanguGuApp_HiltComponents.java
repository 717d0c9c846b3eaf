/*
 * Defines the Dagger component tree for the app. SingletonC is the root and is built from the
 * app-level modules. Each nested component is a subcomponent, reached through a builder module
 * that declares it and binds its Builder to the matching Hilt builder interface. SingletonC
 * parents ServiceC and ActivityRetainedC, ActivityRetainedC parents ActivityC and ViewModelC,
 * ActivityC parents FragmentC and ViewC, and FragmentC parents ViewWithFragmentC. A child can use
 * the bindings of all its ancestors, so a binding from a singleton module is reachable from every
 * ViewModel and activity.
 */
package com.welrario.gangugu;

import com.welrario.gangugu.di.CalibratorModule;
import com.welrario.gangugu.di.DatabaseModule;
import com.welrario.gangugu.di.FirebaseModule;
import com.welrario.gangugu.di.FlavorPaymentModule;
import com.welrario.gangugu.di.HapticsModule;
import com.welrario.gangugu.di.MonetizationModule;
import com.welrario.gangugu.di.NetworkModule;
import com.welrario.gangugu.di.RepositoryModule;
import com.welrario.gangugu.di.SoundModule;
import com.welrario.gangugu.di.ThemeModule;
import com.welrario.gangugu.feature.game.GameViewModel_HiltModules;
import com.welrario.gangugu.feature.game.LocalBotGameViewModel_HiltModules;
import com.welrario.gangugu.presentation.app.UiPreferencesViewModel_HiltModules;
import com.welrario.gangugu.presentation.auth.AuthViewModel_HiltModules;
import com.welrario.gangugu.presentation.favorites.FavoritesViewModel_HiltModules;
import com.welrario.gangugu.presentation.game.GameSetupViewModel_HiltModules;
import com.welrario.gangugu.presentation.health.ServerHealthViewModel_HiltModules;
import com.welrario.gangugu.presentation.home.HomeEconomyViewModel_HiltModules;
import com.welrario.gangugu.presentation.lan.LanLobbyViewModel_HiltModules;
import com.welrario.gangugu.presentation.lobby.LobbyViewModel_HiltModules;
import com.welrario.gangugu.presentation.monetization.MonetizationViewModel_HiltModules;
import com.welrario.gangugu.presentation.online.OnlineLobbyViewModel_HiltModules;
import com.welrario.gangugu.presentation.quickonline.QuickOnlineHintViewModel_HiltModules;
import com.welrario.gangugu.presentation.quickonline.QuickOnlineViewModel_HiltModules;
import com.welrario.gangugu.presentation.settings.SettingsViewModel_HiltModules;
import com.welrario.gangugu.presentation.stats.StatisticsViewModel_HiltModules;
import com.welrario.gangugu.presentation.store.StoreViewModel_HiltModules;
import com.welrario.gangugu.presentation.topup.TopUpViewModel_HiltModules;
import com.welrario.gangugu.presentation.update.AppUpdateViewModel_HiltModules;
import com.welrario.gangugu.ui.screens.RateAppEntryPoint;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

public final class GanguGuApp_HiltComponents {
  /**
   * Private, so the holder itself is never instantiated and only its nested types are used.
   */
  private GanguGuApp_HiltComponents() {
  }

  /**
   * Naming ServiceC under subcomponents makes it a child of whichever component installs this
   * module, which here is SingletonC.
   */
  @Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    /**
     * Exposes ServiceC's Dagger builder as Hilt's ServiceComponentBuilder; the binding compiles
     * only because ServiceC.Builder extends that interface.
     */
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * SingletonC installs this module, so ActivityRetainedC is created as a child of the root
   * component.
   */
  @Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    /**
     * Lets code that asks for an ActivityRetainedComponentBuilder receive the Dagger-generated
     * builder of ActivityRetainedC.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * ActivityRetainedC installs this module, so every ActivityC sits under an activity-retained
   * component and sees its bindings.
   */
  @Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * ActivityRetainedC also installs this module, so each ViewModelC is a sibling of ActivityC
   * rather than its child and cannot use activity-level bindings.
   */
  @Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed by ActivityC, so views receive activity bindings but nothing from fragments.
   */
  @Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed by ActivityC, which makes FragmentC a child of the activity component.
   */
  @Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed by FragmentC, so ViewWithFragmentC sits one level below a fragment and sees its
   * bindings.
   */
  @Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  @Component(
      modules = {
          ApplicationContextModule.class,
          CalibratorModule.class,
          DatabaseModule.class,
          FirebaseModule.class,
          FlavorPaymentModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          HapticsModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          MonetizationModule.class,
          NetworkModule.class,
          RepositoryModule.class,
          SoundModule.class,
          ThemeModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements GanguGuApp_GeneratedInjector,
      RateAppEntryPoint,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  /**
   * Has no modules of its own, so services get only the bindings inherited from SingletonC.
   */
  @Subcomponent
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
    /**
     * Dagger generates this builder; its methods come from ServiceComponentBuilder, the type that
     * ServiceCBuilderModule binds it to.
     */
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Installs the KeyModule of each ViewModel, while ViewModelC installs the matching BindsModule.
   * Both lists name the same twenty ViewModels and must be changed together when one is added or
   * removed. GameViewModel appears twice because two classes with that name live in different
   * packages. The second is written fully qualified because the import covers only the
   * feature.game one.
   */
  @Subcomponent(
      modules = {
          AppUpdateViewModel_HiltModules.KeyModule.class,
          AuthViewModel_HiltModules.KeyModule.class,
          FavoritesViewModel_HiltModules.KeyModule.class,
          GameSetupViewModel_HiltModules.KeyModule.class,
          GameViewModel_HiltModules.KeyModule.class,
          com.welrario.gangugu.presentation.game.GameViewModel_HiltModules.KeyModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          HomeEconomyViewModel_HiltModules.KeyModule.class,
          LanLobbyViewModel_HiltModules.KeyModule.class,
          LobbyViewModel_HiltModules.KeyModule.class,
          LocalBotGameViewModel_HiltModules.KeyModule.class,
          MonetizationViewModel_HiltModules.KeyModule.class,
          OnlineLobbyViewModel_HiltModules.KeyModule.class,
          QuickOnlineHintViewModel_HiltModules.KeyModule.class,
          QuickOnlineViewModel_HiltModules.KeyModule.class,
          ServerHealthViewModel_HiltModules.KeyModule.class,
          SettingsViewModel_HiltModules.KeyModule.class,
          StatisticsViewModel_HiltModules.KeyModule.class,
          StoreViewModel_HiltModules.KeyModule.class,
          TopUpViewModel_HiltModules.KeyModule.class,
          UiPreferencesViewModel_HiltModules.KeyModule.class
      }
  )
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // Builder whose methods are inherited from ActivityRetainedComponentBuilder;
    // ActivityRetainedCBuilderModule binds it to that interface.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Implementing MainActivity_GeneratedInjector adds injectMainActivity here, so MainActivity is
   * injected from this component and its ancestors. The four modules add the fragment and view
   * child builders and the activity-level default ViewModel factory bindings.
   */
  @Subcomponent(
      modules = {
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class
      }
  )
  public abstract static class ActivityC implements MainActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    // Builder reached through ActivityComponentBuilder, bound in ActivityCBuilderModule.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * No modules, so view injection sees only bindings from ActivityC and the components above it.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    /**
     * Builder reached through ViewComponentBuilder, bound in ViewCBuilderModule.
     */
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Each BindsModule here pairs with a KeyModule in ActivityRetainedC. Together with
   * HiltWrapper_HiltViewModelFactory_ViewModelModule, they feed the ViewModelFactoriesEntryPoint
   * this component implements. A ViewModel listed on only one side is therefore incomplete.
   */
  @Subcomponent(
      modules = {
          AppUpdateViewModel_HiltModules.BindsModule.class,
          AuthViewModel_HiltModules.BindsModule.class,
          FavoritesViewModel_HiltModules.BindsModule.class,
          GameSetupViewModel_HiltModules.BindsModule.class,
          GameViewModel_HiltModules.BindsModule.class,
          com.welrario.gangugu.presentation.game.GameViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          HomeEconomyViewModel_HiltModules.BindsModule.class,
          LanLobbyViewModel_HiltModules.BindsModule.class,
          LobbyViewModel_HiltModules.BindsModule.class,
          LocalBotGameViewModel_HiltModules.BindsModule.class,
          MonetizationViewModel_HiltModules.BindsModule.class,
          OnlineLobbyViewModel_HiltModules.BindsModule.class,
          QuickOnlineHintViewModel_HiltModules.BindsModule.class,
          QuickOnlineViewModel_HiltModules.BindsModule.class,
          ServerHealthViewModel_HiltModules.BindsModule.class,
          SettingsViewModel_HiltModules.BindsModule.class,
          StatisticsViewModel_HiltModules.BindsModule.class,
          StoreViewModel_HiltModules.BindsModule.class,
          TopUpViewModel_HiltModules.BindsModule.class,
          UiPreferencesViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    // Builder reached through ViewModelComponentBuilder, bound in ViewModelCBuilderModule.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Installs only the ViewWithFragmentC builder module, which makes that component its single
   * child.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    /**
     * Builder reached through FragmentComponentBuilder, bound in FragmentCBuilderModule.
     */
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Leaf of the tree, with no modules and no child builders.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    /**
     * Builder reached through ViewWithFragmentComponentBuilder, bound in
     * ViewWithFragmentCBuilderModule.
     */
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }
}
