/*
 * Builds and holds the app's object graph. The singleton component creates and caches shared
 * stores, DAOs, repositories, network clients and game engines. Nested components for retained
 * activity state, activities, fragments, views, ViewModels and services each keep references to
 * their parents. Every scope maps an int id to one construction through its own SwitchingProvider.
 * The singleton scope wraps each of its providers in DoubleCheck, except the AuthRepositoryImpl
 * one, whose caching comes from the AuthRepository binding wrapped around it. Activities get field
 * injection plus a ViewModel factory backed by two name-keyed maps, and the graph starts at
 * builder(), which needs an ApplicationContextModule before build().
 */
package com.welrario.gangugu;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.welrario.gangugu.core.analytics.AdRewardAnalytics;
import com.welrario.gangugu.core.design.ThemePreferencesStore;
import com.welrario.gangugu.core.haptics.DataStoreHapticsRepository;
import com.welrario.gangugu.core.model.EconomyLocalStore;
import com.welrario.gangugu.core.model.RoomPerformanceLocalStore;
import com.welrario.gangugu.core.rateapp.RateAppPromptManager;
import com.welrario.gangugu.core.sound.DataStoreAudioSettingsRepository;
import com.welrario.gangugu.core.sound.SoundManager;
import com.welrario.gangugu.data.dao.FavoriteGroupDao;
import com.welrario.gangugu.data.dao.MatchHistoryDao;
import com.welrario.gangugu.data.dao.PendingServerOpDao;
import com.welrario.gangugu.data.dao.UserMoveDao;
import com.welrario.gangugu.data.dao.UserPerformanceDao;
import com.welrario.gangugu.data.dao.UserProfileDao;
import com.welrario.gangugu.data.dao.UserSettingsDao;
import com.welrario.gangugu.data.dao.UserStoreDao;
import com.welrario.gangugu.data.dao.UserWalletDao;
import com.welrario.gangugu.data.database.GanguDatabase;
import com.welrario.gangugu.data.health.ApiHealthRepository;
import com.welrario.gangugu.data.online.OnlineSocketClientManager;
import com.welrario.gangugu.data.online.QuickHintApi;
import com.welrario.gangugu.data.quickonline.QuickOnlineSocketClientManager;
import com.welrario.gangugu.data.remote.RemoteConfigRepository;
import com.welrario.gangugu.data.repository.AuthRepositoryImpl;
import com.welrario.gangugu.data.repository.MockGameRepository;
import com.welrario.gangugu.data.repository.MockPlayerRepository;
import com.welrario.gangugu.data.repository.SignupRewardRepository;
import com.welrario.gangugu.data.repository.UserDataRepositoryImpl;
import com.welrario.gangugu.data.service.PendingServerOpReplayer;
import com.welrario.gangugu.data.service.WalletServiceImpl;
import com.welrario.gangugu.data.update.AppUpdateRepository;
import com.welrario.gangugu.di.CalibratorModule_ProvideCalibratorStorageFactory;
import com.welrario.gangugu.di.DatabaseModule_ProvideFavoriteGroupDaoFactory;
import com.welrario.gangugu.di.DatabaseModule_ProvideGanguDatabaseFactory;
import com.welrario.gangugu.di.DatabaseModule_ProvideMatchHistoryDaoFactory;
import com.welrario.gangugu.di.DatabaseModule_ProvidePendingServerOpDaoFactory;
import com.welrario.gangugu.di.DatabaseModule_ProvideUserMoveDaoFactory;
import com.welrario.gangugu.di.DatabaseModule_ProvideUserPerformanceDaoFactory;
import com.welrario.gangugu.di.DatabaseModule_ProvideUserProfileDaoFactory;
import com.welrario.gangugu.di.DatabaseModule_ProvideUserSettingsDaoFactory;
import com.welrario.gangugu.di.DatabaseModule_ProvideUserStoreDaoFactory;
import com.welrario.gangugu.di.DatabaseModule_ProvideUserWalletDaoFactory;
import com.welrario.gangugu.di.FirebaseModule_ProvideFirebaseAuthFactory;
import com.welrario.gangugu.di.FirebaseModule_ProvideFirestoreFactory;
import com.welrario.gangugu.di.NetworkModule_ProvideDownloadOkHttpClientFactory;
import com.welrario.gangugu.di.NetworkModule_ProvideOkHttpClientFactory;
import com.welrario.gangugu.domain.repository.AuthRepository;
import com.welrario.gangugu.domain.streak.HardBotStreakManager;
import com.welrario.gangugu.feature.game.GameViewModel;
import com.welrario.gangugu.feature.game.LocalBotGameViewModel;
import com.welrario.gangugu.feature.game.LocalBotGameViewModel_HiltModules;
import com.welrario.gangugu.game.ai.GameHistoryTracker;
import com.welrario.gangugu.game.ai.GanguBotDifficultyCalibrator;
import com.welrario.gangugu.game.ai.GanguBotEngine;
import com.welrario.gangugu.game.ai.GanguBotGridGenerator;
import com.welrario.gangugu.game.ai.PlayerBehaviorAnalyzer;
import com.welrario.gangugu.monetization.NowPaymentsManager;
import com.welrario.gangugu.monetization.ads.AdManager;
import com.welrario.gangugu.monetization.ads.AdPolicyController;
import com.welrario.gangugu.monetization.ads.LevelPlayAdProvider;
import com.welrario.gangugu.monetization.data.MonetizationApiClient;
import com.welrario.gangugu.monetization.data.MonetizationRepository;
import com.welrario.gangugu.monetization.data.PaymentCountryHintsProvider;
import com.welrario.gangugu.monetization.gateway.NowPaymentsGatewayClient;
import com.welrario.gangugu.presentation.app.UiPreferencesViewModel;
import com.welrario.gangugu.presentation.app.UiPreferencesViewModel_HiltModules;
import com.welrario.gangugu.presentation.auth.AuthViewModel;
import com.welrario.gangugu.presentation.auth.AuthViewModel_HiltModules;
import com.welrario.gangugu.presentation.favorites.FavoritesViewModel;
import com.welrario.gangugu.presentation.favorites.FavoritesViewModel_HiltModules;
import com.welrario.gangugu.presentation.game.GameSetupViewModel;
import com.welrario.gangugu.presentation.game.GameSetupViewModel_HiltModules;
import com.welrario.gangugu.presentation.game.GameViewModel_HiltModules;
import com.welrario.gangugu.presentation.health.ServerHealthViewModel;
import com.welrario.gangugu.presentation.health.ServerHealthViewModel_HiltModules;
import com.welrario.gangugu.presentation.home.HomeEconomyViewModel;
import com.welrario.gangugu.presentation.home.HomeEconomyViewModel_HiltModules;
import com.welrario.gangugu.presentation.lan.LanLobbyViewModel;
import com.welrario.gangugu.presentation.lan.LanLobbyViewModel_HiltModules;
import com.welrario.gangugu.presentation.lobby.LobbyViewModel;
import com.welrario.gangugu.presentation.lobby.LobbyViewModel_HiltModules;
import com.welrario.gangugu.presentation.monetization.MonetizationViewModel;
import com.welrario.gangugu.presentation.monetization.MonetizationViewModel_HiltModules;
import com.welrario.gangugu.presentation.online.OnlineLobbyViewModel;
import com.welrario.gangugu.presentation.online.OnlineLobbyViewModel_HiltModules;
import com.welrario.gangugu.presentation.quickonline.QuickOnlineHintViewModel;
import com.welrario.gangugu.presentation.quickonline.QuickOnlineHintViewModel_HiltModules;
import com.welrario.gangugu.presentation.quickonline.QuickOnlineViewModel;
import com.welrario.gangugu.presentation.quickonline.QuickOnlineViewModel_HiltModules;
import com.welrario.gangugu.presentation.settings.SettingsViewModel;
import com.welrario.gangugu.presentation.settings.SettingsViewModel_HiltModules;
import com.welrario.gangugu.presentation.stats.StatisticsViewModel;
import com.welrario.gangugu.presentation.stats.StatisticsViewModel_HiltModules;
import com.welrario.gangugu.presentation.store.StoreViewModel;
import com.welrario.gangugu.presentation.store.StoreViewModel_HiltModules;
import com.welrario.gangugu.presentation.topup.TopUpViewModel;
import com.welrario.gangugu.presentation.topup.TopUpViewModel_HiltModules;
import com.welrario.gangugu.presentation.update.AppUpdateViewModel;
import com.welrario.gangugu.presentation.update.AppUpdateViewModel_HiltModules;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;

/**
 * Entry point with no state of its own. The private constructor stops instantiation, so a graph
 * can only be made through builder().build().
 */
public final class DaggerGanguGuApp_HiltComponents_SingletonC {
  private DaggerGanguGuApp_HiltComponents_SingletonC() {
  }

