// Stand-in for the security server (dispatcher, session store and application sign-in), not the real one:
// a plain sign-in service with no password check that keeps its sessions in memory.
// Start it after the build: java -cp target/classes stubs/N38ServidorSeguridad.java [port]   (default 8090)
// The cookie domain it hands out is the system property n38DominioCookies (default localhost, not domain-wide).

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import n38i.exe.N38InformacionRedireccion;

public class N38ServidorSeguridad
{
  private static final Map<String, String> sesiones = new ConcurrentHashMap<>();
  private static final Map<String, N38InformacionRedireccion> ids = new ConcurrentHashMap<>();

  public static void main(String[] args)
    throws IOException
  {
    int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
    HttpServer servidor = HttpServer.create(new InetSocketAddress(puerto), 0);
    servidor.createContext("/login", N38ServidorSeguridad::login);
    servidor.createContext("/n38", N38ServidorSeguridad::n38);
    servidor.start();
    System.out.println("Stand-in del servidor de seguridad en http://localhost:" + puerto + "/login y /n38");
  }

  // GET /login?usuario=U&nodo=STAR_NODE_URL&retorno=RETURN_URL: a session for U and a one-time id for the star node
  private static void login(HttpExchange peticion)
    throws IOException
  {
    Map<String, String> parametros = leerParametros(peticion.getRequestURI().getRawQuery());
    String uid = crearSesion("usuario", parametros.get("usuario"));
    String id = UUID.randomUUID().toString();
    ids.put(id, new N38InformacionRedireccion(parametros.get("retorno"), uid, UUID.randomUUID().toString(), UUID.randomUUID().toString(),
      System.getProperty("n38DominioCookies", "localhost")));
    String dispatcher = "http://" + peticion.getRequestHeaders().getFirst("Host") + "/n38";
    peticion.getResponseHeaders().set("Location", parametros.get("nodo") + "?n38id=" + id + "&n38UrlDispatcher=" + URLEncoder.encode(dispatcher, UTF_8));
    peticion.sendResponseHeaders(302, -1);
    peticion.close();
  }

  // POST /n38 with n38id and tipoNodo=servlet, tipo=sesion or tipo=aplicacion: answers a serialized object, or nothing
  private static void n38(HttpExchange peticion)
    throws IOException
  {
    Map<String, String> parametros = leerParametros(new String(peticion.getRequestBody().readAllBytes(), UTF_8));
    String id = parametros.get("n38id");
    String tipo = parametros.get("tipo");
    Object respuesta = null;
    if ("servlet".equals(parametros.get("tipoNodo")))
      respuesta = ids.remove(id);
    else if ("sesion".equals(tipo))
      respuesta = sesiones.get(id);
    else if ("aplicacion".equals(tipo) && id.isEmpty())
      respuesta = "<n38><error>Falta el c\u00f3digo de la aplicaci\u00f3n</error></n38>";
    else if ("aplicacion".equals(tipo))
      respuesta = sesiones.get(crearSesion("aplicacion", id));
    ByteArrayOutputStream datos = new ByteArrayOutputStream();
    if (respuesta != null)
    {
      ObjectOutputStream salida = new ObjectOutputStream(datos);
      salida.writeObject(respuesta);
      salida.close();
    }
    peticion.sendResponseHeaders(200, datos.size() == 0 ? -1 : datos.size());
    peticion.getResponseBody().write(datos.toByteArray());
    peticion.close();
  }

  private static String crearSesion(String parametro, String valor)
  {
    String uid = UUID.randomUUID().toString();
    sesiones.put(uid, "<n38><elementos><elemento>" + xmlParametro("uid", uid) + xmlParametro(parametro, valor)
      + xmlParametro("inicio", new Date().toString()) + "</elemento></elementos></n38>");
    return uid;
  }

  private static String xmlParametro(String parametro, String valor)
  {
    return "<parametro id=\"" + parametro + "\"><valor>" + valor.replace("&", "&amp;").replace("<", "&lt;") + "</valor></parametro>";
  }

  private static Map<String, String> leerParametros(String texto)
  {
    Map<String, String> parametros = new HashMap<>();
    for (String par : texto == null ? new String[0] : texto.split("&"))
    {
      String[] partes = par.split("=", 2);
      parametros.put(URLDecoder.decode(partes[0], UTF_8), partes.length > 1 ? URLDecoder.decode(partes[1], UTF_8) : "");
    }
    return parametros;
  }
}
