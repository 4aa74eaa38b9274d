/*
 * Finds the name of the Java module that holds a continuation's class by calling Class.getModule,
 * Module.getDescriptor and ModuleDescriptor.name through reflection. The three Method handles are
 * looked up once and cached; if any lookup fails, a shared all-null sentinel is cached instead,
 * and every later call returns null at once.
 */
package app.debug

import java.lang.reflect.Method

import kotlin.coroutines.Continuation

// Looks up the Java module name of a continuation's class via reflection. The lookup is cached;
// the all-null fallback marks a runtime without module support.
object ModuleNameResolver {
  data class ModuleReflection(
    val getModuleMethod: Method?,
    val getDescriptorMethod: Method?,
    val moduleNameMethod: Method?,
  )

  /**
   * Null until the first call; it is not synchronized, so concurrent first calls may each run the
   * lookup, and the last store wins.
   */
  var cachedReflection: ModuleReflection? = null
  val fallbackReflection: ModuleReflection = ModuleReflection(null, null, null)
  private val EMPTY_ARGS = emptyArray<Any?>()

  fun getModuleName(coroutine: Continuation<*>): String? {
    val reflection = cachedReflection ?: fallbackReflection.let { fallback ->
      try {
        // On runtimes without modules, getModule is missing and NoSuchMethodException drops to the
        // fallback; a null class loader fails with NullPointerException, which is also caught.
        val getModule = Class::class.java.getDeclaredMethod("getModule")
        val moduleClass = coroutine.javaClass.classLoader.loadClass("java.lang.Module")
        val moduleDescriptor = coroutine.javaClass.classLoader.loadClass("java.lang.module.ModuleDescriptor")

        ModuleReflection(
          getModuleMethod = getModule,
          getDescriptorMethod = moduleClass.getDeclaredMethod("getDescriptor"),
          moduleNameMethod = moduleDescriptor.getDeclaredMethod("name"),
        ).also { cachedReflection = it }
      } catch (_: Exception) {
        fallback.also { cachedReflection = it }
      }
    }

    // The sentinel is recognized by identity, so no reflective call is attempted on it.
    if (reflection === fallbackReflection) {
      return null
    }

    // Any null step ends the chain; a class in an unnamed module has a null descriptor, so the
    // result is null.
    return reflection.getModuleMethod
      ?.invoke(coroutine.javaClass, *EMPTY_ARGS)
      ?.let { module ->
        reflection.getDescriptorMethod?.invoke(module, *EMPTY_ARGS)
      }
      ?.let { descriptor ->
        reflection.moduleNameMethod?.invoke(descriptor, *EMPTY_ARGS) as? String
      }
  }
}
