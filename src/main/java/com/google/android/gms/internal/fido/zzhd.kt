/*
 * Holds a shared-storage configuration as an immutable value with field-by-field equality, getters
 * for some fields and one eligibility check. zzg runs its checks in a fixed order, and the first
 * condition that fails decides the returned code.
 */
package com.google.android.gms.internal.fido

import java.util.Objects

class zzhd(
  private val shouldUseSharedStorage: Boolean,
  private val enabledBackings: List<zzzr>,
  private val secret: zzaaj,
  private val dirPath: String,
  private val gmsCoreDirPath: String,
  private val includeStaticConfigPackages: List<@JvmSuppressWildcards String>,
  private val excludeStaticConfigPackages: List<@JvmSuppressWildcards String>,
  private val hasStorageInfoFromGms: Boolean,
  private val allowEmptySnapshotToken: Boolean,
  private val enableCommitV2Api: Boolean,
  private val clientFlags: zzeb,
) {
  /**
   * Compares all eleven fields, including clientFlags. The hash uses only a subset of them, so
   * equal objects still hash equally.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is zzhd) return false
    return shouldUseSharedStorage == other.shouldUseSharedStorage &&
      enabledBackings == other.enabledBackings &&
      secret == other.secret &&
      dirPath == other.dirPath &&
      gmsCoreDirPath == other.gmsCoreDirPath &&
      includeStaticConfigPackages == other.includeStaticConfigPackages &&
      excludeStaticConfigPackages == other.excludeStaticConfigPackages &&
      hasStorageInfoFromGms == other.hasStorageInfoFromGms &&
      allowEmptySnapshotToken == other.allowEmptySnapshotToken &&
      enableCommitV2Api == other.enableCommitV2Api &&
      clientFlags == other.clientFlags
  }

  // clientFlags is left out of the hash.
  override fun hashCode(): Int =
    Objects.hash(
      shouldUseSharedStorage,
      enabledBackings,
      secret,
      dirPath,
      gmsCoreDirPath,
      includeStaticConfigPackages,
      excludeStaticConfigPackages,
      hasStorageInfoFromGms,
      allowEmptySnapshotToken,
      enableCommitV2Api,
    )

  override fun toString(): String =
    "SharedStorageInfo(shouldUseSharedStorage=$shouldUseSharedStorage, " +
      "enabledBackings=$enabledBackings, secret=$secret, dirPath=$dirPath, " +
      "gmsCoreDirPath=$gmsCoreDirPath, includeStaticConfigPackages=$includeStaticConfigPackages, " +
      "excludeStaticConfigPackages=$excludeStaticConfigPackages, " +
      "hasStorageInfoFromGms=$hasStorageInfoFromGms, " +
      "allowEmptySnapshotToken=$allowEmptySnapshotToken, " +
      "enableCommitV2Api=$enableCommitV2Api, clientFlags=$clientFlags)"

  fun zza(): zzaaj = secret

  fun zzb(): String = dirPath

  fun zzc(): String = gmsCoreDirPath

  fun zzd(): Boolean = allowEmptySnapshotToken

  fun zze(): Boolean = enableCommitV2Api

  fun zzf(): zzeb = clientFlags

  /** Returns 0 if [callerPackageName] may use shared storage for [backingType], otherwise a reason code. */
  fun zzg(backingType: zzzr, callerPackageName: String): Int =
    when {
      // This check comes first, so 14 wins even when every later check would also fail.
      !hasStorageInfoFromGms -> 14
      // One code, 3, covers both shared storage being off and the backing type not being enabled.
      !shouldUseSharedStorage || !enabledBackings.contains(backingType) -> 3
      secret.zzb() == 0 -> 4
      // An empty include list allows every package. A non-empty list requires the caller to be in
      // it, whatever the exclude list holds.
      includeStaticConfigPackages.isNotEmpty() &&
        !includeStaticConfigPackages.contains(callerPackageName) -> 5
      // A package in both lists passes the include check and then gets 6 here.
      excludeStaticConfigPackages.contains(callerPackageName) -> 6
      else -> 0
    }
}
