package cn.obsavan.apps.utils;

import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.compose.foundation.shape.RoundedCornerShapeKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.draw.ClipKt;
import androidx.compose.ui.unit.Dp;

import cn.obsavan.ativitity.BookmarkEditorActivity;

import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Log;
import com.google.android.gms.internal.fido.zzacb;
import com.google.android.gms.internal.fido.zzacc;
import com.google.common.base.VerifyException;
import com.google.common.io.BaseEncoding;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;
import java.util.Set;

import media.ContainerExtractor;
import media.ExtractorFactory;
import media.ExtractorRegistry;

import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOQuadFunction;
import org.apache.commons.io.function.IOTriFunction;
import org.apache.commons.io.output.AbstractByteArrayOutputStream;
import org.apache.commons.io.output.ThresholdingOutputStream;

import primaryformat.PrimaryExtractor;
import secondaryformat.SecondaryExtractor;

/**
 * One shared implementation of several callback interfaces; {@link #kind} selects the behaviour.
 */
public final class UtilityAdapter implements ActivityResultCallback,
    com.google.android.exoplayer2.h.a_2,
    ExtractorRegistry.Loader.ConstructorProvider,
    com.chad.library.adapter.base.listener.OnItemLongClickListener,
    ExtractorFactory,
    IOTriFunction,
    IOFunction,
    IOQuadFunction,
    AbstractByteArrayOutputStream.InputStreamConstructor {
    /**
     * Selects the branch used by apply and createExtractors.
     */
    public final int kind;

    public UtilityAdapter(int i) {
        this.kind = i;
    }

    public static void throwAssertion(Object o) {
        throw new AssertionError(o);
    }

    public static void throwRewriteError(Object o, Object o2) {
        // Both values are appended with no separator, e.g. "Trying to rewrite ab" for "a" and "b".
        throw new Error("Trying to rewrite ".concat(String.valueOf(o)).concat(String.valueOf(o2)));
    }

    public static void throwIllegalArgument(Object o, String str) {
        // The message is str followed by the value.
        throw new IllegalArgumentException(str.concat(String.valueOf(o)));
    }

    public static void rewriteIllegalState(Object o, String str, Object o2, Object o3, Object o4, Object o5) {
        throw new IllegalStateException(str.concat(String.valueOf(o)).concat(String.valueOf(o2)).concat(String.valueOf(o3)).concat(String.valueOf(o4)).concat(String.valueOf(o5)));
    }

    public static void throwFidoError(String str) {
        // The checked exception leaves through sneakyThrow without a throws clause.
        throw sneakyThrow(new zzacc(str));
    }

    public static void logWarning(String str, String str2, String str3) {
        Log.w(str3, str.concat(String.valueOf(str2)));
    }

    public static void throwIoError(String str, Throwable th) {
        throw sneakyThrow(new IOException(str, th));
    }

    public static void throwVerifyError(String str) {
        throw new VerifyException(str);
    }

    public static int linearIndex(int i, int i2, int i3, int i4) {
        // No overflow check; int arithmetic wraps. Example: (5, 2, 4, 1) gives (5-2)*4+1 = 13.
        return ((i - i2) * i3) + i4;
    }

    public static Modifier clipRounded(Modifier modifier, float f) {
        // f is taken as a dp value for the corner radius.
        return ClipKt.clip(modifier, RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(f)));
    }

    /**
     * The number goes after the text, e.g. (7, "id") gives "id7".
     */
    public static String appendInt(int i, String str) {
        StringBuilder sb = new StringBuilder();
        sb.append(str);
        sb.append(i);
        return sb.toString();
    }

    public static String concatFour(String str, String str2, String str3, String str4) {
        return str + str2 + str3 + str4;
    }

    public static void throwInvalidWireType() {
        throw sneakyThrow(new zzacb("Protocol message tag had invalid wire type."));
    }

    public static void throwIndexOutOfBounds(int i, int i2, Object obj) {
        // i is only the builder's initial capacity, not part of the message
        throw new IndexOutOfBoundsException(new StringBuilder(i).append(obj).append(i2).toString());
    }

    public static void throwDecodingError(int i, String str) throws BaseEncoding.DecodingException {
        // Message is str followed by i with no separator.
        StringBuilder sb = new StringBuilder(str);
        sb.append(i);
        throw new BaseEncoding.DecodingException(sb.toString());
    }

    public static void throwIoWithValue(long j, String str) throws IOException {
        StringBuilder sb = new StringBuilder(str);
        sb.append(j);
        throw new IOException(sb.toString());
    }

    @Override
    public final Constructor provideConstructor() throws ClassNotFoundException, NoSuchMethodException {
        // Looked up by name on each call; fails if the class is absent, is not a
        // ContainerExtractor, or has no public no-arg constructor.
        return Class.forName("com.google.android.exoplayer2.decoder.midi.MidiExtractor").asSubclass(ContainerExtractor.class).getConstructor(new Class[0]);
    }

    @Override
    public final Object apply(Object obj) {
        try {
            switch (this.kind) {
                case 23:
                    // Files.readAllLines below decodes as UTF-8.
                    return Files.readAllBytes((Path) obj);
                case 24:
                    return Files.readAllLines((Path) obj);
                case 26:
                    return Files.readSymbolicLink((Path) obj);
                default:
                    // Every other kind expects a ThresholdingOutputStream; a wrong type throws
                    // ClassCastException.
                    return ThresholdingOutputStream.c((ThresholdingOutputStream) obj);
            }
        } catch (Throwable th) {
            // IOException and other checked exceptions leave unchanged, though apply declares
            // none.
            throw sneakyThrow(th);
        }
    }

    @Override
    public final InputStream construct(byte[] bytes, int i, int i2) {
        // The stream reads bytes from offset i for i2 bytes, clamped to the array end, over the
        // same array.
        return new ByteArrayInputStream(bytes, i, i2);
    }

    @Override
    public final boolean onItemLongClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int i) {
        int i2 = BookmarkEditorActivity.ROOT_FOLDER_ID;
        // Always reports false.
        return false;
    }

    @Override
    public final ContainerExtractor[] createExtractors() {
        switch (this.kind) {
            // Kind 17 gets the primary extractor and every other kind the secondary; each call
            // builds a new instance.
            case 17:
                return new ContainerExtractor[]{new PrimaryExtractor()};
            default:
                return new ContainerExtractor[]{new SecondaryExtractor()};
        }
    }

    @Override
    public final com.google.android.exoplayer2.h k(Bundle bundle) {
        com.google.android.exoplayer2.o0.a_2.a_3 builder = new com.google.android.exoplayer2.o0.a_2.a_3();
        // Keys are the indexes 0 to 4 in base 36, i.e. "0" to "4".
        long startPosition = bundle.getLong(Integer.toString(0, 36), 0L);
        // A negative start throws IllegalArgumentException.
        Assertions.checkArgument(startPosition >= 0);
        builder.a = startPosition;
        // Long.MIN_VALUE is the default; any other negative end throws, e.g. -1.
        long endPosition = bundle.getLong(Integer.toString(1, 36), Long.MIN_VALUE);
        Assertions.checkArgument(endPosition == Long.MIN_VALUE || endPosition >= 0);
        builder.b = endPosition;
        // Missing flags default to false.
        builder.c = bundle.getBoolean(Integer.toString(2, 36), false);
        builder.d = bundle.getBoolean(Integer.toString(3, 36), false);
        builder.e = bundle.getBoolean(Integer.toString(4, 36), false);
        return new com.google.android.exoplayer2.o0.b_2(builder);
    }

    public final void onActivityResult(Object obj) {
        ((Boolean) obj).booleanValue();
    }

    public final Object apply(Object obj, Object obj2, Object obj3) {
        try {
            switch (this.kind) {
                case 22:
                    // An empty options array makes Files.write create or truncate the file.
                    return Files.write((Path) obj, (byte[]) obj2, (OpenOption[]) obj3);
                default:
                    // Every kind other than 22 creates a temp file from prefix, suffix and
                    // attributes.
                    return Files.createTempFile((String) obj, (String) obj2, (FileAttribute[]) obj3);
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @Override
    public final Object apply(Object obj, Object obj2, Object obj3, Object obj4) throws IOException {
        // obj3 is the maximum depth; a null Integer throws on unboxing.
        return Files.walkFileTree((Path) obj, (Set) obj2, ((Integer) obj3).intValue(), (FileVisitor) obj4);
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the throwable leaves as is; callers write "throw
        // sneakyThrow(...)" to end the flow.
        throw (T) thrown;
    }
}
