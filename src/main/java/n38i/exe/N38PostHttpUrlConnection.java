package n38i.exe;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

// An HTTP POST to the security server: sends the id with a form text and reads back a serialized Java object
public class N38PostHttpUrlConnection
{
  private HttpURLConnection conexion = null;
  private String id = null;
  private boolean conexionCerrada = false;

  public N38PostHttpUrlConnection(String url, String id)
    throws IOException
  {
    this.conexion = (HttpURLConnection)new URL(url).openConnection();
    this.id = id;
  }

  public void enviarString(String texto)
    throws IOException
  {
    this.conexion.setRequestMethod("POST");
    this.conexion.setDoOutput(true);
    OutputStream salida = this.conexion.getOutputStream();
    salida.write(("n38id=" + URLEncoder.encode(this.id, "UTF-8") + "&" + texto).getBytes("UTF-8"));
    salida.close();
  }

  // The object serialized in the answer, or null when the answer holds none
  public Object recibirObjeto()
    throws IOException, ClassNotFoundException
  {
    byte[] datos = this.conexion.getInputStream().readAllBytes();
    if (datos.length == 0)
      return null;
    return new ObjectInputStream(new ByteArrayInputStream(datos)).readObject();
  }

  public void cerrarConexionHttp()
  {
    this.conexion.disconnect();
    this.conexionCerrada = true;
  }

  public boolean getConexionCerrada()
  {
    return this.conexionCerrada;
  }
}
