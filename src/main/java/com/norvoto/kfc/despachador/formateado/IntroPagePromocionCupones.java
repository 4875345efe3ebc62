/*
 * Draws a promotion coupon as centered lines from one string in which each printed line is
 * enclosed in < and >. print uses a fixed Arial font at size 7. It takes the first segment from
 * tabla and every later one from the shrinking remainder lLineaAux, then centers each trimmed
 * segment across 200 units, 8 units below the previous one. The first eight segments are bold and
 * the rest italic.
 */
package com.norvoto.kfc.despachador.formateado;

import com.norvoto.kfc.despachador.ProcesaPromocionCupones;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IntroPagePromocionCupones implements Printable {
    
 /*Uso de un parser para colocar formato a la impresión */ 

    private String tabla = null;

    public String getTabla() {
        return tabla;
    }

    public void setTabla(String tabla) {
        this.tabla = tabla;
    }

    /**
     * Returns 1 when psCadena contains a run of eight asterisks, otherwise 0. The list has no
     * commas, so split yields that single token.
     */
    public int ValidaTitulos(String psCadena) {

        int valor;
        valor = 0;
        String lsCadena = "********";

        String arreglo[] = lsCadena.split(",");

        for (int i = 0; i < arreglo.length; i++) {
            if (psCadena.indexOf(arreglo[i]) >= 0) {
                valor = 1;
            }
        }

        return valor;
    }    
    
    /**
     * Centers s in width w using the font currently set on g; h is not read. With w 200 and a text
     * 80 units wide, x is 60.
     */
    public void drawCenteredString(String s, int w, int h, Graphics g, int py) {

        FontMetrics fm = g.getFontMetrics();
        int x = (w - fm.stringWidth(s)) / 2;
        g.drawString(s, x, py);
    }
    
     /**
      * Right-aligns line so that it ends at x = valor; wc is not read.
      */
     public void drawStringDerA(Graphics g, String line, int wc, int lineW, int y, int valor) {

         g.drawString(line, valor - lineW, y);
    }

    /**
     * The page index is not read: each call draws the whole text and returns PAGE_EXISTS.
     */
    @Override
    public int print(Graphics g, PageFormat pageFormat, int page) {
        try {
            
            
            Graphics2D g2d = (Graphics2D) g;
            g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
            int lInicio = 0;
            int lFin = 0;
            String lLinea = null;
            String lLineaAux = null;
            // Family and size are fixed here rather than set from outside, unlike the other ticket
            // printers in this package.
            String formato="Arial";
            int tamanio=7;
            
            int x = 0, y = 0;

            String ptabla = tabla;

            x = 10;
            y = 10;
            int i = 0;

            // cada linea a imprimir viene encerrada entre < y >
            do {
                
               
                // The first segment comes from tabla and is drawn bold, trimmed and centered at y
                // 10.
                if (i < 1) {
                    lInicio = ptabla.indexOf("<");
                    lFin = ptabla.indexOf(">");

                    lLinea = ptabla.substring(lInicio + 1, lFin);

                    String linea1 = "";
                    linea1 = ptabla.substring(lInicio + 1, lFin);
                   
                    
                    //colocar el formato
                    
                    Font linea1Font = new Font(formato, Font.BOLD, tamanio);
                    
                    lLineaAux = ptabla.substring(ptabla.indexOf(">") + 1, ptabla.length());

                    g2d.setFont(linea1Font);

                    g2d.getFontMetrics(linea1Font);
                    
                    
                    
                    
                    drawCenteredString(linea1.trim(), Integer.parseInt("200"), Integer.parseInt("100"), g2d, y);
                    
                    
                } else {
                

                    lInicio = lLineaAux.indexOf("<");
                    lFin = lLineaAux.indexOf(">");
                    lLinea = lLinea + lLineaAux.substring(lInicio + 1, lFin);

                    String linea2 = "";

                    linea2 = lLineaAux.substring(lInicio + 1, lFin);

                    //colocar el formato
                    
                    Font linea2Font = new Font(formato, Font.ITALIC, tamanio);
                    
                    // Drops the consumed segment so that the next pass and the loop condition see
                    // only the rest.
                    lLineaAux = lLineaAux.substring(lLineaAux.indexOf(">") + 1, lLineaAux.length());

                    g2d.setFont(linea2Font);
                    g2d.getFontMetrics(linea2Font);
                    
                    // Segments 1 to 7 are bold, so together with segment 0 the first eight lines
                    // are bold; later segments keep the italic font set above.
                    if(i<=7)
                    {
                       Font fuenteTitulo = new Font(formato, Font.BOLD , tamanio);
                       g2d.setFont(fuenteTitulo);
                       drawCenteredString(linea2.trim(), Integer.parseInt("200"), Integer.parseInt("100"), g2d, y);
                    }
                    else
                    {
                        drawCenteredString(linea2.trim(), Integer.parseInt("200"), Integer.parseInt("100"), g2d, y);
                    }
                        
                       
                }
                // Lines are 8 units apart, so baselines fall at 10, 18, 26 and so on.
                y += 8;
                i++;

            } while (lLineaAux.indexOf(">") > 0);

        } catch (Exception ex) {
            // Any exception, such as a null tabla, is logged under the ProcesaPromocionCupones
            // logger and ends the drawing.
            Logger.getLogger(ProcesaPromocionCupones .class.getName()).log(Level.SEVERE, null, ex);
            

        }

        return Printable.PAGE_EXISTS;
    }

}
