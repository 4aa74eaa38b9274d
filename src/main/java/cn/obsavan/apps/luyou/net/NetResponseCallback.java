/*
 * Holds two untyped fields whose meaning depends on the constructor used. With a NetCallbackItem
 * and a CountDownLatch it records a NetCallback outcome and releases a waiting thread; with the
 * no-argument constructor the fields become a reusable byte buffer and the DataOutputStream
 * writing into it, which serialize needs. The dialog constructor only stores its arguments.
 */
package cn.obsavan.apps.luyou.net;

import android.app.AlertDialog;

import common.ListHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

import com.google.android.exoplayer2.metadata.emsg.EventMessage;

import okhttp3.Headers;

import org.jetbrains.annotations.NotNull;

import ui.DialogHost;

public final class NetResponseCallback implements NetCallback {
    public final Object holder;
    public final Object latch;

    public NetResponseCallback() {
        holder = new ByteArrayOutputStream(512);
        latch = new DataOutputStream((OutputStream) holder);
    }

    @Override
    public void onSuccess(@NotNull String code, Headers headers) {
        NetCallbackItem netCallbackItem = (NetCallbackItem) holder;
        // The item is filled in before countDown, so a thread blocked on the latch sees the
        // finished result; each header is stored as a single name=value string.
        netCallbackItem.setCode(code);
        netCallbackItem.setState(0);
        if (headers != null) {
            int count = headers.size();
            for (int i = 0; i < count; ++i) {
                netCallbackItem.getHeaders().add(headers.name(i) + '=' + headers.value(i));
            }
        }
        ((CountDownLatch) latch).countDown();
    }

    public byte[] serialize(EventMessage request) {
        DataOutputStream out = (DataOutputStream) latch;
        ByteArrayOutputStream buf = (ByteArrayOutputStream) holder;
        // The buffer is reused between calls, so it is cleared first. Layout: scheme bytes, a zero
        // byte, the value (empty if null), a zero byte, duration and id as 8-byte longs, then the
        // message data. writeBytes keeps only the low byte of each char. For scheme "ab" and a
        // null value the header is 2+1+0+1+16 = 20 bytes before the data.
        buf.reset();
        try {
            out.writeBytes(request.schemeIdUri);
            out.writeByte(0);
            String gid = request.value;
            if (gid == null) gid = "";
            out.writeBytes(gid);
            out.writeByte(0);
            out.writeLong(request.durationMs);
            out.writeLong(request.id);
            out.write(request.messageData);
            out.flush();
            return buf.toByteArray();
        } catch (IOException e) {
            // Write failures go to the handler and are reported as a null result.
            ListHelper.handle(e);
            return null;
        }
    }

    @Override
    public void error(@NotNull String msg) {
        NetCallbackItem netCallbackItem = (NetCallbackItem) holder;
        netCallbackItem.setMsg(msg);
        // State -1 marks failure; only the message is set here, not the code.
        netCallbackItem.setState(-1);
        ((CountDownLatch) latch).countDown();
    }

    public NetResponseCallback(DialogHost item, AlertDialog dialog) {
        holder = dialog;
        latch = item;
    }

    public NetResponseCallback(NetCallbackItem netCallbackItem, CountDownLatch countDownLatch) {
        holder = netCallbackItem;
        latch = countDownLatch;
    }
}
