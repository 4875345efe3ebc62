/*
 * Starts PrincipalBatch as its own JVM in a batch directory with job.cron set to 500. While it
 * runs, the test enqueues a TICKET row in that directory's database and expects the daemon to
 * print it and to log that it closed its native connection.
 */
package com.norvoto.kfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;

import org.junit.Test;

public class PrincipalBatchTest {

	@Test
	public void elDemonioTomaEnSuPasadaLaFilaEncoladaMientrasCorre() throws Exception {
		File dir = new File("batch").getAbsoluteFile();
		Entorno.preparar(dir, "job.cron", "500");
		File salida = new File(dir, "salida.log");
		Process proceso = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), PrincipalBatch.class.getName())
				.directory(dir).redirectErrorStream(true).redirectOutput(salida).start();
		try (Connection con = Entorno.conexion(dir)) {
			int id = Entorno.encolar(con, "TICKET", Entorno.pagina("test", "impresion_test.php"), 0);
			// Polls every 200 ms while the row is still queued (41), at most 150 times, which
			// gives the child process about 30 s.
			for (int i = 0; i < 150 && Entorno.estado(con, id) == 41; i++) {
				Thread.sleep(200);
			}
			assertEquals(42, Entorno.estado(con, id));
			String log = new String(Files.readAllBytes(salida.toPath()));
			assertTrue(log, log.contains("Cerro Conexion Nativa"));
		} finally {
			proceso.destroy();
			proceso.waitFor();
		}
	}
}
