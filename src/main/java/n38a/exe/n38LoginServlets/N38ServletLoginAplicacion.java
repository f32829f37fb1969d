/*
 * Builds an application session from the APLICACION request parameter through N38APISesion and
 * returns XML as text/xml. If that document contains any "elementos" element, it is wrapped in
 * N38API and the session item document derived from it is written; otherwise the document from
 * n38APISesionCrearApp is written unchanged. Any exception gives a 500 status.
 */
package n38a.exe.n38LoginServlets;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import n38a.exe.N38APISesion;

import n38c.exe.N38API;

import n38i.exe.N38DocumentPrinter;
import n38i.exe.Rc4Cipher;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class N38ServletLoginAplicacion extends HttpServlet
{
  public void service(HttpServletRequest request, HttpServletResponse response)
    throws IOException
  {
    Document documento = null;
    PrintWriter     salidaResponse              = null;
    String urlFicheroXSL = "<?xml-stylesheet type=\"text/xsl\" href=\"/xlnets/sesion.xsl\"?>";
    String urlFicheroDTD = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>";
    try {
      String _aplicacion = request.getParameter("APLICACION");
      System.out.println("Estamos en Login de Aplicaci\u00f3nnnnnnnn torpedooooo" + _aplicacion);
      documento = new N38APISesion().n38APISesionCrearApp(_aplicacion);
      NodeList list = documento.getElementsByTagName("elementos");
      // The "elementos" check chooses between writing the derived session items and writing the
      // raw creation result.
      if (list.getLength() != 0) {
        Document doc = new N38API(documento).n38ItemSesion();

        System.out.println("Documento XML de n38APISesionCrearApp torpedooooooo: lo va a sacar y tiene -> " + doc.getElementsByTagName("valor").getLength() + " nodos valor");

        System.out.println("Documento XML de n38APISesionCrearApp torpedooooooo:\n" + N38DocumentPrinter.print(doc) + "\n");

        response.setContentType("text/xml");
        salidaResponse = response.getWriter();
        N38DocumentPrinter.print(doc, salidaResponse);
        salidaResponse.close();
      }
      else {
        response.setContentType("text/xml");
        salidaResponse = response.getWriter();
        N38DocumentPrinter.print(documento, salidaResponse);
        salidaResponse.close();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // The status code alone is sent, with no XML body.
      response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }
  }

  /**
   * RC4-encrypts the password with a fixed key. The output buffer has as many bytes as the string
   * has chars, so only that many bytes of the platform-encoded text are encrypted, and the result
   * is decoded back into a String with the platform charset.
   */
  private String cifrarPassword(String sPassword)
  {
    Rc4Cipher _cipher = new Rc4Cipher("RC4_KEY_PLACEHOLDER");
    byte[] _clearText = sPassword.getBytes();
    byte[] _cipherText = new byte[sPassword.length()];
    _cipher.encrypt(_clearText, 0, _cipherText, 0, _cipherText.length);
    return new String(_cipherText);
  }
}
