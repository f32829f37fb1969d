package n38c.exe;

import java.io.StringReader;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;

import n38i.exe.N38Excepcion;
import n38i.exe.N38PostHttpUrlConnection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

// A session of the security server: <n38><elementos><elemento><parametro id="..."><valor>...</valor></parametro>...
public class N38API
{
  private static final String CODIGO_SESION_DESCONOCIDA = "12-10";

  private Document documento = null;

  // The session of the request's n38UidSesion cookie
  public N38API(HttpServletRequest request)
    throws Exception
  {
    String uidSesion = null;
    Cookie[] cookies = request.getCookies();
    for (int i = 0; cookies != null && i < cookies.length; i++)
    {
      if (cookies[i].getName().equals("n38UidSesion"))
        uidSesion = cookies[i].getValue();
    }
    if (uidSesion == null)
      throw new IllegalStateException("La petici\u00f3n no trae la cookie n38UidSesion");
    this.documento = n38PedirDocumento(uidSesion, "tipo=sesion");
    if (this.documento == null)
      throw new N38Excepcion(CODIGO_SESION_DESCONOCIDA, "El servidor de seguridad no conoce la sesi\u00f3n " + uidSesion);
  }

  public N38API(Document documento)
  {
    this.documento = documento;
  }

  public Document n38ItemSesion()
  {
    return this.documento;
  }

  // The values of the parameter, or null when the session has no such parameter
  public String[] n38ItemSesion(String parametro)
  {
    NodeList parametros = this.documento.getElementsByTagName("parametro");
    for (int i = 0; i < parametros.getLength(); i++)
    {
      Element elemento = (Element)parametros.item(i);
      if (elemento.getAttribute("id").equals(parametro))
      {
        NodeList valores = elemento.getElementsByTagName("valor");
        String[] resultado = new String[valores.getLength()];
        for (int j = 0; j < valores.getLength(); j++)
          resultado[j] = valores.item(j).getTextContent();
        return resultado;
      }
    }
    return null;
  }

  // The security server's URL: system property n38UrlServidor
  public static String n38UrlServidor()
  {
    return System.getProperty("n38UrlServidor", "http://localhost:8090/n38");
  }

  // Posts the request to the security server and parses the XML it answers, or null when it answers none
  public static Document n38PedirDocumento(String id, String peticion)
    throws Exception
  {
    N38PostHttpUrlConnection conexion = new N38PostHttpUrlConnection(n38UrlServidor(), id);
    String xml = null;
    try
    {
      conexion.enviarString(peticion);
      xml = (String)conexion.recibirObjeto();
    }
    finally
    {
      conexion.cerrarConexionHttp();
    }
    if (xml == null)
      return null;
    return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
  }
}
