/*
 * Draws a ticket on a print page from one string in which each printed line is enclosed in < and
 * >. print reads the string one segment at a time, starting at (10, 10) and moving down 9 units
 * per segment. The first segment is drawn bold at the left margin. For each later segment, markers
 * inside it choose the layout and font: SgmenA gives four columns, SgmenB gives two columns with
 * style codes pp001 to pp008, and pp00m gives an indented line. print reads tabla, formato and
 * tamanio as set through the setters, and ValidaTitulos decides whether a split row is a column
 * heading.
 */
package com.norvoto.kfc.despachador.formateado;

import com.norvoto.kfc.despachador.ProcesaOrdenPedido;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.TextAttribute;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IntroPageOrden implements Printable {
    
 /*Uso de un parser para colocar formato a la impresión */ 

    private String tabla = null;
    /**
     * Font family name used for every Font that print creates; it is read and written through
     * getFuente and setFuente.
     */
    private String formato = "";
    
    /**
     * Point size used for every Font that print creates; it stays 0 until setTamanio is called.
     */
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
     * Returns 1 when psCadena contains any of the comma-separated keywords as a case-sensitive
     * substring, otherwise 0. For example, "CANT " gives 1 and "2 Pollo" gives 0. A null argument
     * throws NullPointerException.
     */
    public int ValidaTitulos(String psCadena) {

        int valor;
        valor = 0;
        String lsCadena = "CANT,DESCRIPCION,ORDEN";

        String arreglo[] = lsCadena.split(",");

        for (int i = 0; i < arreglo.length; i++) {
            if (psCadena.indexOf(arreglo[i]) >= 0) {
                valor = 1;
            }
        }

        return valor;
    }    
    
    /**
     * Centers s in a width of w using the metrics of the font currently set on g, then draws it at
     * baseline py; h is not read. With w 200 and a text 60 units wide, x is (200 - 60) / 2 = 70.
     */
    public void drawCenteredString(String s, int w, int h, Graphics g, int py) {

        FontMetrics fm = g.getFontMetrics();
        int x = (w - fm.stringWidth(s)) / 2;
        g.drawString(s, x, py);
    }
    
     /**
      * Right-aligns a line so that it ends at x = valor, using the width lineW measured by the
      * caller; wc is not read. With valor 150 and lineW 40, the text starts at x 110.
      */
     public void drawStringDerA(Graphics g, String line, int wc, int lineW, int y, int valor) {

        g.drawString(line, valor - lineW, y);
    }

    @Override
    public int print(Graphics g, PageFormat pageFormat, int page) {
        try {
            
            
            
            Graphics2D g2d = (Graphics2D) g;
            // Moves the origin to the corner of the printable area, so all fixed coordinates below
            // are measured from that corner.
            g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
            int lInicio = 0;
            int lFin = 0;
            String lLinea = null;
            String lLineaAux = null;

            
            int x = 0, y = 0;

            String ptabla = tabla;

            // x is the left margin and y is the baseline of the current segment.
            x = 10;
            y = 10;
            int i = 0;

            // cada linea a imprimir viene encerrada entre < y >
            do {

                // Only the first pass reads from tabla and leaves the text after the first > in
                // lLineaAux; each later pass cuts its segment from lLineaAux and shortens it the
                // same way. For "<A><B>", pass 0 draws A at y 10 and leaves "<B>"; pass 1 draws B
                // at y 19 and leaves "", which ends the loop.
                if (i < 1) {
                    lInicio = ptabla.indexOf("<");
                    lFin = ptabla.indexOf(">");

                    // A segment is the text between the first < and the first >, so a segment
                    // cannot contain > itself.
                    lLinea = ptabla.substring(lInicio + 1, lFin);

                    String linea1 = "";
                    linea1 = ptabla.substring(lInicio + 1, lFin);
                    
                    
                    //colocar el formato
                    
                    FontMetrics metric = g2d.getFontMetrics(); //font metrics of the font set via g2d.setFont(...)
                    Font linea1Font = new Font(formato, Font.BOLD + metric.getLeading(), tamanio);
                    
                    lLineaAux = ptabla.substring(ptabla.indexOf(">") + 1, ptabla.length());

                    g2d.setFont(linea1Font);

                    // The first segment is drawn at the left margin in the heading font, not
                    // centered.
                    g2d.drawString(linea1, x, y);
                } else {
                

                    lInicio = lLineaAux.indexOf("<");
                    lFin = lLineaAux.indexOf(">");
                    lLinea = lLinea + lLineaAux.substring(lInicio + 1, lFin);

                    String linea2 = "";

                    linea2 = lLineaAux.substring(lInicio + 1, lFin);

                    //colocar el formato
                    
                    Font linea2Font = new Font(formato, Font.ITALIC, tamanio);
                    
                    // Drops the consumed segment so that the next pass and the loop condition both
                    // see only the rest.
                    lLineaAux = lLineaAux.substring(lLineaAux.indexOf(">") + 1, lLineaAux.length());

                    // This italic font stays in effect for every branch below that does not set
                    // its own font.
                    g2d.setFont(linea2Font);
                    // SgmenA splits a row into four columns. Fewer than four parts throws and
                    // drops the rest of the ticket; trailing empty parts are kept (-1).
                    if (linea2.indexOf("SgmenA") >= 0) {

                        String arreglo[] = linea2.split("SgmenA", -1);

                        // A row is a heading when its first column contains CANT, DESCRIPCION or
                        // ORDEN; headings are drawn bold at x 10, 30, 140 and 165.
                        if (ValidaTitulos(arreglo[0]) == 1) {
                            
                            FontMetrics metric = g2d.getFontMetrics(); //font metrics of the font set via g2d.setFont(...)
                            Font fuenteTitulo = new Font(formato, Font.BOLD + metric.getLeading(), tamanio);
                            
                            g2d.setFont(fuenteTitulo);
                            g2d.drawString(arreglo[0], 10, y);
                            g2d.drawString(arreglo[1], 30, y);
                            g2d.drawString(arreglo[2], 140, y);
                            g2d.drawString(arreglo[3], 165, y);

                        } else {

                            // Data rows stay italic and sit one unit right of the heading columns;
                            // the description is trimmed and the last column is padded with three
                            // spaces.
                            g2d.drawString(arreglo[0], 11, y);
                            g2d.drawString(arreglo[1].trim(), 30, y);
                            g2d.drawString(arreglo[2], 141, y);
                            g2d.drawString("   " + arreglo[3], 166, y);
                        }
                    } else {

                        if (linea2.indexOf("SgmenB") >= 0) {

                            // The marker is present, so a split with -1 gives at least two parts
                            // and arreglo[1] exists.
                            String arreglo[] = linea2.split("SgmenB", -1);

                            // The branches are tried in order and the first match wins: a heading,
                            // then USUARIO, then # in the first part, then the codes pp001 to
                            // pp008 in the second part, and finally a plain two-column row.
                            if (ValidaTitulos(arreglo[0]) == 1) {
                                
                                // The leading is read from the italic font still set at this
                                // point, before the bold font replaces it, and it shifts both
                                // columns.
                                FontMetrics metric = g2d.getFontMetrics(); //font metrics of the font set via g2d.setFont(...)
                                Font fuenteTitulo = new Font(formato, Font.BOLD + metric.getLeading(), tamanio);
                                
                                g2d.setFont(fuenteTitulo);
                                g2d.drawString(arreglo[0], 10 + metric.getLeading(), y);
                                g2d.drawString(arreglo[1], 65 + metric.getLeading(), y);
                                

                            } else if (arreglo[0].toUpperCase().indexOf("USUARIO") >= 0) {
                                // Both parts are joined with one space and drawn as a single
                                // string at the margin.
                                g2d.drawString(arreglo[0] + " " + arreglo[1], 10, y);

                            } else if (arreglo[0].toUpperCase().indexOf("#") >= 0) {
                                FontMetrics metric = g2d.getFontMetrics(); 
                                g2d.drawString(arreglo[0], 20 + metric.getLeading(), y);
                                g2d.drawString(arreglo[1], 110 + metric.getLeading(), y);
                                
                            } else if (arreglo[1].indexOf("pp001") >= 0) {
                                
                                // The codes choose the style of the row: 1 plain, 2 bold, 3
                                // italic, 4 plain underlined, 5 bold italic, 6 bold underlined, 7
                                // italic underlined, 8 bold italic underlined. A code is found
                                // anywhere in the second part, so the lowest-numbered code present
                                // decides the style.
                                Font fuenteTipo1 = new Font(formato, Font.PLAIN, tamanio);
                                g2d.setFont(fuenteTipo1);
                                // Cuts the first five characters, which removes the code when it
                                // starts the part; "pp001Pollo" becomes "Pollo". The first part is
                                // drawn at x 20 and the second at x 45.
                                arreglo[1] = arreglo[1].substring(5, arreglo[1].length());
                                g2d.drawString(arreglo[0], 20, y);
                                g2d.drawString(arreglo[1], 45, y);
                                
                            } else if (arreglo[1].indexOf("pp002") >= 0) {
                                
                                Font fuenteTipo1 = new Font(formato, Font.BOLD, tamanio);
                                g2d.setFont(fuenteTipo1);
                                arreglo[1] = arreglo[1].substring(5, arreglo[1].length());
                                g2d.drawString(arreglo[0], 20, y);
                                g2d.drawString(arreglo[1], 45, y);
                                
                            } else if (arreglo[1].indexOf("pp003") >= 0) {
                                
                                Font fuenteTipo1 = new Font(formato, Font.ITALIC, tamanio);
                                g2d.setFont(fuenteTipo1);
                                arreglo[1] = arreglo[1].substring(5, arreglo[1].length());
                                g2d.drawString(arreglo[0], 20, y);
                                g2d.drawString(arreglo[1], 45, y);
                                
                                
                            } else if (arreglo[1].indexOf("pp004") >= 0) {
                               Map atri;
                                
                                Font fuenteTipo1 = new Font(formato, Font.PLAIN, tamanio);
                                // Adds underline to the plain font's attribute map and derives the
                                // drawn font from that map.
                                atri =  fuenteTipo1.getAttributes();
                                atri.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON); 
                                g2d.setFont(fuenteTipo1.deriveFont(atri));
                                arreglo[1] = arreglo[1].substring(5, arreglo[1].length());
                                g2d.drawString(arreglo[0], 20, y);
                                g2d.drawString(arreglo[1], 45, y);
                                
                            } else if (arreglo[1].indexOf("pp005") >= 0) {
                                
                                Font fuenteTipo1 = new Font(formato, Font.BOLD | Font.ITALIC, tamanio);
                                g2d.setFont(fuenteTipo1);
                                arreglo[1] = arreglo[1].substring(5, arreglo[1].length());
                                g2d.drawString(arreglo[0], 20, y);
                                g2d.drawString(arreglo[1], 45, y);
                                
                            } else if (arreglo[1].indexOf("pp006") >= 0) {
                                Map atri;
                                
                                Font fuenteTipo1 = new Font(formato, Font.BOLD, tamanio);
                                atri =  fuenteTipo1.getAttributes();
                                atri.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON); 
                                g2d.setFont(fuenteTipo1.deriveFont(atri));
                                arreglo[1] = arreglo[1].substring(5, arreglo[1].length());
                                g2d.drawString(arreglo[0], 20, y);
                                g2d.drawString(arreglo[1], 45, y);
                                
                            } else if (arreglo[1].indexOf("pp007") >= 0) {
                                
                                Map atri;
                                
                                Font fuenteTipo1 = new Font(formato, Font.ITALIC, tamanio);
                                atri =  fuenteTipo1.getAttributes();
                                atri.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON); 
                                g2d.setFont(fuenteTipo1.deriveFont(atri));
                                
                                arreglo[1] = arreglo[1].substring(5, arreglo[1].length());
                                g2d.drawString(arreglo[0], 20, y);
                                g2d.drawString(arreglo[1], 45, y);
                                
                            } else if (arreglo[1].indexOf("pp008") >= 0) {
                                
                                Map atri;
                                Font fuenteTipo1 = new Font(formato, Font.BOLD | Font.ITALIC, tamanio);
                                atri =  fuenteTipo1.getAttributes();
                                atri.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON); 
                                g2d.setFont(fuenteTipo1.deriveFont(atri));
                                arreglo[1] = arreglo[1].substring(5, arreglo[1].length());
                                g2d.drawString(arreglo[0], 20, y);
                                g2d.drawString(arreglo[1], 45, y);
                                
                            }else {
                                // Rows without a code keep the italic font and use the same
                                // columns as coded rows, shifted by the leading.
                                FontMetrics metric = g2d.getFontMetrics(); 
                                g2d.drawString(arreglo[0], 20+metric.getLeading(), y);
                                g2d.drawString(arreglo[1], 45+metric.getLeading(), y);                      
                            }
                        } else {

                            // pp00m marks an indented line: the first six characters are cut, so
                            // "pp00m Extra" prints as "Extra" at x 45.
                            if (linea2.indexOf("pp00m") >= 0) {

                                linea2 = linea2.substring(6, linea2.length());
                                g2d.drawString(linea2, x + 35, y);
                            } else {
                                
                                // Any other segment is drawn unchanged in italic at the left
                                // margin.
                                g2d.drawString(linea2, x, y);

                            }
                        }
                    }
                    
                }
                // Each segment moves the baseline 9 units down. The loop repeats while the
                // remaining text has a > after its first character.
                y += 9;
                i++;

            } while (lLineaAux.indexOf(">") > 0);

        } catch (Exception ex) {
            // Any exception, such as a null tabla or a row with too few parts, is logged under the
            // ProcesaOrdenPedido logger and stops the drawing; whatever was already drawn stays on
            // the page.
            Logger.getLogger(ProcesaOrdenPedido.class.getName()).log(Level.SEVERE, null, ex);

        }

        return Printable.PAGE_EXISTS;
    }

}
