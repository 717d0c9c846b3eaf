/*
 * Declares the single injection method for a GanguGuApp instance, which SingletonC takes on by
 * implementing this interface.
 */
package com.welrario.gangugu;

public interface GanguGuApp_GeneratedInjector {
  void injectGanguGuApp(GanguGuApp ganguGuApp);
}
