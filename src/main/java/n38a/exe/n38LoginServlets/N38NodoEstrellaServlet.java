/*
 * Handles a browser redirected here by a dispatcher. When the request carries an n38id and an
 * n38UrlDispatcher whose scheme, host and port match N38API.n38UrlServidor(), it posts
 * "tipoNodo=servlet" to that dispatcher, reads back an N38InformacionRedireccion, sets session
 * cookies from it and redirects the browser to its return URL. A "ping" parameter only logs and
 * ends the request. Each failure goes through dispatchError, which sends the browser back to the
 * referer, or to the error JSP, with code 11-<subId>. The node URL is captured from the first
 * request and reused in error redirects for every later request.
 */
package n38a.exe.n38LoginServlets;

import java.io.IOException;
import java.net.URI;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import n38c.exe.N38API;

import n38i.exe.N38InformacionRedireccion;
import n38i.exe.N38PostHttpUrlConnection;

public class N38NodoEstrellaServlet extends HttpServlet
{
  /**
   * URL of this node as seen by the first request served, shared by all later requests and
   * appended as "nodo" to error redirects; stays null until service runs once.
   */
  String n38UrlNodo = null;

  /**
   * Overload of init that service calls itself on the first request, not the container's lifecycle
   * method; getRequestURL gives scheme, host, port and path without the query string.
   */
  public void init(ServletConfig config, HttpServletRequest request)
    throws ServletException
  {
    super.init(config);
    this.n38UrlNodo = request.getRequestURL().toString();
  }

  public void service(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
    N38InformacionRedireccion infoRedireccion = null;
    N38PostHttpUrlConnection servletHttpUrlConexion = null;
    try
    {
      // Lazy capture, so n38UrlNodo is set before any dispatchError call below needs it.
      if (this.n38UrlNodo == null)
        init(getServletConfig(), request);
      System.out.println(" ");
      System.out.println("--------------service-----N38NodoEstrellaServlet-----------------------");
      System.out.println(request.getRemoteAddr());
      System.out.println(" ");
      Enumeration<String> headerNames = request.getHeaderNames();

      while (headerNames.hasMoreElements())
      {
        String header = headerNames.nextElement();
        String valor = request.getHeader(header);

        System.out.println("CABECERA -> " + header + 
          " -> VALOR -> " + valor);
      }
      System.out.println(" ");
      String ping = request.getParameter("ping");

      // Any value, even empty, counts as a ping: nothing is written to the response and no
      // dispatcher is contacted.
      if (ping != null)
      {
        System.out.println("Ping recibido");
      } else
      {
        System.out.println("Ping NO recibido");
        String id = request.getParameter("n38id");

        // Without an id there is nothing to send to the dispatcher, so the browser returns with
        // error 11-10.
        if (id == null)
        {
          dispatchError(request, response, "10");
          return;
        }
        String urlDispatcher = request.getParameter("n38UrlDispatcher");

        if (urlDispatcher != null)
          System.out.println("urlDispatcher -> " + urlDispatcher);
        else
          System.out.println("No ha recibido urlDispatcher");
        // Only a dispatcher of the security server (same scheme, host and port as n38UrlServidor) is called
        if (urlDispatcher != null && URI.create(urlDispatcher).resolve("/").equals(URI.create(N38API.n38UrlServidor()).resolve("/")))
          servletHttpUrlConexion = 
            new N38PostHttpUrlConnection(urlDispatcher, id);

        // Null when the dispatcher URL was missing or on another origin, giving error 11-11; a
        // malformed URL instead makes URI.create throw, which the catch also turns into 11-11.
        if (servletHttpUrlConexion != null)
        {
          servletHttpUrlConexion.enviarString("tipoNodo=servlet");

          // A reply of another type throws ClassCastException, which is handled by the catch below
          // (error 11-11).
          infoRedireccion = 
            (N38InformacionRedireccion)servletHttpUrlConexion.recibirObjeto();

          // A null reply gives error 11-12, after the connection is closed if it is still open.
          if (infoRedireccion == null)
          {
            if (!servletHttpUrlConexion.getConexionCerrada())
              servletHttpUrlConexion.cerrarConexionHttp();
            System.out.println("EN N38NodoEstrellaServlet.doGet () No ha podido obtener 'N38InformacionRedireccion' desde el dispatcher");

            dispatchError(request, response, "12");
            return;
          }
          if (!servletHttpUrlConexion.getConexionCerrada())
            servletHttpUrlConexion.cerrarConexionHttp();
          // Cookies must be added before sendRedirect commits the response, or the browser would
          // never receive them.
          generarCookies(infoRedireccion, response);

          response.sendRedirect(infoRedireccion.getUrlRetorno());
        }
        else
        {
          System.out.println("EN N38NodoEstrellaServlet.doGet () NO HA PODIDO OBTENER UNA N38PostHttpUrlConnection CON EL DISPATCHER");
          dispatchError(request, response, "11");
        }
      }
    }
    catch (Exception e)
    {
      System.out.println("EXCEPCION EN - service - N38NodoEstrellaServlet - > " + 
        e.getMessage());
      e.printStackTrace();
      // Closes the dispatcher connection on any failure before redirecting with error 11-11.
      if (servletHttpUrlConexion != null && !servletHttpUrlConexion.getConexionCerrada())
        servletHttpUrlConexion.cerrarConexionHttp();
      dispatchError(request, response, "11");
    }
  }

