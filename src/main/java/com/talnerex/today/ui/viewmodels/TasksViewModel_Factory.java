/*
 * Creates TasksViewModel objects from six Dagger providers: the task and auth repositories, the
 * Firestore sync manager, the reminder scheduler, the category manager and the settings manager.
 * The providers are held in final fields, set once by the constructor or through create(). get()
 * resolves every provider and forwards the values to newInstance, which calls the TasksViewModel
 * constructor. No dependency is fetched until get() runs.
 */
package com.talnerex.today.ui.viewmodels;

import com.talnerex.today.data.CategoryManager;
import com.talnerex.today.data.SettingsManager;
import com.talnerex.today.domain.repository.AuthRepository;
import com.talnerex.today.domain.repository.TaskRepository;
import com.talnerex.today.services.ReminderScheduler;
import com.talnerex.today.services.cloud.FirestoreSyncManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TasksViewModel_Factory implements Factory<TasksViewModel> {
  private final Provider<TaskRepository> repositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<FirestoreSyncManager> firestoreSyncManagerProvider;

  private final Provider<ReminderScheduler> reminderSchedulerProvider;

  private final Provider<CategoryManager> categoryManagerProvider;

  private final Provider<SettingsManager> settingsManagerProvider;

  /**
   * Only stores the providers and resolves nothing, so a dependency that fails to build shows up
   * later, in get().
   */
  public TasksViewModel_Factory(Provider<TaskRepository> repositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<FirestoreSyncManager> firestoreSyncManagerProvider,
      Provider<ReminderScheduler> reminderSchedulerProvider,
      Provider<CategoryManager> categoryManagerProvider,
      Provider<SettingsManager> settingsManagerProvider) {
    this.repositoryProvider = repositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.firestoreSyncManagerProvider = firestoreSyncManagerProvider;
    this.reminderSchedulerProvider = reminderSchedulerProvider;
    this.categoryManagerProvider = categoryManagerProvider;
    this.settingsManagerProvider = settingsManagerProvider;
  }

  @Override
  public TasksViewModel get() {
    // Each call asks all six providers in turn and builds a new view model. The argument order
    // must match the TasksViewModel constructor, whose six parameters all have different types.
    return newInstance(repositoryProvider.get(), authRepositoryProvider.get(), firestoreSyncManagerProvider.get(), reminderSchedulerProvider.get(), categoryManagerProvider.get(), settingsManagerProvider.get());
  }

  public static TasksViewModel_Factory create(Provider<TaskRepository> repositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<FirestoreSyncManager> firestoreSyncManagerProvider,
      Provider<ReminderScheduler> reminderSchedulerProvider,
      Provider<CategoryManager> categoryManagerProvider,
      Provider<SettingsManager> settingsManagerProvider) {
    return new TasksViewModel_Factory(repositoryProvider, authRepositoryProvider, firestoreSyncManagerProvider, reminderSchedulerProvider, categoryManagerProvider, settingsManagerProvider);
  }

  /**
   * Builds a view model directly from ready dependencies, without the providers, for callers that
   * already hold them.
   */
  public static TasksViewModel newInstance(TaskRepository repository,
      AuthRepository authRepository, FirestoreSyncManager firestoreSyncManager,
      ReminderScheduler reminderScheduler, CategoryManager categoryManager,
      SettingsManager settingsManager) {
    return new TasksViewModel(repository, authRepository, firestoreSyncManager, reminderScheduler, categoryManager, settingsManager);
  }
}
