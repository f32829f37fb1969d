/*
 * Shows session data for the current request through N38API. With no PARAMETRO, or an empty one,
 * the whole session item document is written as text/xml. Otherwise the values of that named item
 * are listed in an HTML page. An N38Excepcion produces an HTML page with its code; any other
 * exception produces a page suggesting that no login, or an anonymous login, has taken place.
 */
package n38a.exe.n38LoginServlets;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import n38c.exe.N38API;

import n38i.exe.N38DocumentPrinter;
import n38i.exe.N38Excepcion;

import org.w3c.dom.Document;

public class N38ServletSesion extends HttpServlet
{
  public void service(HttpServletRequest request, HttpServletResponse response)
    throws IOException
  {
    PrintWriter     salidaResponse              = null;
    N38API sesion = null;
    try
    {
      sesion = new N38API(request);
      // Defaulting to "" makes a missing PARAMETRO and an empty one both take the XML branch.
      String _parametro = "";

      if (request.getParameter("PARAMETRO") != null)
        _parametro = request.getParameter("PARAMETRO");

      if (_parametro.equals("")) {
        System.out.println(" Va a ejecutar ITEMSESION");
        Document doc = sesion.n38ItemSesion();
        System.out.println("Documento XML de Sesionnnnnn torpedooooooo: lo va a sacar y tiene -> " + doc.getElementsByTagName("valor").getLength() + " nodos valor");

        System.out.println(" Documento -> " + N38DocumentPrinter.print(doc) + "\n");

        response.setContentType("text/xml");

        salidaResponse = response.getWriter();
        N38DocumentPrinter.print(doc, salidaResponse);
        salidaResponse.close();
      } else {
        response.setContentType("text/html");
        salidaResponse = response.getWriter();
        System.out.println(" Va a ejecutar n38ItemSesion");
        // Returns the values stored under the given name, or null, which leads to one of the three
        // HTML outcomes below.
        String[] valorParametros = sesion.n38ItemSesion(_parametro);
        System.out.println(" Ha ejecutado n38ItemSesion");
        salidaResponse.print("<html><head><title>Par\u00e1metro de Sesi\u00f3n</title></head>");
        salidaResponse.print("<body>");
        // Null prints "No existe o es Nulo", an empty array prints "No devuelve NADA", and
        // otherwise each value gets its own heading; the parameter name is escaped, while the
        // values are printed as returned.
        if (valorParametros != null) {
          System.out.println(" Longitud del Array " + valorParametros.length);
          salidaResponse.println("<h2><center> Par\u00e1metro -> " + escaparHtml(_parametro) + "</center></h2>");
          salidaResponse.println("<h2><center>  </center></h2>");
          if (valorParametros.length > 0)
            for (int i = 0; i < valorParametros.length; i++)
            {
              System.out.println(" Valor del Par\u00e1metro solicitado -> " + valorParametros[i]);
              salidaResponse.println("<h2><center>" + valorParametros[i] + "</center></h2>");
            }
          else {
            // Re-reads PARAMETRO, which here equals _parametro because the else branch is reached
            // only when it is non-empty.
            salidaResponse.println(" parametro -> " + escaparHtml(request.getParameter("PARAMETRO")));

            salidaResponse.println("<h2><center> n38API.n38ItemSesion(" + escaparHtml(_parametro) + ") " + "No devuelve NADA " + "</center></h2>");
          }
        }
        else
        {
          System.out.println(" N38API devuelve un Array de Strings NULL");
          salidaResponse.println("<h2><center> Par\u00e1metro -> " + escaparHtml(_parametro) + "</center></h2>");
          salidaResponse.println("<h2><center> No existe o es Nulo " + "</center></h2>");
        }

        salidaResponse.print("</body></html>");
        salidaResponse.close();
      }
    } catch (N38Excepcion e) {
      // The N38Excepcion code is logged and also shown to the client, unlike the generic branch
      // below, which hides the message.
      System.out.println(" Excepcion en N38ServletSesion -> " + e.getCodigo() + " -> " + e.toString());
      response.setContentType("text/html");
      salidaResponse = response.getWriter();
      salidaResponse.print("<html><head><title>Error en n38ItemSesion</title></head>");
      salidaResponse.print("<body><center>");
      salidaResponse.print("ERROR -> " + e.getCodigo() + " -> " + e.toString());

      salidaResponse.print("</center></body></html>");
      salidaResponse.close();
      e.printStackTrace(System.out);
    } catch (Exception e) {
      System.out.println(" Excepcion en N38ServletSesion -> " + e.getMessage());
      response.setContentType("text/html");
      salidaResponse = response.getWriter();
      salidaResponse.print("<html><head><title>Error en n38ItemSesion</title></head>");
      salidaResponse.print("<body><center>");
      salidaResponse.print("Posiblemente no se haya hecho Login o el Login es An\u00f3nimo");

      salidaResponse.print("</center></body></html>");
      salidaResponse.close();
      e.printStackTrace(System.out);
    }
  }

  // Escapes request text before it is written into the HTML page
  private static String escaparHtml(String texto)
  {
    if (texto == null)
      return null;
    // A new buffer is filled on every call; characters outside the switch are copied unchanged.
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < texto.length(); i++)
    {
      char c = texto.charAt(i);
      switch (c)
      {
      case '<': sb.append("&lt;"); break;
      case '>': sb.append("&gt;"); break;
      case '&': sb.append("&amp;"); break;
      case '"': sb.append("&quot;"); break;
      case '\'': sb.append("&#39;"); break;
      default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
