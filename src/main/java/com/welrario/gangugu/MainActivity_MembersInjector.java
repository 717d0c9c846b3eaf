/*
 * Sets four MainActivity fields from providers held since construction: the sound manager, haptics
 * repository, API health repository and pending server op replayer. injectMembers takes one value
 * from each provider in that order. It passes each value to the matching static setter, which
 * writes the field directly.
 */
package com.welrario.gangugu;

import com.welrario.gangugu.core.haptics.HapticsRepository;
import com.welrario.gangugu.core.sound.SoundManager;
import com.welrario.gangugu.data.health.ApiHealthRepository;
import com.welrario.gangugu.data.service.PendingServerOpReplayer;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Holds one provider per injected field; the constructor and create take their arguments in the
 * same order that injectMembers uses.
 */
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<SoundManager> soundManagerProvider;

  private final Provider<HapticsRepository> hapticsRepositoryProvider;

  private final Provider<ApiHealthRepository> apiHealthRepositoryProvider;

  private final Provider<PendingServerOpReplayer> pendingServerOpReplayerProvider;

  public MainActivity_MembersInjector(Provider<SoundManager> soundManagerProvider,
      Provider<HapticsRepository> hapticsRepositoryProvider,
      Provider<ApiHealthRepository> apiHealthRepositoryProvider,
      Provider<PendingServerOpReplayer> pendingServerOpReplayerProvider) {
    this.soundManagerProvider = soundManagerProvider;
    this.hapticsRepositoryProvider = hapticsRepositoryProvider;
    this.apiHealthRepositoryProvider = apiHealthRepositoryProvider;
    this.pendingServerOpReplayerProvider = pendingServerOpReplayerProvider;
  }

  /**
   * Static factory that returns a new injector over the same four providers.
   */
  public static MembersInjector<MainActivity> create(Provider<SoundManager> soundManagerProvider,
      Provider<HapticsRepository> hapticsRepositoryProvider,
      Provider<ApiHealthRepository> apiHealthRepositoryProvider,
      Provider<PendingServerOpReplayer> pendingServerOpReplayerProvider) {
    return new MainActivity_MembersInjector(soundManagerProvider, hapticsRepositoryProvider, apiHealthRepositoryProvider, pendingServerOpReplayerProvider);
  }

  /**
   * The get() calls run at injection time, one after another. If a provider throws, injection
   * stops and the later fields stay unassigned. For example, a failing apiHealthRepositoryProvider
   * leaves pendingServerOpReplayer unset.
   */
  @Override
  public void injectMembers(MainActivity instance) {
    injectSoundManager(instance, soundManagerProvider.get());
    injectHapticsRepository(instance, hapticsRepositoryProvider.get());
    injectApiHealthRepository(instance, apiHealthRepositoryProvider.get());
    injectPendingServerOpReplayer(instance, pendingServerOpReplayerProvider.get());
  }

  /**
   * The static setters write package-visible fields with no null check, so a null argument is
   * stored as given.
   */
  public static void injectSoundManager(MainActivity instance, SoundManager soundManager) {
    instance.soundManager = soundManager;
  }

  public static void injectHapticsRepository(MainActivity instance,
      HapticsRepository hapticsRepository) {
    instance.hapticsRepository = hapticsRepository;
  }

  public static void injectApiHealthRepository(MainActivity instance,
      ApiHealthRepository apiHealthRepository) {
    instance.apiHealthRepository = apiHealthRepository;
  }

  public static void injectPendingServerOpReplayer(MainActivity instance,
      PendingServerOpReplayer pendingServerOpReplayer) {
    instance.pendingServerOpReplayer = pendingServerOpReplayer;
  }
}
