/*
 * Prints a coupon-detail slip from one string whose lines are each wrapped in '<' and '>'.
 * setTabla, setFuente and setTamanio must supply the text, font family and point size before the
 * print system calls print. print walks the lines in order, picks bold or italic and an x position
 * from each line's index and content, and steps 9 units down per line.
 */
package com.norvoto.kfc.despachador.formateado;

import com.norvoto.kfc.despachador.ProcesaCupones;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IntroPageDetalleCupon implements Printable {
	private String tabla=null;
	private String formato="";
	private int tamanio;

	public String getFuente() {
		return formato;
	}

	public void setFuente(String formato) {
		this.formato = formato;
	}
	
	public int getTamanio() {
		return tamanio;
	}

	public void setTamanio(int tamanio) {
		this.tamanio = tamanio;
	}
	
	public String getTabla() {
		return tabla;
	}

	public void setTabla(String tabla) {
		this.tabla = tabla;
	}
	
	/**
	 * Returns 1 if psCadena contains any of the listed heading words anywhere, matched
	 * case-sensitively, else 0; for example "CANT DESCRIPCION" gives 1.
	 */
	public int ValidaTitulos (String psCadena){
	     int valor=0;
	     String lsCadena="Cupon,CANT,DESCRIPCION,Usuario,Fecha";
	     String [] arreglo=lsCadena.split(",");
	     int i=0;
	     for(i=0;i<arreglo.length;i++){
	    	 if(psCadena.indexOf(arreglo[i])>=0)
	    	 valor=1;
	     }
	     
	     return valor;
	}

    /**
     * Centres s in a band w units wide: w=200 and a text 60 units wide in the current font give
     * x=(200-60)/2=70. h is not used, and a text wider than w gets a negative x.
     */
    public void drawCenteredString(String s, int w, int h, Graphics g, int py) {
        FontMetrics fm = g.getFontMetrics();
        int x = (w - fm.stringWidth(s)) / 2;
        g.drawString(s, x, py);
    }
    
    /**
     * Makes line end at x=valor: valor=150 and lineW=30 start it at 120. wc is not used.
     */
    public void drawStringDerA(Graphics g, String line, int wc, int lineW, int y, int valor){
    	g.drawString(line, valor-lineW, y);
    }

	public int print(Graphics g, PageFormat pageFormat, int page) {

		try{

			Graphics2D g2d = (Graphics2D) g;
			g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

			int lInicio = 0;
			int lFin = 0;
			String lLinea = null;
			String lLineaAux = null;
			int x = 0;
			int y = 0;

			String ptabla = this.tabla;

			x = 20;
			y = 10;
			int i=0;
			while (true){
				String cadenaImp = null;
				if (i<1) {
					lInicio = ptabla.indexOf("<");
					lFin = ptabla.indexOf(">");
					lLinea = ptabla.substring(lInicio+1, lFin);
					cadenaImp = ptabla.substring(lInicio + 1, lFin);
					String linea1 = cadenaImp;
					Font linea1Font = new Font(formato, Font.BOLD, tamanio);
					lLineaAux = ptabla.substring(ptabla.indexOf(">") + 1, ptabla.length());

					g2d.setFont(linea1Font);

					if (i<=2){
						Font fuenteTitulo = new Font(formato, Font.BOLD, tamanio);
						g2d.setFont(fuenteTitulo);
					}
					this.drawCenteredString(linea1, new Integer("200").intValue(), new Integer("100").intValue(), g2d, y);

				} else {
					// Each later line is the next '<...>' pair in lLineaAux, which is then cut
					// past that '>'; lines are italic unless a rule below makes them bold.
					lInicio = lLineaAux.indexOf("<");
					lFin = lLineaAux.indexOf(">");
					lLinea = lLinea + lLineaAux.substring(lInicio+1, lFin);
					cadenaImp = lLineaAux.substring(lInicio + 1, lFin);
					String linea2 = cadenaImp;
					Font linea2Font = new Font(formato, Font.ITALIC, tamanio);
					lLineaAux = lLineaAux.substring(lLineaAux.indexOf(">") + 1, lLineaAux.length());

					g2d.setFont(linea2Font);
					if (linea2.indexOf("SgmenA")>=0) {
						// The -1 keeps trailing empty parts, so "textSgmenA" gives an empty
						// arreglo[1].
						String [] arreglo  = linea2.split ("SgmenA", -1);
						if (ValidaTitulos(arreglo[0])==1){
						   Font fuenteTitulo = new Font(formato, Font.BOLD, tamanio);
						   g2d.setFont(fuenteTitulo);
						   g2d.drawString(arreglo[0], 20, y);
						   g2d.drawString(arreglo[1], 60, y);
						}
						   else{
						   g2d.drawString(arreglo[0], 20, y);
						   g2d.drawString(arreglo[1], 60, y);
						}	
					}
					else if (linea2.indexOf("SgmenB")>=0) {
						     String [] arreglo  = linea2.split ("SgmenB", -1);
					         Font fuenteTitulo = new Font(formato, Font.BOLD, tamanio);
					         g2d.setFont(fuenteTitulo);
					         g2d.drawString(arreglo[0], 20, y);
					         Font fuenteTitulo2 = new Font(formato, Font.ITALIC, tamanio);
					         g2d.setFont(fuenteTitulo2);
					         g2d.drawString(arreglo[1], 60, y);
					}
					 else if (ValidaTitulos(linea2)==1){
				                Font fuenteTitulo = new Font(formato, Font.BOLD, tamanio);
				                g2d.setFont(fuenteTitulo);
				                if (i==2)
				                	this.drawCenteredString(linea2.trim(), new Integer("200").intValue(), new Integer("100").intValue(), g2d, y);
                                else
				                  g2d.drawString(linea2, x, y);
					      }
					 else {
					        g2d.drawString(linea2, x, y);
					 }
				}

				y = y + 9;
				
				i+=1;
				// Stops when the rest has no '>' or begins with one, so any text after the last
				// '>' is not drawn.
				if (lLineaAux.indexOf(">") <= 0){
					break;
				}

			}

		}catch(Exception ex){
			// Errors such as a null tabla or a text without '>' are logged at SEVERE under
			// ProcesaCupones' logger; lines already drawn stay on the page.
			Logger.getLogger(ProcesaCupones.class.getName()).log(Level.SEVERE, null, ex);
		}
		return PAGE_EXISTS;

	}


}
