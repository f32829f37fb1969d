/*
 * Checked exception that carries a code such as 12-10 beside its message.
 */
package n38i.exe;

public class N38Excepcion extends Exception
{
  private String codigo = null;

  public N38Excepcion(String codigo, String mensaje)
  {
    super(mensaje);
    this.codigo = codigo;
  }

  public String getCodigo()
  {
    return this.codigo;
  }
}
