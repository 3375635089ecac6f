/*
 * Pairs a client-side cookie with an absolute expiry time, fixed when the holder is created.
 */
package electric.net.http;

import javax.servlet.http.Cookie;

/**
 * A cookie kept by the client for one host, with the time it expires (-1 for never).
 */
final class CookieHolder
{
  Cookie cookie;
  long expires;


  CookieHolder( Cookie cookie )
  {
    this.cookie = cookie;
    // Max-Age 60 gives now plus 60000 ms, and the 1000L keeps the product in long arithmetic.
    this.expires = cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000L;
  }


  boolean expired()
  {
    return expires != -1 && System.currentTimeMillis() > expires;
  }
}
