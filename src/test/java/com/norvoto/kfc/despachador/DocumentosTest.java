/*
 * Sends each document type from the queue to the stub TICKET printer through Entorno.despachar.
 * Each test checks the fixed-width text output and, through formato, the strings drawn on the
 * PostScript page. The last three tests call processor and page classes directly by reflection.
 * Long words without spaces must be split at the width with no character lost. A missing local
 * file must leave imprimio at 0. A row with an empty last column must be drawn with no SEVERE log
 * record. The stub server picks the page from the first path segment alone, so query strings reach
 * only the dispatcher.
 */
package com.norvoto.kfc.despachador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvoto.kfc.Entorno;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * Cada tipo de documento, de la cola a la impresora de reemplazo, en una pasada de
 * ServicioImpresion: en texto plano (bandera.impresion 0) y con formato (1).
 */
public class DocumentosTest {

	/** El texto de la pagina PostScript que precede al corte. */
	private static String formato(String pagina, String php, String... claveValor) throws Exception {
		// Prepends bandera.impresion and bandera.impresion.orden set to 1. With two caller pairs
		// the array holds 4 + 4 = 8 entries, and because Entorno.preparar applies pairs in order,
		// a caller pair with the same key overrides these.
		String[] config = new String[claveValor.length + 4];
		System.arraycopy(new String[] { "bandera.impresion", "1", "bandera.impresion.orden", "1" }, 0, config, 0, 4);
		System.arraycopy(claveValor, 0, config, 4, claveValor.length);
		String ticket = Entorno.despachar(pagina, php, config);
		// The formatted ticket must be a whole PostScript document. textoPostScript keeps only its
		// hex strings, one per line, which is why expected columns below appear as separate lines.
		assertTrue(ticket, ticket.startsWith("%!PS"));
		assertTrue(ticket, ticket.contains("%%EOF\n"));
		return Entorno.textoPostScript(ticket);
	}

	@Test
	public void factura() throws Exception {
		// cfac_id and tipo_comprobante reach the dispatcher; the stub server ignores them and
		// serves comprobante.html.
		String php = "impresion_factura.php?cfac_id=F001&tipo_comprobante=F";
		String ticket = Entorno.despachar("comprobante", php);
		// With no overrides the project properties apply, and the fixed-width text layout is
		// checked from its first byte.
		assertTrue(ticket, ticket.startsWith("          EMPRESA DEMO S.A.\nRUC: 0999999999001\n    COMPROBANTE 001-001-000000123\n"));
		Entorno.contiene(ticket, "\nCNT DESCRIPCION          P.UNIT     TOTAL\n", "\n  1 Pollo frito           2.50      2.50\n",
				"\n                           TOTAL    5.60\n");
		Entorno.contiene(formato("comprobante", php), "EMPRESA DEMO S.A.\n", "\nCNT\nDESCRIPCION\nP.UNIT\nTOTAL\n",
				"\n1\nPollo frito\n2.50\n   2.50\n", "\nTOTAL\n5.60\n");
		// El QR de 80 va centrado en la linea de 200 (x 60, 250 a 300 ppp), sin depender de su fila.
		Entorno.contiene(Entorno.despachar("comprobante", php, "bandera.impresion", "1"), "\n[334.0 0 0 334.0 250.0 ");
	}

	@Test
	public void facturaConDescripcionLargaEnFormato() throws Exception {
		// With valor.longitud_descripcion at 11, Pollo frito (11 characters) stays on one line
		// while Papas fritas (12) wraps. Papas stays on its row and fritas follows after a line
		// holding a single space.
		Entorno.contiene(formato("comprobante", "impresion_factura.php?cfac_id=F001&tipo_comprobante=F", "valor.longitud_descripcion", "11"),
				"\n1\nPollo frito\n2.50\n   2.50\n", "\n2\nPapas\n1.25\n   2.50\n \nfritas\n");
	}

	@Test
	public void voucher() throws Exception {
		// The script name is used exactly as the dispatcher expects it; the page comes from the
		// voucher segment.
		String ticket = Entorno.despachar("voucher", "impresion_vaucher.php");
		assertTrue(ticket, ticket.startsWith("           VOUCHER DE PAGO\n              BANCO DEMO\n"));
		Entorno.contiene(ticket, "\n                         TOTAL   5.60\nFirma del cliente\n");
		// Labels and amounts are separate drawn strings, so TOTAL and 5.60 come out on consecutive
		// lines.
		Entorno.contiene(formato("voucher", "impresion_vaucher.php"), "VOUCHER DE PAGO\n", "\nTOTAL\n5.60\nFirma del cliente\n");
	}

