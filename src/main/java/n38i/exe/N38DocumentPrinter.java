/*
 * Serializes a DOM Document to text with a default identity Transformer, either returned as a
 * String or written to the caller's PrintWriter.
 */
package n38i.exe;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class N38DocumentPrinter
{
  public static String print(Document documento)
    throws TransformerException
  {
    StringWriter texto = new StringWriter();
    // The String overload writes through a StringWriter; the flush in the other overload puts all
    // text there before toString reads it.
    print(documento, new PrintWriter(texto));
    return texto.toString();
  }

  public static void print(Document documento, PrintWriter salida)
    throws TransformerException
  {
    TransformerFactory.newInstance().newTransformer().transform(new DOMSource(documento), new StreamResult(salida));
    salida.flush();
  }
}
