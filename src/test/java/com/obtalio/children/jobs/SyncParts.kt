package com.obtalio.children.jobs

import com.obtalio.children.ChildrenApp
import java.lang.reflect.ParameterizedType

/** The app's own singletons, read from its Hilt component (no entry point is generated for tests). */
object SyncParts {
    inline fun <reified T : Any> of(app: ChildrenApp): T = of(app, T::class.java)

    fun <T : Any> of(app: ChildrenApp, type: Class<T>): T {
        val component = app.componentManager().generatedComponent()
        val field = component.javaClass.declaredFields.first { f ->
            javax.inject.Provider::class.java.isAssignableFrom(f.type) &&
                (f.genericType as? ParameterizedType)?.actualTypeArguments?.firstOrNull() == type
        }
        field.isAccessible = true
        return type.cast((field.get(component) as javax.inject.Provider<*>).get())
    }
}
