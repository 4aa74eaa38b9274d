/*
 * Combines two roles: a small class that builds empty sorted or concurrent collections for Gson
 * and lists the overridden descriptors of a callable for DFS, and a set of static helpers. The
 * helpers throw on null values, convert Java classes into Kotlin class literal ids, and collect
 * direct subclasses from descriptor scopes, recursing through nested classes. They also build an
 * RTP DataSpec for a port, fill low bits of a byte-sized value and serialize a LitePal model with
 * Gson. visitAnnotation starts a walk over a Java annotation's arguments. visitAnnotationArguments
 * recurses into nested annotations and uses toClassId for class literals.
 */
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

import kotlin.reflect.jvm.internal.impl.incremental.components.NoLookupLocation
import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope
import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.runtime.structure.ReflectClassUtilKt
import kotlin.reflect.jvm.internal.impl.resolve.jvm.JvmPrimitiveType
import kotlin.reflect.jvm.internal.impl.builtins.StandardNames
import kotlin.reflect.jvm.internal.impl.builtins.jvm.JavaToKotlinClassMap
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.TypeAliasDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.runtime.components.ReflectAnnotationSource
import kotlin.reflect.jvm.internal.impl.load.kotlin.KotlinJvmBinaryClass
import kotlin.reflect.jvm.internal.impl.name.ClassId
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.resolve.DescriptorUtils
import kotlin.reflect.jvm.internal.impl.resolve.constants.ClassLiteralValue
import kotlin.reflect.jvm.internal.impl.resolve.scopes.DescriptorKindFilter
import kotlin.reflect.jvm.internal.impl.utils.DFS


import org.litepal.crud.LitePalSupport

/**
 * kind only matters in construct(): 3 builds a TreeMap, 4 a TreeSet, and any other value a
 * ConcurrentSkipListMap.
 */
