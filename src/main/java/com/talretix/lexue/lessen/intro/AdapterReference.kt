/*
 * Exposes the adapter property of LessenCataloguesFragment as a mutable property reference,
 * reading and writing it through the bound receiver cast to that fragment.
 */
package com.talretix.lexue.lessen.intro

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class AdapterReference : MutablePropertyReference0() {
    override fun getName(): String = "adapter"
    override fun getSignature(): String = "getAdapter()Lcom/talretix/lexue/lessen/intro/LessenCataloguesRecyclerViewAdapter;"
    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(LessenCataloguesFragment::class.java)

    override fun get(): Any = (receiver as LessenCataloguesFragment).adapter

    override fun set(value: Any?) {
        (receiver as LessenCataloguesFragment).adapter = value as LessenCataloguesRecyclerViewAdapter
    }
}
