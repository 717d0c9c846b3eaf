/*
 * Returns null for every input and ignores its argument, so no item gets a distinct content type.
 */
package com.welrario.gangugu.ui.screens

// ─── Lambda class: StoreItemContentTypeNull6 ─────────────────────────────────────────────────────
internal class StoreItemContentTypeNull6 : Function1<Any?, Nothing?> {
    override fun invoke(p1: Any?): Nothing? = null
}
