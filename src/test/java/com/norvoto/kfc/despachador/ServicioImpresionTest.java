package com.norvoto.kfc.despachador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvoto.kfc.Entorno;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

/** Las aperturas de cajon, los apagados y la pagina de prueba, en la pasada de ServicioImpresion. */
public class ServicioImpresionTest {

	@Before
	public void preparar() throws Exception {
		Entorno.preparar();
		Entorno.vaciarCola();
	}

	@Test
	public void aperturaDeCajonEnviaElComandoALaImpresoraDeLaFila() throws Exception {
		Entorno.limpiarImpresora("CAJA1");
		int id = Entorno.encolar("CAJA1", null, 100);
		int sinImpresora = Entorno.encolar("NOEXISTE", null, 100);
		ServicioImpresion.despachoImpresion();
		assertTrue(Entorno.impreso("CAJA1", "\u001bp\u0000\u0019").startsWith("\u001bp\u0000\u0019"));
		assertEquals(42, Entorno.estado(id));
		assertEquals(43, Entorno.estado(sinImpresora));
	}

	@Test
	public void colaQueFallaNoImpideLasAperturasDeCajon() throws Exception {
		// La consulta de la cola falla al ejecutarse: la direccion no es un numero.
		Entorno.preparar("query.consulta", "SELECT imp_fecha, IDCanalMovimiento, imp_impresora, imp_url FROM Canal_Movimiento"
				+ " WHERE imp_ip_estacion = ? AND CAST(imp_ip_estacion AS INT) = 0");
		Entorno.limpiarImpresora("CAJA1");
		int id = Entorno.encolar("CAJA1", null, 100);
		ServicioImpresion.despachoImpresion();
		assertEquals(42, Entorno.estado(id));
	}

	@Test
	public void apagadoMarcaLaFilaYLlamaAlComandoDeApagado() throws Exception {
		File registro = new File("apagado.log");
		registro.delete();
		int id = Entorno.encolar(null, null, 900);
		ServicioImpresion.despachoImpresion();
		assertEquals(42, Entorno.estado(id));
		for (int i = 0; i < 50 && !registro.exists(); i++) {
			Thread.sleep(100);
		}
		assertTrue(new String(Files.readAllBytes(registro.toPath())).contains("shutdown -s -f -t 1"));
	}

	@Test
	public void paginaDePruebaEnTextoPlano() throws Exception {
		String ticket = Entorno.despachar("test", "impresion_test.php");
		assertTrue(ticket, ticket.startsWith("         PRUEBA DE IMPRESION\n              Estacion 1\n"));
		assertTrue(ticket, ticket.contains("\n                         Total   5.00\n"));
		assertTrue(ticket, ticket.endsWith("Fin\n\n\n\n\u001bm"));
	}

	@Test
	public void paginaDePruebaConFormato() throws Exception {
		String ticket = Entorno.despachar("test", "impresion_test.php", "bandera.impresion", "1");
		assertTrue(ticket, ticket.startsWith("%!PS"));
		assertTrue(ticket, Entorno.textoPostScript(ticket).startsWith("PRUEBA DE IMPRESION\nEstacion 1\n"));
		assertTrue(ticket, ticket.endsWith("%%EOF\n\n\n\n\n\u001bm"));
	}

	@Test
	public void filaSinUrlSeMarcaConErrorYLasSiguientesEsperanOtraPasada() throws Exception {
		int sinUrl = Entorno.encolar("TICKET", null, 0);
		int siguiente = Entorno.encolar("TICKET", Entorno.pagina("test", "impresion_test.php"), 0);
		ServicioImpresion.despachoImpresion();
		assertEquals(43, Entorno.estado(sinUrl));
		assertEquals(41, Entorno.estado(siguiente));
		ServicioImpresion.despachoImpresion();
		assertEquals(42, Entorno.estado(siguiente));
	}

	@Test
	public void paginaQueNoSePuedeLeerSeMarcaConError() throws Exception {
		int id = Entorno.encolar("TICKET", Entorno.pagina("noexiste", "impresion_test.php"), 0);
		ServicioImpresion.despachoImpresion();
		assertEquals(43, Entorno.estado(id));
	}

	@Test
	public void urlSinProcesadorSeMarcaConErrorYLaPasadaSigue() throws Exception {
		int desconocida = Entorno.encolar("TICKET", Entorno.pagina("test", "otro_documento.php"), 0);
		int siguiente = Entorno.encolar("TICKET", Entorno.pagina("test", "impresion_test.php"), 0);
		ServicioImpresion.despachoImpresion();
		assertEquals(43, Entorno.estado(desconocida));
		assertEquals(42, Entorno.estado(siguiente));
	}

	@Test
	public void impresoraDeTresCaracteresUsaLaDeLaConfiguracion() throws Exception {
		Entorno.preparar("nombre.impresora", "CAJA1");
		Entorno.limpiarImpresora("CAJA1");
		int id = Entorno.encolar("ABC", Entorno.pagina("test", "impresion_test.php"), 0);
		ServicioImpresion.despachoImpresion();
		assertTrue(Entorno.impreso("CAJA1").contains("PRUEBA DE IMPRESION"));
		assertEquals(42, Entorno.estado(id));
	}

	@Test
	public void pruebaDespachoEsperaQueBanderaImpresionSeaUno() throws Exception {
		Entorno.preparar("bandera.impresion", "0");
		Thread espera = new Thread(() -> {
			try {
				ServicioImpresion.PruebaDespacho();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		espera.setDaemon(true);
		espera.start();
		espera.join(500);
		assertTrue(espera.isAlive());
		Entorno.preparar("bandera.impresion", "1");
		espera.join(10000);
		assertTrue(!espera.isAlive());
	}
}
