package unnamed

import kotlinx.serialization.Serializable

@Serializable
class PaywallMessage(val uid: String? = null, val email: String? = null, val displayName: String? = null)

/** Reads the PWA's messages, skipping unknown keys. */
object JsonHolder {
    val Json = kotlinx.serialization.json.Json { ignoreUnknownKeys = true }
}
