/*
 * Declares the single injection method for MainActivity, which ActivityC takes on by implementing
 * this interface.
 */
package com.welrario.gangugu;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
