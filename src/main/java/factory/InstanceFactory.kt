package factory

/** Makes a new instance on request (cn.obsavan.apps.utils.AppUtils builds its collections through it). */
interface InstanceFactory {
    fun construct(): Any
}
