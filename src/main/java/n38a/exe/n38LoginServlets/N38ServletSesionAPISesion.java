/*
 * Writes the session item document built by N38API from the request as text/xml. Both branches of
 * the "valor" check print the same document; only the non-empty one also logs it. The writer is
 * obtained before the try, so the catch can write a plain error line into the same body and the
 * finally closes it on every path.
 */
package n38a.exe.n38LoginServlets;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import n38c.exe.N38API;

import n38i.exe.N38DocumentPrinter;

import org.w3c.dom.Document;

public class N38ServletSesionAPISesion extends HttpServlet
{
  public void service(HttpServletRequest request, HttpServletResponse response)
    throws IOException
  {
    System.out.println("ENTRA EN EL SERVLET");
    String urlFicheroXSL = "<?xml-stylesheet type=\"text/xsl\" href=\"/xlnets/sesion2.xsl\"?>";

    String urlFicheroDTD = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>";

    // Content type and writer are set before any work, so the error line in the catch still goes
    // out labeled text/xml.
    response.setContentType("text/xml");
    PrintWriter salida = response.getWriter();
    try
    {
      Document doc = new N38API(request).n38ItemSesion();
      // Used only to decide whether to log: with zero "valor" nodes the document is printed
      // without logging.
      if (doc.getElementsByTagName("valor").getLength() != 0)
      {
        System.out.println("Documento XML de Sesionnnnnn torpedooooooo:\n" + doc.getDocumentElement().toString());

        System.out.println("Documento XML de Sesionnnnnn torpedooooooo: lo va a sacar y tiene -> " + doc.getElementsByTagName("valor").getLength() + " nodos valor");

        System.out.println(N38DocumentPrinter.print(doc) + "\n");

        N38DocumentPrinter.print(doc, salida);
      }
      else {
        N38DocumentPrinter.print(doc, salida);
      }
    } catch (Exception e) {
      e.printStackTrace();
      salida.println("Excepci\u00f3n al ejecutar N38ServletSesionAPISesion");
    } finally {
      // Closing in finally ends the response on the success path and on the exception path alike.
      salida.close();
    }
  }
}
