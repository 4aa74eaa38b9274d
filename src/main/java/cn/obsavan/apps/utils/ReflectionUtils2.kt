package cn.obsavan.apps.utils

import android.net.Uri
import android.widget.Toast

import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.util.Util

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.LinkedHashSet
import java.util.TreeMap
import java.util.TreeSet
import java.util.concurrent.ConcurrentSkipListMap

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.IntrinsicsKt__IntrinsicsJvmKt
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.reflect.jvm.internal.impl.incremental.components.NoLookupLocation
import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope
import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.runtime.structure.ReflectClassUtilKt
import kotlin.reflect.jvm.internal.impl.resolve.jvm.JvmPrimitiveType

import kotlinx.coroutines.DispatchException
import kotlinx.coroutines.TimeoutCancellationException

import org.litepal.crud.LitePalSupport

/**
 * kind only matters in d(): 3 builds a TreeMap, 4 a TreeSet, and any other value a
 * ConcurrentSkipListMap.
 */
open class ReflectionUtils2(@JvmField val kind: Int) :
    com.google.gson.internal.f<Any>,
    kotlin.reflect.jvm.internal.impl.utils.c_2.b_2<CallableMemberDescriptor> {

    companion object {

        @JvmField
        var cache: ArrayList<Any?>? = null

        @JvmField
        var toast: Toast? = null

        @JvmField
        var weakRef: WeakReference<Any>? = null

        /**
         * Throws when value is null, with a message such as "java.lang.String must be set".
         * Otherwise it does nothing.
         */
        @JvmStatic
        fun requireSet(value: Any?, type: Class<*>) {
            if (value == null) {
                throw IllegalStateException(
                    type.canonicalName + " must be set"
                )
            }
        }

        @JvmStatic
        fun checkNonNull(value: Any?) {
            if (value != null) {
                return
            }
            throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
        }

        /**
         *
         * 将java.lang.Class转换为类字面量值（[ClassId]与数组维度）。支持基本类型和数组类。
         */
        @JvmStatic
        fun Class<*>.toClassId(): kotlin.reflect.jvm.internal.impl.resolve.constants.f {
            var type: Class<*> = this
            var dimensions = 0
            // Strips and counts array levels: int[][] leaves type int with dimensions 2.
            while (type.isArray) {
                dimensions++
                type = type.componentType
            }
            if (type.isPrimitive) {
                // void is handled here because the JvmPrimitiveType lookup below is only reached
                // for the other primitives.
                if (type == Void.TYPE) {
                    return kotlin.reflect.jvm.internal.impl.resolve.constants.f(
                        kotlin.reflect.jvm.internal.impl.name.b_2.j(kotlin.reflect.jvm.internal.impl.builtins.j_2.a_2.d.g()),
                        dimensions
                    )
                }
                val primitiveType = JvmPrimitiveType.get(type.name).primitiveType
                // The innermost level of a primitive array is named by the primitive array type
                // itself, so one dimension is dropped: int[][] becomes the int-array name with
                // dimension 1.
                if (dimensions > 0) {
                    return kotlin.reflect.jvm.internal.impl.resolve.constants.f(
                        kotlin.reflect.jvm.internal.impl.name.b_2.j(primitiveType.arrayTypeFqName),
                        dimensions - 1
                    )
                }
                return kotlin.reflect.jvm.internal.impl.resolve.constants.f(
                    kotlin.reflect.jvm.internal.impl.name.b_2.j(primitiveType.typeFqName),
                    dimensions
                )
            }
            val classId = ReflectClassUtilKt.a(type)
            val mapped = kotlin.reflect.jvm.internal.impl.builtins.jvm.c_2.f(classId.b())
            // The mapped id replaces the reflected one only when the mapping returns non-null.
            return kotlin.reflect.jvm.internal.impl.resolve.constants.f(mapped ?: classId, dimensions)
        }

        /**
         * 收集 [scope] 中超类型与 [baseClass] 相符的类；[recursive] 为真时继续查找每个候选类自身的作用域。
         */
        @JvmStatic
        fun collectSubclasses(
            baseClass: kotlin.reflect.jvm.internal.impl.descriptors.d?,
            result: LinkedHashSet<kotlin.reflect.jvm.internal.impl.descriptors.d>,
            scope: MemberScope,
            recursive: Boolean
        ) {
            for (descriptor in kotlin.reflect.jvm.internal.impl.resolve.scopes.j_2.a_2.a(
                scope,
                kotlin.reflect.jvm.internal.impl.resolve.scopes.d.o,
                2
            ) as Collection<kotlin.reflect.jvm.internal.impl.descriptors.i_2>) {
                if (descriptor !is kotlin.reflect.jvm.internal.impl.descriptors.d) {
                    continue
                }
                var candidate: kotlin.reflect.jvm.internal.impl.descriptors.d? = descriptor
                if (descriptor.Z()) {
                    val name = descriptor.name
                    val classifier = scope.f(name, NoLookupLocation.WHEN_GET_ALL_DESCRIPTORS)
                    candidate = when (classifier) {
                        is kotlin.reflect.jvm.internal.impl.descriptors.d -> classifier
                        is kotlin.reflect.jvm.internal.impl.descriptors.l0_2 -> classifier.h0()
                        else -> null
                    }
                }
                if (candidate == null) {
                    continue
                }
                // The null check sits inside the loop, so a null baseClass throws only when scope
                // yields at least one candidate.
                if (baseClass == null) {
                    kotlin.reflect.jvm.internal.impl.resolve.c_2.a(27)
                    throw NullPointerException()
                }
                // The break adds a candidate at most once per visit. The LinkedHashSet also drops
                // repeats and keeps first-seen order.
                for (supertype in candidate.g().a()) {
                    if (kotlin.reflect.jvm.internal.impl.resolve.c_2.p(supertype, baseClass.a())) {
                        result.add(candidate)
                        break
                    }
                }
                // Recursion happens whether or not the candidate matched, and it has no depth
                // limit.
                if (recursive) {
                    val innerScope = candidate.K()
                    collectSubclasses(baseClass, result, innerScope, recursive)
                }
            }
        }

        @JvmStatic
        fun rtpDataSpec(port: Int): DataSpec {
            return DataSpec(Uri.parse(Util.formatInvariant("%s:%d", "rtp://0.0.0.0", port)))
        }

        /**
         * 在 [value] 上加上低 (8 - [prefixBits]) 位全为 1 的值；没有可填的位时返回 0。
         */
        @JvmStatic
        fun fillLowBits(value: Int, prefixBits: Int): Int {
            // With prefixBits 3, count is 5 and "11111" is 31, so the result is value + 31. With
            // prefixBits 8 or more the string is empty and the result is 0, ignoring value.
            val count = 8 - prefixBits
            var bits = ""
            for (index in 0 until count) {
                bits = bits + "1"
            }
            if (bits.isEmpty()) {
                return 0
            }
            return bits.toInt(2) + value
        }

        @JvmStatic
        fun visitAnnotation(
            visitor: kotlin.reflect.jvm.internal.impl.load.kotlin.n.c_2,
            annotation: Annotation
        ) {
            val type = annotation.annotationClass.java
            // If the visitor returns null for this annotation type, its arguments are not visited.
            val argumentVisitor = visitor.a(ReflectClassUtilKt.a(type), vc.b_2(annotation)) ?: return
            visitAnnotationArguments(argumentVisitor, annotation, type)
        }

        @JvmStatic
        fun visitAnnotationArguments(
            visitor: kotlin.reflect.jvm.internal.impl.load.kotlin.n.a_2,
            annotation: Annotation,
            type: Class<*>
        ) {
            for (method in type.declaredMethods) {
                // An IllegalAccessException skips only this element. Other exceptions from invoke
                // propagate.
                val value: Any = try {
                    method.invoke(annotation)
                } catch (e: IllegalAccessException) {
                    continue
                }
                val name = kotlin.reflect.jvm.internal.impl.name.f.e(method.name)
                var valueClass: Class<*> = value.javaClass
                if (valueClass == Class::class.java) {
                    visitor.d(name, (value as Class<*>).toClassId())
                    continue
                }
                if (vc.f.a.contains(valueClass)) {
                    visitor.e(name, value)
                    continue
                }
                if (Enum::class.java.isAssignableFrom(valueClass)) {
                    // Enum constants with bodies are anonymous subclasses, so isEnum is false for
                    // them. The enclosing class is then the enum type.
                    if (!valueClass.isEnum) {
                        valueClass = valueClass.enclosingClass
                    }
                    visitor.c(
                        name,
                        ReflectClassUtilKt.a(valueClass),
                        kotlin.reflect.jvm.internal.impl.name.f.e((value as Enum<*>).name)
                    )
                    continue
                }
                if (Annotation::class.java.isAssignableFrom(valueClass)) {
                    // The annotation type is taken from the interfaces of valueClass, not from
                    // valueClass itself.
                    val interfaces = valueClass.interfaces
                    val annotationType: Class<*> = kotlin.collections.o.H(interfaces)
                    val nestedVisitor = visitor.b(ReflectClassUtilKt.a(annotationType), name) ?: continue
                    visitAnnotationArguments(nestedVisitor, value as Annotation, annotationType)
                    continue
                }
                // Any value not matched above must be an array. Anything else throws with its
                // class and value.
                if (!valueClass.isArray) {
                    throw UnsupportedOperationException("Unsupported annotation argument value ($valueClass): $value")
                }
                val arrayVisitor = visitor.f(name) ?: continue
                val componentType = valueClass.componentType
                if (componentType.isEnum) {
                    val enumClassId = ReflectClassUtilKt.a(componentType)
                    for (element in value as Array<*>) {
                        arrayVisitor.d(enumClassId, kotlin.reflect.jvm.internal.impl.name.f.e((element as Enum<*>).name))
                    }
                } else if (componentType == Class::class.java) {
                    for (element in value as Array<*>) {
                        arrayVisitor.e((element as Class<*>).toClassId())
                    }
                } else if (Annotation::class.java.isAssignableFrom(componentType)) {
                    for (element in value as Array<*>) {
                        val elementVisitor = arrayVisitor.b(ReflectClassUtilKt.a(componentType)) ?: continue
                        visitAnnotationArguments(elementVisitor, element as Annotation, componentType)
                    }
                } else {
                    for (element in value as Array<*>) {
                        arrayVisitor.c(element)
                    }
                }
                // Runs once after every element has been passed. visitor.a() likewise runs after
                // every argument.
                arrayVisitor.a()
            }
            visitor.a()
        }

        /**
         * 直接调用 [block]，并根据 [coroutine] 的完成状态返回结果或抛出异常。
         */
        @JvmStatic
        fun runUndispatched(
            coroutine: kotlinx.coroutines.internal.s_2<*>,
            alwaysRethrow: Boolean,
            receiver: kotlinx.coroutines.internal.s_2<*>,
            block: Function2<Any?, Any?, Any?>
        ): Any? {
            val result: Any? = try {
                // A block that is not a BaseContinuationImpl goes through the intrinsics helper.
                // Otherwise it is invoked directly.
                if (block !is BaseContinuationImpl) {
                    IntrinsicsKt__IntrinsicsJvmKt.c(block, receiver, coroutine)
                } else {
                    block.invoke(receiver, coroutine)
                }
            } catch (e: DispatchException) {
                // The cause is recorded on the coroutine and then rethrown, so it never becomes a
                // return value.
                coroutine.c0(kotlinx.coroutines.v_2(e.cause, false))
                throw e.cause
            } catch (e: Throwable) {
                // Any other Throwable becomes the result through v_2 and passes through the
                // completion steps below instead of propagating.
                kotlinx.coroutines.v_2(e, false)
            }
            val suspended = COROUTINE_SUSPENDED
            // COROUTINE_SUSPENDED is returned unchanged, and f0 runs only for a finished result. A
            // state equal to l_2.e also ends at the suspended return.
            if (result !== suspended) {
                val state = coroutine.f0(result)
                if (state !== kotlinx.coroutines.l_2.e) {
                    coroutine.y0()
                    if (state is kotlinx.coroutines.v_2) {
                        if (!alwaysRethrow) {
                            val cause = state.a
                            // Only when alwaysRethrow is false and the timeout was raised for this
                            // same coroutine: the block's own result is returned, or its exception
                            // thrown, instead of the state's exception.
                            if (cause is TimeoutCancellationException && cause.coroutine === coroutine) {
                                if (result is kotlinx.coroutines.v_2) {
                                    throw result.a
                                }
                                return result
                            }
                        }
                        throw state.a
                    }
                    return kotlinx.coroutines.l_2.c(state)
                }
            }
            return suspended
        }

        @JvmStatic
        fun toJson(support: LitePalSupport?, vararg excludedFields: String): String {
            if (support == null) {
                // A null support yields an empty string, not "null".
                return ""
            }
            val builder = com.google.gson.j_2()
            val strategy: com.google.gson.b_2 = ExcludeFieldsStrategy(excludedFields)
            // 复制排除器，并把排除策略同时加入序列化和反序列化列表
            val excluder = builder.a
            // Only the clone gets the strategy. The builder's original excluder and its two lists
            // stay unchanged.
            val excluderCopy = excluder.clone()
            val serialization = ArrayList(excluder.a)
            excluderCopy.a = serialization
            serialization.add(strategy)
            val deserialization = ArrayList(excluder.b)
            excluderCopy.b = deserialization
            deserialization.add(strategy)
            builder.a = excluderCopy
            return builder.a().g(support)
        }
    }

    /**
     * A null descriptor or a null k() gives an empty iterable, never null.
     */
    override fun a(current: CallableMemberDescriptor?): Iterable<CallableMemberDescriptor> {
        val overridden = current?.k()
        if (overridden == null) {
            return emptyList()
        }
        return overridden
    }

    override fun d(): Any {
        return when (kind) {
            3 -> TreeMap<Any, Any>()
            4 -> TreeSet<Any>()
            else -> ConcurrentSkipListMap<Any, Any>()
        }
    }
}
