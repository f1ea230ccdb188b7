/*
 * Supplies AppUpdateHelper objects to Dagger by asking a stored SettingsManager provider for the
 * dependency and passing it to the constructor through newInstance.
 */
package com.talnerex.today.services;

import com.talnerex.today.data.SettingsManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppUpdateHelper_Factory implements Factory<AppUpdateHelper> {
  private final Provider<SettingsManager> settingsManagerProvider;

  public AppUpdateHelper_Factory(Provider<SettingsManager> settingsManagerProvider) {
    this.settingsManagerProvider = settingsManagerProvider;
  }

  @Override
  public AppUpdateHelper get() {
    // Each call asks the provider again and builds a new helper, so whether the SettingsManager is
    // shared depends on how that provider is bound.
    return newInstance(settingsManagerProvider.get());
  }

  public static AppUpdateHelper_Factory create(
      Provider<SettingsManager> settingsManagerProvider) {
    return new AppUpdateHelper_Factory(settingsManagerProvider);
  }

  public static AppUpdateHelper newInstance(SettingsManager settingsManager) {
    return new AppUpdateHelper(settingsManager);
  }
}
