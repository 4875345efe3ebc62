/*
 * Runs a factura and a nota de credito through ServicioImpresion and reads the XML each leaves in
 * impresion/xml. It checks that a configured query that fails marks the row with the error state,
 * and that a batch JVM running in ISO-8859-1 still writes UTF-8. It also checks that
 * insertarMovimientosFactXml writes its Movimiento_Xml row. Before each test the working directory
 * gets a fresh configuration, an empty queue and the rows of documentos.sql.
 */
package com.norvoto.kfc.despachador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvoto.kfc.Entorno;
import com.norvoto.kfc.PrincipalBatch;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Before;
import org.junit.Test;

/** El XML que deja cada factura y nota de credito despachada, y el registro de los XML. */
public class ProcesaXMLTest {

	@Before
	public void preparar() throws Exception {
		// Writes the configuration first, because the connection reads the database URL from it.
		// The queue is then emptied so that only the rows each test enqueues are pending.
		Entorno.preparar();
		Entorno.vaciarCola();
		try (Connection con = Entorno.conexion(); Statement st = con.createStatement()) {
			// RUNSCRIPT loads documentos.sql from the test resources into the H2 base, using the
			// resource URL converted to a file path.
			st.execute("RUNSCRIPT FROM '" + new File(getClass().getResource("/documentos.sql").toURI()) + "'");
		}
	}