	@Test
	public void notaDeCredito() throws Exception {
		String php = "impresion_factura.php?cfac_id=N001&tipo_comprobante=N";
		String ticket = Entorno.despachar("comprobante", php);
		Entorno.contiene(ticket, "\n          RUC: 0999999999001\n", "\n  1 Pollo frito           2.50      2.50\n",
				"\n                         IVA 12%    0.60\n");
		Entorno.contiene(formato("comprobante", php), "EMPRESA DEMO S.A.\n", "\n1\nPollo frito\n2.50\n   2.50\n",
				"\nhttps://encuesta.example/QR/R001F000000123\n");
	}

	@Test
	public void creditoEmpleado() throws Exception {
		// opcionFp=EMPLEADO gives the credit document whose text ends with the payroll deduction
		// lines checked below.
		String php = "impresion_credito_sin_cupon.php?opcionFp=EMPLEADO";
		String ticket = Entorno.despachar("credito", php);
		assertTrue(ticket, ticket.startsWith("CREDITO\n          EMPRESA DEMO S.A.\n"));
		Entorno.contiene(ticket, "\n      TOTAL                5.60\n", "\n Autorizo el descuento de este valor \n          en mi rol de pagos\n");
		Entorno.contiene(formato("credito", php), "EMPRESA DEMO S.A.\n", "\nTOTAL\n5.60\n");
	}

	@Test
	public void ordenDePedido() throws Exception {
		String ticket = Entorno.despachar("orden", "imprimir_ordenpedido.php");
		Entorno.contiene(ticket, "ORDEN DE PEDIDO\n Orden                             123\nMesa 5                     Cajero Juan\n",
				"\n2        Pollo frito                  \n");
		// La fila de tres celdas sale en una linea propia, sin repetir la anterior.
		Entorno.contiene(formato("orden", "imprimir_ordenpedido.php"), "\nOrden\n123\n", "\n2\nPollo frito\n",
				"\n1\nPapas fritas\n1 Gaseosa grande\n");
	}

	@Test
	public void retiroDeFondo() throws Exception {
		String ticket = Entorno.despachar("retirofondo", "impresion_RetiroFondo.php");
		assertTrue(ticket, ticket.startsWith("           RETIRO DE FONDO\n"));
		Entorno.contiene(ticket, "\n        FONDO ASIGNADO$       100.00\n", "\n    Cajero                    Juan Perez\n");
		Entorno.contiene(formato("retirofondo", "impresion_RetiroFondo.php"), "\nFONDO ASIGNADO\n$\n100.00\n", "\nCajero\nJuan Perez\n");
	}

	@Test
	public void retiroDeEfectivo() throws Exception {
		String php = "impresion_RetiroEfectivo.php?caja=1&tipo=RE";
		String ticket = Entorno.despachar("retiroefectivo", php);
		Entorno.contiene(ticket, "\nDENOMINACION    CANTIDAD     VALOR\n     20.00        5        100.00\n    CAJERO     Juan             Perez\n");
		Entorno.contiene(formato("retiroefectivo", php), "\nTOTAL EFECTIVO\n5\n100.00\n");
	}

	@Test
	public void retiroPorFormaDePago() throws Exception {
		String php = "impresion_RetiroEfectivo.php?caja=1&tipo=RFP";
		String ticket = Entorno.despachar("retiroformapago", php);
		Entorno.contiene(ticket, "\n   CAJERO                    Juan Perez\n      VISA                       45.00\nTOTAL RETIRADO                   45.00\n");
		Entorno.contiene(formato("retiroformapago", php), "\nVISA\n45.00\n");
	}

