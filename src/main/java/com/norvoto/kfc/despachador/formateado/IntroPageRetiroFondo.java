/*
 * Prints a slip for withdrawing an assigned fund, laid out from one string in which each line is
 * wrapped as <text>. print walks the segments in order, advancing 9 units down per segment from y
 * 10, and always centers the first one. Later segments are routed by marker: SgmenA rows become
 * three columns whose positions depend on the label in the first column, SgmenB rows become two
 * columns, and other rows are centered headings, FIRMA lines at x 75 or plain lines at x 25. The
 * font name, size and text must be set through the setters before the page is printed.
 */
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

public class IntroPageRetiroFondo implements Printable {

    /**
     * Text laid out by print; null, or no < ... > pair, throws inside print's try and leaves the
     * page blank apart from the log entry.
     */
    private String tabla = null;
    private String formato = "";
    private int tamanio;

    public String getFuente(){
        return formato;
    }

    public void setFuente(String sfuente){
        this.formato = sfuente;
    }

    public int getTamanio(){
        return tamanio;
    }

    public void setTamanio(int tsize){
        this.tamanio = tsize;
    }

    public String getTabla(){
        return tabla;
    }

    public void setTabla(String stabla){
        this.tabla = stabla;
    }

    /**
     * Returns 1 if psCadena contains any listed phrase, case-sensitively and anywhere; "Retiro de
     * Fondo Asignado - caja" gives 1, "DIFERENCIA" gives 0.
     */
    public int ValidaTitulos(String psCadena){

        int valor= 0;

        String lsCadena= "VALORES DECLARADOS,MENESTRAS DEL NEGRO,Retiro de Fondo Asignado";

        String[] arreglo = lsCadena.split(",");

        for (int i=0; i < arreglo.length; i++){
            if (psCadena.indexOf(arreglo[i]) >= 0){
                valor = 1;
            }
        }

        return valor;
    }

    /**
     * Horizontal centering within w using the current font, so the caller sets the font first; h
     * is ignored. A 50-unit string in w 200 starts at x 75.
     */
    public void drawCenteredString(String s , int w, int h, Graphics g, int py) {
        FontMetrics fm = g.getFontMetrics();
        int x = (w - fm.stringWidth(s)) / 2;
        g.drawString(s, x, py);
    }

    /**
     * Places line so it starts lineW units before valor; with lineW as the string width the text
     * ends at valor. wc is not read.
     */
    public void drawStringDerA(Graphics g, String line, int wc, int lineW, int y, int valor){
        g.drawString(line, valor - lineW, y);
    }