open class ReflectionUtils2(@JvmField val kind: Int) :
    com.google.gson.internal.ObjectConstructor<Any>,
    DFS.Neighbors<CallableMemberDescriptor> {

    companion object {

        @JvmField
        var cache: ArrayList<Any?>? = null

        @JvmField
        var toast: Toast? = null

        @JvmField
        var weakRef: WeakReference<Any>? = null

        /**
         * Throws IllegalStateException built from the type's canonical name, for example
         * "java.lang.String must be set", when value is null. A non-null value returns without
         * effect.
         */
        @JvmStatic
        fun requireSet(value: Any?, type: Class<*>) {
            if (value == null) {
                throw IllegalStateException(
                    type.canonicalName + " must be set"
                )
            }
        }

        /**
         * Returns only for a non-null value. For null it throws NullPointerException with a fixed
         * message.
         */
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
        fun Class<*>.toClassId(): ClassLiteralValue {
            // Strips array levels while counting them, so int[][] ends with type int and
            // dimensions 2.
            var type: Class<*> = this
            var dimensions = 0
            while (type.isArray) {
                dimensions++
                type = type.componentType
            }
            if (type.isPrimitive) {
                // void has no Kotlin primitive counterpart and is reported as kotlin.Unit.
                if (type == Void.TYPE) {
                    return ClassLiteralValue(
                        ClassId.topLevel(StandardNames.FqNames.unit.toSafe()),
                        dimensions
                    )
                }
                val primitiveType = JvmPrimitiveType.get(type.name).primitiveType
                // For a primitive array the innermost level is folded into the primitive array
                // type. int[][] gives the IntArray id with 1 dimension, while plain int gives Int
                // with 0.
                if (dimensions > 0) {
                    return ClassLiteralValue(
                        ClassId.topLevel(primitiveType.arrayTypeFqName),
                        dimensions - 1
                    )
                }
                return ClassLiteralValue(
                    ClassId.topLevel(primitiveType.typeFqName),
                    dimensions
                )
            }
            val classId = ReflectClassUtilKt.getClassId(type)
            // A Java class with a Kotlin counterpart, such as java.lang.String, is replaced by the
            // Kotlin class id. A class with no counterpart keeps its own id.
            val mapped = JavaToKotlinClassMap.INSTANCE.mapJavaToKotlin(classId.asSingleFqName())
            return ClassLiteralValue(mapped ?: classId, dimensions)
        }

        /**
         * 收集 [scope] 中超类型与 [baseClass] 相符的类；[recursive] 为真时继续查找每个候选类自身的作用域。
         */
        @JvmStatic
        fun collectSubclasses(
            baseClass: ClassDescriptor?,
            result: LinkedHashSet<ClassDescriptor>,
            scope: MemberScope,
            recursive: Boolean
        ) {
            // Only classifiers are requested, and the name filter accepts every name.
            for (descriptor in scope.getContributedDescriptors(
                DescriptorKindFilter.CLASSIFIERS,
                { true }
            )) {
                if (descriptor !is ClassDescriptor) {
                    continue
                }
                var candidate: ClassDescriptor? = descriptor
                // An expect class is looked up again by name in the same scope. The result is the
                // class found, or the class a type alias expands to. Anything else leaves
                // candidate null and is skipped.
                if (descriptor.isExpect) {
                    val name = descriptor.name
                    val classifier = scope.getContributedClassifier(name, NoLookupLocation.WHEN_GET_ALL_DESCRIPTORS)
                    candidate = when (classifier) {
                        is ClassDescriptor -> classifier
                        is TypeAliasDescriptor -> classifier.classDescriptor
                        else -> null
                    }
                }
                if (candidate == null) {
                    continue
                }
                // baseClass is checked once per candidate, so a null baseClass throws only after a
                // candidate is found. An empty scope returns without error.
                if (baseClass == null) {
                    throw NullPointerException()
                }
                // A candidate is added at most once per visit. The LinkedHashSet also drops
                // repeats and keeps first-seen order.
                if (DescriptorUtils.isDirectSubclass(candidate, baseClass)) {
                    result.add(candidate)
                }
                // Descends into each candidate's nested classes whether or not it matched. A
                // direct subclass nested inside an unrelated class is therefore still collected.
                if (recursive) {
                    val innerScope = candidate.unsubstitutedInnerClassesScope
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
            // Builds a string of (8 - prefixBits) ones. With prefixBits 5 it is "111", which is 7,
            // so value 64 returns 71. prefixBits of 8 or more returns 0 whatever value is. At
            // prefixBits -24 or less the string has 32 or more ones, and toInt throws
            // NumberFormatException.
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
            visitor: KotlinJvmBinaryClass.AnnotationVisitor,
            annotation: Annotation
        ) {
            // If the visitor returns null for the annotation's class id, the arguments are
            // skipped. Otherwise they are walked with the same annotation class.
            val type = annotation.annotationClass.java
            val argumentVisitor = visitor.visitAnnotation(ReflectClassUtilKt.getClassId(type), ReflectAnnotationSource(annotation)) ?: return
            visitAnnotationArguments(argumentVisitor, annotation, type)
        }

        @JvmStatic
        fun visitAnnotationArguments(
            visitor: KotlinJvmBinaryClass.AnnotationArgumentVisitor,
            annotation: Annotation,
            type: Class<*>
        ) {
            // Each declared method of the annotation type is one element, and invoking it on the
            // annotation returns that argument's value. A method that throws
            // IllegalAccessException is skipped.
            for (method in type.declaredMethods) {
                val value: Any = try {
                    method.invoke(annotation)
                } catch (e: IllegalAccessException) {
                    continue
                }
                val name = Name.identifier(method.name)
                var valueClass: Class<*> = value.javaClass
                // Class values are reported as class literals through toClassId, so a String.class
                // argument becomes the kotlin.String id.
                if (valueClass == Class::class.java) {
                    visitor.visitClassLiteral(name, (value as Class<*>).toClassId())
                    continue
                }
                // An enum constant with its own body is an instance of a subclass whose isEnum is
                // false. Its enclosing class is the declared enum, whose id is reported.
                if (Enum::class.java.isAssignableFrom(valueClass)) {
                    if (!valueClass.isEnum) {
                        valueClass = valueClass.enclosingClass
                    }
                    visitor.visitEnum(
                        name,
                        ReflectClassUtilKt.getClassId(valueClass),
                        Name.identifier((value as Enum<*>).name)
                    )
                    continue
                }
                // A nested annotation value is a runtime proxy whose single interface is the
                // annotation type. single() throws if there is not exactly one interface.
                if (Annotation::class.java.isAssignableFrom(valueClass)) {
                    val interfaces = valueClass.interfaces
                    val annotationType: Class<*> = interfaces.single()
                    val nestedVisitor = visitor.visitAnnotation(name, ReflectClassUtilKt.getClassId(annotationType)) ?: continue
                    visitAnnotationArguments(nestedVisitor, value as Annotation, annotationType)
                    continue
                }
                // Primitive-typed arguments arrive boxed from invoke, so these checks catch int,
                // boolean, char and similar elements.
                if (value is String || value is Number || value is Boolean || value is Char) {
                    visitor.visit(name, value)
                    continue
                }
                if (!valueClass.isArray) {
                    throw UnsupportedOperationException("Unsupported annotation argument value ($valueClass): $value")
                }
                // A null array visitor skips the whole argument, and its visitEnd is not called.
                val arrayVisitor = visitor.visitArray(name) ?: continue
                val componentType = valueClass.componentType
                // The component type of the array picks how each element is reported: as an enum
                // entry, a class literal, a nested annotation walked recursively, or a plain
                // value.
                if (componentType.isEnum) {
                    val enumClassId = ReflectClassUtilKt.getClassId(componentType)
                    for (element in value as Array<*>) {
                        arrayVisitor.visitEnum(enumClassId, Name.identifier((element as Enum<*>).name))
                    }
                } else if (componentType == Class::class.java) {
                    for (element in value as Array<*>) {
                        arrayVisitor.visitClassLiteral((element as Class<*>).toClassId())
                    }
                } else if (Annotation::class.java.isAssignableFrom(componentType)) {
                    for (element in value as Array<*>) {
                        val elementVisitor = arrayVisitor.visitAnnotation(ReflectClassUtilKt.getClassId(componentType)) ?: continue
                        visitAnnotationArguments(elementVisitor, element as Annotation, componentType)
                    }
                } else {
                    // Any other array, such as String[], passes each element unchanged to visit.
                    for (element in value as Array<*>) {
                        arrayVisitor.visit(element)
                    }
                }
                // Runs once after every element has been passed. visitor.visitEnd() likewise runs
                // after every argument.
                arrayVisitor.visitEnd()
            }
            visitor.visitEnd()
        }

        @JvmStatic
        fun toJson(support: LitePalSupport?, vararg excludedFields: String): String {
            // A null model gives an empty string instead of Gson's "null".
            if (support == null) {
                return ""
            }
            val builder = com.google.gson.GsonBuilder()
            // The spread copies the vararg names into a new array for FieldExclusionStrategy,
            // which decides which fields Gson skips.
            val strategy: com.google.gson.ExclusionStrategy = FieldExclusionStrategy(arrayOf(*excludedFields))
            // 排除策略同时用于序列化和反序列化
            builder.setExclusionStrategies(strategy)
            // A new Gson is built on every call, so exclusion settings never carry over between
            // calls.
            return builder.create().toJson(support)
        }
    }

    /**
     * A null descriptor or null overridden descriptors give an empty iterable, never null.
     */
    override fun getNeighbors(current: CallableMemberDescriptor?): Iterable<CallableMemberDescriptor> {
        val overridden = current?.overriddenDescriptors
        if (overridden == null) {
            return emptyList()
        }
        return overridden
    }

    /**
     * Each call returns a new, empty collection. TreeMap and TreeSet use natural ordering, so the
     * keys Gson later inserts must be mutually Comparable.
     */
    override fun construct(): Any {
        return when (kind) {
            3 -> TreeMap<Any, Any>()
            4 -> TreeSet<Any>()
            else -> ConcurrentSkipListMap<Any, Any>()
        }
    }
}
