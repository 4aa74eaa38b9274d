package buffer;

import callback.ValueCallback2;

import cn.obsavan.apps.utils.FunctionDispatcher;

import java.nio.ByteBuffer;

import kotlin.p;

import kotlinx.io.i_2;
import kotlinx.io.m;

import logging.Logger2;

import org.jetbrains.annotations.NotNull;

public final class BufferReadKt {
    /**
     * Gives block a view of the head segment's readable bytes, then skips from the buffer as many
     * bytes as block advanced the view. An empty buffer is only logged.
     */
    public static final void readBuffer(@NotNull m source, @NotNull ValueCallback2<? super ByteBuffer, p> block) {
        kotlinx.io.a_2 buffer = source.getBuffer();
        if (buffer.l0()) {
            Logger2.error("Buffer is empty");
            return;
        }

        i_2 segment = buffer.a;

        byte[] data = segment.a;
        int pos = segment.b;
        // The view's position starts at pos, not 0, so the consumed count is position minus pos.
        // For example, pos 16 and position 40 give 24.
        ByteBuffer byteBuffer = ByteBuffer.wrap(data, pos, segment.c - pos);
        block.invoke(byteBuffer);

        // Bytes consumed by the block
        int readCount = byteBuffer.position() - pos;
        if (readCount == 0) {
            return;
        }
        if (readCount < 0) {
            FunctionDispatcher.throwStateMessage("Returned negative read bytes count");
            return;
        }
        if (readCount > segment.b()) {
            FunctionDispatcher.throwStateMessage("Returned too many bytes");
            return;
        }
        buffer.skip(readCount);
    }
}
