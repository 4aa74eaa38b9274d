/*
 * Bundles several small interface implementations into one class, with the int passed to the
 * constructor choosing which behaviour a shared method runs. Some methods act on paths through
 * java.nio Files, one picks media extractors, one finds an optional FLAC extractor constructor by
 * reflection, and one rebuilds an object from a Bundle. Static helpers build messages and throw
 * exceptions. Checked IOExceptions are passed through rethrowUnchecked, so they escape without
 * being declared or wrapped.
 */
package com.google.android.exoplayer2;

import android.os.Bundle;

import androidx.compose.ui.text.TextStyle;

import ac3.Ac3Extractor;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.PlaceholderDataSource;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.BundleableUtil;
import com.google.android.gms.internal.fido.zzaef;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import extractor.Extractor;
import extractor.Extractors;
import extractor.ExtractorsFactory;

import mp3.Mp3Extractor;

import app.text.RecordList;

import ts.AdtsExtractor;
import ts.TsExtractor;

import wav.WavExtractor;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import kotlin.NoWhenBranchMatchedException;

import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOQuadFunction;
import org.apache.commons.io.function.IOTriFunction;

public final class i1_2
implements h.a_2,
DataSource.Factory,
Extractors.ExtensionLoader.ConstructorSupplier,
ExtractorsFactory,
IOTriFunction,
IOFunction,
IOQuadFunction {
    // Selects which variant the shared interface methods run.
    public final int kind;

    public i1_2(int n) {
        this.kind = n;
    }

    public static void throwFileNotFound(String prefix, Object first, Object second) throws FileNotFoundException {
        throw new FileNotFoundException(new StringBuilder(prefix).append(first).append(second).toString());
    }

    public static void throwIllegalStateFromBuilder(StringBuilder stringBuilder, Object object) {
        throw new IllegalStateException(stringBuilder.append(object).toString());
    }

    public static void throwIllegalArgument(Throwable throwable) {
        throw new IllegalArgumentException(throwable);
    }

    /**
     * The EOFException is caught straight away and rethrown through rethrowUnchecked, so it
     * reaches the caller unchanged while this method declares no checked exception. The same
     * pattern is used for the IOExceptions below.
     */
    public static void throwEofException() {
        try {
            throw new EOFException();
        }
        catch (Throwable throwable) {
            throw i1_2.rethrowUnchecked(throwable);
        }
    }

    public static void throwIoException(Object object, String string) {
        try {
            throw new IOException(new StringBuilder(string).append(object).toString());
        }
        catch (Throwable throwable) {
            throw i1_2.rethrowUnchecked(throwable);
        }
    }

    public static void throwNoWhenBranchMatched() {
        throw new NoWhenBranchMatchedException();
    }

    public static void throwIllegalStateWithMessage(Object object, String string) {
        throw new IllegalStateException(new StringBuilder(string).append(object).toString());
    }

    /**
     * Adds base to the style's hash, then multiplies. For example, base 3 and multiplier 31 give
     * (hash + 3) * 31.
     */
    public static int combineHash(int base, int multiplier, TextStyle textStyle) {
        return (textStyle.hashCode() + base) * multiplier;
    }

    /**
     * For example, prefix "[", first 2, separator "," and second 5 give "[2,5".
     */
    public static String joinParts(int first, int second, String prefix, String separator) {
        return new StringBuilder(prefix).append(first).append(separator).append(second).toString();
    }

    /**
     * The number is appended before the suffix, which differs from the parameter order. For
     * example, ("a", "b", "c", "!", 7) gives "abc7!".
     */
    public static String concatFields(String prefix, String first, String second, String suffix, int number) {
        return new StringBuilder(prefix).append(first).append(second).append(number).append(suffix).toString();
    }

    /**
     * Mutates the caller's builder and returns the whole accumulated text, not just the two
     * appended parts.
     */
    public static String appendAndGet(StringBuilder stringBuilder, String string, char c) {
        stringBuilder.append(string);
        stringBuilder.append(c);
        return stringBuilder.toString();
    }

    public static void throwNoSuchElement() {
        throw new NoSuchElementException();
    }

    public static void throwRewriteOverflow(int index, Object first, Object second) {
        // The message joins first, then second, then index, with no separators.
        throw new Error("Trying to rewrite " + first + second + index + " but this won't fit in the rewrite array");
    }

    public static void throwIoExceptionWithIndex(int index, String prefix) {
        try {
            throw new IOException(new StringBuilder(prefix).append(index).toString());
        }
        catch (Throwable throwable) {
            throw i1_2.rethrowUnchecked(throwable);
        }
    }

    public static void throwIntegerValueError(Object suffix, int capacity, long value) throws zzaef {
        // capacity only sizes the builder's initial buffer and puts no limit on the message
        // length.
        throw new zzaef(new StringBuilder(capacity).append("Integer value ").append(value).append(suffix).toString());
    }

    public static void throwIllegalStateWithValue(Object object, String string) {
        throw new IllegalStateException(new StringBuilder(string).append(object).toString());
    }

    @Override
    public Constructor getConstructor() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Boolean.TRUE.equals is used so that a null or non-Boolean result counts as unavailable.
        // A missing class or method is not caught here and reaches the caller as the declared
        // reflection exception.
        if (Boolean.TRUE.equals(Class.forName("com.google.android.exoplayer2.ext.flac.FlacLibrary").getMethod("isAvailable", new Class[0]).invoke(null, new Object[0]))) {
            return Class.forName("com.google.android.exoplayer2.ext.flac.FlacExtractor").asSubclass(Extractor.class).getConstructor(Integer.TYPE);
        }
        // Null means the library reports itself unavailable.
        return null;
    }

    @Override
    public Object apply(Object first, Object second, Object third) {
        int n = this.kind;
        try {
            // The cast sits inside the try, so a ClassCastException is rethrown unchanged along
            // with any IOException.
            Path path = (Path)first;
            switch (n) {
                case 25: {
                    return Files.walk(path, ((Integer)second).intValue(), (FileVisitOption[])third);
                }
            }
            // Every kind other than 25 opens a byte channel, with second used as the open-option
            // set.
            return Files.newByteChannel((Path)first, (Set)second, (FileAttribute[])third);
        }
        catch (Throwable throwable) {
            throw i1_2.rethrowUnchecked(throwable);
        }
    }

    @Override
    public DataSource createDataSource() {
        return PlaceholderDataSource.e();
    }

    @Override
    public Extractor[] createExtractors() {
        int n = this.kind;
        switch (n) {
            case 10: {
                // Each listed kind yields a one-element array.
                return new Extractor[]{new Mp3Extractor(0)};
            }
            case 13: {
                return new Extractor[]{new Ac3Extractor()};
            }
            case 17: {
                return new Extractor[]{new AdtsExtractor()};
            }
            case 18: {
                return new Extractor[]{new TsExtractor()};
            }
        }
        // Any unlisted kind falls back to WAV.
        return new Extractor[]{new WavExtractor()};
    }

    @Override
    public h k(Bundle bundle) {
        int n = this.kind;
        switch (n) {
            case 0: {
                h playbackSetting;
                // Integer.toString(n, 36) gives the keys "0" to "4". Key "0" defaults to -1, so a
                // bundle without it fails this check.
                Assertions.checkArgument(bundle.getInt(Integer.toString(0, 36), -1) == 2);
                int count = bundle.getInt(Integer.toString(1, 36), 5);
                float f = bundle.getFloat(Integer.toString(2, 36), -1.0f);
                // -1 is the sentinel for "no float stored". For example, a bundle holding {"0": 2,
                // "1": 3} yields new j1_2(3), and a stored value of exactly -1.0f takes the same
                // path.
                if (f == -1.0f) {
                    playbackSetting = new j1_2(count);
                    return playbackSetting;
                }
                playbackSetting = new j1_2(count, f);
                return playbackSetting;
            }
        }
        // The nested bundle must be present. Within it, a missing list becomes an empty list and a
        // missing string becomes "".
        Bundle groupBundle = Assertions.checkNotNull(bundle.getBundle(Integer.toString(0, 36)));
        ArrayList<Bundle> arrayList = groupBundle.getParcelableArrayList(Integer.toString(0, 36));
        List list = arrayList == null ? ImmutableList.of() : BundleableUtil.fromBundleList(j0_2.L, arrayList);
        RecordList recordList = new RecordList(groupBundle.getString(Integer.toString(1, 36), ""), (j0_2[])list.toArray(new j0_2[0]));
        int[] intArray = bundle.getIntArray(Integer.toString(1, 36));
        int length = recordList.list;
        // Missing arrays default to zero- or false-filled arrays sized by recordList.list. Arrays
        // that are present are not checked against that length here.
        int[] intValues = MoreObjects.firstNonNull(intArray, new int[length]);
        boolean[] booleanValues = MoreObjects.firstNonNull(bundle.getBooleanArray(Integer.toString(3, 36)), new boolean[length]);
        // The outer bundle's key "2" is not read in this path.
        boolean flag = bundle.getBoolean(Integer.toString(4, 36), false);
        return new n1_2.a_2(recordList, flag, intValues, booleanValues);
    }

    @Override
    public Object apply(Object object) {
        try {
            // An IOException from Files.size is rethrown unchecked, not wrapped.
            return Files.size((Path)object);
        }
        catch (Throwable throwable) {
            throw i1_2.rethrowUnchecked(throwable);
        }
    }

    @Override
    public Object apply(Object first, Object second, Object third, Object fourth) throws IOException {
        int n = this.kind;
        Path path = (Path)first;
        String string = (String)second;
        switch (n) {
            case 27: {
                // Kind 27 sets the named attribute. Every other kind creates a temp file, using
                // second as the prefix and third as the suffix. Because this method declares
                // IOException, errors propagate directly.
                return Files.setAttribute(path, string, third, (LinkOption[])fourth);
            }
        }
        return Files.createTempFile(path, string, (String)third, (FileAttribute[])fourth);
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        // Because T is erased, the cast is unchecked and always succeeds, so the original
        // throwable is thrown. The RuntimeException return type is never produced. It lets callers
        // write "throw rethrowUnchecked(t)" so the compiler treats the statement as terminating.
        throw (T) throwable;
    }
}
