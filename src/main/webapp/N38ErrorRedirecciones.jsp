<%@ page contentType="text/html; charset=UTF-8" %>
<%!
  // Escapes request text before it is written into the HTML page
  private static String escaparHtml(String texto)
  {
    if (texto == null)
      return "";
    return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
  }
%>
<html><head><title>Error en la redirecci&oacute;n</title></head>
<body><center>
<h2>Error <%= escaparHtml(request.getParameter("n38idError")) %></h2>
<p>Nodo: <%= escaparHtml(request.getParameter("nodo")) %></p>
</center></body></html>
