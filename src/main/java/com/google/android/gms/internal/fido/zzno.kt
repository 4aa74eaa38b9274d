/*
 * Builds wrappers that capture zzmm.zzb(false) when they are created, not when they run, and pair
 * it with the given runnable or delegate.
 */
package com.google.android.gms.internal.fido

import android.annotation.SuppressLint
import java.util.Random
import kotlin.jvm.internal.Ref

@SuppressLint("TikTok.UnpropagatedTraceOnStartActivity")
object zzno {

  init {
    Math.abs(Random().nextInt())
    HashMap<Any, Any>()
  }

  @JvmStatic
  fun zza(runnable: Runnable): Runnable {
    val scope = zzmm.zzb(false)
    // The holder starts empty, and zznn.run needs it empty or it throws.
    val holder = Ref.ObjectRef<zznr?>()
    return zznn(holder, scope, runnable)
  }

  @JvmStatic
  fun zzb(delegate: zzxo): zzxo {
    val scope = zzmm.zzb(false)
    return zznl(scope, delegate)
  }

  @JvmStatic
  fun zzc(delegate: zzxp): zzxp {
    val scope = zzmm.zzb(false)
    return zznm(scope, delegate)
  }
}