	private static String despacharXml(String php, String archivo) throws Exception {
		File xml = new File("impresion/xml/" + archivo);
		// Deletes any earlier file, so reading it after the pass proves this dispatch wrote it.
		xml.delete();
		int id = Entorno.encolar("TICKET", Entorno.pagina("comprobante", php), 0);
		ServicioImpresion.despachoImpresion();
		assertEquals(42, Entorno.estado(id));
		// Reads the file as UTF-8, the encoding its header declares.
		return new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void facturaDejaSuXml() throws Exception {
		String xml = despacharXml("impresion_factura.php?cfac_id=F001&tipo_comprobante=F", "Factura_F001.xml");
		assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Factura>\n<Periodo>\n<prd_id>P2026</prd_id>"));
		assertTrue(xml, xml.endsWith("</Autorizacion_Tarjeta>\n</Factura>"));
		Entorno.contiene(xml, "<Control_Estacion>\n<est_id>E01</est_id><est_ip>127.0.0.1</est_ip><est_nombre>CAJA 1</est_nombre>\n </Control_Estacion>",
				"<cfac_id>F001</cfac_id>", "<cfac_total>5.60</cfac_total>", "<cli_nombres>Ana Torres</cli_nombres>",
				"<Detalles>\n\n<Detalle_Factura>\n<dtfac_id>", "</dtfac_id><cfac_id>F001</cfac_id><dtfac_descripcion>Pollo frito</dtfac_descripcion>",
				"<dtfac_descripcion>Papas fritas</dtfac_descripcion>",
				"<Cabecera_Nota_Credito>\n<ncre_id>N001</ncre_id>", "<DetallesNC>\n\n<Detalle_Nota_Credito>",
				"<Secuencias>\n\n<Secuencia>", "<sec_descripcion>NOTA CREDITO</sec_descripcion>",
				"<SecuenciasFactura>\n\n<Secuencia_Facturacion>", "<sfac_secuencial>000000123</sfac_secuencial>",
				"<FormasPago>\n\n<Formapago_Factura>", "<fpf_descripcion>TARJETA</fpf_descripcion><fpf_valor>5.00</fpf_valor>",
				"<Autorizacion_Tarjeta>\n\n<SWT_Respuesta_Autorizacion>", "<swt_autorizacion>123456</swt_autorizacion>");
		// split gives one more piece than there are tags, so 3 means exactly two Detalle_Factura
		// elements.
		assertEquals(3, xml.split("<Detalle_Factura>").length);
	}

	@Test
	public void notaDeCreditoDejaSuXml() throws Exception {
		String xml = despacharXml("impresion_factura.php?cfac_id=N001&tipo_comprobante=N", "NotaCredito_N001.xml");
		assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Nota_Credito>\n<Periodo>\n<prd_id>P2026</prd_id>"));
		assertTrue(xml, xml.endsWith("</Autorizacion_Tarjeta>\n</Nota_Credito>\n"));
		Entorno.contiene(xml, "<est_nombre>CAJA 1</est_nombre>", "<cli_documento>0912345678</cli_documento>",
				"<Cabecera_Nota_Credito>\n<ncre_id>N001</ncre_id><cfac_id>F001</cfac_id>", "<ncre_motivo>Devolucion</ncre_motivo>",
				"<DetallesNC>\n\n<Detalle_Nota_Credito>\n<dtnc_id>", "</dtnc_id><ncre_id>N001</ncre_id><dtnc_descripcion>Papas fritas</dtnc_descripcion>",
				"<sfac_secuencial>000000123</sfac_secuencial>", "<fpf_descripcion>EFECTIVO</fpf_descripcion>",
				"<swt_tarjeta>VISA</swt_tarjeta>");
		// Two pieces mean exactly one Detalle_Nota_Credito element.
		assertEquals(2, xml.split("<Detalle_Nota_Credito>").length);
	}

	@Test
	public void xmlQueFallaMarcaLaFilaConError() throws Exception {
		// Replaces the authorization query with one that cannot run against the base. Building the
		// XML then fails, and the row must end in 43 instead of 42.
		Entorno.preparar("query.SWT_Respuesta_Autorizacion", "SELECT ! AS campo FROM NoExiste WHERE ? = 1");
		int id = Entorno.encolar("TICKET", Entorno.pagina("comprobante", "impresion_factura.php?cfac_id=F001&tipo_comprobante=F"), 0);
		ServicioImpresion.despachoImpresion();
		assertEquals(43, Entorno.estado(id));
	}

	/** El XML sale en UTF-8, como dice su cabecera, aunque la estacion use otro juego de caracteres. */
	@Test
	public void xmlEnUtf8ConOtroJuegoDeCaracteres() throws Exception {
		File dir = new File("latin1").getAbsoluteFile();
		Entorno.preparar(dir, "job.cron", "500");
		File xml = new File(dir, "impresion/xml/Factura_F001.xml");
		xml.delete();
		// The child JVM's default charset is ISO-8859-1. The XML must still be UTF-8 for the n
		// with tilde in cli_direccion to read back intact.
		Process proceso = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=ISO-8859-1", "-cp",
				System.getProperty("java.class.path"), PrincipalBatch.class.getName()).directory(dir).redirectErrorStream(true)
				.redirectOutput(new File(dir, "salida.log")).start();
		try (Connection con = Entorno.conexion(dir); Statement st = con.createStatement()) {
			// The script is loaded into the latin1 base before the row is enqueued, so the running
			// daemon cannot take the row before its data exists.
			st.execute("RUNSCRIPT FROM '" + new File(getClass().getResource("/documentos.sql").toURI()) + "'");
			int id = Entorno.encolar(con, "TICKET", Entorno.pagina("comprobante", "impresion_factura.php?cfac_id=F001&tipo_comprobante=F"), 0);
			// Polls every 200 ms while the row is still queued, for about 30 s at most.
			for (int i = 0; i < 150 && Entorno.estado(con, id) == 41; i++) {
				Thread.sleep(200);
			}
			assertEquals(42, Entorno.estado(con, id));
			Entorno.contiene(new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8), "<cli_direccion>Av. Pe\u00f1as 1</cli_direccion>");
		} finally {
			proceso.destroy();
			proceso.waitFor();
		}
	}

	@Test
	public void insertarMovimientosFactXmlEscribeSuFila() throws Exception {
		try (Connection con = Entorno.conexion(); Statement st = con.createStatement()) {
			// Empties the table, so the single row read below can only come from this call.
			st.executeUpdate("DELETE FROM Movimiento_Xml");
			ProcesaXML procesaXML = new ProcesaXML();
			// Sets up ProcesaXML without a dispatch pass: the connection, the invoice number and
			// iniciaArchivo for a factura, then the insert.
			procesaXML.setlConexion(con);
			procesaXML.setNumeroFactura("F001");
			procesaXML.iniciaArchivo("F");
			procesaXML.insertarMovimientosFactXml("127.0.0.1", "F001", "GENERADO", "17/12/2026", "S");
			ResultSet rs = st.executeQuery("SELECT mxml_ip, mxml_documento, mxml_estado, mxml_generado_pos FROM Movimiento_Xml");
			assertTrue(rs.next());
			// Joins the four columns with | so that one assertion checks the IP, the document, the
			// state and mxml_generado_pos.
			assertEquals("127.0.0.1|F001|GENERADO|S", rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3) + "|" + rs.getString(4));
		}
	}
}
