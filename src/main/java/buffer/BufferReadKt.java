package buffer;

import functions.ValueCallback2;

import java.nio.ByteBuffer;

import kotlin.Unit;

import kotlinx.io.Buffer;
import kotlinx.io.Source;
import kotlinx.io.unsafe.UnsafeBufferOperations;

import logging.Logger2;

import org.jetbrains.annotations.NotNull;

public final class BufferReadKt {
    /**
     * Gives block a view of the head segment's readable bytes, then skips from the buffer as many
     * bytes as block advanced the view. An empty buffer is refused (Logger2.error throws).
     */
    public static final void readBuffer(@NotNull Source source, @NotNull ValueCallback2<? super ByteBuffer, Unit> block) {
        Buffer buffer = source.getBuffer();
        if (buffer.exhausted()) {
            Logger2.error("Buffer is empty");
            return;
        }

        // The head segment's bytes come as data[pos until limit]; readFromHead skips what is returned.
        UnsafeBufferOperations.INSTANCE.readFromHead(buffer, (data, pos, limit) -> {
            // The view's position starts at pos, not 0, so the consumed count is position minus pos.
            // For example, pos 16 and position 40 give 24.
            ByteBuffer byteBuffer = ByteBuffer.wrap(data, pos, limit - pos);
            block.invoke(byteBuffer);

            // Bytes consumed by the block
            int readCount = byteBuffer.position() - pos;
            if (readCount == 0) {
                return 0;
            }
            if (readCount < 0) {
                throw new IllegalStateException("Returned negative read bytes count");
            }
            if (readCount > limit - pos) {
                throw new IllegalStateException("Returned too many bytes");
            }
            return readCount;
        });
    }
}
