// Part of the Realtime Database stand-in (com.google.firebase:firebase-database, which no registry
// here serves): turns the objects the app writes into the database's tree of maps, lists, strings,
// numbers and booleans, and back into the class the app asks for.
package com.google.firebase.database

import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType

internal object ObjectMapping {
    fun toTree(value: Any?): Any? = when (value) {
        null, is String, is Boolean -> value
        is Float, is Double -> (value as Number).toDouble()
        is Number -> value.toLong()
        is Enum<*> -> value.name
        is Map<*, *> -> value.entries.mapNotNull { (k, v) -> toTree(v)?.let { k.toString() to it } }.toMap().ifEmpty { null }
        is Iterable<*> -> value.map(::toTree).ifEmpty { null }
        else -> fields(value.javaClass).mapNotNull { f -> toTree(f.get(value))?.let { f.name to it } }.toMap().ifEmpty { null }
    }

    fun fromTree(tree: Any?, type: Type): Any? {
        if (tree == null) return null
        val target = if (type is WildcardType) type.upperBounds[0] else type
        val raw = (if (target is ParameterizedType) target.rawType else target) as Class<*>
        fun arg(i: Int): Type = (target as? ParameterizedType)?.actualTypeArguments?.get(i) ?: Any::class.java
        // A tree value of the wrong kind fails here with ClassCastException or
        // NoSuchElementException, where the SDK throws DatabaseException.
        return when {
            raw == Any::class.java -> tree
            raw == String::class.java -> tree.toString()
            raw == java.lang.Boolean::class.java || raw == java.lang.Boolean.TYPE -> tree as Boolean
            raw == java.lang.Integer::class.java || raw == Integer.TYPE -> (tree as Number).toInt()
            raw == java.lang.Long::class.java || raw == java.lang.Long.TYPE -> (tree as Number).toLong()
            raw == java.lang.Double::class.java || raw == java.lang.Double.TYPE -> (tree as Number).toDouble()
            raw == java.lang.Float::class.java || raw == java.lang.Float.TYPE -> (tree as Number).toFloat()
            raw.isEnum -> raw.enumConstants.first { (it as Enum<*>).name == tree }
            Map::class.java.isAssignableFrom(raw) ->
                (tree as Map<*, *>).entries.associate { (k, v) -> k.toString() to fromTree(v, arg(1)) }
            Collection::class.java.isAssignableFrom(raw) -> {
                val items = if (tree is Map<*, *>) tree.values else tree as List<*>
                items.map { fromTree(it, arg(0)) }
            }
            else -> raw.getDeclaredConstructor().apply { isAccessible = true }.newInstance().also { obj ->
                val byName = fields(raw).associateBy { it.name }
                (tree as Map<*, *>).forEach { (k, v) -> byName[k.toString()]?.let { f -> f.set(obj, fromTree(v, f.genericType)) } }
            }
        }
    }

    private fun fields(type: Class<*>): List<Field> =
        generateSequence(type) { it.superclass }.takeWhile { it != Any::class.java }
            .flatMap { it.declaredFields.asSequence() }
            .filter { !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) && !it.isSynthetic }
            .onEach { it.isAccessible = true }
            .toList()
}
