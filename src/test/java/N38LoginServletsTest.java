/*
 * Starts N38ServidorSeguridad on a free port and the webapp under src/main/webapp in Jetty, then
 * drives the servlets over HTTP and checks status, Location, Set-Cookie and page text. arrancar
 * sets both servers and their static URLs once, so every test shares one session store. The
 * helpers chain: entrar signs in at /login for the star node URL, uidSesion follows it once for
 * the n38UidSesion cookie, and leer sends that cookie to a page.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.BeforeClass;
import org.junit.Test;

// The four servlets as web.xml deploys them, against the security server's stand-in in stubs/
public class N38LoginServletsTest
{
  private static String urlServidor;
  private static String urlWeb;

  @BeforeClass
  public static void arrancar() throws Exception
  {
    // Port 0 lets the OS pick a free port; it is closed again because the server's main takes a
    // number and binds it itself.
    ServerSocket socket = new ServerSocket(0);
    int puerto = socket.getLocalPort();
    socket.close();
    N38ServidorSeguridad.main(new String[] { String.valueOf(puerto) });
    urlServidor = "http://localhost:" + puerto;
    // N38API reads this property on each call, so the webapp's requests reach the /n38 context
    // here.
    System.setProperty("n38UrlServidor", urlServidor + "/n38");

    Server jetty = new Server(0);
    WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
    // Classes come from the test class path first, so the webapp and the server share one
    // N38InformacionRedireccion class.
    webapp.setParentLoaderPriority(true);
    jetty.setHandler(webapp);
    jetty.start();
    // Server(0) binds an ephemeral port, read back from the first connector after start.
    urlWeb = "http://localhost:" + ((ServerConnector)jetty.getConnectors()[0]).getLocalPort();
  }

  private static HttpURLConnection pedir(String url, String cabecera, String valor) throws Exception
  {
    HttpURLConnection conexion = (HttpURLConnection)new URL(url).openConnection();
    // Redirects are not followed so tests can assert on the 302 and its Location.
    conexion.setInstanceFollowRedirects(false);
    if (cabecera != null)
      conexion.setRequestProperty(cabecera, valor);
    return conexion;
  }

  private static String leer(String url, String uidSesion) throws Exception
  {
    return new String(pedir(urlWeb + url, "Cookie", "n38UidSesion=" + uidSesion).getInputStream().readAllBytes(), "UTF-8");
  }

  // The star node's URL as the stand-in's /login sends the browser to it
  private static String entrar(String usuario) throws Exception
  {
    return pedir(urlServidor + "/login?usuario=" + usuario + "&nodo=" + URLEncoder.encode(urlWeb + "/N38NodoEstrellaServlet", "UTF-8")
      + "&retorno=" + URLEncoder.encode(urlWeb + "/N38ServletSesion", "UTF-8"), null, null).getHeaderField("Location");
  }

  // The value of the cookie among those the answer sets, or null
  private static String cookie(HttpURLConnection respuesta, String nombre)
  {
    // Expects at least one Set-Cookie header; the value runs to the first semicolon, so
    // n38UidSesion=abc; Path=/ gives abc.
    for (String cookie : respuesta.getHeaderFields().get("Set-Cookie"))
      if (cookie.startsWith(nombre + "="))
        return cookie.substring(nombre.length() + 1, cookie.indexOf(';'));
    return null;
  }

  private static String uidSesion(String usuario) throws Exception
  {
    return cookie(pedir(entrar(usuario), null, null), "n38UidSesion");
  }

  @Test
  public void nodoEstrellaPoneLasCookiesYRedirige() throws Exception
  {
    String nodo = entrar("ana");
    String error = "/N38ErrorRedirecciones.jsp?n38idError=11-";
    String nodoPropio = "&nodo=" + urlWeb + "/N38NodoEstrellaServlet";
    // A dispatcher on another host than n38UrlServidor is not called, and the id stays unused
    assertEquals(urlWeb + error + "11" + nodoPropio, pedir(nodo.replace("%2F%2Flocalhost", "%2F%2F127.0.0.1"), null, null).getHeaderField("Location"));
    // The same id, still unconsumed, now yields three cookies and a 302 to the retorno URL given
    // at login.
    HttpURLConnection estrella = pedir(nodo, null, null);
    assertEquals(302, estrella.getResponseCode());
    assertEquals(urlWeb + "/N38ServletSesion", estrella.getHeaderField("Location"));
    assertEquals(3, estrella.getHeaderFields().get("Set-Cookie").size());
    assertNotNull(cookie(estrella, "n38UidSesion"));
    assertNotNull(cookie(estrella, "n38DominioUid"));
    assertNotNull(cookie(estrella, "n38Firma"));

    // The server's ids.remove makes each id single-use, so a second visit with it gets 11-12.
    assertEquals(urlWeb + error + "12" + nodoPropio, pedir(nodo, null, null).getHeaderField("Location"));
    // Without n38id or Referer the error goes to the webapp's own error page as 11-10; with a
    // Referer it goes back to that URL.
    assertEquals(urlWeb + error + "10" + nodoPropio, pedir(urlWeb + "/N38NodoEstrellaServlet", null, null).getHeaderField("Location"));
    assertEquals("http://dispatcher/x?n38idError=11-10" + nodoPropio,
      pedir(urlWeb + "/N38NodoEstrellaServlet", "Referer", "http://dispatcher/x").getHeaderField("Location"));
    // A dispatcher on the right host whose path answers no object also ends in 11-11.
    String fallido = "/N38NodoEstrellaServlet?n38id=x&n38UrlDispatcher=" + URLEncoder.encode(urlServidor + "/nada", "UTF-8");
    assertEquals(urlWeb + error + "11" + nodoPropio, pedir(urlWeb + fallido, null, null).getHeaderField("Location"));
  }

  @Test
  public void servletSesionMuestraLaSesionYSusParametros() throws Exception
  {
    String uid = uidSesion("luis");
    assertTrue(leer("/N38ServletSesion", uid).contains("<parametro id=\"usuario\"><valor>luis</valor></parametro>"));
    assertTrue(leer("/N38ServletSesion?PARAMETRO=usuario", uid).contains("<h2><center>luis</center></h2>"));
    assertTrue(leer("/N38ServletSesion?PARAMETRO=nada", uid).contains("No existe o es Nulo"));
    // The server answers no bytes for an invented uid, so n38PedirDocumento returns null and
    // N38API's request constructor throws code 12-10.
    assertTrue(leer("/N38ServletSesion", "inventada").contains("ERROR -> 12-10"));
    String sinCookie = new String(pedir(urlWeb + "/N38ServletSesion", null, null).getInputStream().readAllBytes(), "UTF-8");
    assertTrue(sinCookie.contains("Posiblemente no se haya hecho Login"));
  }

  @Test
  public void servletSesionAPISesionMuestraLaSesion() throws Exception
  {
    assertTrue(leer("/N38ServletSesionAPISesion", uidSesion("eva")).contains("<parametro id=\"usuario\"><valor>eva</valor></parametro>"));
  }

  @Test
  public void servletLoginAplicacionCreaUnaSesionNuevaCadaVez() throws Exception
  {
    // Each call creates a new session with a fresh uid and start time, so two pages for x1 differ;
    // an empty code gets an error document without elementos.
    String primera = leer("/N38ServletLoginAplicacion?APLICACION=x1", "");
    assertTrue(primera.contains("<parametro id=\"aplicacion\"><valor>x1</valor></parametro>"));
    assertNotEquals(primera, leer("/N38ServletLoginAplicacion?APLICACION=x1", ""));
    String vacia = leer("/N38ServletLoginAplicacion?APLICACION=", "");
    assertTrue(vacia.contains("<error>") && !vacia.contains("elementos"));
  }
}
