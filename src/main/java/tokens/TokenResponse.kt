/*
 * Turns an access token into a response; a null token gives a null token string.
 */
package tokens

class AccessToken(@JvmField val token: String)

class TokenResponse(@JvmField val token: String?)

object TokenResultFactory {
    @JvmStatic
    fun create(token: AccessToken?): TokenResponse = TokenResponse(token?.token)
}
