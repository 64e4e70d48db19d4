/*
 * Settings changed at run time; requireEmailCode makes registration ask for an email code even
 * when the product config does not.
 */
package config

class RuntimeConfig {
    var requireEmailCode = false

    companion object {
        private val instance = RuntimeConfig()

        @JvmStatic
        fun getInstance(): RuntimeConfig {
            return instance
        }
    }
}
