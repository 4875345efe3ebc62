package com.norvoto.kfc.despachador.formateado;

import com.norvoto.kfc.despachador.ProcesaImagen;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

/**
 * Printable que dibuja la imagen de rutaArchivo en la fila y columna dadas, con el alto y ancho
 * dados.
 */
public class IntroPageImagen implements Printable {

	private String rutaArchivo = null;
	private int fila;
	private int columna;
	private int alto;
	private int ancho;
	private Image imagen = null;

	public void setRutaArchivo(String rutaArchivo) {
		this.rutaArchivo = rutaArchivo;
	}

	public void setFila(int fila) {
		this.fila = fila;
	}

	public void setColummna(int columna) {
		this.columna = columna;
	}

	public void setAlto(int alto) {
		this.alto = alto;
	}

	public void setAncho(int ancho) {
		this.ancho = ancho;
	}

	@Override
	public int print(Graphics g, PageFormat pageFormat, int page) {
		try {
			Graphics2D g2d = (Graphics2D) g;
			g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
			// La pagina puede dibujarse mas de una vez; el archivo se lee solo la primera.
			if (imagen == null) {
				imagen = ImageIO.read(new File(rutaArchivo));
			}
			// La columna es la x y la fila la y de la esquina superior izquierda.
			g2d.drawImage(imagen, columna, fila, ancho, alto, null);
		} catch (Exception ex) {
			Logger.getLogger(ProcesaImagen.class.getName()).log(Level.SEVERE, null, ex);
		}
		return PAGE_EXISTS;
	}
}