  /**
   * Returns a new Builder on each call. Nothing is shared between builders until build() creates a
   * SingletonCImpl, and that instance owns every singleton.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects the one module the singleton scope needs. Every Context handed to a constructor below
   * is read from this module through
   * ApplicationContextModule_ProvideContextFactory.provideContext.
   */
  public static final class Builder {
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    /**
     * Preconditions.checkNotNull throws at once on null, so a missing context module fails here
     * rather than at the first provider call. Returns this, so calls can be chained before
     * build().
     */
    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /**
     * checkBuilderRequirement throws IllegalStateException if applicationContextModule() was never
     * called. Each build() makes a separate SingletonCImpl, so two calls give two graphs whose
     * singletons are never shared.
     */
    public GanguGuApp_HiltComponents.SingletonC build() {
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new SingletonCImpl(applicationContextModule);
    }
  }

  /**
   * Creates retained components, which sit between the singleton scope and both activities and
   * ViewModels. It keeps the singleton component it was made from, so every retained component it
   * builds shares the same singletons.
   */
  private static final class ActivityRetainedCBuilder implements GanguGuApp_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    /**
     * Stays null until savedStateHandleHolder() is called. build() refuses to proceed while it is
     * unset.
     */
    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public GanguGuApp_HiltComponents.ActivityRetainedC build() {
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      // Each call returns a new retained component. The SingletonCImpl captured by this builder is
      // passed down, so objects cached at singleton scope stay the same across every retained
      // component.
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  /**
   * Builds activity components. The activity must be supplied before build(), and the component is
   * tied to the singleton and retained components this builder was created with.
   */
  private static final class ActivityCBuilder implements GanguGuApp_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      // Null is rejected here, so build() only has to check whether the setter was called at all.
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public GanguGuApp_HiltComponents.ActivityC build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      // Passes both parent components down, so fragments and views built later from this activity
      // can reach the same retained and singleton scopes.
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  /**
   * Builds fragment components under one activity. It captures all three ancestors so the fragment
   * component and its view children can hand them on without looking them up again.
   */
  private static final class FragmentCBuilder implements GanguGuApp_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public GanguGuApp_HiltComponents.FragmentC build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      // A new FragmentCImpl per call. Fragments of the same activity share the activityCImpl, and
      // therefore its ViewModel factory setup.
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  /**
   * Builds components for views that live inside a fragment. It carries the whole chain:
   * singleton, retained, activity and fragment.
   */
  private static final class ViewWithFragmentCBuilder implements GanguGuApp_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public GanguGuApp_HiltComponents.ViewWithFragmentC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      // Throws IllegalStateException if view() was not called first. Otherwise it creates one
      // component for the given view under the captured fragment.
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  /**
   * Builds components for views attached directly to an activity. It differs from
   * ViewWithFragmentCBuilder only in having no fragment ancestor.
   */
  private static final class ViewCBuilder implements GanguGuApp_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public GanguGuApp_HiltComponents.ViewC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      // Requires view() first, like the fragment-hosted variant. The new component holds
      // references to singleton, retained and activity scopes.
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  /**
   * Collects the two per-ViewModel inputs. Both must be set before build(), and missing either one
   * throws IllegalStateException.
   */
  private static final class ViewModelCBuilder implements GanguGuApp_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Kept by the built ViewModelCImpl and passed only to the presentation GameViewModel
     * constructor.
     */
    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      // The parameter is named handle rather than savedStateHandle. The stored value is the same
      // SavedStateHandle that case 5 of the ViewModel SwitchingProvider later reads.
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public GanguGuApp_HiltComponents.ViewModelC build() {
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      // The two checks run in order, so if neither was set the error names SavedStateHandle first.
      // A successful build creates a fresh ViewModelCImpl, and with it a fresh set of 20
      // providers.
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  /**
   * Builds service components. Services attach straight to the singleton scope, with no retained
   * or activity parent.
   */
  private static final class ServiceCBuilder implements GanguGuApp_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public GanguGuApp_HiltComponents.ServiceC build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      // Throws if service() was not called. Each service gets its own ServiceCImpl sharing the one
      // SingletonCImpl.
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  /**
   * Leaf component for a view inside a fragment. It stores all four ancestors and declares no
   * bindings of its own here.
   */
  private static final class ViewWithFragmentCImpl extends GanguGuApp_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    private ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }

  /**
   * Fragment-level component. It exposes the ViewModel factory by asking its activity, and it can
   * start view components that carry the fragment.
   */
  private static final class FragmentCImpl extends GanguGuApp_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl = this;

    private FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    /**
     * Delegates to the host activity. ViewModels requested from a fragment are therefore built
     * from the same 20-entry key map, and against the same retained component, as the activity's
     * own.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      // Passes this fragment as the fourth ancestor, which is what separates a ViewWithFragment
      // component from a plain ViewC.
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }
  }

  /**
   * Leaf component for a view hosted directly by an activity. It stores its three ancestors and
   * exposes nothing further.
   */
  private static final class ViewCImpl extends GanguGuApp_HiltComponents.ViewC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    private ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }
  }

  /**
   * Activity-level component. It injects MainActivity's fields, supplies the Hilt ViewModel
   * factory and key map, and starts fragment, view and ViewModel builders bound to its retained
   * parent.
   */
  private static final class ActivityCImpl extends GanguGuApp_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl = this;

    private ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      // Public override that forwards to the private helper doing the actual field assignments.
      injectMainActivity2(mainActivity);
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Builds a new factory object on every call. It pairs the key map from getViewModelKeys()
      // with a fresh ViewModelCBuilder tied to this activity's retained component. ViewModel
      // dependencies therefore come only from the singleton and retained scopes, never from the
      // activity.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // Lists the 20 ViewModel classes this graph can build, keyed by fully qualified class name.
      // LazyClassKeyMap lets callers look up by Class, so AuthViewModel.class finds the entry
      // "com.welrario.gangugu.presentation.auth.AuthViewModel". The two GameViewModel classes
      // differ only by package, feature.game versus presentation.game, so they are two separate
      // entries. The expected size of 20 matches the number of put calls. Each value comes from
      // that ViewModel's KeyModule.provide().
      return LazyClassKeyMap.<Boolean>of(ImmutableMap.<String, Boolean>builderWithExpectedSize(20).put(LazyClassKeyProvider.com_welrario_gangugu_presentation_update_AppUpdateViewModel, AppUpdateViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_welrario_gangugu_presentation_auth_AuthViewModel, AuthViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_welrario_gangugu_presentation_favorites_FavoritesViewModel, FavoritesViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_welrario_gangugu_presentation_game_GameSetupViewModel, GameSetupViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_welrario_gangugu_feature_game_GameViewModel, com.welrario.gangugu.feature.game.GameViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_welrario_gangugu_presentation_game_GameViewModel, GameViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_welrario_gangugu_presentation_home_HomeEconomyViewModel, HomeEconomyViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_welrario_gangugu_presentation_lan_LanLobbyViewModel, LanLobbyViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_welrario_gangugu_presentation_lobby_LobbyViewModel, LobbyViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_welrario_gangugu_feature_game_LocalBotGameViewModel, LocalBotGameViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_welrario_gangugu_presentation_monetization_MonetizationViewModel, MonetizationViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_welrario_gangugu_presentation_online_OnlineLobbyViewModel, OnlineLobbyViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_welrario_gangugu_presentation_quickonline_QuickOnlineHintViewModel, QuickOnlineHintViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_welrario_gangugu_presentation_quickonline_QuickOnlineViewModel, QuickOnlineViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_welrario_gangugu_presentation_health_ServerHealthViewModel, ServerHealthViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_welrario_gangugu_presentation_settings_SettingsViewModel, SettingsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_welrario_gangugu_presentation_stats_StatisticsViewModel, StatisticsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_welrario_gangugu_presentation_store_StoreViewModel, StoreViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_welrario_gangugu_presentation_topup_TopUpViewModel, TopUpViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_welrario_gangugu_presentation_app_UiPreferencesViewModel, UiPreferencesViewModel_HiltModules.KeyModule.provide()).build());
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      // A fresh builder per call. ViewModel components are never cached here, so each ViewModel
      // creation gets its own ViewModelCImpl.
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      // Passes this activity component as the fragment's parent, so all fragments of one activity
      // share it.
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      // Creates views that have no fragment in their ancestor chain.
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Assigns four singletons in a fixed order: sound, haptics, API health, pending-op replayer.
     * Fetching the replayer on a cold graph builds its whole chain. That means the
     * PendingServerOpDao and therefore the GanguDatabase, then MonetizationRepository with its API
     * client, OkHttpClient and FirebaseAuth, then UserDataRepositoryImpl with seven more DAOs and
     * Firestore, and PaymentCountryHintsProvider. ApiHealthRepository is already cached by the
     * earlier line, so the replayer receives the same instance.
     */
    private MainActivity injectMainActivity2(MainActivity instance) {
      MainActivity_MembersInjector.injectSoundManager(instance, singletonCImpl.soundManagerProvider.get());
      MainActivity_MembersInjector.injectHapticsRepository(instance, singletonCImpl.dataStoreHapticsRepositoryProvider.get());
      MainActivity_MembersInjector.injectApiHealthRepository(instance, singletonCImpl.apiHealthRepositoryProvider.get());
      MainActivity_MembersInjector.injectPendingServerOpReplayer(instance, singletonCImpl.pendingServerOpReplayerProvider.get());
      return instance;
    }

    /**
     * Holds the class-name strings used as keys in getViewModelKeys(). Each string is exactly the
     * fully qualified name of the ViewModel class in its field name, so a renamed or moved class
     * must have its string changed to match.
     */
    private static final class LazyClassKeyProvider {
      static String com_welrario_gangugu_feature_game_GameViewModel = "com.welrario.gangugu.feature.game.GameViewModel";

      static String com_welrario_gangugu_feature_game_LocalBotGameViewModel = "com.welrario.gangugu.feature.game.LocalBotGameViewModel";

      static String com_welrario_gangugu_presentation_app_UiPreferencesViewModel = "com.welrario.gangugu.presentation.app.UiPreferencesViewModel";

      static String com_welrario_gangugu_presentation_auth_AuthViewModel = "com.welrario.gangugu.presentation.auth.AuthViewModel";

      static String com_welrario_gangugu_presentation_favorites_FavoritesViewModel = "com.welrario.gangugu.presentation.favorites.FavoritesViewModel";

      static String com_welrario_gangugu_presentation_game_GameSetupViewModel = "com.welrario.gangugu.presentation.game.GameSetupViewModel";

      static String com_welrario_gangugu_presentation_game_GameViewModel = "com.welrario.gangugu.presentation.game.GameViewModel";

      static String com_welrario_gangugu_presentation_health_ServerHealthViewModel = "com.welrario.gangugu.presentation.health.ServerHealthViewModel";

      static String com_welrario_gangugu_presentation_home_HomeEconomyViewModel = "com.welrario.gangugu.presentation.home.HomeEconomyViewModel";

      static String com_welrario_gangugu_presentation_lan_LanLobbyViewModel = "com.welrario.gangugu.presentation.lan.LanLobbyViewModel";

      static String com_welrario_gangugu_presentation_lobby_LobbyViewModel = "com.welrario.gangugu.presentation.lobby.LobbyViewModel";

      static String com_welrario_gangugu_presentation_monetization_MonetizationViewModel = "com.welrario.gangugu.presentation.monetization.MonetizationViewModel";

      static String com_welrario_gangugu_presentation_online_OnlineLobbyViewModel = "com.welrario.gangugu.presentation.online.OnlineLobbyViewModel";

      static String com_welrario_gangugu_presentation_quickonline_QuickOnlineHintViewModel = "com.welrario.gangugu.presentation.quickonline.QuickOnlineHintViewModel";

      static String com_welrario_gangugu_presentation_quickonline_QuickOnlineViewModel = "com.welrario.gangugu.presentation.quickonline.QuickOnlineViewModel";

      static String com_welrario_gangugu_presentation_settings_SettingsViewModel = "com.welrario.gangugu.presentation.settings.SettingsViewModel";

      static String com_welrario_gangugu_presentation_stats_StatisticsViewModel = "com.welrario.gangugu.presentation.stats.StatisticsViewModel";

      static String com_welrario_gangugu_presentation_store_StoreViewModel = "com.welrario.gangugu.presentation.store.StoreViewModel";

      static String com_welrario_gangugu_presentation_topup_TopUpViewModel = "com.welrario.gangugu.presentation.topup.TopUpViewModel";

      static String com_welrario_gangugu_presentation_update_AppUpdateViewModel = "com.welrario.gangugu.presentation.update.AppUpdateViewModel";

      GameViewModel com_welrario_gangugu_feature_game_GameViewModel2;

      LocalBotGameViewModel com_welrario_gangugu_feature_game_LocalBotGameViewModel2;

      UiPreferencesViewModel com_welrario_gangugu_presentation_app_UiPreferencesViewModel2;

      AuthViewModel com_welrario_gangugu_presentation_auth_AuthViewModel2;

      FavoritesViewModel com_welrario_gangugu_presentation_favorites_FavoritesViewModel2;

      GameSetupViewModel com_welrario_gangugu_presentation_game_GameSetupViewModel2;

      com.welrario.gangugu.presentation.game.GameViewModel com_welrario_gangugu_presentation_game_GameViewModel2;

      ServerHealthViewModel com_welrario_gangugu_presentation_health_ServerHealthViewModel2;

      HomeEconomyViewModel com_welrario_gangugu_presentation_home_HomeEconomyViewModel2;

      LanLobbyViewModel com_welrario_gangugu_presentation_lan_LanLobbyViewModel2;

      LobbyViewModel com_welrario_gangugu_presentation_lobby_LobbyViewModel2;

      MonetizationViewModel com_welrario_gangugu_presentation_monetization_MonetizationViewModel2;

      OnlineLobbyViewModel com_welrario_gangugu_presentation_online_OnlineLobbyViewModel2;

      QuickOnlineHintViewModel com_welrario_gangugu_presentation_quickonline_QuickOnlineHintViewModel2;

      QuickOnlineViewModel com_welrario_gangugu_presentation_quickonline_QuickOnlineViewModel2;

      SettingsViewModel com_welrario_gangugu_presentation_settings_SettingsViewModel2;

      StatisticsViewModel com_welrario_gangugu_presentation_stats_StatisticsViewModel2;

      StoreViewModel com_welrario_gangugu_presentation_store_StoreViewModel2;

      TopUpViewModel com_welrario_gangugu_presentation_topup_TopUpViewModel2;

      AppUpdateViewModel com_welrario_gangugu_presentation_update_AppUpdateViewModel2;
    }
  }

  /**
   * Per-ViewModel component. It holds the SavedStateHandle given to its builder and 20 providers,
   * one per ViewModel class, exposed to the factory through a name-keyed map.
   */
  private static final class ViewModelCImpl extends GanguGuApp_HiltComponents.ViewModelC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Read only by case 5 of this component's SwitchingProvider, when constructing the
     * presentation GameViewModel.
     */
    private final SavedStateHandle savedStateHandle;

    /**
     * Lets the SwitchingProviders made in initialize reach this component, and through it the
     * savedStateHandle.
     */
    private final ViewModelCImpl viewModelCImpl = this;

    /**
     * These providers are not wrapped in DoubleCheck. Each get() constructs a new ViewModel, and
     * this component keeps no cache of its own.
     */
    private Provider<AppUpdateViewModel> appUpdateViewModelProvider;

    private Provider<AuthViewModel> authViewModelProvider;

    private Provider<FavoritesViewModel> favoritesViewModelProvider;

    private Provider<GameSetupViewModel> gameSetupViewModelProvider;

    private Provider<GameViewModel> gameViewModelProvider;

    /**
     * Named with a trailing 2 because the feature.game GameViewModel already uses
     * gameViewModelProvider. Both are distinct classes sharing a simple name.
     */
    private Provider<com.welrario.gangugu.presentation.game.GameViewModel> gameViewModelProvider2;

    private Provider<HomeEconomyViewModel> homeEconomyViewModelProvider;

    private Provider<LanLobbyViewModel> lanLobbyViewModelProvider;

    private Provider<LobbyViewModel> lobbyViewModelProvider;

    private Provider<LocalBotGameViewModel> localBotGameViewModelProvider;

    private Provider<MonetizationViewModel> monetizationViewModelProvider;

    private Provider<OnlineLobbyViewModel> onlineLobbyViewModelProvider;

    private Provider<QuickOnlineHintViewModel> quickOnlineHintViewModelProvider;

    private Provider<QuickOnlineViewModel> quickOnlineViewModelProvider;

    private Provider<ServerHealthViewModel> serverHealthViewModelProvider;

    private Provider<SettingsViewModel> settingsViewModelProvider;

    private Provider<StatisticsViewModel> statisticsViewModelProvider;

    private Provider<StoreViewModel> storeViewModelProvider;

    private Provider<TopUpViewModel> topUpViewModelProvider;

    private Provider<UiPreferencesViewModel> uiPreferencesViewModelProvider;

    private ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.savedStateHandle = savedStateHandleParam;
      // initialize runs after savedStateHandle is stored, but the providers only read the field
      // when get() is called, long after construction.
      initialize(savedStateHandleParam, viewModelLifecycleParam);

    }

    /**
     * Gives each provider the id of its case in SwitchingProvider.get(). For example, id 18 makes
     * topUpViewModelProvider build TopUpViewModel. An id assigned here with no matching case would
     * throw AssertionError on first use, and two fields sharing an id would build the same class.
     */
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      this.appUpdateViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.authViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.favoritesViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.gameSetupViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.gameViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
      this.gameViewModelProvider2 = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
      this.homeEconomyViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
      this.lanLobbyViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
      this.lobbyViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
      this.localBotGameViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
      this.monetizationViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10);
      this.onlineLobbyViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 11);
      this.quickOnlineHintViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 12);
      this.quickOnlineViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 13);
      this.serverHealthViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 14);
      this.settingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 15);
      this.statisticsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 16);
      this.storeViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 17);
      this.topUpViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 18);
      this.uiPreferencesViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 19);
    }

    /**
     * Maps the same 20 class names used in ActivityCImpl.getViewModelKeys() to their providers.
     * Every class the factory accepts therefore has a provider here, and adding a ViewModel means
     * adding it to both maps. The raw Provider casts let a Provider<AuthViewModel> sit in a map
     * typed by Provider<ViewModel>.
     */
    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(ImmutableMap.<String, javax.inject.Provider<ViewModel>>builderWithExpectedSize(20).put(LazyClassKeyProvider.com_welrario_gangugu_presentation_update_AppUpdateViewModel, ((Provider) appUpdateViewModelProvider)).put(LazyClassKeyProvider.com_welrario_gangugu_presentation_auth_AuthViewModel, ((Provider) authViewModelProvider)).put(LazyClassKeyProvider.com_welrario_gangugu_presentation_favorites_FavoritesViewModel, ((Provider) favoritesViewModelProvider)).put(LazyClassKeyProvider.com_welrario_gangugu_presentation_game_GameSetupViewModel, ((Provider) gameSetupViewModelProvider)).put(LazyClassKeyProvider.com_welrario_gangugu_feature_game_GameViewModel, ((Provider) gameViewModelProvider)).put(LazyClassKeyProvider.com_welrario_gangugu_presentation_game_GameViewModel, ((Provider) gameViewModelProvider2)).put(LazyClassKeyProvider.com_welrario_gangugu_presentation_home_HomeEconomyViewModel, ((Provider) homeEconomyViewModelProvider)).put(LazyClassKeyProvider.com_welrario_gangugu_presentation_lan_LanLobbyViewModel, ((Provider) lanLobbyViewModelProvider)).put(LazyClassKeyProvider.com_welrario_gangugu_presentation_lobby_LobbyViewModel, ((Provider) lobbyViewModelProvider)).put(LazyClassKeyProvider.com_welrario_gangugu_feature_game_LocalBotGameViewModel, ((Provider) localBotGameViewModelProvider)).put(LazyClassKeyProvider.com_welrario_gangugu_presentation_monetization_MonetizationViewModel, ((Provider) monetizationViewModelProvider)).put(LazyClassKeyProvider.com_welrario_gangugu_presentation_online_OnlineLobbyViewModel, ((Provider) onlineLobbyViewModelProvider)).put(LazyClassKeyProvider.com_welrario_gangugu_presentation_quickonline_QuickOnlineHintViewModel, ((Provider) quickOnlineHintViewModelProvider)).put(LazyClassKeyProvider.com_welrario_gangugu_presentation_quickonline_QuickOnlineViewModel, ((Provider) quickOnlineViewModelProvider)).put(LazyClassKeyProvider.com_welrario_gangugu_presentation_health_ServerHealthViewModel, ((Provider) serverHealthViewModelProvider)).put(LazyClassKeyProvider.com_welrario_gangugu_presentation_settings_SettingsViewModel, ((Provider) settingsViewModelProvider)).put(LazyClassKeyProvider.com_welrario_gangugu_presentation_stats_StatisticsViewModel, ((Provider) statisticsViewModelProvider)).put(LazyClassKeyProvider.com_welrario_gangugu_presentation_store_StoreViewModel, ((Provider) storeViewModelProvider)).put(LazyClassKeyProvider.com_welrario_gangugu_presentation_topup_TopUpViewModel, ((Provider) topUpViewModelProvider)).put(LazyClassKeyProvider.com_welrario_gangugu_presentation_app_UiPreferencesViewModel, ((Provider) uiPreferencesViewModelProvider)).build());
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      // Empty: no ViewModel in this graph is registered as assisted. Every one of them is built
      // from the provider map above.
      return ImmutableMap.<Class<?>, Object>of();
    }

    /**
     * A second copy of the ViewModel class-name keys, scoped to this component and listed in a
     * different order. Only the string values matter for lookup, so the order does not affect the
     * map.
     */
    private static final class LazyClassKeyProvider {
      static String com_welrario_gangugu_presentation_app_UiPreferencesViewModel = "com.welrario.gangugu.presentation.app.UiPreferencesViewModel";

      static String com_welrario_gangugu_presentation_settings_SettingsViewModel = "com.welrario.gangugu.presentation.settings.SettingsViewModel";

      static String com_welrario_gangugu_presentation_home_HomeEconomyViewModel = "com.welrario.gangugu.presentation.home.HomeEconomyViewModel";

      static String com_welrario_gangugu_presentation_topup_TopUpViewModel = "com.welrario.gangugu.presentation.topup.TopUpViewModel";

      static String com_welrario_gangugu_presentation_game_GameSetupViewModel = "com.welrario.gangugu.presentation.game.GameSetupViewModel";

      static String com_welrario_gangugu_presentation_monetization_MonetizationViewModel = "com.welrario.gangugu.presentation.monetization.MonetizationViewModel";

      static String com_welrario_gangugu_presentation_stats_StatisticsViewModel = "com.welrario.gangugu.presentation.stats.StatisticsViewModel";

      static String com_welrario_gangugu_feature_game_LocalBotGameViewModel = "com.welrario.gangugu.feature.game.LocalBotGameViewModel";

      static String com_welrario_gangugu_presentation_lobby_LobbyViewModel = "com.welrario.gangugu.presentation.lobby.LobbyViewModel";

      static String com_welrario_gangugu_presentation_health_ServerHealthViewModel = "com.welrario.gangugu.presentation.health.ServerHealthViewModel";

      static String com_welrario_gangugu_presentation_update_AppUpdateViewModel = "com.welrario.gangugu.presentation.update.AppUpdateViewModel";

      static String com_welrario_gangugu_presentation_auth_AuthViewModel = "com.welrario.gangugu.presentation.auth.AuthViewModel";

      static String com_welrario_gangugu_presentation_store_StoreViewModel = "com.welrario.gangugu.presentation.store.StoreViewModel";

      static String com_welrario_gangugu_presentation_game_GameViewModel = "com.welrario.gangugu.presentation.game.GameViewModel";

      static String com_welrario_gangugu_presentation_quickonline_QuickOnlineHintViewModel = "com.welrario.gangugu.presentation.quickonline.QuickOnlineHintViewModel";

      static String com_welrario_gangugu_feature_game_GameViewModel = "com.welrario.gangugu.feature.game.GameViewModel";

      static String com_welrario_gangugu_presentation_quickonline_QuickOnlineViewModel = "com.welrario.gangugu.presentation.quickonline.QuickOnlineViewModel";

      static String com_welrario_gangugu_presentation_online_OnlineLobbyViewModel = "com.welrario.gangugu.presentation.online.OnlineLobbyViewModel";

      static String com_welrario_gangugu_presentation_lan_LanLobbyViewModel = "com.welrario.gangugu.presentation.lan.LanLobbyViewModel";

      static String com_welrario_gangugu_presentation_favorites_FavoritesViewModel = "com.welrario.gangugu.presentation.favorites.FavoritesViewModel";

      AppUpdateViewModel com_welrario_gangugu_presentation_update_AppUpdateViewModel2;

      AuthViewModel com_welrario_gangugu_presentation_auth_AuthViewModel2;

      FavoritesViewModel com_welrario_gangugu_presentation_favorites_FavoritesViewModel2;

      GameSetupViewModel com_welrario_gangugu_presentation_game_GameSetupViewModel2;

      GameViewModel com_welrario_gangugu_feature_game_GameViewModel2;

      com.welrario.gangugu.presentation.game.GameViewModel com_welrario_gangugu_presentation_game_GameViewModel2;

      HomeEconomyViewModel com_welrario_gangugu_presentation_home_HomeEconomyViewModel2;

      LanLobbyViewModel com_welrario_gangugu_presentation_lan_LanLobbyViewModel2;

      LobbyViewModel com_welrario_gangugu_presentation_lobby_LobbyViewModel2;

      LocalBotGameViewModel com_welrario_gangugu_feature_game_LocalBotGameViewModel2;

      MonetizationViewModel com_welrario_gangugu_presentation_monetization_MonetizationViewModel2;

      OnlineLobbyViewModel com_welrario_gangugu_presentation_online_OnlineLobbyViewModel2;

      QuickOnlineHintViewModel com_welrario_gangugu_presentation_quickonline_QuickOnlineHintViewModel2;

      QuickOnlineViewModel com_welrario_gangugu_presentation_quickonline_QuickOnlineViewModel2;

      ServerHealthViewModel com_welrario_gangugu_presentation_health_ServerHealthViewModel2;

      SettingsViewModel com_welrario_gangugu_presentation_settings_SettingsViewModel2;

      StatisticsViewModel com_welrario_gangugu_presentation_stats_StatisticsViewModel2;

      StoreViewModel com_welrario_gangugu_presentation_store_StoreViewModel2;

      TopUpViewModel com_welrario_gangugu_presentation_topup_TopUpViewModel2;

      UiPreferencesViewModel com_welrario_gangugu_presentation_app_UiPreferencesViewModel2;
    }

    /**
     * One provider class for all 20 ViewModels. The int id picks which constructor runs, and the
     * singleton component supplies nearly all constructor arguments.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      /**
       * Fixed at construction and matched against the cases in get(). It never changes, so a given
       * provider always builds the same class.
       */
      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Each case fetches its dependencies from singleton providers at call time, so a ViewModel
        // created later sees the same cached singletons as earlier ones. The unchecked cast to T
        // is sound only because initialize pairs each id with a field of the matching type.
        switch (id) {
          case 0: // com.welrario.gangugu.presentation.update.AppUpdateViewModel 
          return (T) new AppUpdateViewModel(singletonCImpl.appUpdateRepositoryProvider.get());

          case 1: // com.welrario.gangugu.presentation.auth.AuthViewModel 
          // AuthViewModel receives the AuthRepository binding, not AuthRepositoryImpl directly, so
          // every consumer shares the single cached instance behind bindAuthRepositoryProvider.
          return (T) new AuthViewModel(singletonCImpl.bindAuthRepositoryProvider.get(), singletonCImpl.soundManagerProvider.get());

          case 2: // com.welrario.gangugu.presentation.favorites.FavoritesViewModel 
          // Context is looked up fresh from the module on each construction rather than cached. It
          // comes from the same module every time.
          return (T) new FavoritesViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.bindAuthRepositoryProvider.get(), singletonCImpl.userDataRepositoryImplProvider.get());

          case 3: // com.welrario.gangugu.presentation.game.GameSetupViewModel 
          // GameSetupViewModel and several other ViewModels share one WalletServiceImpl and one
          // EconomyLocalStore, so both are the same objects across screens.
          return (T) new GameSetupViewModel(singletonCImpl.walletServiceImplProvider.get(), singletonCImpl.economyLocalStoreProvider.get());

          case 4: // com.welrario.gangugu.feature.game.GameViewModel 
          // The feature.game GameViewModel, the presentation GameViewModel and LobbyViewModel all
          // receive the same MockGameRepository singleton.
          return (T) new GameViewModel(singletonCImpl.mockGameRepositoryProvider.get(), singletonCImpl.mockPlayerRepositoryProvider.get());

          case 5: // com.welrario.gangugu.presentation.game.GameViewModel 
          // The only ViewModel here that takes the component's SavedStateHandle, read from
          // viewModelCImpl rather than from the singleton scope.
          return (T) new com.welrario.gangugu.presentation.game.GameViewModel(singletonCImpl.mockGameRepositoryProvider.get(), singletonCImpl.bindAuthRepositoryProvider.get(), viewModelCImpl.savedStateHandle);

          case 6: // com.welrario.gangugu.presentation.home.HomeEconomyViewModel 
          // Five singleton arguments. On a cold graph, monetizationRepositoryProvider alone pulls
          // in the API client, OkHttpClient, FirebaseAuth, UserDataRepositoryImpl with its DAOs,
          // and PaymentCountryHintsProvider before this constructor runs.
          return (T) new HomeEconomyViewModel(singletonCImpl.walletServiceImplProvider.get(), singletonCImpl.economyLocalStoreProvider.get(), singletonCImpl.soundManagerProvider.get(), singletonCImpl.monetizationRepositoryProvider.get(), singletonCImpl.signupRewardRepositoryProvider.get());

          case 7: // com.welrario.gangugu.presentation.lan.LanLobbyViewModel 
          // LanLobbyViewModel takes the raw FirebaseAuth singleton as well as the user-data
          // repository, instead of the AuthRepository binding used by AuthViewModel.
          return (T) new LanLobbyViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.userDataRepositoryImplProvider.get(), singletonCImpl.provideFirebaseAuthProvider.get(), singletonCImpl.walletServiceImplProvider.get(), singletonCImpl.economyLocalStoreProvider.get(), singletonCImpl.roomPerformanceLocalStoreProvider.get(), singletonCImpl.soundManagerProvider.get());

          case 8: // com.welrario.gangugu.presentation.lobby.LobbyViewModel 
          return (T) new LobbyViewModel(singletonCImpl.mockGameRepositoryProvider.get(), singletonCImpl.bindAuthRepositoryProvider.get());

          case 9: // com.welrario.gangugu.feature.game.LocalBotGameViewModel 
          // On first use, ganguBotEngineProvider builds engine id 34, which asks for grid
          // generator 35, then behavior analyzer 36, then UserMoveDao 37, then the database 10.
          // GameHistoryTracker (38) then reuses that same cached UserMoveDao.
          return (T) new LocalBotGameViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.ganguBotEngineProvider.get(), singletonCImpl.gameHistoryTrackerProvider.get(), singletonCImpl.walletServiceImplProvider.get(), singletonCImpl.economyLocalStoreProvider.get(), singletonCImpl.soundManagerProvider.get(), singletonCImpl.hardBotStreakManagerProvider.get());

          case 10: // com.welrario.gangugu.presentation.monetization.MonetizationViewModel 
          // All four arguments are singletons. NowPaymentsManager and AdManager each build further
          // singletons the first time they are requested: gateway client 41, LevelPlayAdProvider
          // 43, AdPolicyController 44.
          return (T) new MonetizationViewModel(singletonCImpl.nowPaymentsManagerProvider.get(), singletonCImpl.adManagerProvider.get(), singletonCImpl.monetizationRepositoryProvider.get(), singletonCImpl.paymentCountryHintsProvider.get());

          case 11: // com.welrario.gangugu.presentation.online.OnlineLobbyViewModel 
          // Both online lobby paths get the ApiHealthRepository singleton:
          // OnlineSocketClientManager directly, and the user-data path through other singletons.
          return (T) new OnlineLobbyViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.onlineSocketClientManagerProvider.get(), singletonCImpl.userDataRepositoryImplProvider.get(), singletonCImpl.provideFirebaseAuthProvider.get(), singletonCImpl.walletServiceImplProvider.get(), singletonCImpl.economyLocalStoreProvider.get(), singletonCImpl.roomPerformanceLocalStoreProvider.get(), singletonCImpl.soundManagerProvider.get());

          case 12: // com.welrario.gangugu.presentation.quickonline.QuickOnlineHintViewModel 
          return (T) new QuickOnlineHintViewModel(singletonCImpl.quickHintApiProvider.get());

          case 13: // com.welrario.gangugu.presentation.quickonline.QuickOnlineViewModel 
          // The quick-online ViewModel uses its own socket manager singleton (id 47), separate
          // from the one used by OnlineLobbyViewModel (id 45).
          return (T) new QuickOnlineViewModel(singletonCImpl.quickOnlineSocketClientManagerProvider.get(), singletonCImpl.userDataRepositoryImplProvider.get(), singletonCImpl.provideFirebaseAuthProvider.get(), singletonCImpl.walletServiceImplProvider.get(), singletonCImpl.economyLocalStoreProvider.get(), singletonCImpl.soundManagerProvider.get());

          case 14: // com.welrario.gangugu.presentation.health.ServerHealthViewModel 
          return (T) new ServerHealthViewModel(singletonCImpl.apiHealthRepositoryProvider.get());

          case 15: // com.welrario.gangugu.presentation.settings.SettingsViewModel 
          // Audio and haptics settings repositories are the same singletons MainActivity receives
          // through field injection.
          return (T) new SettingsViewModel(singletonCImpl.bindAuthRepositoryProvider.get(), singletonCImpl.userDataRepositoryImplProvider.get(), singletonCImpl.dataStoreAudioSettingsRepositoryProvider.get(), singletonCImpl.dataStoreHapticsRepositoryProvider.get());

          case 16: // com.welrario.gangugu.presentation.stats.StatisticsViewModel 
          return (T) new StatisticsViewModel(singletonCImpl.userDataRepositoryImplProvider.get(), singletonCImpl.bindAuthRepositoryProvider.get(), singletonCImpl.monetizationRepositoryProvider.get());

          case 17: // com.welrario.gangugu.presentation.store.StoreViewModel 
          return (T) new StoreViewModel(singletonCImpl.provideFirebaseAuthProvider.get(), singletonCImpl.userDataRepositoryImplProvider.get(), singletonCImpl.walletServiceImplProvider.get(), singletonCImpl.soundManagerProvider.get());

          case 18: // com.welrario.gangugu.presentation.topup.TopUpViewModel 
          // Needs seven singletons. Of these, AdRewardAnalytics (48) is built only here and
          // RemoteConfigRepository (3) is shared with RateAppPromptManager. Creating a second
          // TopUpViewModel builds a new ViewModel but reuses all seven cached arguments.
          return (T) new TopUpViewModel(singletonCImpl.walletServiceImplProvider.get(), singletonCImpl.economyLocalStoreProvider.get(), singletonCImpl.soundManagerProvider.get(), singletonCImpl.adRewardAnalyticsProvider.get(), singletonCImpl.remoteConfigRepositoryProvider.get(), singletonCImpl.signupRewardRepositoryProvider.get(), singletonCImpl.monetizationRepositoryProvider.get());

          case 19: // com.welrario.gangugu.presentation.app.UiPreferencesViewModel 
          return (T) new UiPreferencesViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.bindAuthRepositoryProvider.get(), singletonCImpl.userDataRepositoryImplProvider.get());

          // Reached only if a provider was created with an id outside 0 to 19. The AssertionError
          // carries that id.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Component retained across activity recreation. It holds one cached ActivityRetainedLifecycle
   * and is the parent that both activity and ViewModel builders are bound to.
   */
  private static final class ActivityRetainedCImpl extends GanguGuApp_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    /**
     * Wrapped in DoubleCheck, so every call to getActivityRetainedLifecycle() on this component
     * returns the same lifecycle object.
     */
    private Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    private ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;
      initialize(savedStateHandleHolderParam);

    }

    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // Assigned in initialize during construction, before any builder can call
      // getActivityRetainedLifecycle(), so the field is never read while still null.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // Each activity instance gets its own ActivityCImpl, but all of them share this retained
      // component and its lifecycle.
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * Provider for the retained scope. Only id 0 is used, supplying the lifecycle from Hilt's
     * lifecycle module.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          // The factory call is static and takes no arguments. The DoubleCheck wrapper in
          // initialize is what turns its result into one instance per retained component.
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          // Any id other than 0 is a mistake in provider setup and fails at once.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Service-level component attached directly to the singleton scope. It declares no bindings of
   * its own here.
   */
  private static final class ServiceCImpl extends GanguGuApp_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    private ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }
  }

  /**
   * Root component. It owns 50 providers: 49 SwitchingProviders with ids 0 to 48, plus the
   * AuthRepository binding. It performs GanguGuApp field injection, exposes RateAppPromptManager,
   * and starts retained and service components.
   */
  private static final class SingletonCImpl extends GanguGuApp_HiltComponents.SingletonC {
    /**
     * Source of the application Context. Provider cases read it through singletonCImpl each time
     * they construct an object, never caching the Context.
     */
    private final ApplicationContextModule applicationContextModule;

    /**
     * Handed to every SwitchingProvider and child builder so they can reach this component's
     * provider fields.
     */
    private final SingletonCImpl singletonCImpl = this;

    /**
     * Provider fields are declared roughly in first-use order, but their ids do not follow that
     * order. Which case of get() builds which type is fixed only by the id given in initialize.
     */
    private Provider<GanguBotDifficultyCalibrator.Storage> provideCalibratorStorageProvider;

    private Provider<ThemePreferencesStore> themePreferencesStoreProvider;

    private Provider<RateAppPromptManager> rateAppPromptManagerProvider;

    private Provider<RemoteConfigRepository> remoteConfigRepositoryProvider;

    private Provider<SoundManager> soundManagerProvider;

    private Provider<DataStoreAudioSettingsRepository> dataStoreAudioSettingsRepositoryProvider;

    private Provider<DataStoreHapticsRepository> dataStoreHapticsRepositoryProvider;

    private Provider<ApiHealthRepository> apiHealthRepositoryProvider;

    private Provider<GanguDatabase> provideGanguDatabaseProvider;

    private Provider<PendingServerOpDao> providePendingServerOpDaoProvider;

    private Provider<PendingServerOpReplayer> pendingServerOpReplayerProvider;

    /**
     * Two OkHttpClient singletons exist: this one (id 13) and provideDownloadOkHttpClientProvider
     * (id 26). They are separate fields, so mixing them up would silently hand a class the wrong
     * client.
     */
    private Provider<OkHttpClient> provideOkHttpClientProvider;

    private Provider<FirebaseAuth> provideFirebaseAuthProvider;

    private Provider<MonetizationApiClient> monetizationApiClientProvider;

    private Provider<UserProfileDao> provideUserProfileDaoProvider;

    private Provider<UserWalletDao> provideUserWalletDaoProvider;

    private Provider<UserSettingsDao> provideUserSettingsDaoProvider;

    private Provider<UserStoreDao> provideUserStoreDaoProvider;

    private Provider<UserPerformanceDao> provideUserPerformanceDaoProvider;

    private Provider<MatchHistoryDao> provideMatchHistoryDaoProvider;

    private Provider<FavoriteGroupDao> provideFavoriteGroupDaoProvider;

    private Provider<FirebaseFirestore> provideFirestoreProvider;

    private Provider<UserDataRepositoryImpl> userDataRepositoryImplProvider;

    private Provider<PaymentCountryHintsProvider> paymentCountryHintsProvider;

    private Provider<MonetizationRepository> monetizationRepositoryProvider;

    private Provider<OkHttpClient> provideDownloadOkHttpClientProvider;

    private Provider<AppUpdateRepository> appUpdateRepositoryProvider;

    /**
     * Not cached itself. Only bindAuthRepositoryProvider, which wraps it, caches, so calling get()
     * on this field directly would construct a new AuthRepositoryImpl each time.
     */
    private Provider<AuthRepositoryImpl> authRepositoryImplProvider;

    /**
     * The cached AuthRepository interface binding that every ViewModel in this graph receives. Its
     * single instance is created by authRepositoryImplProvider the first time.
     */
    private Provider<AuthRepository> bindAuthRepositoryProvider;

    private Provider<WalletServiceImpl> walletServiceImplProvider;

    private Provider<EconomyLocalStore> economyLocalStoreProvider;

    private Provider<MockGameRepository> mockGameRepositoryProvider;

    private Provider<MockPlayerRepository> mockPlayerRepositoryProvider;

    private Provider<SignupRewardRepository> signupRewardRepositoryProvider;

    private Provider<RoomPerformanceLocalStore> roomPerformanceLocalStoreProvider;

    private Provider<GanguBotEngine> ganguBotEngineProvider;

    private Provider<GameHistoryTracker> gameHistoryTrackerProvider;

    private Provider<HardBotStreakManager> hardBotStreakManagerProvider;

    private Provider<NowPaymentsManager> nowPaymentsManagerProvider;

    private Provider<AdManager> adManagerProvider;

    private Provider<OnlineSocketClientManager> onlineSocketClientManagerProvider;

    private Provider<QuickHintApi> quickHintApiProvider;

    private Provider<QuickOnlineSocketClientManager> quickOnlineSocketClientManagerProvider;

    private Provider<PlayerBehaviorAnalyzer> playerBehaviorAnalyzerProvider;

    private Provider<GanguBotGridGenerator> ganguBotGridGeneratorProvider;

    private Provider<UserMoveDao> provideUserMoveDaoProvider;

    private Provider<AdRewardAnalytics> adRewardAnalyticsProvider;

    private Provider<NowPaymentsGatewayClient> nowPaymentsGatewayClientProvider;

    private Provider<LevelPlayAdProvider> levelPlayAdProvider;

    private Provider<AdPolicyController> adPolicyControllerProvider;

    /**
     * Stores the module before initialize, although providers read it only when get() is called,
     * never during initialize.
     */
    private SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      initialize(applicationContextModuleParam);

    }

    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      this.provideCalibratorStorageProvider = DoubleCheck.provider(new SwitchingProvider<GanguBotDifficultyCalibrator.Storage>(singletonCImpl, 0));
      this.themePreferencesStoreProvider = DoubleCheck.provider(new SwitchingProvider<ThemePreferencesStore>(singletonCImpl, 1));
      this.remoteConfigRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<RemoteConfigRepository>(singletonCImpl, 3));
      // RateAppPromptManager (id 2) depends on RemoteConfigRepository (id 3). This works despite
      // the numbering because remoteConfigRepositoryProvider is read only when id 2 is first
      // built.
      this.rateAppPromptManagerProvider = DoubleCheck.provider(new SwitchingProvider<RateAppPromptManager>(singletonCImpl, 2));
      this.dataStoreAudioSettingsRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<DataStoreAudioSettingsRepository>(singletonCImpl, 5));
      this.soundManagerProvider = DoubleCheck.provider(new SwitchingProvider<SoundManager>(singletonCImpl, 4));
      this.dataStoreHapticsRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<DataStoreHapticsRepository>(singletonCImpl, 6));
      this.apiHealthRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ApiHealthRepository>(singletonCImpl, 7));
      // The database provider is cached, so the nine DAO providers (ids 9, 16 to 22, and 37) all
      // read from one GanguDatabase instance no matter which is requested first.
      this.provideGanguDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<GanguDatabase>(singletonCImpl, 10));
      this.providePendingServerOpDaoProvider = DoubleCheck.provider(new SwitchingProvider<PendingServerOpDao>(singletonCImpl, 9));
      this.pendingServerOpReplayerProvider = DoubleCheck.provider(new SwitchingProvider<PendingServerOpReplayer>(singletonCImpl, 8));
      this.provideOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 13));
      this.provideFirebaseAuthProvider = DoubleCheck.provider(new SwitchingProvider<FirebaseAuth>(singletonCImpl, 14));
      this.monetizationApiClientProvider = DoubleCheck.provider(new SwitchingProvider<MonetizationApiClient>(singletonCImpl, 12));
      this.provideUserProfileDaoProvider = DoubleCheck.provider(new SwitchingProvider<UserProfileDao>(singletonCImpl, 16));
      this.provideUserWalletDaoProvider = DoubleCheck.provider(new SwitchingProvider<UserWalletDao>(singletonCImpl, 17));
      this.provideUserSettingsDaoProvider = DoubleCheck.provider(new SwitchingProvider<UserSettingsDao>(singletonCImpl, 18));
      this.provideUserStoreDaoProvider = DoubleCheck.provider(new SwitchingProvider<UserStoreDao>(singletonCImpl, 19));
      this.provideUserPerformanceDaoProvider = DoubleCheck.provider(new SwitchingProvider<UserPerformanceDao>(singletonCImpl, 20));
      this.provideMatchHistoryDaoProvider = DoubleCheck.provider(new SwitchingProvider<MatchHistoryDao>(singletonCImpl, 21));
      this.provideFavoriteGroupDaoProvider = DoubleCheck.provider(new SwitchingProvider<FavoriteGroupDao>(singletonCImpl, 22));
      this.provideFirestoreProvider = DoubleCheck.provider(new SwitchingProvider<FirebaseFirestore>(singletonCImpl, 23));
      this.userDataRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<UserDataRepositoryImpl>(singletonCImpl, 15));
      this.paymentCountryHintsProvider = DoubleCheck.provider(new SwitchingProvider<PaymentCountryHintsProvider>(singletonCImpl, 24));
      this.monetizationRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<MonetizationRepository>(singletonCImpl, 11));
      this.provideDownloadOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 26));
      this.appUpdateRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AppUpdateRepository>(singletonCImpl, 25));
      // Deliberately not wrapped, because the caching happens one line below. This assignment must
      // stay before that line, or DoubleCheck.provider would receive null.
      this.authRepositoryImplProvider = new SwitchingProvider<AuthRepositoryImpl>(singletonCImpl, 27);
      // The raw cast lets a Provider<AuthRepositoryImpl> serve as the Provider<AuthRepository>
      // binding. DoubleCheck makes every ViewModel share one AuthRepositoryImpl.
      this.bindAuthRepositoryProvider = DoubleCheck.provider((Provider) authRepositoryImplProvider);
      this.walletServiceImplProvider = DoubleCheck.provider(new SwitchingProvider<WalletServiceImpl>(singletonCImpl, 28));
      this.economyLocalStoreProvider = DoubleCheck.provider(new SwitchingProvider<EconomyLocalStore>(singletonCImpl, 29));
      this.mockGameRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<MockGameRepository>(singletonCImpl, 30));
      this.mockPlayerRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<MockPlayerRepository>(singletonCImpl, 31));
      this.signupRewardRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<SignupRewardRepository>(singletonCImpl, 32));
      this.roomPerformanceLocalStoreProvider = DoubleCheck.provider(new SwitchingProvider<RoomPerformanceLocalStore>(singletonCImpl, 33));
      this.ganguBotEngineProvider = DoubleCheck.provider(new SwitchingProvider<GanguBotEngine>(singletonCImpl, 34));
      this.gameHistoryTrackerProvider = DoubleCheck.provider(new SwitchingProvider<GameHistoryTracker>(singletonCImpl, 38));
      this.hardBotStreakManagerProvider = DoubleCheck.provider(new SwitchingProvider<HardBotStreakManager>(singletonCImpl, 39));
      this.nowPaymentsManagerProvider = DoubleCheck.provider(new SwitchingProvider<NowPaymentsManager>(singletonCImpl, 40));
      this.adManagerProvider = DoubleCheck.provider(new SwitchingProvider<AdManager>(singletonCImpl, 42));
      this.onlineSocketClientManagerProvider = DoubleCheck.provider(new SwitchingProvider<OnlineSocketClientManager>(singletonCImpl, 45));
      this.quickHintApiProvider = DoubleCheck.provider(new SwitchingProvider<QuickHintApi>(singletonCImpl, 46));
      this.quickOnlineSocketClientManagerProvider = DoubleCheck.provider(new SwitchingProvider<QuickOnlineSocketClientManager>(singletonCImpl, 47));
      this.playerBehaviorAnalyzerProvider = DoubleCheck.provider(new SwitchingProvider<PlayerBehaviorAnalyzer>(singletonCImpl, 36));
      this.ganguBotGridGeneratorProvider = DoubleCheck.provider(new SwitchingProvider<GanguBotGridGenerator>(singletonCImpl, 35));
      this.provideUserMoveDaoProvider = DoubleCheck.provider(new SwitchingProvider<UserMoveDao>(singletonCImpl, 37));
      this.adRewardAnalyticsProvider = DoubleCheck.provider(new SwitchingProvider<AdRewardAnalytics>(singletonCImpl, 48));
      this.nowPaymentsGatewayClientProvider = DoubleCheck.provider(new SwitchingProvider<NowPaymentsGatewayClient>(singletonCImpl, 41));
      this.levelPlayAdProvider = DoubleCheck.provider(new SwitchingProvider<LevelPlayAdProvider>(singletonCImpl, 43));
      this.adPolicyControllerProvider = DoubleCheck.provider(new SwitchingProvider<AdPolicyController>(singletonCImpl, 44));
    }

    @Override
    public void injectGanguGuApp(GanguGuApp ganguGuApp) {
      // Forwards to the helper that assigns GanguGuApp's injected fields.
      injectGanguGuApp2(ganguGuApp);
    }

    @Override
    public RateAppPromptManager rateAppPromptManager() {
      // Goes through the cached provider, so each call returns the same RateAppPromptManager. The
      // first call also builds RemoteConfigRepository.
      return rateAppPromptManagerProvider.get();
    }

    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      // Contributes no entries to this Hilt flag set.
      return ImmutableSet.<Boolean>of();
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // Each call gives a new builder bound to this singleton component, so every retained
      // component shares these singletons.
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      // Services are built straight under the singleton scope.
      return new ServiceCBuilder(singletonCImpl);
    }

    /**
     * Injects calibrator storage and theme preferences into the application object. Both are
     * cached singletons, so other code requesting them later gets the same instances.
     */
    private GanguGuApp injectGanguGuApp2(GanguGuApp instance) {
      GanguGuApp_MembersInjector.injectCalibratorStorage(instance, provideCalibratorStorageProvider.get());
      GanguGuApp_MembersInjector.injectThemePreferencesStore(instance, themePreferencesStoreProvider.get());
      return instance;
    }

    /**
     * Provider for the singleton scope. The id picks one of 49 constructions, and each case pulls
     * its dependencies from sibling provider fields when it runs, so construction order follows
     * the dependency graph rather than id order.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Dependencies are fetched inside each case at call time. A case may therefore refer to a
        // provider assigned later in initialize, as long as no dependency cycle exists. The
        // unchecked cast relies on initialize pairing each id with a field of matching type.
        switch (id) {
          case 0: // com.welrario.gangugu.game.ai.GanguBotDifficultyCalibrator.Storage 
          // The calibrator storage comes from a module factory given the app Context, rather than
          // from a constructor call in this file.
          return (T) CalibratorModule_ProvideCalibratorStorageFactory.provideCalibratorStorage(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 1: // com.welrario.gangugu.core.design.ThemePreferencesStore 
          return (T) new ThemePreferencesStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 2: // com.welrario.gangugu.core.rateapp.RateAppPromptManager 
          // RemoteConfigRepository is requested from its cached provider, so the rate-app manager
          // and TopUpViewModel share one instance.
          return (T) new RateAppPromptManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.remoteConfigRepositoryProvider.get());

          case 3: // com.welrario.gangugu.data.remote.RemoteConfigRepository 
          return (T) new RemoteConfigRepository();

          case 4: // com.welrario.gangugu.core.sound.SoundManager 
          // Builds audio settings (id 5) first if needed. SettingsViewModel later receives that
          // same cached repository.
          return (T) new SoundManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.dataStoreAudioSettingsRepositoryProvider.get());

          case 5: // com.welrario.gangugu.core.sound.DataStoreAudioSettingsRepository 
          return (T) new DataStoreAudioSettingsRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 6: // com.welrario.gangugu.core.haptics.DataStoreHapticsRepository 
          return (T) new DataStoreHapticsRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 7: // com.welrario.gangugu.data.health.ApiHealthRepository 
          return (T) new ApiHealthRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 8: // com.welrario.gangugu.data.service.PendingServerOpReplayer 
          // Five dependencies. The first get() on a cold graph builds the database,
          // MonetizationRepository with its client chain, UserDataRepositoryImpl and FirebaseAuth.
          // ApiHealthRepository is shared with MainActivity, the monetization client, both socket
          // managers and QuickHintApi.
          return (T) new PendingServerOpReplayer(singletonCImpl.providePendingServerOpDaoProvider.get(), singletonCImpl.monetizationRepositoryProvider.get(), singletonCImpl.userDataRepositoryImplProvider.get(), singletonCImpl.apiHealthRepositoryProvider.get(), singletonCImpl.provideFirebaseAuthProvider.get());

          case 9: // com.welrario.gangugu.data.dao.PendingServerOpDao 
          // Like every DAO case, this asks the cached database provider, so no DAO ever opens a
          // second database.
          return (T) DatabaseModule_ProvidePendingServerOpDaoFactory.providePendingServerOpDao(singletonCImpl.provideGanguDatabaseProvider.get());

          case 10: // com.welrario.gangugu.data.database.GanguDatabase 
          return (T) DatabaseModule_ProvideGanguDatabaseFactory.provideGanguDatabase(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 11: // com.welrario.gangugu.monetization.data.MonetizationRepository 
          // Depends on UserDataRepositoryImpl and PaymentCountryHintsProvider.
          // PaymentCountryHintsProvider is also handed to MonetizationViewModel, and both receive
          // the same cached object.
          return (T) new MonetizationRepository(singletonCImpl.monetizationApiClientProvider.get(), singletonCImpl.provideFirebaseAuthProvider.get(), singletonCImpl.userDataRepositoryImplProvider.get(), singletonCImpl.paymentCountryHintsProvider.get());

          case 12: // com.welrario.gangugu.monetization.data.MonetizationApiClient 
          // Uses the general OkHttpClient (id 13), not the download client (id 26).
          return (T) new MonetizationApiClient(singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.provideFirebaseAuthProvider.get(), singletonCImpl.apiHealthRepositoryProvider.get());

          case 13: // okhttp3.OkHttpClient 
          return (T) NetworkModule_ProvideOkHttpClientFactory.provideOkHttpClient();

          case 14: // com.google.firebase.auth.FirebaseAuth 
          return (T) FirebaseModule_ProvideFirebaseAuthFactory.provideFirebaseAuth();

          case 15: // com.welrario.gangugu.data.repository.UserDataRepositoryImpl 
          // Eight arguments: seven DAOs that each request the same cached GanguDatabase, plus
          // Firestore. On a cold graph one call here builds the database once and all seven DAOs.
          return (T) new UserDataRepositoryImpl(singletonCImpl.provideUserProfileDaoProvider.get(), singletonCImpl.provideUserWalletDaoProvider.get(), singletonCImpl.provideUserSettingsDaoProvider.get(), singletonCImpl.provideUserStoreDaoProvider.get(), singletonCImpl.provideUserPerformanceDaoProvider.get(), singletonCImpl.provideMatchHistoryDaoProvider.get(), singletonCImpl.provideFavoriteGroupDaoProvider.get(), singletonCImpl.provideFirestoreProvider.get());

          case 16: // com.welrario.gangugu.data.dao.UserProfileDao 
          return (T) DatabaseModule_ProvideUserProfileDaoFactory.provideUserProfileDao(singletonCImpl.provideGanguDatabaseProvider.get());

          case 17: // com.welrario.gangugu.data.dao.UserWalletDao 
          return (T) DatabaseModule_ProvideUserWalletDaoFactory.provideUserWalletDao(singletonCImpl.provideGanguDatabaseProvider.get());

          case 18: // com.welrario.gangugu.data.dao.UserSettingsDao 
          return (T) DatabaseModule_ProvideUserSettingsDaoFactory.provideUserSettingsDao(singletonCImpl.provideGanguDatabaseProvider.get());

          case 19: // com.welrario.gangugu.data.dao.UserStoreDao 
          return (T) DatabaseModule_ProvideUserStoreDaoFactory.provideUserStoreDao(singletonCImpl.provideGanguDatabaseProvider.get());

          case 20: // com.welrario.gangugu.data.dao.UserPerformanceDao 
          return (T) DatabaseModule_ProvideUserPerformanceDaoFactory.provideUserPerformanceDao(singletonCImpl.provideGanguDatabaseProvider.get());

          case 21: // com.welrario.gangugu.data.dao.MatchHistoryDao 
          return (T) DatabaseModule_ProvideMatchHistoryDaoFactory.provideMatchHistoryDao(singletonCImpl.provideGanguDatabaseProvider.get());

          case 22: // com.welrario.gangugu.data.dao.FavoriteGroupDao 
          return (T) DatabaseModule_ProvideFavoriteGroupDaoFactory.provideFavoriteGroupDao(singletonCImpl.provideGanguDatabaseProvider.get());

          case 23: // com.google.firebase.firestore.FirebaseFirestore 
          return (T) FirebaseModule_ProvideFirestoreFactory.provideFirestore();

          case 24: // com.welrario.gangugu.monetization.data.PaymentCountryHintsProvider 
          return (T) new PaymentCountryHintsProvider(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 25: // com.welrario.gangugu.data.update.AppUpdateRepository 
          // The only consumer of both clients: id 13 for the regular one and id 26 for downloads.
          return (T) new AppUpdateRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.provideDownloadOkHttpClientProvider.get());

          case 26: // okhttp3.OkHttpClient (download)
          return (T) NetworkModule_ProvideDownloadOkHttpClientFactory.provideDownloadOkHttpClient();

          case 27: // com.welrario.gangugu.data.repository.AuthRepositoryImpl 
          // Consumes FirebaseAuth, Firestore, UserDataRepositoryImpl and MonetizationRepository,
          // all cached. It is itself reached only through the cached AuthRepository binding.
          return (T) new AuthRepositoryImpl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideFirebaseAuthProvider.get(), singletonCImpl.provideFirestoreProvider.get(), singletonCImpl.userDataRepositoryImplProvider.get(), singletonCImpl.monetizationRepositoryProvider.get());

          case 28: // com.welrario.gangugu.data.service.WalletServiceImpl 
          // Also takes the PendingServerOpDao singleton, the same DAO the PendingServerOpReplayer
          // reads from.
          return (T) new WalletServiceImpl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideFirebaseAuthProvider.get(), singletonCImpl.userDataRepositoryImplProvider.get(), singletonCImpl.monetizationRepositoryProvider.get(), singletonCImpl.providePendingServerOpDaoProvider.get());

          case 29: // com.welrario.gangugu.core.model.EconomyLocalStore 
          return (T) new EconomyLocalStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 30: // com.welrario.gangugu.data.repository.MockGameRepository 
          // Takes no dependencies. DoubleCheck still makes it a single instance shared by three
          // ViewModels.
          return (T) new MockGameRepository();

          case 31: // com.welrario.gangugu.data.repository.MockPlayerRepository 
          return (T) new MockPlayerRepository();

          case 32: // com.welrario.gangugu.data.repository.SignupRewardRepository 
          return (T) new SignupRewardRepository(singletonCImpl.provideFirebaseAuthProvider.get(), singletonCImpl.provideFirestoreProvider.get(), singletonCImpl.monetizationRepositoryProvider.get());

          case 33: // com.welrario.gangugu.core.model.RoomPerformanceLocalStore 
          return (T) new RoomPerformanceLocalStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 34: // com.welrario.gangugu.game.ai.GanguBotEngine 
          // Three levels of dependency follow: grid generator 35, then behavior analyzer 36, then
          // UserMoveDao 37.
          return (T) new GanguBotEngine(singletonCImpl.ganguBotGridGeneratorProvider.get());

          case 35: // com.welrario.gangugu.game.ai.GanguBotGridGenerator 
          return (T) new GanguBotGridGenerator(singletonCImpl.playerBehaviorAnalyzerProvider.get());

          case 36: // com.welrario.gangugu.game.ai.PlayerBehaviorAnalyzer 
          return (T) new PlayerBehaviorAnalyzer(singletonCImpl.provideUserMoveDaoProvider.get());

          case 37: // com.welrario.gangugu.data.dao.UserMoveDao 
          return (T) DatabaseModule_ProvideUserMoveDaoFactory.provideUserMoveDao(singletonCImpl.provideGanguDatabaseProvider.get());

          case 38: // com.welrario.gangugu.game.ai.GameHistoryTracker 
          // Shares the cached UserMoveDao with PlayerBehaviorAnalyzer.
          return (T) new GameHistoryTracker(singletonCImpl.provideUserMoveDaoProvider.get());

          case 39: // com.welrario.gangugu.domain.streak.HardBotStreakManager 
          // Gets the UserPerformanceDao singleton, the same one UserDataRepositoryImpl holds.
          return (T) new HardBotStreakManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideUserPerformanceDaoProvider.get());

          case 40: // com.welrario.gangugu.monetization.NowPaymentsManager 
          return (T) new NowPaymentsManager(singletonCImpl.monetizationRepositoryProvider.get(), singletonCImpl.nowPaymentsGatewayClientProvider.get());

          case 41: // com.welrario.gangugu.monetization.gateway.NowPaymentsGatewayClient 
          return (T) new NowPaymentsGatewayClient(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.monetizationApiClientProvider.get());

          case 42: // com.welrario.gangugu.monetization.ads.AdManager 
          // Builds the ad provider (43) and policy controller (44) on first use. Neither is handed
          // to any other class here.
          return (T) new AdManager(singletonCImpl.levelPlayAdProvider.get(), singletonCImpl.adPolicyControllerProvider.get());

          case 43: // com.welrario.gangugu.monetization.ads.LevelPlayAdProvider 
          return (T) new LevelPlayAdProvider();

          case 44: // com.welrario.gangugu.monetization.ads.AdPolicyController 
          return (T) new AdPolicyController();

          case 45: // com.welrario.gangugu.data.online.OnlineSocketClientManager 
          return (T) new OnlineSocketClientManager(singletonCImpl.apiHealthRepositoryProvider.get());

          case 46: // com.welrario.gangugu.data.online.QuickHintApi 
          // Shares the general OkHttpClient, FirebaseAuth and ApiHealthRepository with
          // MonetizationApiClient.
          return (T) new QuickHintApi(singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.provideFirebaseAuthProvider.get(), singletonCImpl.apiHealthRepositoryProvider.get());

          case 47: // com.welrario.gangugu.data.quickonline.QuickOnlineSocketClientManager 
          return (T) new QuickOnlineSocketClientManager(singletonCImpl.apiHealthRepositoryProvider.get());

          case 48: // com.welrario.gangugu.core.analytics.AdRewardAnalytics 
          return (T) new AdRewardAnalytics(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          // Reached only for an id outside 0 to 48. It means a provider was set up with an id that
          // has no case.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
