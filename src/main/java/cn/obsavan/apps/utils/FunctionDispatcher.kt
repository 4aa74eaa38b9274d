/*
 * Groups many unrelated single-method callbacks in one class, and classId picks what each shared
 * method does. The one-argument apply returns a file's last-modified time for 26, a directory
 * listing for 27 and a buffered reader for any other id, and the three-argument apply moves a
 * path. k rebuilds an object from a Bundle whose keys are base-36 strings of small integers, with
 * one key layout for each classId. n toggles a check box in a clicked row. The companion holds
 * static helpers that build a message and throw, plus a few arithmetic and string helpers.
 */
package cn.obsavan.apps.utils

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import cn.obsavan.mbrowser.R
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.c1
import com.google.android.exoplayer2.h
import com.google.android.exoplayer2.j1_2
import com.google.android.exoplayer2.l0_2
import com.google.android.exoplayer2.l1
import com.google.android.exoplayer2.m1_2
import com.google.android.exoplayer2.o0
import com.google.android.exoplayer2.p0
import com.google.android.exoplayer2.w0
import com.google.android.exoplayer2.util.Assertions
import com.google.android.gms.internal.fido.zzaas
import components.DefaultComponent
import java.io.File
import java.nio.file.CopyOption
import java.nio.file.Files
import java.nio.file.Path
import java.util.NoSuchElementException
import kotlin.reflect.jvm.internal.KotlinReflectionInternalError
import cn.obsavan.apps.App
import media.Component
import media.ComponentFactory
import org.apache.commons.codec.language.bm.Rule
import org.apache.commons.io.FileUtils
import org.apache.commons.io.function.IOFunction
import org.apache.commons.io.function.IOTriFunction

/**
 * classId is fixed at construction and only the single-argument apply and k read it; every other
 * override behaves the same for every id.
 */
