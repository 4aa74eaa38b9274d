/*
 * Answers an authentication challenge by resending the request with Basic credentials built from
 * username and password. Returning null when the header was already sent stops further retries.
 */
package webdav

import okhttp3.Authenticator
import okhttp3.Credentials
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * 服务器要求认证时以 Basic 方式附上用户名和密码；已带过认证仍被拒绝时不再重试。
 */
class WebDavAuthenticator : Authenticator {
    var username = ""
    var password = ""

    override fun authenticate(route: Route?, response: Response): Request? {
        if (response.request.header("Authorization") != null) return null
        return response.request.newBuilder()
            .header("Authorization", Credentials.basic(username, password))
            .build()
    }
}
