/*
 * Immutable serializable holder for a return URL, three cookie values and the cookie domain.
 * N38ServidorSeguridad builds one per sign-in at /login and hands it out once, serialized, to the
 * tipoNodo=servlet request that brings its id.
 */
package n38i.exe;

import java.io.Serializable;

public class N38InformacionRedireccion implements Serializable
{
  /**
   * ObjectInputStream rejects the object if the reading side's class declares a different value.
   */
  private static final long serialVersionUID = 1L;

  private String urlRetorno = null;
  private String cookieSesionUid = null;
  private String cookieDominioUid = null;
  private String cookieFirma = null;
  private String dominioCookies = null;

  public N38InformacionRedireccion(String urlRetorno, String cookieSesionUid, String cookieDominioUid, String cookieFirma, String dominioCookies)
  {
    this.urlRetorno = urlRetorno;
    this.cookieSesionUid = cookieSesionUid;
    this.cookieDominioUid = cookieDominioUid;
    this.cookieFirma = cookieFirma;
    this.dominioCookies = dominioCookies;
  }

  public String getUrlRetorno()
  {
    return this.urlRetorno;
  }

  public String getCookieSesionUid()
  {
    return this.cookieSesionUid;
  }

  public String getCookieDominioUid()
  {
    return this.cookieDominioUid;
  }

  public String getCookieFirma()
  {
    return this.cookieFirma;
  }

  public String getDominioCookies()
  {
    return this.dominioCookies;
  }
}
