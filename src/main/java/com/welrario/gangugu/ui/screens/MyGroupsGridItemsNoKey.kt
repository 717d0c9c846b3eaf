package com.welrario.gangugu.ui.screens

/** Default item key provider: no key for any item. */
private val MyGroupsGridItemsNoKey = { _: Any? -> null }
