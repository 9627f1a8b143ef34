/*
 * Dagger-generated injector that fills five fields of a JNIActivity: three view-model factories, a
 * preferences repository and an analytics composite. create wraps the five providers in an
 * injector. injectMembers then asks each provider for a value and passes it to the matching static
 * inject method, which writes it straight into the activity's non-private field. The static
 * methods can also be called one by one to set a single field.
 */
package com.norvavex.bronline.game.core;

import com.norvavex.bronline.analytics.AnalyticEngineComposite;
import com.norvavex.bronline.game.core.preferences.PreferencesRepository;
import com.norvavex.bronline.game.core.viewmodel.JNIActivityViewModel;
import com.norvavex.bronline.launcher.viewmodel.AuthViewModel;
import com.norvavex.bronline.launcher.viewmodel.MainActivityViewModel;
import com.norvavex.bronline.launcher.viewmodel.MainViewModelFactory;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;

@QualifierMetadata
@DaggerGenerated
public final class JNIActivity_MembersInjector implements MembersInjector<JNIActivity> {
  /**
   * Providers are kept rather than resolved values, so each injectMembers call asks them again;
   * whether the same object comes back each time depends on the provider's binding, not on this
   * class.
   */
  private final Provider<MainViewModelFactory<JNIActivityViewModel>> jniActivityViewModelFactoryProvider;

  private final Provider<MainViewModelFactory<AuthViewModel>> authVMFactoryProvider;

  private final Provider<PreferencesRepository> preferencesProvider;

  private final Provider<AnalyticEngineComposite> analyticEngineCompositeProvider;

  private final Provider<MainViewModelFactory<MainActivityViewModel>> mainActivityViewModelFactoryProvider;

  /**
   * Private, so create is the only way to build an injector; the arguments are stored as given,
   * with no null checks.
   */
  private JNIActivity_MembersInjector(
      Provider<MainViewModelFactory<JNIActivityViewModel>> jniActivityViewModelFactoryProvider,
      Provider<MainViewModelFactory<AuthViewModel>> authVMFactoryProvider,
      Provider<PreferencesRepository> preferencesProvider,
      Provider<AnalyticEngineComposite> analyticEngineCompositeProvider,
      Provider<MainViewModelFactory<MainActivityViewModel>> mainActivityViewModelFactoryProvider) {
    this.jniActivityViewModelFactoryProvider = jniActivityViewModelFactoryProvider;
    this.authVMFactoryProvider = authVMFactoryProvider;
    this.preferencesProvider = preferencesProvider;
    this.analyticEngineCompositeProvider = analyticEngineCompositeProvider;
    this.mainActivityViewModelFactoryProvider = mainActivityViewModelFactoryProvider;
  }

  @Override
  public void injectMembers(JNIActivity instance) {
    // Fields are set in a fixed order, each provider resolved just before its field is written; if
    // a get() call throws, earlier fields stay set and later ones stay untouched.
    injectJniActivityViewModelFactory(instance, jniActivityViewModelFactoryProvider.get());
    injectAuthVMFactory(instance, authVMFactoryProvider.get());
    injectPreferences(instance, preferencesProvider.get());
    injectAnalyticEngineComposite(instance, analyticEngineCompositeProvider.get());
    injectMainActivityViewModelFactory(instance, mainActivityViewModelFactoryProvider.get());
  }

  /**
   * Argument order matches the constructor; the three factory providers differ only in their type
   * argument, so swapping two of them fails to compile.
   */
  public static MembersInjector<JNIActivity> create(
      Provider<MainViewModelFactory<JNIActivityViewModel>> jniActivityViewModelFactoryProvider,
      Provider<MainViewModelFactory<AuthViewModel>> authVMFactoryProvider,
      Provider<PreferencesRepository> preferencesProvider,
      Provider<AnalyticEngineComposite> analyticEngineCompositeProvider,
      Provider<MainViewModelFactory<MainActivityViewModel>> mainActivityViewModelFactoryProvider) {
    return new JNIActivity_MembersInjector(jniActivityViewModelFactoryProvider, authVMFactoryProvider, preferencesProvider, analyticEngineCompositeProvider, mainActivityViewModelFactoryProvider);
  }

  /**
   * The annotation names the activity field this method writes; the assignment replaces whatever
   * the field held, including a value set earlier by hand.
   */
  @InjectedFieldSignature("com.norvavex.bronline.game.core.JNIActivity.jniActivityViewModelFactory")
  public static void injectJniActivityViewModelFactory(JNIActivity instance,
      MainViewModelFactory<JNIActivityViewModel> jniActivityViewModelFactory) {
    instance.jniActivityViewModelFactory = jniActivityViewModelFactory;
  }

  @InjectedFieldSignature("com.norvavex.bronline.game.core.JNIActivity.authVMFactory")
  public static void injectAuthVMFactory(JNIActivity instance,
      MainViewModelFactory<AuthViewModel> authVMFactory) {
    instance.authVMFactory = authVMFactory;
  }

  @InjectedFieldSignature("com.norvavex.bronline.game.core.JNIActivity.preferences")
  public static void injectPreferences(JNIActivity instance, PreferencesRepository preferences) {
    instance.preferences = preferences;
  }

  @InjectedFieldSignature("com.norvavex.bronline.game.core.JNIActivity.analyticEngineComposite")
  public static void injectAnalyticEngineComposite(JNIActivity instance,
      AnalyticEngineComposite analyticEngineComposite) {
    instance.analyticEngineComposite = analyticEngineComposite;
  }

  @InjectedFieldSignature("com.norvavex.bronline.game.core.JNIActivity.mainActivityViewModelFactory")
  public static void injectMainActivityViewModelFactory(JNIActivity instance,
      MainViewModelFactory<MainActivityViewModel> mainActivityViewModelFactory) {
    instance.mainActivityViewModelFactory = mainActivityViewModelFactory;
  }
}