	/** Los tres cortes de caja comparten la pagina; el fin de dia no centra por palabras. */
	@Test
	public void cortesDeCaja() throws Exception {
		// All three cut scripts share the corte page, so each must give the same amounts. Only the
		// placement of VALORES DECLARADOS differs.
		String[] php = { "impresion_FindelDia.php", "impresion_Corte_X.php", "impresionCorteCajaDinamico.php" };
		for (String p : php) {
			String ticket = Entorno.despachar("corte", p);
			assertTrue(p + ticket, ticket.startsWith("            CORTE DE CAJA\n"));
			// The end-of-day script leaves VALORES DECLARADOS at the left margin, while the other
			// two centre it and follow it with a blank line.
			Entorno.contiene(ticket, "\nEfectivo                   3     45.00\n", "\n               TOTAL RETIROS     70.00\n",
					p.contains("FindelDia") ? "\nVALORES DECLARADOS\n" : "\n          VALORES DECLARADOS\n\n");
			// La pagina termina en una raya de 7 guiones: el texto la deja vacia, el formato la alarga.
			Entorno.contiene(ticket, "FIRMA CAJERO\n\n");
			Entorno.contiene(formato("corte", p), "CORTE DE CAJA\n", "\nEfectivo\n3\n45.00\n", "\nFIRMA CAJERO\n----------------\n");
		}
	}

	@Test
	public void cupones() throws Exception {
		// The coupon detail script and the credit script with opcionFp=EMPRESA share the cupon
		// page and must give identical output.
		String[] php = { "imprimir_detallecupon.php", "impresion_credito_sin_cupon.php?opcionFp=EMPRESA" };
		for (String p : php) {
			String ticket = Entorno.despachar("cupon", p);
			Entorno.contiene(ticket, "CUPONES\n           CUPON DE CONSUMO\n     Empresa:  Demo S.A.\n       2  Pollo frito     \n");
			Entorno.contiene(formato("cupon", p), "\nEmpresa:\nDemo S.A.\n2\nPollo frito\n");
		}
	}

	@Test
	public void promocionEnTexto() throws Exception {
		String ticket = Entorno.despachar("promocion", "impresion_Promocion.php");
		assertTrue(ticket, ticket.startsWith("              PROMOCION\n         2 x 1 en pollo frito\n"));
		Entorno.contiene(formato("promocion", "impresion_Promocion.php"), "PROMOCION\n2 x 1 en pollo frito\n");
	}

