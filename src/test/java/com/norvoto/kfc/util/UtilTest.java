/*
 * Checks QR generation by decoding the produced images back with ZXing, and EscribeLog by reading
 * back the day's log file. leerQR converts the image's ARGB pixels to luminance, binarizes them
 * and returns the decoded text, so the QR tests compare content, not pixels.
 */
package com.norvoto.kfc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norvoto.kfc.Entorno;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;

/** El codigo QR y el log diario. */
public class UtilTest {

	private static String leerQR(BufferedImage imagen) throws Exception {
		int ancho = imagen.getWidth();
		int alto = imagen.getHeight();
		// Scan width equals image width, giving one row per width pixels.
		int[] pixeles = imagen.getRGB(0, 0, ancho, alto, null, 0, ancho);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(ancho, alto, pixeles)))).getText();
	}

	@Test
	public void createQRImageDibujaElCodigoDelTexto() throws Exception {
		BufferedImage imagen = GenerateQRCode.createQRImage("https://encuesta.example/QR/R001F000000123", 120);
		assertEquals(120, imagen.getWidth());
		assertEquals("https://encuesta.example/QR/R001F000000123", leerQR(imagen));
	}

	@Test
	public void qrcodeEscribeSuImagenEnElDirectorioDeTrabajo() throws Exception {
		File jpg = new File("dynamsoftbarcode.jpg");
		// Deleting first means the read below only succeeds on a file qrcode() wrote in this run.
		jpg.delete();
		GenerateQRCode.qrcode();
		assertEquals("https://encuesta.example/QR/R006F000006811", leerQR(ImageIO.read(jpg)));
	}

	@Test
	public void escribeLogAgregaLineasAlLogDelDia() throws Exception {
		Entorno.preparar();
		// Today's date as ddMMyyyy forms the file name; a run crossing midnight would look for the
		// wrong day.
		File log = new File("impresion\\log\\LogEventosImp" + new SimpleDateFormat("ddMMyyyy").format(new Date()) + ".log");
		log.delete();
		EscribeLog escribeLog = new EscribeLog();
		escribeLog.Escribir("Inicio de impresion");
		escribeLog.EscribeLogThrow("ServicioImpresion", "Sin impresora", "TICKET");
		List<String> lineas = Files.readAllLines(log.toPath());
		String fecha = "\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d - ";
		// Two calls produce six lines; only indexes 1, 3 and 5 are checked, each against a
		// timestamp prefix.
		assertEquals(6, lineas.size());
		assertTrue(lineas.get(1), lineas.get(1).matches(fecha + "Inicio de impresion"));
		assertTrue(lineas.get(3), lineas.get(3).matches(fecha + "Error de Excepcion en - ServicioImpresion"));
		assertTrue(lineas.get(5), lineas.get(5).matches(fecha + "Datos de Error: Sin impresora,TICKET"));
	}
}
