/*
 * Draws the tabla text as a one-page receipt, with each <...> segment on its own row 9 units below
 * the previous one. The first segment is bold and centered. Later rows are italic by default, and
 * rows 1 and 2 are bold. A row holding SgmenB prints as two bold columns at fixed x positions. Any
 * other row is centered or left-aligned depending on its row index. tabla, formato and tamanio are
 * set through the setters before print runs.
 */
package com.norvoto.kfc.despachador.formateado;

import com.norvoto.kfc.despachador.ProcesaCreditoEmpleado;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IntroPageCreditoEmpleado implements Printable 
{	
	private String tabla = null;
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
     * Returns 1 when psCadena contains TOTAL as a case-sensitive substring, otherwise 0. The list
     * holds one label, so the comma split yields a single entry.
     */
    public int ValidaTitulos(String psCadena) {
    	int valor = 0;
    	String lsCadena = "TOTAL";
    	
    	String[] arreglo = lsCadena.split(",");
    	for (int i = 0; i < arreglo.length; i++) {
    		if (psCadena.indexOf(arreglo[i]) >= 0) {
    			valor = 1;
    		}
    	}
    	return valor;
    }
    
    /**
     * Centers s in width w from the current font's metrics. A 50-unit string in w = 200 starts at
     * x = 75 on baseline py.
     */
    public void drawCenteredString(String s, int w, int h, Graphics g, int py) {	  
	    FontMetrics fm = g.getFontMetrics();
	    int x = (w - fm.stringWidth(s)) / 2;	    
	    g.drawString(s, x, py);
	}
    
    /**
     * Draws line so it ends at x = valor. With valor 180 and lineW 40 it starts at 140.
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
		   // Moves the origin to the printable area; all coordinates below are relative to it.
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

		  // Each printed line comes enclosed in <...>; SgmenB separates its columns
		  do 
		  {
			  Font linea1Font;
			  if (i < 1) {
			    	// The first segment, between the first '<' and '>', is the title, and
			    	// lLineaAux keeps the rest. A tabla with no '>' throws here, and nothing is
			    	// drawn.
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
			       	
			    	drawCenteredString(linea1, Integer.parseInt("200"), Integer.parseInt("100"), g2d, y);
			    }
			    else {
			    	// Each later pass consumes one <...> segment from the remainder.
			    	lInicio = lLineaAux.indexOf("<");
			    	lFin = lLineaAux.indexOf(">");	    	
			    	lLinea  = lLinea+lLineaAux.substring(lInicio+1, lFin);
			    	String cadenaImp = lLineaAux.substring(lInicio+1, lFin);
			    	String linea2 = cadenaImp;
			    	Font linea2Font = new Font(formato, Font.ITALIC, tamanio);
			    	lLineaAux = lLineaAux.substring(lLineaAux.indexOf(">")+1,lLineaAux.length());
			    	g2d.setFont(linea2Font);		    	
			    	// Rows 1 and 2 switch to bold; from row 3 on, the italic default stays unless
			    	// the SgmenB branch resets it.
			    	if (i <= 2) {
			       		Font fuenteTitulo = new Font(formato, Font.BOLD, tamanio);
			       	    g2d.setFont(fuenteTitulo);
		       		}		
			    	if (linea2.indexOf("SgmenB") >= 0) {
				    	// This needs two parts. The -1 keeps a trailing empty part, so "TOTALSgmenB"
				    	// gives an empty value.
				    	String[] arreglo = linea2.split("SgmenB", -1);
				    	Font fuenteTitulo = new Font(formato, Font.BOLD, tamanio);
			       	    g2d.setFont(fuenteTitulo);
			       	    // Both columns start at fixed positions, x = 40 and x = 140; neither one
			       	    // is measured or right-aligned.
			       	    g2d.drawString(arreglo[0], 40, y);
			       		g2d.drawString(arreglo[1], 140, y);
		       		}
			        else {   		
			            // Rows 0 to 7, and rows 15, 17 and 24, are centered; every other row
			            // prints at x = 10. For example, row 8 is left-aligned and row 15 is
			            // centered.
			            if (i > 7 && i!=15 && i !=17 && i !=24) {
			    			g2d.drawString(linea2, x, y);
			    		}
			    		else {	
			    		    drawCenteredString(linea2, Integer.parseInt("200"), Integer.parseInt("100"), g2d, y);
			    		}	   
			    	}
		        }
			    // Moves down 9 units per row. The loop ends once the remainder has no '>' after
			    // its first character.
			    y = y + 9;
		        i = i+1;
		   } while (lLineaAux.indexOf(">") > 0);		    
	    }
	    catch (Exception ex) {
	    	// Any exception, such as a null tabla or a missing '>', is logged under the
	    	// ProcesaCreditoEmpleado logger and stops further rows.
	    	Logger.getLogger(ProcesaCreditoEmpleado.class.getName()).log(Level.SEVERE, null, ex);
	    }		
		// Reports PAGE_EXISTS for any requested page index.
		return Printable.PAGE_EXISTS;
	}	
	
}
