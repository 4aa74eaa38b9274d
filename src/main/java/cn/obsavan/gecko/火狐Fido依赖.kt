/*
 * Keeps four FIDO classes referenced from code through a single static array.
 */
package cn.obsavan.gecko

import com.google.android.gms.fido.Fido
import com.google.android.gms.fido.fido2.api.common.Algorithm
import com.google.android.gms.fido.fido2.api.common.EC2Algorithm
import com.google.android.gms.fido.fido2.api.common.RSAAlgorithm

/** 引用火狐所需的 FIDO 相关类 */
object 火狐Fido依赖 {
    /**
     * No shown code reads this array; JvmField exposes it as a plain static field.
     */
    @Suppress("unused")
    @JvmField
    val 算法 = arrayOf(
        Algorithm::class.java,
        EC2Algorithm::class.java,
        RSAAlgorithm::class.java,
        Fido::class.java,
    )
}
