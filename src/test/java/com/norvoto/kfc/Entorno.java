package com.norvoto.kfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvoto.kfc.despachador.ServicioImpresion;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Entorno de las pruebas: el directorio de trabajo con su config/application.properties (la del
 * proyecto, con los cambios de cada prueba), la base H2, las paginas del punto de venta servidas
 * por HTTP y lo que reciben las impresoras de stubs/ (bash stubs/impresoras.sh TICKET CAJA1).
 */
public class Entorno {

	public static final File RAIZ = new File(System.getProperty("raiz.proyecto", ".")).getAbsoluteFile();
	public static final File TICKETS = new File(System.getenv().getOrDefault("CARPETA_TICKETS", "/tmp/tickets"));
	private static HttpServer servidor;

	/**
	 * Escribe la configuracion en dir/config con los pares clave, valor dados y crea las carpetas
	 * de trabajo. La base queda en dir/datos.
	 */
	public static void preparar(File dir, String... claveValor) throws Exception {
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(new File(RAIZ, "config/application.properties"))) {
			props.load(in);
		}
		props.setProperty("spring.datasource.url", props.getProperty("spring.datasource.url")
				.replace("'stubs/", "'" + RAIZ + "/stubs/"));
		for (int i = 0; i < claveValor.length; i += 2) {
			props.setProperty(claveValor[i], claveValor[i + 1]);
		}
		new File(dir, "config").mkdirs();
		new File(dir, "impresion/xml").mkdirs();
		new File(dir, "impresion/log").mkdirs();
		// Se escribe aparte y se mueve, para que quien la lee a la vez no vea un archivo a medias.
		File temporal = new File(dir, "config/application.properties.tmp");
		try (OutputStream out = new FileOutputStream(temporal)) {
			props.store(out, null);
		}
		Files.move(temporal.toPath(), new File(dir, "config/application.properties").toPath(),
				StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
	}

	public static void preparar(String... claveValor) throws Exception {
		preparar(new File("").getAbsoluteFile(), claveValor);
	}

	public static Connection conexion(File dir) throws Exception {
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(new File(dir, "config/application.properties"))) {
			props.load(in);
		}
		return DriverManager.getConnection(props.getProperty("spring.datasource.url")
				.replace("./datos", dir.getAbsolutePath() + "/datos"), "sa", "");
	}

	public static Connection conexion() throws Exception {
		return conexion(new File("").getAbsoluteFile());
	}

	/** Deja la cola de la estacion vacia. */
	public static void vaciarCola() throws Exception {
		try (Connection con = conexion(); Statement st = con.createStatement()) {
			st.executeUpdate("DELETE FROM Canal_Movimiento");
		}
	}

	/** Agrega una fila a la cola de esta estacion y devuelve su id. */
	public static int encolar(Connection con, String impresora, String url, int tcaCodigo) throws Exception {
		try (PreparedStatement ps = con.prepareStatement("INSERT INTO Canal_Movimiento (imp_ip_estacion, imp_impresora, imp_url, tca_codigo) VALUES (?, ?, ?, ?)",
				Statement.RETURN_GENERATED_KEYS)) {
			ps.setString(1, InetAddress.getLocalHost().getHostAddress());
			ps.setString(2, impresora);
			ps.setString(3, url);
			ps.setInt(4, tcaCodigo);
			ps.executeUpdate();
			ResultSet rs = ps.getGeneratedKeys();
			rs.next();
			return rs.getInt(1);
		}
	}

	public static int encolar(String impresora, String url, int tcaCodigo) throws Exception {
		try (Connection con = conexion()) {
			return encolar(con, impresora, url, tcaCodigo);
		}
	}

	/** estado de la fila: 41 en cola, 42 impresa (query.update), 43 error (query.update_error). */
	public static int estado(Connection con, int id) throws Exception {
		try (PreparedStatement ps = con.prepareStatement("SELECT estado FROM Canal_Movimiento WHERE IDCanalMovimiento = ?")) {
			ps.setInt(1, id);
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1);
		}
	}

	public static int estado(int id) throws Exception {
		try (Connection con = conexion()) {
			return estado(con, id);
		}
	}

	/**
	 * Direccion, sin http://, de la pagina src/test/resources/paginas/<pagina>.html, que el
	 * servidor entrega en cualquier ruta que empiece por /<pagina>/.
	 */
	public static synchronized String pagina(String pagina, String resto) throws Exception {
		if (servidor == null) {
			servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			servidor.createContext("/", intercambio -> {
				String nombre = intercambio.getRequestURI().getPath().split("/")[1];
				InputStream in = Entorno.class.getResourceAsStream("/paginas/" + nombre + ".html");
				byte[] cuerpo = in == null ? new byte[0] : leer(in);
				intercambio.sendResponseHeaders(in == null ? 404 : 200, cuerpo.length == 0 ? -1 : cuerpo.length);
				intercambio.getResponseBody().write(cuerpo);
				intercambio.close();
			});
			servidor.start();
		}
		return "127.0.0.1:" + servidor.getAddress().getPort() + "/" + pagina + "/" + resto;
	}

	private static byte[] leer(InputStream in) throws java.io.IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/**
	 * Despacha, en una pasada de ServicioImpresion, una fila con la pagina dada y la configuracion
	 * con los pares clave, valor dados; la fila queda impresa y se devuelve lo que recibio TICKET.
	 */
	public static String despachar(String pagina, String php, String... claveValor) throws Exception {
		preparar(claveValor);
		vaciarCola();
		limpiarImpresora("TICKET");
		int id = encolar("TICKET", pagina(pagina, php), 0);
		ServicioImpresion.despachoImpresion();
		String ticket = impreso("TICKET");
		assertEquals(42, estado(id));
		assertTrue(ticket, ticket.endsWith("\n\u001bm"));
		return ticket;
	}

	public static void contiene(String texto, String... partes) {
		for (String parte : partes) {
			assertTrue("falta [" + parte + "] en:\n" + texto, texto.contains(parte));
		}
	}

	/** Borra lo que recibio la impresora cola. */
	public static void limpiarImpresora(String cola) {
		new File(TICKETS, cola).delete();
	}

	/**
	 * Lo que recibio la impresora cola, esperando hasta 30 s a que llegue el corte (ESC m) o el
	 * texto dado. Se lee como ISO-8859-1, un caracter por byte.
	 */
	public static String impreso(String cola, String esperado) throws Exception {
		File archivo = new File(TICKETS, cola);
		String contenido = "";
		for (long limite = System.currentTimeMillis() + 30000; System.currentTimeMillis() < limite; Thread.sleep(200)) {
			if (archivo.exists()) {
				contenido = new String(Files.readAllBytes(archivo.toPath()), StandardCharsets.ISO_8859_1);
				if (contenido.contains(esperado)) {
					Thread.sleep(300);
					return new String(Files.readAllBytes(archivo.toPath()), StandardCharsets.ISO_8859_1);
				}
			}
		}
		return contenido;
	}

	public static String impreso(String cola) throws Exception {
		return impreso(cola, "\u001bm");
	}

	/** El texto que una pagina PostScript dibuja: sus cadenas hexadecimales, una por linea. */
	public static String textoPostScript(String ps) {
		StringBuilder sb = new StringBuilder();
		Matcher m = Pattern.compile("<([0-9a-fA-F]+)> [^\\n]* S\\n").matcher(ps);
		while (m.find()) {
			String hex = m.group(1);
			for (int i = 0; i + 1 < hex.length(); i += 2) {
				sb.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
			}
			sb.append('\n');
		}
		return sb.toString();
	}
}
