/*
 * Draws a ticket from one string in which each printed line is enclosed in < and >, reading
 * segments the same way as IntroPageOrden. The first segment comes from tabla and later ones from
 * the shrinking lLineaAux, each 9 units lower. Each segment is drawn in one of five ways: as a
 * three-column row (SgmenA), as a single column (SgmenC), as a right-aligned pair (SgmenB), as a
 * centered bold heading when ValidaTitulos matches, or as a free line whose font and centering
 * depend on its position i. Font family and size come from setFuente and setTamanio.
 */
package com.norvoto.kfc.despachador.formateado;

import com.norvoto.kfc.despachador.Configuraciones;
import com.norvoto.kfc.despachador.ProcesaFactura;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IntroPageOrdenHorneado implements Printable {
    
 /*Uso de un parser para colocar formato a la impresión */ 

    private String tabla = null;
    private String formato = "";
    

    private int tamanio;

    public int getTamanio() {
        return tamanio;
    }

    public void setTamanio(int tamanio) {
        this.tamanio = tamanio;
    }

    public String getFuente() {
        return formato;
    }

    public void setFuente(String formato) {
        this.formato = formato;
    }

    public String getTabla() {
        return tabla;
    }

    public void setTabla(String tabla) {
        this.tabla = tabla;
    }

    /**
     * Same test as in IntroPageOrden but with a longer keyword list, so section names such as
     * ESPECIFICACIONES or OTROS DATOS also count as headings. Matching is case-sensitive and by
     * substring.
     */
    public int ValidaTitulos(String psCadena) {

        int valor;
        valor = 0;
        String lsCadena = "CANT,DESCRIPCION,ORDEN,TIPO,MARCA,PROCESO,DATOS DE PEDIDO,ESPECIFICACIONES,ADICIONALES,OTROS DATOS";

        String arreglo[] = lsCadena.split(",");

        for (int i = 0; i < arreglo.length; i++) {
            if (psCadena.indexOf(arreglo[i]) >= 0) {
                valor = 1;
            }
        }

        return valor;
    }    
    
    /**
     * Centers s in width w using the font currently set on g; h is not read. print always passes
     * 200, so a text 50 units wide starts at x 75.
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
        
        
        Configuraciones configImpresion=new Configuraciones();
        configImpresion.getPropiedades();
        
        try {
            Graphics2D g2d = (Graphics2D) g;
            g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
            int lInicio = 0;
            int lFin = 0;
            String lLinea = null;
            boolean lbBandera = false;
            String lLineaAux = null;

            
            int x = 0, y = 0;

            String ptabla = tabla;

            x = 10;
            y = 10;
            int i = 0;

            // cada linea a imprimir viene encerrada entre < y >
            do {
                
               
                // The first segment is taken from tabla and drawn bold, centered across 200 units
                // at y 10.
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
                    
                    if(i<=2)
                    {
                        Font fuenteTitulo = new Font(formato, Font.BOLD, tamanio);
                        
                        g2d.setFont(fuenteTitulo);
                    }
                    
                    drawCenteredString(linea1, Integer.parseInt("200"), Integer.parseInt("100"), g2d, y);
                    
                } else {
                

                    lInicio = lLineaAux.indexOf("<");
                    lFin = lLineaAux.indexOf(">");
                    lLinea = lLinea + lLineaAux.substring(lInicio + 1, lFin);

                    String linea2 = "";

                    linea2 = lLineaAux.substring(lInicio + 1, lFin);

                    //colocar el formato
                    
                    Font linea2Font = new Font(formato, Font.ITALIC, tamanio);
                    
                    lLineaAux = lLineaAux.substring(lLineaAux.indexOf(">") + 1, lLineaAux.length());

                    g2d.setFont(linea2Font);
                    // The widths of the SgmenB parts come from this italic font's metrics, even
                    // when a bold heading font is set below.
                    FontMetrics linea2FontMetrics=g2d.getFontMetrics(linea2Font);
                    
                    if (linea2.indexOf("SgmenA") >= 0) {

                        // This branch needs at least three parts. Heading rows are bold at x 10,
                        // 70 and 140; data rows stay italic, and their middle column is trimmed.
                        String arreglo[] = linea2.split("SgmenA", -1);

                        if (ValidaTitulos(arreglo[0]) == 1) {
                            
                            Font fuenteTitulo = new Font(formato, Font.BOLD, tamanio);
                            
                            g2d.setFont(fuenteTitulo);
                            g2d.drawString(arreglo[0], 10, y);
                            g2d.drawString(arreglo[1], 70, y);
                            g2d.drawString(arreglo[2], 140, y);

                        } else {

                            g2d.drawString(arreglo[0], 11, y);
                            g2d.drawString(arreglo[1].trim(), 70, y);
                            g2d.drawString(arreglo[2], 140, y);
                        }
                    } else if(linea2.indexOf("SgmenC") >= 0) {
                        
                        // Without -1, trailing empty parts are dropped. Only the text before the
                        // first SgmenC is drawn, at x 30.
                        String arreglo[] = linea2.split("SgmenC");
                        
                        g2d.drawString(arreglo[0], 30,y);
                        
                    
                    }
                    
                    else {

                        if (linea2.indexOf("SgmenB") >= 0) {

                            String arreglo[] = linea2.split("SgmenB", -1);

                            // A heading only switches the font to bold. Both kinds of row then
                            // right-align their first part to end at x 150 and their second to end
                            // at x 180; a second part 30 units wide starts at x 150.
                            if (ValidaTitulos(arreglo[0]) == 1) {
                                
                                Font fuenteTitulo = new Font(formato, Font.BOLD , tamanio);
                                g2d.setFont(fuenteTitulo);

                            } 
                            
                            
                            drawStringDerA(g2d, arreglo[0],arreglo[0].length(),linea2FontMetrics.stringWidth(arreglo[0]),y,150);
                            drawStringDerA(g2d, arreglo[1],arreglo[1].length(),linea2FontMetrics.stringWidth(arreglo[1]),y,180);
                        }
                        
                        else if (ValidaTitulos(linea2) == 1) {

                       // A whole line that contains a heading keyword is drawn bold and centered.
                       Font fuenteTitulo = new Font(formato, Font.BOLD , tamanio);
                       g2d.setFont(fuenteTitulo);
                       drawCenteredString(linea2, Integer.parseInt("200"), Integer.parseInt("100"), g2d, y);
                       
                        }     
                        else {
                            if (linea2.indexOf("DATOS DE PEDIDO")>=0){
                                    if (linea2.substring(0,4).equals("RUC:")){
                                        lbBandera=true;
                                        
                                        Font fuenteNegrita = new Font(formato, Font.BOLD , tamanio);
                                        
                                        g2d.setFont(fuenteNegrita);
                                    }
                                }
                            // Segments 1 and 2 are bold while lbBandera is false; lbBandera is
                            // never reset inside the loop.
                            if(lbBandera == false && i<=2)
                            {
                                Font fuenteTitulo = new Font(formato, Font.BOLD , tamanio);
                                g2d.setFont(fuenteTitulo);
                            }
                            // Any line containing FACTURA is bold, wherever it falls.
                            if(linea2.indexOf("FACTURA")>=0)
                            {
                               Font fuenteTitulo = new Font(formato, Font.BOLD , tamanio);
                               g2d.setFont(fuenteTitulo);
                           }
                            //Imprimir en Mitad de la Pagina
                            if (i > 2 && i!=6 && i!=15){
                                // Segments after the third are left-aligned at x 10, except
                                // segments 6 and 15 (counting the first as 0), which are centered
                                // like the first three.
                                g2d.drawString(linea2, x, y);
                            }
                            else{
                                // Centering uses the trimmed text so that leading or trailing
                                // spaces do not shift the line.
                                drawCenteredString(linea2.trim(), Integer.parseInt("200"), Integer.parseInt("100"), g2d, y);
                            }
                            
                            
                            
                        }   
                    }
                    
                }
                // Each segment moves the baseline 9 units down, and the loop ends when the
                // remainder has no > after its first character.
                y += 9;
                i++;

            } while (lLineaAux.indexOf(">") > 0);

        } catch (Exception ex) {
            
            // Exceptions are logged under the ProcesaFactura logger and end the drawing; what was
            // already drawn stays on the page.
            Logger.getLogger(ProcesaFactura.class.getName()).log(Level.SEVERE, null, ex);
            

        }

        return Printable.PAGE_EXISTS;
    }

}
