/*
 * Draws the text held in tabla onto one printed page, laid out as a receipt. The text is a run of
 * <...> segments, and print walks them one per loop pass, putting each on its own row 9 units
 * below the one before. The first segment is always bold and centered. Each later segment is
 * placed by its column markers: SgmenA gives three columns, SgmenC gives one right-aligned value
 * and SgmenB gives two columns. Failing those, ValidaTitulos or a FIRMA prefix picks the font
 * style and position. Because print reads tabla, formato and tamanio, the matching setters are
 * called before printing.
 */
package com.norvoto.kfc.despachador.formateado;

import com.norvoto.kfc.despachador.ProcesaFinDia;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IntroPageCorteEnX implements Printable
{

	/**
	 * Marked-up text to print. A null value makes the first indexOf in print throw, which is
	 * caught and logged, so nothing is drawn.
	 */
	private String tabla = null;
	/**
	 * Font family name used for every Font that print builds; tamanio is the point size for all of
	 * them.
	 */
	private String formato = "";
	private int tamanio;
	
	public  String getFuente() {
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
     * Returns 1 when psCadena contains any listed label as a case-sensitive substring, otherwise
     * 0. For example "Fecha: 01" gives 1 and "fecha" gives 0. Every label is checked, and a null
     * psCadena throws.
     */
    public int ValidaTitulos(String psCadena) {
    	int valor = 0;
    	String lsCadena = "Cajero,Administrador,Tienda,Fecha,VALORES DECLARADOS,FONDO DE CAJA,Estacion," +
    					  "Fondo Ingresado,Fondo Aceptado,Fondo Retirado,Fondo por Retirar";
    	
    	String[] arreglo = lsCadena.split(",");
    	for (int i = 0; i < arreglo.length; i++) {
    		if (psCadena.indexOf(arreglo[i]) >= 0) {
    			valor = 1;
    		}
    	}
    	return valor;
    }
    
    /**
     * Centers s inside width w using the current font's metrics. With w = 200, a string 60 units
     * wide starts at x = (200 - 60) / 2 = 70 on baseline py.
     */
    public void drawCenteredString(String s, int w, int h, Graphics g, int py) {	  
	    FontMetrics fm = g.getFontMetrics();
	    int x = (w - fm.stringWidth(s)) / 2;	    
	    g.drawString(s, x, py);
	}
    
    /**
     * Right-aligns line so it ends at x = valor. With valor 128 and lineW 30 the text starts at
     * 98. lineW has to be measured in pixels, not characters.
     */
    public void drawStringDerA(Graphics g, String line, int wc, int lineW, int y, int valor) {
    	g.drawString(line, (valor-lineW), y);
    } 
    
	@Override
	public int print(Graphics g, PageFormat pf, int page)
	{
		
		Graphics2D g2d = null;
    	
		try {
		  g2d = (Graphics2D) g;  
		  // Moves the origin to the imageable area, so every x and y below is relative to the
		  // printable margins.
		  g2d.translate(pf.getImageableX(), pf.getImageableY());
	
		  int lInicio = 0;
		  int lFin    = 0;
		  String lLinea = null;
		  String lLineaAux = null;
		  int x = 0;
		  int y = 0;
		  int i = 0;
		  String ptabla = tabla;
		  
		  x = 10;
		  y = 10;

		  // Each printed line comes enclosed in <...>; SgmenA/SgmenB/SgmenC separate its columns
		  do 
		  {
			  Font linea1Font;
			  if (i < 1) {
			    	// Runs on the first pass only. The title is the text between the first '<' and
			    	// the first '>', and lLineaAux keeps everything after that '>'. With no '>' at
			    	// all, substring throws here. A missing '<' gives -1 + 1 = 0, so the title is
			    	// taken from the start of the text.
			    	lInicio = ptabla.indexOf("<");
			    	lFin    = ptabla.indexOf(">");
			    	lLinea  = ptabla.substring(lInicio+1, lFin);
			    	String cadenaImp = ptabla.substring(lInicio+1, lFin);
			    	String linea1    = cadenaImp;
			       	linea1Font = new Font(formato, Font.BOLD, tamanio);
			    	lLineaAux = ptabla.substring(ptabla.indexOf(">")+1,ptabla.length());
			    	g2d.setFont(linea1Font);
			       	if (i <= 2) {
		       			Font fuenteTitulo = new Font(formato, Font.BOLD, tamanio);
		       			g2d.setFont(fuenteTitulo);
			       	}
		       	
		    	    // The title is centered across a 200-unit width on the starting baseline, y =
		    	    // 10.
		    	    drawCenteredString(linea1, Integer.parseInt("200"), Integer.parseInt("100"), g2d, y);
			    }
			    else {
			    	// Later passes take the next <...> from the remainder, then cut lLineaAux past
			    	// its '>', so each pass consumes exactly one segment.
			    	lInicio = lLineaAux.indexOf("<");
			    	lFin    = lLineaAux.indexOf(">");	    	
			    	lLinea  = lLinea+lLineaAux.substring(lInicio+1, lFin);
			    	String cadenaImp = lLineaAux.substring(lInicio+1, lFin);
			    	String linea2 = cadenaImp;
			    	Font linea2Font = new Font(formato, Font.BOLD, tamanio);
			    	lLineaAux = lLineaAux.substring(lLineaAux.indexOf(">")+1,lLineaAux.length());
			    	g2d.setFont(linea2Font);		    	
			    	// Right-alignment widths are measured with this bold font, even on rows that
			    	// are switched to italic below.
			    	FontMetrics linea2FontMetrics = g2d.getFontMetrics(linea2Font);			    	
			    	if (linea2.indexOf("SgmenA") >= 0) {
			    		// The -1 keeps trailing empty parts, so "aSgmenAbSgmenA" gives an empty
			    		// arreglo[2].
			    		String[] arreglo = linea2.split("SgmenA", -1);
			       		// Needs at least two SgmenA markers. With fewer, reading arreglo[2] throws
			       		// and the remaining rows are not drawn. The row turns italic when its
			       		// third column holds a title label or its first column starts with the
			       		// fixed marker string.
			       		if (this.ValidaTitulos(arreglo[2]) == 1
			       		    || (arreglo[0].indexOf("\u00ef\u00bf\u00bd ") == 0)) {
			       			Font fuenteTitulo = new Font(formato, Font.ITALIC, tamanio);
			       			g2d.setFont(fuenteTitulo);		       			
			       		}	
			    		// The label goes at the left margin, and the two values are right-aligned
			    		// to end at x = 128 and x = 180.
			    		g2d.drawString(arreglo[0], 10, y);		    		
			    		drawStringDerA(g2d, arreglo[1], arreglo[1].length(), linea2FontMetrics.stringWidth(arreglo[1]), y, 128);		    		
			    		drawStringDerA(g2d, arreglo[2], arreglo[2].length(), linea2FontMetrics.stringWidth(arreglo[2]), y, 180);		    		
					}
			    	else if (linea2.indexOf("SgmenC") >= 0) {
			    		// Only the text before the first SgmenC is drawn, right-aligned to end at
			    		// 128.
			    		String[] arreglo = linea2.split("SgmenC");		    	
			    		drawStringDerA(g2d, arreglo[0], arreglo[0].length(), linea2FontMetrics.stringWidth(arreglo[0]), y, 128);		    			    		
					}
			    	else if (linea2.indexOf("SgmenB") >= 0) {
				    	String[] arreglo = linea2.split("SgmenB", -1);
				    	// Italic when the first column starts with the same marker string as the
				    	// SgmenA case, or when anywhere in the line a title label appears.
				    	if ((arreglo[0].indexOf("\u00ef\u00bf\u00bd ") == 0)
				    		|| this.ValidaTitulos(linea2) == 1) {		
				    		Font fuenteTitulo = new Font(formato, Font.ITALIC, tamanio);
				    		g2d.setFont(fuenteTitulo);		    			    		
				    	}	
		     			// A RETIROS label, in any letter case, is right-aligned to end at 128 like
		     			// a value instead of sitting at x = 10.
		     			if (arreglo[0].toUpperCase().equals("RETIROS")) {
		     				drawStringDerA(g2d, arreglo[0], arreglo[0].length(), linea2FontMetrics.stringWidth(arreglo[0]), y, 128);
		     			}
		     			else {
		     				g2d.drawString(arreglo[0], 10, y);
		     			}
				       	drawStringDerA(g2d, arreglo[1], arreglo[1].length(), linea2FontMetrics.stringWidth(arreglo[1]), y, 180);
					}
			    	else if (this.ValidaTitulos(linea2) == 1) {
			       		Font fuenteTitulo = new Font(formato, Font.BOLD, tamanio);
			       	    g2d.setFont(fuenteTitulo);
		    			if (i > 2 && linea2.indexOf("DECLARADOS") < 0  && linea2.indexOf("FONDO") < 0 ) {
				       		Font fuenteTitulo2 = new Font(formato, Font.ITALIC, tamanio);
				    	    g2d.setFont(fuenteTitulo2);
				    	    g2d.drawString(linea2, x, y);
		    			}
		    			else {
		   			        drawCenteredString(linea2.trim(), Integer.parseInt("200"), Integer.parseInt("100"), g2d, y);
		    			}
	   			}
			    	else if (cadenaImp.toUpperCase().indexOf("FIRMA") == 0) {
				       		Font fuenteTitulo = new Font(formato, Font.ITALIC, tamanio);
				       	    g2d.setFont(fuenteTitulo);			       	
							g2d.drawString(linea2, 75, y);		    		
			    	}
			    	else 	
			            {
			            	// Plain lines are centered on rows 0 to 2 and left-aligned at x = 10
			            	// after that.
			            	if (i <= 2) {
			    			    drawCenteredString(linea2.trim(), Integer.parseInt("200"), Integer.parseInt("100"), g2d, y);
			    		} 
			    		else {
			    			g2d.drawString(linea2, x, y);
			    		}	
			            }	            
			     }
			    // The baseline advances 9 units whatever tamanio is. The loop goes on while the
			    // remainder has a '>' after its first character, so text after the last '>' is
			    // never drawn.
			    y = y + 9;
		        i = i+1;
		   } while (lLineaAux.indexOf(">") > 0);		    
	    }
	    catch (Exception ex) {
	    	// Any failure, such as a null tabla, a missing '>' or too few column parts, is logged
	    	// under the ProcesaFinDia logger and ends drawing. Rows already drawn stay on the
	    	// page.
	    	Logger.getLogger(ProcesaFinDia.class.getName()).log(Level.SEVERE, null, ex);
	    }		
		// PAGE_EXISTS comes back for any page index, even after an exception.
		return Printable.PAGE_EXISTS;
	}	
	
}
