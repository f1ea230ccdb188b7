/*
 * Creates GroupsViewModel objects from four Dagger providers: a group repository, an auth
 * repository, a task repository and a shared-task DAO. The constructor only stores the providers.
 * get() resolves all four and passes them to newInstance, which runs the GroupsViewModel
 * constructor. create() is a static way to build the factory from the same providers.
 */
package com.talnerex.today.ui.viewmodels;

import com.talnerex.today.data.local.dao.SharedTaskDao;
import com.talnerex.today.domain.repository.AuthRepository;
import com.talnerex.today.domain.repository.GroupRepository;
import com.talnerex.today.domain.repository.TaskRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GroupsViewModel_Factory implements Factory<GroupsViewModel> {
  private final Provider<GroupRepository> repositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<TaskRepository> taskRepositoryProvider;

  private final Provider<SharedTaskDao> sharedTaskDaoProvider;

  public GroupsViewModel_Factory(Provider<GroupRepository> repositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<TaskRepository> taskRepositoryProvider,
      Provider<SharedTaskDao> sharedTaskDaoProvider) {
    this.repositoryProvider = repositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.taskRepositoryProvider = taskRepositoryProvider;
    this.sharedTaskDaoProvider = sharedTaskDaoProvider;
  }

  @Override
  public GroupsViewModel get() {
    // Each call resolves all four providers again, in the order the GroupsViewModel constructor
    // takes them, and returns a new view model.
    return newInstance(repositoryProvider.get(), authRepositoryProvider.get(), taskRepositoryProvider.get(), sharedTaskDaoProvider.get());
  }

  public static GroupsViewModel_Factory create(Provider<GroupRepository> repositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<TaskRepository> taskRepositoryProvider,
      Provider<SharedTaskDao> sharedTaskDaoProvider) {
    return new GroupsViewModel_Factory(repositoryProvider, authRepositoryProvider, taskRepositoryProvider, sharedTaskDaoProvider);
  }

  /**
   * Lets callers that already hold the dependencies build a view model without going through
   * providers.
   */
  public static GroupsViewModel newInstance(GroupRepository repository,
      AuthRepository authRepository, TaskRepository taskRepository, SharedTaskDao sharedTaskDao) {
    return new GroupsViewModel(repository, authRepository, taskRepository, sharedTaskDao);
  }
}
