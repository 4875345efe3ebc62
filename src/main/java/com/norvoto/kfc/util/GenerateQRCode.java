/*
 * Turns text into QR code images with ZXing. createQRImage returns a square RGB image for any text
 * and size. qrcode renders one fixed text at 90 pixels and saves it as a JPEG. Both paint each set
 * module of the encoder's BitMatrix black and every other pixel white.
 */
package com.norvoto.kfc.util;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import javax.imageio.ImageIO;

public class GenerateQRCode {
	
	public static BufferedImage createQRImage(String qrCodeText, int size)
			  throws WriterException, IOException {
			  // Create the ByteMatrix for the QR-Code that encodes the given String
			  Hashtable hintMap = new Hashtable();
			  // Level L is the lowest error correction, leaving the most room for data at a given
			  // size.
			  hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L );
			  QRCodeWriter qrCodeWriter = new QRCodeWriter();
			  BitMatrix byteMatrix = qrCodeWriter.encode(qrCodeText, BarcodeFormat.QR_CODE, size,
			   size, hintMap);
			  // Make the BufferedImage that are to hold the QRCode
			  int matrixWidth = byteMatrix.getWidth();
			  // QRCodeWriter can return a matrix larger than size when the text needs more
			  // modules, so the image follows the matrix width on both sides.
			  BufferedImage image = new BufferedImage(matrixWidth, matrixWidth,
			    BufferedImage.TYPE_INT_RGB);
			  // Black for set modules, white for the rest, as in qrcode().
			  for (int i = 0; i < matrixWidth; i++) {
				  for (int j = 0; j < matrixWidth; j++) {
					  image.setRGB(i, j, byteMatrix.get(i, j) ? 0 : 0xFFFFFF);
				  }
			  }
			  return image;
			}
	
	public static void qrcode (){
		QRCodeWriter barcodeWriter = new QRCodeWriter();
	
		int width = 90, height = 90;

		BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

		// Packs 255 into the red, green and blue bytes, giving 0xFFFFFF.
		int white = 255 << 16 | 255 << 8 | 255;
		int black = 0;

		try {

			BitMatrix bitMatrix = barcodeWriter.encode("https://encuesta.example/QR/R006F000006811", BarcodeFormat.QR_CODE, width, height);
			
			for (int i = 0; i < width; i++) {
				for (int j = 0; j < height; j++) {					
					bufferedImage.setRGB(i, j, bitMatrix.get(i, j) ? black : white);					
				}
			}
		
			Graphics2D graphics = (Graphics2D) bufferedImage.getGraphics();			
			graphics.drawImage(Toolkit.getDefaultToolkit().createImage(bufferedImage.getSource()),12,12,null);										
			bufferedImage.createGraphics();
			// Writes into the process's current working directory, replacing any file of that
			// name.
			ImageIO.write(bufferedImage, "jpg", new File("dynamsoftbarcode.jpg"));

			graphics.drawImage(Toolkit.getDefaultToolkit()
					.createImage(bufferedImage.getSource()),10,10,null);

		} catch (WriterException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// Failures are only printed, so the caller gets no sign of them.
			e.printStackTrace();
		}
		
	}

}