    @Override
    public int print(Graphics g, PageFormat pageFormat, int page) {

        try{
            /*
             * User (0,0) is typically outside the imageable area, so we must
             * translate by the X and Y values in the PageFormat to avoid clipping
             */

            Graphics2D g2d = (Graphics2D)g;
            g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

            int lInicio = 0;
            int lFin    = 0;
            String lLinea = null;
            String lLineaAux = null;

            int x = 0;
            int y = 0;

            String ptabla = tabla;

            /*
             * Now we perform our rendering
             */
            x= 25;
            y= 10;


            Font linea2Font = null;
            String cadenaImp = null;

            int i= 0;

            // One segment per pass; the loop continues while the unread remainder still holds a >
            // past its first character.
            do{

                if (i < 1){

                     // Text before the first < is skipped; without a > the substring throws and
                     // nothing more is printed.
                     lInicio = ptabla.indexOf("<");
                     lFin = ptabla.indexOf(">");
                     lLinea = ptabla.substring(lInicio+1, lFin);

                     cadenaImp = ptabla.substring(lInicio+1, lFin);
                     String linea1 = cadenaImp;

                     Font linea1Font = new Font(formato,Font.BOLD,tamanio);

                     // Everything after the first > becomes the remainder that later passes read
                     // from.
                     lLineaAux= ptabla.substring(ptabla.indexOf(">") + 1,ptabla.length());

                     g2d.setFont(linea1Font);
                     g2d.getFontMetrics(linea1Font);

                     if ( i <= 3 || i == 9 ){
                        Font fuenteTitulo = new Font(formato,Font.BOLD,tamanio);
                        g2d.setFont(fuenteTitulo);

                     }


                     // The first segment is always the centered heading, whatever it contains.
                     drawCenteredString(linea1, Integer.parseInt("200"), Integer.parseInt("100"), g2d ,y);

                }
                else{

                    // Only text inside the next < ... > is used; anything between brackets is
                    // dropped.
                    lInicio = lLineaAux.indexOf("<");
                    lFin    = lLineaAux.indexOf(">");

                    lLinea += lLineaAux.substring(lInicio+1, lFin);

                    cadenaImp = lLineaAux.substring(lInicio+1, lFin);
                    String linea2 = cadenaImp;
                    // Used as a style, this constant equals Font.ITALIC (2), so ordinary rows
                    // print italic; resetting it each pass clears a bold font from the previous
                    // heading.
                    linea2Font  = new Font(formato,Font.HANGING_BASELINE,tamanio);

                    lLineaAux= lLineaAux.substring(lLineaAux.indexOf(">")+1,lLineaAux.length());

                    g2d.setFont(linea2Font);
                    g2d.getFontMetrics(linea2Font);


                    //Valida que exista segmentacion

                    if ( linea2.indexOf("SgmenA") >= 0 ){

                        String[] arreglo = linea2.split("SgmenA", -1);

                        // The label test below uses the upper-cased first column, so matching
                        // ignores case; the first matching label wins, and a SgmenA row matching
                        // none of them draws nothing.
                        String tmp = arreglo[0].toUpperCase();

                        if ( tmp.indexOf("FONDO ASIGNADO") >= 0 ) {

                            // Three columns are required. The -1 keeps trailing empty parts, so
                            // "ASgmenABSgmenA" gives an empty arreglo[2].
                            g2d.drawString(arreglo[0], 37, y);
                            g2d.drawString(arreglo[1], 100, y);
                            g2d.drawString(arreglo[2], 110, y);
                        }
                        else if ( tmp.indexOf("FONDO RETIRADO") >= 0  ){

                            // FONDO RETIRADO rows start slightly right of the assigned row, at 40
                            // instead of 37, with the same value columns.
                            g2d.drawString(arreglo[0], 40, y);
                            g2d.drawString(arreglo[1], 100, y);
                            g2d.drawString(arreglo[2], 110, y);

                        }
                        else if ( tmp.indexOf("DIFERENCIA") >= 0 ){

                            // DIFERENCIA rows start at 57 and push the third column to 115.
                            g2d.drawString(arreglo[0], 57, y);
                            g2d.drawString(arreglo[1], 100, y);
                            g2d.drawString(arreglo[2], 115, y);

                        }

                    }
                    else if ( linea2.indexOf("SgmenB") >= 0 ){

                        // Two columns, drawn at x 40 and x 103. A line ending in SgmenB keeps
                        // its empty second part (-1).
                        String[] arreglo = linea2.split("SgmenB", -1);

                        // The line contains SgmenB and -1 keeps empty parts, so the split always
                        // yields at least two parts and arreglo[1] exists; any third part is
                        // ignored. SgmenA is checked first, so a line holding both markers is laid
                        // out as three columns.
                        g2d.drawString(arreglo[0], 40, y);
                        g2d.drawString(arreglo[1], 103, y);

                    }
                    else{

                        // Heading phrases are bold and centered across width 200.
                        if ( ValidaTitulos(linea2) ==1 ){

                            Font fuenteTitulo = new Font(formato,Font.BOLD,tamanio);
                            g2d.setFont(fuenteTitulo);

                            drawCenteredString(linea2, Integer.parseInt("200"), Integer.parseInt("100"), g2d ,y);


                        }
                        else if (cadenaImp.toUpperCase().indexOf("FIRMA") == 0 ){

                            // Only lines whose upper-cased text begins with FIRMA land here, at x
                            // 75.
                            g2d.drawString(linea2, 75, y);

                        }
                        else{

                            g2d.drawString(linea2, x, y); //escribe lînea por línea

                        }
                    }

                }

                // Segment n, counting from 0, is drawn at y 10 + 9n.
                y+= 9;
                i++;

            }while(lLineaAux.indexOf(">")> 0);

        }catch(Exception ex){

            // Any failure is logged under the ProcesaRetiroFondo logger; PAGE_EXISTS is returned
            // either way, for any page index.
            Logger.getLogger(ProcesaRetiroFondo.class.getName()).log(Level.SEVERE, null, ex);

        }



        /* Tell the caller that this page is part of the printed document */
        return PAGE_EXISTS;
    }

}
