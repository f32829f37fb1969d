package n38a.exe;

import n38c.exe.N38API;

import org.w3c.dom.Document;

public class N38APISesion
{
  // The new session of the application (it holds "elementos"), or the security server's error document
  public Document n38APISesionCrearApp(String aplicacion)
    throws Exception
  {
    return N38API.n38PedirDocumento(aplicacion, "tipo=aplicacion");
  }
}
