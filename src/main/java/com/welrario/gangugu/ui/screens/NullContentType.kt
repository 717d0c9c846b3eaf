/*
 * Content-type function that gives every item the same null type.
 */
package com.welrario.gangugu.ui.screens

object NullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
