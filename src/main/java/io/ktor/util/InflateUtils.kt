/*
 * Inflates one chunk of compressed data into a heap ByteBuffer, feeds that chunk to the CRC and
 * writes it to a channel. It also adds a per-character String to CharArray conversion.
 */
package io.ktor.util

import io.ktor.utils.io.h
import java.nio.ByteBuffer
import java.util.zip.CRC32
import java.util.zip.Inflater

suspend fun inflateTo(
    inflater: Inflater,
    channel: h,
    buffer: ByteBuffer,
    crc: CRC32
): Int {
    buffer.clear()
    // buffer.array() needs a heap buffer. After clear the write starts at index 0 and may fill the
    // whole capacity.
    val deflated = inflater.inflate(buffer.array(), buffer.position(), buffer.remaining())

    buffer.position(buffer.position() + deflated)
    // Advancing the position by the inflated count and then flipping leaves exactly the new bytes
    // readable for the CRC and the write.
    buffer.flip()

    l_2.e(crc, buffer)

    io.ktor.utils.io.d.w(channel, buffer)

    return deflated
}

/**
 * Converts a [String] to the [CharArray].
 */
public fun String.toCharArray(): CharArray {
    return CharArray(length) { index: Int -> get(index) }
}
