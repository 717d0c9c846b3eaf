package com.welrario.gangugu.di;

import com.google.firebase.firestore.FirebaseFirestore;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FirebaseModule_ProvideFirestoreFactory implements Factory<FirebaseFirestore> {
  @Override
  public FirebaseFirestore get() {
    return provideFirestore();
  }

  public static FirebaseModule_ProvideFirestoreFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static FirebaseFirestore provideFirestore() {
    return Preconditions.checkNotNullFromProvides(FirebaseModule.INSTANCE.provideFirestore());
  }

  private static final class InstanceHolder {
    private static final FirebaseModule_ProvideFirestoreFactory INSTANCE = new FirebaseModule_ProvideFirestoreFactory();
  }
}
