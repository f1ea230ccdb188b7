/*
 * Sets MainActivity's appUpdateHelper field from a Provider. create or the constructor stores the
 * provider, and injectMembers takes one value from it per injection and hands it to the static
 * injectAppUpdateHelper, which writes the field directly.
 */
package com.talnerex.today;

import com.talnerex.today.services.AppUpdateHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<AppUpdateHelper> appUpdateHelperProvider;

  public MainActivity_MembersInjector(Provider<AppUpdateHelper> appUpdateHelperProvider) {
    this.appUpdateHelperProvider = appUpdateHelperProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<AppUpdateHelper> appUpdateHelperProvider) {
    return new MainActivity_MembersInjector(appUpdateHelperProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // get is called on every injection, so whether each activity receives the same helper depends
    // on how AppUpdateHelper is scoped in its binding.
    injectAppUpdateHelper(instance, appUpdateHelperProvider.get());
  }

  public static void injectAppUpdateHelper(MainActivity instance, AppUpdateHelper appUpdateHelper) {
    instance.appUpdateHelper = appUpdateHelper;
  }
}