	@Test
	public void promocionEnImagen() throws Exception {
		// Builds a 64x32 white image with a black 24x16 box and stores it as JPEG in
		// Promocion_Imagen, so the promotion dispatched below has an image to draw.
		BufferedImage imagen = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = imagen.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 64, 32);
		g.setColor(Color.BLACK);
		g.fillRect(8, 8, 24, 16);
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		ImageIO.write(imagen, "jpg", jpg);
		// Writes the configuration first, because Entorno.conexion reads the database URL from it.
		Entorno.preparar();
		try (Connection con = Entorno.conexion();
				PreparedStatement ps = con.prepareStatement("INSERT INTO Promocion_Imagen (imagen) VALUES (?)")) {
			ps.setBytes(1, jpg.toByteArray());
			ps.executeUpdate();
		}
		String ticket = Entorno.despachar("promocion", "impresion_Promocion.php", "bandera.imagen", "1", "parametro.ancho", "128",
				"parametro.alto", "64");
		// With bandera.imagen set, the ticket is PostScript even though bandera.impresion is not
		// overridden.
		assertTrue(ticket, ticket.startsWith("%!PS"));
		// La imagen de 64x32 pixeles va en columna y fila 10 con 128x64 puntos (a 300 ppp, 534x267).
		Entorno.contiene(ticket, "\n[534.0 0 0 267.0 41.666668 41.666668]concat\n64 32 8[64 0 0 32 0 0]/imageSrc load false 3 colorimage\n",
				"\n%%EOF\n\n\n\n\n\u001bm");
	}

	@Test
	public void egreso() throws Exception {
		String ticket = Entorno.despachar("egreso", "impresion_ingreso_egreso.php");
		assertTrue(ticket, ticket.startsWith("          EGRESO DE EFECTIVO\n"));
		Entorno.contiene(ticket, "\nMotivo: deposito\n        FONDO ASIGNADO$       100.00\n", "\n     TOTAL               40.00\n");
		Entorno.contiene(formato("egreso", "impresion_ingreso_egreso.php"), "\nFONDO ASIGNADO\n$\n100.00\n", "\nTOTAL\n40.00\n");
	}

	@Test
	public void preCuenta() throws Exception {
		String ticket = Entorno.despachar("precuenta", "imprimir_precuenta.php");
		assertTrue(ticket, ticket.startsWith("              PRE-CUENTA\n          EMPRESA DEMO S.A.\n"));
		// Ten underscores; six of them make the 60-character rule that the plain text keeps whole.
		String raya = "__________";
		Entorno.contiene(ticket, "\n  2 Pollo frito                    5.00\n", "\n                           TOTAL    5.60\n",
				"\nPropina   sugerida\n" + raya + raya + raya + raya + raya + raya + "\n\n");
		// Una negrita da dos trozos; la raya de 60 sin espacios se corta en 50.
		Entorno.contiene(formato("precuenta", "imprimir_precuenta.php"), "\n2\nPollo frito\n5.00\n", "\nTOTAL\n5.60\n",
				"\nPropina   sugerida\n" + raya + raya + raya + raya + raya + "\n" + raya + "\n");
	}

	@Test
	public void ordenDeHorneado() throws Exception {
		// The path has two segments, but the stub server still serves horneado.html, taken from
		// the first segment of the URL.
		String php = "horneadokfc/printComprobante.php";
		String ticket = Entorno.despachar("horneado", php);
		assertTrue(ticket, ticket.startsWith("ORDEN DE HORNEADO\nCOCINA PRINCIPAL\n"));
		Entorno.contiene(ticket, "\n12       Pollo original");
		// La descripcion de mas de valor.longitud_linea caracteres sigue en otra linea.
		Entorno.contiene(formato("horneado", php), "\n12\nPollo original\n10:45\n", "\nAlitas picantes con salsa de\n11:00\n \nla casa\n");
	}

	/**
	 * Seventeen processor class names, loaded by reflection from com.norvoto.kfc.despachador and
	 * shared by the two tests below.
	 */
	private static final String[] PROCESADORES = { "ProcesaFactura", "ProcesaPreCuenta", "ProcesaNotaCredito", "ProcesaVoucher",
			"ProcesaFinDia", "ProcesaDesasignarCajero", "ProcesaRetiroEfectivo", "ProcesaRetiroFormaPago", "ProcesarCorteEnX",
			"ProcesaOrdenPedido", "ProcesaOrdenHorneado", "ProcesaCupones", "ProcesaDetalleCupon", "ProcesaEgresoTransferencia",
			"ProcesaRetiroFondo", "ProcesaPromocionCupones", "ProcesaTest" };

	/**
	 * Los metodos escribirCadenaLarga* de los procesadores cortan en su ancho una palabra sin
	 * espacios y no pierden ningun caracter.
	 */
	@Test(timeout = 60000)
	public void palabraSinEspaciosSeCortaEnElAncho() throws Exception {
		// A single word of 120 X characters with no spaces.
		String palabra = new String(new char[120]).replace('\0', 'X');
		int metodos = 0;
		for (String nombre : PROCESADORES) {
			Class<?> clase = Class.forName("com.norvoto.kfc.despachador." + nombre);
			Object procesador = clase.newInstance();
			// Every String field whose name contains caracteres, in any case, is set to 10, so
			// methods that take their width from such a field cut at 10.
			for (Field campo : clase.getDeclaredFields()) {
				if (campo.getName().toLowerCase().contains("caracteres") && campo.getType() == String.class) {
					campo.setAccessible(true);
					campo.set(procesador, "10");
				}
			}
			// pw is set below with a null target, which works only for a static field. Each method
			// gets a fresh StringWriter behind it.
			Field pw = clase.getDeclaredField("pw");
			pw.setAccessible(true);
			// getMethods also returns public inherited methods, so a helper declared in a
			// superclass runs once for each subclass.
			for (Method metodo : clase.getMethods()) {
				if (!metodo.getName().startsWith("escribirCadenaLarga")) {
					continue;
				}
				StringWriter escrito = new StringWriter();
				pw.set(null, new PrintWriter(escrito, true));
				Class<?>[] tipos = metodo.getParameterTypes();
				Object[] argumentos = new Object[tipos.length];
				for (int i = 0; i < tipos.length; i++) {
					// Every int parameter gets 38 and every other parameter the string 1, before
					// the word replaces one of them.
					argumentos[i] = tipos[i] == int.class ? (Object) 38 : "1";
				}
				// La cadena es el segundo argumento cuando la precede la cantidad.
				argumentos[tipos.length > 1 && tipos[1] == String.class ? 1 : 0] = palabra;
				Object devuelto = metodo.invoke(procesador, argumentos);
				// Algunos escriben en pw las lineas cortadas y devuelven la ultima.
				String salida = escrito.toString() + (devuelto != null ? devuelto : "");
				String donde = nombre + "." + metodo.getName() + ": " + salida;
				// Exactly 120 X must come out, counting both pw and the returned value, so none
				// are dropped or duplicated.
				assertEquals(donde, 120, salida.replaceAll("[^X]", "").length());
				// No run of 57 X may remain, so every piece is at most 56 long. For example,
				// cutting at 38 gives pieces of 38, 38, 38 and 6.
				assertTrue(donde, !salida.contains(palabra.substring(0, 57)));
				metodos++;
			}
		}
		// At least 70 method calls must have run, so a filter that matches nothing fails instead
		// of passing with no checks.
		assertTrue("metodos " + metodos, metodos >= 70);
	}

	/**
	 * Cuando falta el archivo local, imprimirArchivo deja imprimio en 0 aunque antes fuera 1 (la
	 * pagina con formato ya impresa), y la fila no queda como impresa.
	 */
	@Test
	public void archivoQueFaltaNoQuedaComoImpreso() throws Exception {
		// The seventeen shared classes plus ProcesaCreditoEmpleado and ProcesaImagen, nineteen in
		// all.
		List<String> procesadores = new ArrayList<String>(Arrays.asList(PROCESADORES));
		procesadores.add("ProcesaCreditoEmpleado");
		procesadores.add("ProcesaImagen");
		for (String nombre : procesadores) {
			Class<?> clase = Class.forName("com.norvoto.kfc.despachador." + nombre);
			Object procesador = clase.newInstance();
			// Names a local file that does not exist in the working directory.
			clase.getMethod("setNombreArchivoLocal", String.class).invoke(procesador, "noexiste.txt");
			// imprimio starts at 1, so the assertion can tell a reset from a value that was never
			// set.
			clase.getMethod("setImprimio", int.class).invoke(procesador, 1);
			clase.getMethod("imprimirArchivo").invoke(procesador);
			// The reflective result is compared with a boxed Integer 0, so getImprimio has to
			// return an int for the values to be equal.
			assertEquals(nombre, 0, clase.getMethod("getImprimio").invoke(procesador));
		}
	}

	/** Una fila cuya ultima columna esta vacia se dibuja, y las lineas que siguen tambien. */
	@Test
	public void columnaFinalVaciaNoCortaLaPagina() throws Exception {
		Entorno.preparar();
		// Collects SEVERE records from the root logger. A print that catches its exception and
		// logs it, as IntroPageImagen does, would not fail the test any other way.
		List<LogRecord> errores = new ArrayList<LogRecord>();
		Handler registro = new Handler() {
			@Override
			public void publish(LogRecord r) {
				if (r.getLevel() == Level.SEVERE) {
					errores.add(r);
				}
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		Logger.getLogger("").addHandler(registro);
		try {
			String[] paginas = { "IntroPageCorteEnX", "IntroPageOrdenHorneado", "IntroPageDesasignarCajero", "IntroPageFinDia",
					"IntroPageCreditoEmpleado", "IntroPageDetalleCupon" };
			// A 300x600 image gives every page a real Graphics2D. Page 0 is drawn with a default
			// PageFormat.
			Graphics2D g = new BufferedImage(300, 600, BufferedImage.TYPE_INT_RGB).createGraphics();
			for (String nombre : paginas) {
				Class<?> clase = Class.forName("com.norvoto.kfc.despachador.formateado." + nombre);
				Object pagina = clase.newInstance();
				clase.getMethod("setFuente", String.class).invoke(pagina, "Arial");
				clase.getMethod("setTamanio", int.class).invoke(pagina, 8);
				// The Efectivo and TOTAL rows end right after SgmenA and SgmenB with nothing
				// following, and a FIN row comes after them, so drawing must go on past them.
				clase.getMethod("setTabla", String.class).invoke(pagina, "<TITULO>\n<EfectivoSgmenA3SgmenA>\n<TOTALSgmenB>\n<FIN>\n");
				// Cleared for each page, so each assertion sees only that page's records.
				errores.clear();
				((Printable) pagina).print(g, new PageFormat(), 0);
				assertTrue(nombre + " " + errores, errores.isEmpty());
			}
		} finally {
			// Removed in finally, so the handler stops collecting records once this test ends.
			Logger.getLogger("").removeHandler(registro);
		}
	}
}