class FunctionDispatcher(val classId: Int) : com.chad.library.adapter.base.d.c_2, h.a_2, ComponentFactory,
    Rule.RPattern, IOFunction<Any?, Any?>, IOTriFunction<Any?, Any?, Any?, Any?> {

    override fun apply(obj: Any?): Any? {
        when (classId) {
            // Each branch casts its argument, so id 26 needs a File and every other id needs a
            // Path; I/O errors propagate as IOException, and the Stream from Files.list has to be
            // closed by the caller.
            26 -> return FileUtils.lastModified(obj as File)
            27 -> return Files.list(obj as Path)
            else -> return Files.newBufferedReader(obj as Path)
        }
    }

    override fun apply(obj: Any?, obj2: Any?, obj3: Any?): Any? {
        // obj3 must be an array of CopyOption and is spread as the varargs of Files.move, so an
        // empty array moves the file with no options.
        return Files.move(obj as Path, obj2 as Path, *(obj3 as Array<out CopyOption>))
    }

    override fun isMatch(charSequence: CharSequence): Boolean {
        // Rule.d alone decides the match; this class adds no logic of its own.
        return Rule.d(charSequence)
    }

    override fun createComponents(): Array<Component> {
        // Each call returns a new array holding one fresh DefaultComponent.
        return arrayOf<Component>(DefaultComponent())
    }

    /**
     * Bundle keys are Integer.toString(n, 36), so field 10 is stored under "a" and field 1000
     * under "rs" (27·36+28); a classId not listed below falls through to the last branch.
     */
    override fun k(bundle: Bundle): h? {
        when (classId) {
            // ExoPlaybackException.a does all the work for id 2.
            2 -> return ExoPlaybackException.a(bundle)
            3 -> {
                // Branch 3 requires the type int under key "0" to be 0, and
                // Assertions.checkArgument throws IllegalArgumentException otherwise; the boolean
                // under "1" picks between the one-argument constructor, fed by the flag under "2",
                // and the no-argument one.
                Assertions.checkArgument(bundle.getInt(Integer.toString(0, 36), -1) == 0)
                val l0Var: l0_2
                if (bundle.getBoolean(Integer.toString(1, 36), false)) {
                    l0Var = l0_2(bundle.getBoolean(Integer.toString(2, 36), false))
                } else {
                    l0Var = l0_2()
                }
                return l0Var
            }
            4 -> {
                // Branch 4 copies text fields 0 to 6 and 22 to 30 straight into the builder, and
                // any absent key leaves that field null.
                val builder = p0.a_2()
                builder.a = bundle.getCharSequence(Integer.toString(0, 36))
                builder.b = bundle.getCharSequence(Integer.toString(1, 36))
                builder.c = bundle.getCharSequence(Integer.toString(2, 36))
                builder.d = bundle.getCharSequence(Integer.toString(3, 36))
                builder.e = bundle.getCharSequence(Integer.toString(4, 36))
                builder.f = bundle.getCharSequence(Integer.toString(5, 36))
                builder.g = bundle.getCharSequence(Integer.toString(6, 36))
                // The byte array is cloned so the builder never shares the Bundle's array, and its
                // type is set only when key 29 ("t") is present; otherwise it stays null.
                val byteArray = bundle.getByteArray(Integer.toString(10, 36))
                val byteArrayType: Int? = if (bundle.containsKey(Integer.toString(29, 36)))
                    Integer.valueOf(bundle.getInt(Integer.toString(29, 36))) else null
                builder.j = byteArray?.clone()
                builder.k = byteArrayType
                builder.l = bundle.getParcelable<Uri>(Integer.toString(11, 36))
                builder.w = bundle.getCharSequence(Integer.toString(22, 36))
                builder.x = bundle.getCharSequence(Integer.toString(23, 36))
                builder.y = bundle.getCharSequence(Integer.toString(24, 36))
                builder.B = bundle.getCharSequence(Integer.toString(27, 36))
                builder.C = bundle.getCharSequence(Integer.toString(28, 36))
                builder.D = bundle.getCharSequence(Integer.toString(30, 36))
                builder.E = bundle.getBundle(Integer.toString(1000, 36))
                // Nested bundles under keys 8 and 9 are both parsed by the same c1.a creator, and
                // a missing key or a null bundle leaves h or i unset.
                val containsKey = bundle.containsKey(Integer.toString(8, 36))
                val nestedCreator = c1.a
                if (containsKey) {
                    val nested = bundle.getBundle(Integer.toString(8, 36))
                    if (nested != null) {
                        builder.h = nestedCreator.k(nested) as c1?
                    }
                }
                if (bundle.containsKey(Integer.toString(9, 36))) {
                    val nested = bundle.getBundle(Integer.toString(9, 36))
                    if (nested != null) {
                        builder.i = nestedCreator.k(nested) as c1?
                    }
                }
                // Each int or boolean field is assigned only when its key exists, so a missing
                // value keeps the builder's own default rather than Bundle's 0 or false.
                if (bundle.containsKey(Integer.toString(12, 36))) {
                    builder.m = bundle.getInt(Integer.toString(12, 36))
                }
                if (bundle.containsKey(Integer.toString(13, 36))) {
                    builder.n = bundle.getInt(Integer.toString(13, 36))
                }
                if (bundle.containsKey(Integer.toString(14, 36))) {
                    builder.o = bundle.getInt(Integer.toString(14, 36))
                }
                if (bundle.containsKey(Integer.toString(15, 36))) {
                    builder.p = bundle.getBoolean(Integer.toString(15, 36))
                }
                if (bundle.containsKey(Integer.toString(16, 36))) {
                    builder.q = bundle.getInt(Integer.toString(16, 36))
                }
                if (bundle.containsKey(Integer.toString(17, 36))) {
                    builder.r = bundle.getInt(Integer.toString(17, 36))
                }
                if (bundle.containsKey(Integer.toString(18, 36))) {
                    builder.s = bundle.getInt(Integer.toString(18, 36))
                }
                if (bundle.containsKey(Integer.toString(19, 36))) {
                    builder.t = bundle.getInt(Integer.toString(19, 36))
                }
                if (bundle.containsKey(Integer.toString(20, 36))) {
                    builder.u = bundle.getInt(Integer.toString(20, 36))
                }
                if (bundle.containsKey(Integer.toString(21, 36))) {
                    builder.v = bundle.getInt(Integer.toString(21, 36))
                }
                if (bundle.containsKey(Integer.toString(25, 36))) {
                    builder.z = bundle.getInt(Integer.toString(25, 36))
                }
                if (bundle.containsKey(Integer.toString(26, 36))) {
                    builder.A = bundle.getInt(Integer.toString(26, 36))
                }
                return p0(builder)
            }
            5 -> {
                // Branch 5 picks a constructor by the type read under key "0"; each case checks
                // that type again, and the check always passes because the value was just read.
                val i = bundle.getInt(Integer.toString(0, 36), -1)
                val l0Var2: c1?
                if (i == 0) {
                    Assertions.checkArgument(bundle.getInt(Integer.toString(0, 36), -1) == 0)
                    if (bundle.getBoolean(Integer.toString(1, 36), false)) {
                        l0Var2 = l0_2(bundle.getBoolean(Integer.toString(2, 36), false))
                    } else {
                        l0Var2 = l0_2()
                    }
                } else if (i == 1) {
                    Assertions.checkArgument(bundle.getInt(Integer.toString(0, 36), -1) == 1)
                    // A float of -1.0 under key "1" selects the no-argument constructor, and -1.0
                    // is also the default when the key is missing.
                    val f = bundle.getFloat(Integer.toString(1, 36), -1.0f)
                    if (f == -1.0f) {
                        l0Var2 = w0()
                    } else {
                        l0Var2 = w0(f)
                    }
                } else if (i == 2) {
                    Assertions.checkArgument(bundle.getInt(Integer.toString(0, 36), -1) == 2)
                    // A missing count defaults to 5, and a float of -1.0 under "2", which is also
                    // its default, selects the one-argument form.
                    val i2 = bundle.getInt(Integer.toString(1, 36), 5)
                    val f2 = bundle.getFloat(Integer.toString(2, 36), -1.0f)
                    if (f2 == -1.0f) {
                        l0Var2 = j1_2(i2)
                    } else {
                        l0Var2 = j1_2(i2, f2)
                    }
                } else if (i == 3) {
                    Assertions.checkArgument(bundle.getInt(Integer.toString(0, 36), -1) == 3)
                    if (bundle.getBoolean(Integer.toString(1, 36), false)) {
                        l0Var2 = l1(bundle.getBoolean(Integer.toString(2, 36), false))
                    } else {
                        l0Var2 = l1()
                    }
                } else {
                    // An unknown type is logged with its value and yields null instead of
                    // throwing.
                    App.log(StringFormat.withPrefix(i, "Unknown RatingType: "))
                    l0Var2 = null
                }
                return l0Var2
            }
            else -> {
                // The last branch reads an optional nested item under "1" and an optional settings
                // bundle under "7", and each stays null when its bundle is absent.
                val itemBundle = bundle.getBundle(Integer.toString(1, 36))
                val k = if (itemBundle != null) o0.g_2.k(itemBundle) as o0? else null
                // Long fields 2, 3, 4 and 10 default to -9223372036854775807 when missing, while
                // fields 9 and 13 default to 0.
                val j = bundle.getLong(Integer.toString(2, 36), -9223372036854775807L)
                val j2 = bundle.getLong(Integer.toString(3, 36), -9223372036854775807L)
                val j3 = bundle.getLong(Integer.toString(4, 36), -9223372036854775807L)
                val z = bundle.getBoolean(Integer.toString(5, 36), false)
                val z2 = bundle.getBoolean(Integer.toString(6, 36), false)
                val settingsBundle = bundle.getBundle(Integer.toString(7, 36))
                // The settings bundle's three longs default to -9223372036854775807 and its two
                // floats to -3.4028235E38 when absent.
                val d = if (settingsBundle != null) o0.d(
                    settingsBundle.getLong(Integer.toString(0, 36), -9223372036854775807L),
                    settingsBundle.getLong(Integer.toString(1, 36), -9223372036854775807L),
                    settingsBundle.getLong(Integer.toString(2, 36), -9223372036854775807L),
                    settingsBundle.getFloat(Integer.toString(3, 36), -3.4028235E38f),
                    settingsBundle.getFloat(Integer.toString(4, 36), -3.4028235E38f)
                ) else null
                val z3 = bundle.getBoolean(Integer.toString(8, 36), false)
                val j4 = bundle.getLong(Integer.toString(9, 36), 0L)
                val j5 = bundle.getLong(Integer.toString(10, 36), -9223372036854775807L)
                val i = bundle.getInt(Integer.toString(11, 36), 0)
                val i2 = bundle.getInt(Integer.toString(12, 36), 0)
                val j6 = bundle.getLong(Integer.toString(13, 36), 0L)
                val cVar = m1_2.c_2()
                // All values but one go through the single call to b; the flag from key 8 is then
                // set on p separately.
                cVar.b(m1_2.c_2.w, k, null, j, j2, j3, z, z2, d, j4, j5, i, i2, j6)
                cVar.p = z3
                return cVar
            }
        }
    }

    override fun n(dVar: com.chad.library.adapter.base.d, view: View, i: Int) {
        // findViewById returns null when the row has no view with id check, and then the click
        // does nothing; otherwise each click flips the box's state.
        val compoundButton: CompoundButton? = view.findViewById<CheckBox>(R.id.check)
        if (compoundButton != null) {
            compoundButton.isChecked = !compoundButton.isChecked
        }
    }

    /**
     * Every throw helper below builds its message from the parts it is given and always throws, so
     * none of them returns normally.
     */
    companion object {
        @JvmStatic
        fun throwIllegalStateFrom(buffer: StringBuffer) {
            val s = buffer.toString()
            throw IllegalStateException(s)
        }

        @JvmStatic
        fun appendAndThrowIllegalArgument(builder: StringBuilder, value: Any?) {
            builder.append(value)
            val s = builder.toString()
            throw IllegalArgumentException(s)
        }

        @JvmStatic
        fun throwIllegalArgument() {
            throw IllegalArgumentException()
        }

        @JvmStatic
        fun throwIllegalStateWith(value: Any?, message: String) {
            throw IllegalStateException(StringBuilder(message).append(value).toString())
        }

        @JvmStatic
        fun throwIllegalState(message: String) {
            throw IllegalStateException(message)
        }

        @JvmStatic
        fun throwAssertion(message: String, first: Any?, second: Any?) {
            val s = StringBuilder(message).append(first).append(second).toString()
            throw AssertionError(s)
        }

        @JvmStatic
        fun throwUnsupported(message: String) {
            throw UnsupportedOperationException(message)
        }

        @JvmStatic
        fun throwNoSuchElement(message: String) {
            throw NoSuchElementException(message)
        }

        @JvmStatic
        fun computedSizePlus(value: Int, first: Int, second: Int, third: Int): Int {
            // The result is the value from zzaas.zzE plus the three sizes.
            return zzaas.zzE(value) + first + second + third
        }

        @JvmStatic
        fun combineHash(offset: Int, multiplier: Int, text: String): Int {
            // Example: offset 1, multiplier 31 and text "a" (hashCode 97) give (97+1)·31 = 3038;
            // Int arithmetic wraps silently on overflow.
            return (text.hashCode() + offset) * multiplier
        }

        @JvmStatic
        fun concatWithException(message: String, e: Exception): String {
            return StringBuilder(message).append(e).toString()
        }

        @JvmStatic
        fun appendResolved(factory: kotlin.jvm.internal.p, type: Class<*>, builder: StringBuilder): String {
            // The caller's builder is changed in place as well as its text being returned.
            builder.append(factory.b(type))
            return builder.toString()
        }

        @JvmStatic
        fun builderOf(first: String, second: String, third: String): StringBuilder {
            // Returns the builder rather than a String so the caller can keep appending.
            return StringBuilder(first).append(second).append(third)
        }

        @JvmStatic
        fun throwIllegalStateNoMessage() {
            throw IllegalStateException()
        }

        @JvmStatic
        fun throwIllegalArgumentWithChar(value: Any?, code: Int, message: String) {
            // code is appended as a char, so 41 adds ')' after the value.
            val s = StringBuilder(message).append(value).append(code.toChar()).toString()
            throw IllegalArgumentException(s)
        }

        @JvmStatic
        fun throwReflectionError(value: Any?, message: String) {
            throw KotlinReflectionInternalError(StringBuilder(message).append(value).toString())
        }

        @JvmStatic
        fun throwIndexOutOfBounds(message: String) {
            throw IndexOutOfBoundsException(message)
        }

        @JvmStatic
        fun throwIllegalStateWithPair(message: String, first: Any?, second: Any?) {
            throw IllegalStateException(StringBuilder(message).append(first).append(second).toString())
        }
    }
}
