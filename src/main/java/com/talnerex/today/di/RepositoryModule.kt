/*
 * Binds each domain repository interface to its data-layer implementation, so Hilt injects that
 * implementation wherever the interface is requested. @Binds generates no factory body: Hilt
 * builds each implementation from its own injectable constructor. @Singleton keeps one shared
 * instance for the application component.
 */
package com.talnerex.today.di

import com.talnerex.today.data.repository.AuthRepositoryImpl
import com.talnerex.today.data.repository.GroupRepositoryImpl
import com.talnerex.today.data.repository.TaskRepositoryImpl
import com.talnerex.today.domain.repository.AuthRepository
import com.talnerex.today.domain.repository.GroupRepository
import com.talnerex.today.domain.repository.TaskRepository
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class RepositoryModule {

    @Binds
    @Singleton
    abstract fun bindAuthRepository(
        authRepositoryImpl: AuthRepositoryImpl
    ): AuthRepository

    @Binds
    @Singleton
    abstract fun bindTaskRepository(
        taskRepositoryImpl: TaskRepositoryImpl
    ): TaskRepository

    @Binds
    @Singleton
    abstract fun bindGroupRepository(
        groupRepositoryImpl: GroupRepositoryImpl
    ): GroupRepository
}