  /**
   * Writes n38UidSesion and n38DominioUid, plus n38Firma only when the signature is non-null, all
   * with path "/". Exceptions are logged and swallowed, so service still redirects; for example, a
   * null cookie domain throws at startsWith before the first addCookie, leaving no cookies set.
   */
  private void generarCookies(N38InformacionRedireccion infoRedireccion, HttpServletResponse response)
    throws ServletException, IOException
  {
    Cookie uidCookie = null;

    try
    {
      uidCookie = new Cookie("n38UidSesion", infoRedireccion.getCookieSesionUid());

      // A negative max age makes this a browser-session cookie that is dropped when the browser
      // closes.
      uidCookie.setMaxAge(-1);
      uidCookie.setPath("/");
      // The domain is only set when it is domain-wide (leading dot)
      if (infoRedireccion.getDominioCookies().startsWith("."))
      {
        uidCookie.setDomain(infoRedireccion.getDominioCookies());
      }
      response.addCookie(uidCookie);
      uidCookie = 
        new Cookie("n38DominioUid", infoRedireccion.getCookieDominioUid());

      uidCookie.setMaxAge(-1);
      uidCookie.setPath("/");
      if (infoRedireccion.getDominioCookies().startsWith("."))
      {
        uidCookie.setDomain(infoRedireccion.getDominioCookies());
      }
      response.addCookie(uidCookie);
      if (infoRedireccion.getCookieFirma() != null)
      {
        uidCookie = 
          new Cookie("n38Firma", infoRedireccion.getCookieFirma());
        uidCookie.setMaxAge(-1);
        uidCookie.setPath("/");
        if (infoRedireccion.getDominioCookies().startsWith("."))
        {
          uidCookie.setDomain(infoRedireccion.getDominioCookies());
        }
        response.addCookie(uidCookie);
      }
    }
    catch (Exception e) {
      System.out.println("EXCEPCION EN - N38NodoEstrellaServlet.generarCookies () - > " + 
        e.getMessage());
      e.printStackTrace();
    }
  }

  // Redirects back to the referring dispatcher (or to the error page) with the error code
  private void dispatchError(HttpServletRequest request, HttpServletResponse response, String subId)
    throws ServletException, IOException
  {
    String urlRetorno = null;
    String referer = null;

    referer = request.getHeader("referer");

    if (referer == null)
    {
      System.out.println("N38NodoEstrellaServlet.dispatchError () No puede encontrar el Dispatcher que lo ha invocado");

      // A relative redirect, resolved by the container against the current request's path.
      response.sendRedirect("N38ErrorRedirecciones.jsp?n38idError=11-" + subId + "&nodo=" + this.n38UrlNodo);

      return;
    }
    System.out.println("N38NodoEstrellaServlet.dispatchError () - referer -> " + referer);
    urlRetorno = "?n38idError=11-" + subId + "&nodo=" + this.n38UrlNodo;

    response.sendRedirect(referer + urlRetorno);
  }
}
