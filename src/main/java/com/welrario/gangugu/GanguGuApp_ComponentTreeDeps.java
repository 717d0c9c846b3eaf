/*
 * Empty final class with no fields, methods or constructors, so it holds no state and does nothing
 * at run time.
 */
package com.welrario.gangugu;

public final class GanguGuApp_ComponentTreeDeps {
}
