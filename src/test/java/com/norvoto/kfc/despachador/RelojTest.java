/*
 * Launches Reloj in a separate JVM on the test's classpath, reads its combined output and asserts
 * that two matching status lines arrive 4.5 to 6.5 seconds apart.
 */
package com.norvoto.kfc.despachador;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;

public class RelojTest {

	@Test
	public void elRelojAvisaCadaCincoSegundos() throws Exception {
		Process proceso = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), Reloj.class.getName()).redirectErrorStream(true).start();
		try (BufferedReader salida = new BufferedReader(new InputStreamReader(proceso.getInputStream()))) {
			long primera = 0;
			int avisos = 0;
			// Stops after the second match or at end of output; timing starts at the first match,
			// so JVM startup is excluded.
			for (String linea; avisos < 2 && (linea = salida.readLine()) != null;) {
				if (linea.startsWith(" UP - hilos en proceso: 0 de: 1 ")) {
					avisos++;
					if (avisos == 1) {
						primera = System.currentTimeMillis();
					}
				}
			}
			long intervalo = System.currentTimeMillis() - primera;
			assertTrue("avisos " + avisos + ", intervalo " + intervalo, avisos == 2 && intervalo > 4500 && intervalo < 6500);
		} finally {
			proceso.destroy();
		}
	}
}
