/*
 * Fills the repository and reminderScheduler fields of a TaskActionReceiver that already exists,
 * using two stored Dagger providers. injectMembers fetches one value from each provider and routes
 * it through the static setters, which callers can also use to assign a single field directly.
 */
package com.talnerex.today.services;

import com.talnerex.today.domain.repository.TaskRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TaskActionReceiver_MembersInjector implements MembersInjector<TaskActionReceiver> {
  private final Provider<TaskRepository> repositoryProvider;

  private final Provider<ReminderScheduler> reminderSchedulerProvider;

  public TaskActionReceiver_MembersInjector(Provider<TaskRepository> repositoryProvider,
      Provider<ReminderScheduler> reminderSchedulerProvider) {
    this.repositoryProvider = repositoryProvider;
    this.reminderSchedulerProvider = reminderSchedulerProvider;
  }

  public static MembersInjector<TaskActionReceiver> create(
      Provider<TaskRepository> repositoryProvider,
      Provider<ReminderScheduler> reminderSchedulerProvider) {
    return new TaskActionReceiver_MembersInjector(repositoryProvider, reminderSchedulerProvider);
  }

  @Override
  public void injectMembers(TaskActionReceiver instance) {
    // Repository is set before the reminder scheduler, but the two setters are independent, so the
    // order only decides which provider is asked first.
    injectRepository(instance, repositoryProvider.get());
    injectReminderScheduler(instance, reminderSchedulerProvider.get());
  }

  public static void injectRepository(TaskActionReceiver instance, TaskRepository repository) {
    // Writes the field directly, so TaskActionReceiver must keep it non-private.
    instance.repository = repository;
  }

  public static void injectReminderScheduler(TaskActionReceiver instance,
      ReminderScheduler reminderScheduler) {
    instance.reminderScheduler = reminderScheduler;
  }
}
