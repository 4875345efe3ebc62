package com.norvoto.kfc.despachador.formateado;

import com.norvoto.kfc.despachador.ProcesaRetiroFondo;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IntroPageEgresoTransferencia implements Printable {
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
	 * Returns 1 when psCadena contains one of the three phrases, matched case-sensitively, else 0.
	 */
	public int ValidaTitulos (String psCadena){
	     int valor=0;
	     String lsCadena="VALORES DECLARADOS,MENESTRAS DEL NEGRO,Retiro de Fondo Asignado";
	     String [] arreglo=lsCadena.split(",");
	     int i=0;
	     for(i=0;i<arreglo.length;i++){
	    	 if(psCadena.indexOf(arreglo[i])>=0)
	    	 valor=1;
	     }
	     
	     return valor;
	}

    /**
     * Centres s in a band w units wide: w=200 and a text 50 units wide give x=75. h is not used.
     */
    public void drawCenteredString(String s, int w, int h, Graphics g, int py) {
        FontMetrics fm = g.getFontMetrics();
        int x = (w - fm.stringWidth(s)) / 2;
        g.drawString(s, x, py);
    }
    
    /**
     * Places line so that it ends at x=valor; wc is not used.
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

			x = 25;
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

					if((i<=3) || (i==9)) 
					{

						Font fuenteTitulo = new Font(formato, Font.BOLD, tamanio);
						g2d.setFont(fuenteTitulo);
					}
					this.drawCenteredString(linea1, new Integer("200").intValue(), new Integer("100").intValue(), g2d, y);

				}
				else if ((i>=1) && (i<=6)) { 
					 lInicio = lLineaAux.indexOf("<");
					 lFin = lLineaAux.indexOf(">");
					 lLinea = lLinea + lLineaAux.substring(lInicio+1, lFin);
					 cadenaImp = lLineaAux.substring(lInicio + 1, lFin);
					 String linea2 = cadenaImp;
					 
					if (i<3 )
					{			
							Font fuenteTitulo = new Font(formato, Font.BOLD, tamanio);
							g2d.setFont(fuenteTitulo);
					}
					else
						{
						   Font linea2Font = new Font(formato, Font.ITALIC, tamanio);
						   g2d.setFont(linea2Font);
						}
					
					 lLineaAux = lLineaAux.substring(lLineaAux.indexOf(">") + 1, lLineaAux.length());
					 this.drawCenteredString(linea2, new Integer("200").intValue(), new Integer("100").intValue(), g2d, y);
				}
				else  {
					lInicio = lLineaAux.indexOf("<");
					lFin = lLineaAux.indexOf(">");
					lLinea = lLinea + lLineaAux.substring(lInicio+1, lFin);
					cadenaImp = lLineaAux.substring(lInicio + 1, lFin);
					String linea2 = cadenaImp;
					Font linea2Font = new Font(formato, Font.ITALIC, tamanio);
					lLineaAux = lLineaAux.substring(lLineaAux.indexOf(">") + 1, lLineaAux.length());

					g2d.setFont(linea2Font);
					// A SgmenA line needs two markers to give three parts; with fewer, arreglo[2]
					// throws and the catch below ends the page. The label's x depends on which of
					// the three totals it names, and a SgmenA line naming none of them is not
					// drawn at all.
					if (linea2.indexOf("SgmenA")>=0) {
						String [] arreglo  = linea2.split ("SgmenA", -1);
						// These tests use the upper-cased label, so "Fondo asignado" also matches,
						// unlike the case-sensitive ValidaTitulos.
						if (arreglo[0].toUpperCase().indexOf("FONDO ASIGNADO")>=0){
							g2d.drawString(arreglo [0], 37, y);
					        g2d.drawString(arreglo [1], 100, y);
					        g2d.drawString(arreglo [2], 110, y);
						}
						else if (arreglo[0].toUpperCase().indexOf("FONDO RETIRADO")>=0){
							    g2d.drawString(arreglo [0], 40, y);
						        g2d.drawString(arreglo [1], 100, y);
						        g2d.drawString(arreglo [2], 110, y);
						} 
						else if (arreglo[0].toUpperCase().indexOf("DIFERENCIA")>=0){
							     g2d.drawString(arreglo [0], 57, y);
							     g2d.drawString(arreglo [1], 100, y);
							     g2d.drawString(arreglo [2], 115, y);
						} 
					}
					else if (linea2.indexOf("SgmenB")>=0) {
						// Two parts, both italic: the label at x=40 and the value at x=103.
						String [] arreglo  = linea2.split ("SgmenB", -1);
						g2d.drawString(arreglo [0], 40, y);
						
					    g2d.drawString(arreglo [1], 103, y);

					}	
					
					
					 else if (ValidaTitulos(linea2)==1){
				                // This test comes before the FIRMA test, so a line holding a
				                // heading phrase is bold and centred even if it starts with FIRMA.
				                Font fuenteTitulo = new Font(formato, Font.BOLD, tamanio);
				                g2d.setFont(fuenteTitulo);
				                
				        			     this.drawCenteredString(linea2, new Integer("200").intValue(), new Integer("100").intValue(), g2d, y);
				                 
					      }
					 else if (cadenaImp.toUpperCase().indexOf("FIRMA")==0){
					          // Only a line that starts with FIRMA, in any case, goes to x=75;
					          // FIRMA later in the line is not enough.
					          g2d.drawString(linea2, 75, y);
					 }
					
					 else {
					   g2d.drawString(linea2, x, y);
					 }
				}
				

				y = y + 9;
				
				i+=1;
				// Ends when the rest has no '>' or begins with one; text after the last '>' is not
				// drawn.
				if (lLineaAux.indexOf(">") <= 0)
					break;
			}

		}catch(Exception ex){
			// Errors such as a null tabla or too few SgmenA parts are logged at SEVERE under
			// ProcesaRetiroFondo's logger; lines already drawn remain.
			Logger.getLogger(ProcesaRetiroFondo.class.getName()).log(Level.SEVERE, null, ex);
		}
		return PAGE_EXISTS;

	}


}
