/*
 * Declares the Hilt component tree for the app. A singleton root sits on top, with
 * activity-retained and service components under it, activity and view-model components under
 * activity-retained, fragment and view components under activity, and a view-with-fragment
 * component under fragment. Each builder module names one subcomponent and binds that component's
 * Builder to the matching Hilt builder interface, which is how a parent hands out builders for its
 * children. The injector and entry-point interfaces each component implements decide which app
 * classes can be injected, or can pull bindings, from that level.
 */
package com.talnerex.today;

import com.talnerex.today.di.DatabaseModule;
import com.talnerex.today.di.FirebaseModule;
import com.talnerex.today.di.RepositoryModule;
import com.talnerex.today.services.TaskActionReceiver_GeneratedInjector;
import com.talnerex.today.services.TaskReminderReceiver;
import com.talnerex.today.ui.viewmodels.AuthViewModel_HiltModules;
import com.talnerex.today.ui.viewmodels.GroupsViewModel_HiltModules;
import com.talnerex.today.ui.viewmodels.SettingsViewModel_HiltModules;
import com.talnerex.today.ui.viewmodels.TasksViewModel_HiltModules;

import dagger.Binds;
import dagger.Component;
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
import dagger.hilt.android.internal.managers.HiltWrapper_ActivitySavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

public final class ToDayApplication_HiltComponents {

    /**
     * The private constructor keeps this class from being instantiated; it only groups the nested
     * declarations.
     */
    private ToDayApplication_HiltComponents() {
    }

    @dagger.Module(subcomponents = ActivityC.class)
    interface ActivityCBuilderModule {
        @Binds
        ActivityComponentBuilder bind(ActivityC.Builder builder);
    }

    @dagger.Module(subcomponents = ActivityRetainedC.class)
    interface ActivityRetainedCBuilderModule {
        @Binds
        ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
    }

    @dagger.Module(subcomponents = FragmentC.class)
    interface FragmentCBuilderModule {
        @Binds
        FragmentComponentBuilder bind(FragmentC.Builder builder);
    }

    @dagger.Module(subcomponents = ServiceC.class)
    interface ServiceCBuilderModule {
        @Binds
        ServiceComponentBuilder bind(ServiceC.Builder builder);
    }

    @dagger.Module(subcomponents = ViewC.class)
    interface ViewCBuilderModule {
        @Binds
        ViewComponentBuilder bind(ViewC.Builder builder);
    }

    @dagger.Module(subcomponents = ViewModelC.class)
    interface ViewModelCBuilderModule {
        @Binds
        ViewModelComponentBuilder bind(ViewModelC.Builder builder);
    }

    @dagger.Module(subcomponents = ViewWithFragmentC.class)
    interface ViewWithFragmentCBuilderModule {
        @Binds
        ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
    }

    @Component(modules = {ApplicationContextModule.class, DatabaseModule.class, FirebaseModule.class, HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class, RepositoryModule.class, ActivityRetainedCBuilderModule.class, ServiceCBuilderModule.class})
    @Singleton
    public static abstract class SingletonC implements ToDayApplication_GeneratedInjector, TaskActionReceiver_GeneratedInjector, TaskReminderReceiver.SettingsEntryPoint, FragmentGetContextFix.FragmentGetContextFixEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent, GeneratedComponent {
    }

    /**
     * Installs the KeyModule of each of the four view models (Auth, Groups, Settings, Tasks),
     * while their BindsModules go in ViewModelC. Because both the activity and view-model builder
     * modules are installed here, ViewModelC is a sibling of ActivityC rather than its child, and
     * it outlives activity recreation together with this component.
     */
    @Subcomponent(modules = {AuthViewModel_HiltModules.KeyModule.class, GroupsViewModel_HiltModules.KeyModule.class, HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class, HiltWrapper_ActivitySavedStateHandleModule.class, SettingsViewModel_HiltModules.KeyModule.class, TasksViewModel_HiltModules.KeyModule.class, ActivityCBuilderModule.class, ViewModelCBuilderModule.class})
    @dagger.hilt.android.scopes.ActivityRetainedScoped
    public static abstract class ActivityRetainedC implements ActivityRetainedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {

        // Extending ActivityRetainedComponentBuilder lets the binding in
        // ActivityRetainedCBuilderModule hand this builder out from SingletonC.
        @Subcomponent.Builder
        interface Builder extends ActivityRetainedComponentBuilder {
        }
    }

    /**
     * Injects MainActivity and AddEditTaskActivity, and supplies the default ViewModel factories
     * through DefaultViewModelFactories.ActivityEntryPoint. Fragment and view builders are
     * installed here, so FragmentC and ViewC are created from an activity component.
     */
    @Subcomponent(modules = {HiltWrapper_ActivityModule.class, HiltWrapper_DefaultViewModelFactories_ActivityModule.class, FragmentCBuilderModule.class, ViewCBuilderModule.class})
    @dagger.hilt.android.scopes.ActivityScoped
    public static abstract class ActivityC implements MainActivity_GeneratedInjector, com.talnerex.today.ui.screens.AddEditTaskActivity_GeneratedInjector, ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent {

        @Subcomponent.Builder
        interface Builder extends ActivityComponentBuilder {
        }
    }

    /**
     * Its only child is ViewWithFragmentC, reached through the
     * ViewWithFragmentComponentBuilderEntryPoint it implements.
     */
    @Subcomponent(modules = ViewWithFragmentCBuilderModule.class)
    @dagger.hilt.android.scopes.FragmentScoped
    public static abstract class FragmentC implements FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {

        @Subcomponent.Builder
        interface Builder extends FragmentComponentBuilder {
        }
    }

    /**
     * Leaf component with no modules, so it adds no bindings of its own beyond those inherited
     * from ActivityC.
     */
    @Subcomponent
    @dagger.hilt.android.scopes.ViewScoped
    public static abstract class ViewC implements ViewComponent, GeneratedComponent {

        @Subcomponent.Builder
        interface Builder extends ViewComponentBuilder {
        }
    }

    /**
     * Uses the same ViewScoped annotation as ViewC but hangs under FragmentC, so views built here
     * can also reach fragment-level bindings.
     */
    @Subcomponent
    @dagger.hilt.android.scopes.ViewScoped
    public static abstract class ViewWithFragmentC implements ViewWithFragmentComponent, GeneratedComponent {

        @Subcomponent.Builder
        interface Builder extends ViewWithFragmentComponentBuilder {
        }
    }

    /**
     * Holds the BindsModule of the same four view models whose KeyModules sit in
     * ActivityRetainedC. HiltViewModelFactory.ViewModelFactoriesEntryPoint is how the view-model
     * factory reads these bindings from a freshly built component.
     */
    @Subcomponent(modules = {AuthViewModel_HiltModules.BindsModule.class, GroupsViewModel_HiltModules.BindsModule.class, HiltWrapper_HiltViewModelFactory_ViewModelModule.class, SettingsViewModel_HiltModules.BindsModule.class, TasksViewModel_HiltModules.BindsModule.class})
    @dagger.hilt.android.scopes.ViewModelScoped
    public static abstract class ViewModelC implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {

        @Subcomponent.Builder
        interface Builder extends ViewModelComponentBuilder {
        }
    }

    /**
     * Leaf component with no modules, created directly under SingletonC through
     * ServiceCBuilderModule.
     */
    @Subcomponent
    @dagger.hilt.android.scopes.ServiceScoped
    public static abstract class ServiceC implements ServiceComponent, GeneratedComponent {

        @Subcomponent.Builder
        interface Builder extends ServiceComponentBuilder {
        }
    }
}
