/*
 * Runs the wrapped task with zzb swapped in through zzmm.zzc. The value that call returns is
 * swapped back in the finally block, even when the task throws.
 */
package com.google.android.gms.internal.fido

import kotlin.jvm.internal.Ref

class zznn(
  private val zza: Ref.ObjectRef<zznr?>,
  private val zzb: zzng,
  private val zzc: Runnable,
) : Runnable {
  override fun run() {
    // Refuses to run once the holder is set.
    if (zza.element != null) throw NullPointerException()
    val current = zzmm.zzd()
    val previous = zzmm.zzc(current, zzb)
    try {
      zzc.run()
    } catch (e: Throwable) {
      // Passes the throwable to zzmi.zza and then rethrows it unchanged.
      zzmi.zza(e)
      throw e
    } finally {
      zzmm.zzc(current, previous)
    }
  }

  override fun toString(): String {
    return "propagating=[$zzc]"
  }
}
