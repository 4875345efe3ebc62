/*
 * Prints a slip of withdrawals by payment method from one string whose lines are wrapped as
 * <text>. print reads the segments one by one, drawing the first as a centered heading and each
 * later one 9 units lower. SgmenA rows become three columns, SgmenB rows become two trimmed
 * columns with a bold variant for heading labels, and other rows are centered headings, FIRMA
 * lines or plain left-aligned text. Two drawCenteredString overloads exist: print uses the one
 * taking a baseline y, while the four-argument one also centers vertically.
 */
package com.norvoto.kfc.despachador.formateado;

import com.norvoto.kfc.despachador.ProcesaRetiroFormaPago;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IntroPageRetiroFormaPago implements Printable {

    /**
     * Input for print; null or lacking a < ... > pair makes print throw inside its try and only
     * log.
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
     * Returns 1 if psCadena contains any listed phrase, case-sensitively and at any position;
     * "Total Retirado 120" gives 1, "TOTAL RETIRADO" gives 0.
     */
    public int ValidaTitulos(String psCadena){

        int valor= 0;

        String lsCadena= "VALORES DECLARADOS,JUAN VALDEZ,RETIROS FORMAS DE PAGO,Total Retirado";

        String[] arreglo = lsCadena.split(",");

        for (int i=0; i < arreglo.length; i++){
            if (psCadena.indexOf(arreglo[i]) >= 0){
                valor = 1;
            }
        }

        return valor;
    }

    /**
     * Centers s across w with the current font at baseline py; h is unused. A 40-unit string in w
     * 200 starts at x 80.
     */
    public void drawCenteredString(String s , int w, int h, Graphics g, int py) {
        FontMetrics fm = g.getFontMetrics();
        int x = (w - fm.stringWidth(s)) / 2;
        g.drawString(s, x, py);
    }

    /**
     * Draws line lineW units left of valor, so with the string width as lineW it ends at valor; wc
     * is not used.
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

            String cadenaImp = null;

            int i= 0;

            // Each pass draws one segment; looping stops once the remainder has no > beyond its
            // first character, so text after the last > is never drawn.
            do{

                if (i < 1){

                     // Text before the first < is skipped; a missing > makes substring throw and
                     // ends all drawing.
                     lInicio = ptabla.indexOf("<");
                     lFin = ptabla.indexOf(">");
                     lLinea = ptabla.substring(lInicio+1, lFin);

                     cadenaImp = ptabla.substring(lInicio+1, lFin);
                     String linea1 = cadenaImp;

                     Font linea1Font = new Font(formato,Font.BOLD,tamanio);

                     // The rest of tabla after the first > feeds every later pass.
                     lLineaAux= ptabla.substring(ptabla.indexOf(">") + 1,ptabla.length());

                     g2d.setFont(linea1Font);
                     g2d.getFontMetrics(linea1Font);

                     if ( i <= 3 || i == 9 ){
                        Font fuenteTitulo = new Font(formato,Font.BOLD,tamanio);
                        g2d.setFont(fuenteTitulo);

                     }


                     // The first segment is always centered as the heading at y 10.
                     drawCenteredString(linea1, Integer.parseInt("200"), Integer.parseInt("100"), g2d ,y);

                }
                else{

                     // Only the text inside the next < ... > is printed; text between brackets is
                     // dropped.
                     lInicio = lLineaAux.indexOf("<");
                     lFin    = lLineaAux.indexOf(">");

                     lLinea += lLineaAux.substring(lInicio+1, lFin);

                     cadenaImp = lLineaAux.substring(lInicio+1, lFin);
                     String linea2 = cadenaImp;
                     // As a style this constant equals Font.ITALIC (2), so rows print italic; it
                     // also replaces any bold font left from the previous segment.
                     Font linea2Font  = new Font(formato,Font.HANGING_BASELINE,tamanio);

                     lLineaAux= lLineaAux.substring(lLineaAux.indexOf(">")+1,lLineaAux.length());

                     g2d.setFont(linea2Font);
                     g2d.getFontMetrics(linea2Font);


                    //Valida que exista segmentacion

                    if ( linea2.indexOf("SgmenA") >= 0 ){

                        // Three columns are required. The -1 keeps trailing empties, so
                        // "ASgmenABSgmenA" gives an empty arreglo[2].
                        String[] arreglo = linea2.split("SgmenA", -1);

                        // The split always gives at least two parts here; a row with only one
                        // SgmenA has no arreglo[2], and the exception stops the rest of the page.
                        g2d.drawString(arreglo[0], 37, y);
                        g2d.drawString(arreglo[1], 100, y);
                        g2d.drawString(arreglo[2], 110, y);

                    }
                    else if (linea2.indexOf("SgmenB") >= 0){

                        // Since the line contains SgmenB and -1 keeps empty parts, arreglo[1]
                        // always exists; parts past the second are ignored.
                        String[] arreglo = linea2.split("SgmenB", -1);

                        // Only the first column is tested for a heading phrase, so a phrase
                        // appearing only in the second column does not make the row bold.
                        if (ValidaTitulos(arreglo[0]) ==1){

                            Font fuenteTitulo = new Font(formato,Font.BOLD,tamanio);
                            g2d.setFont(fuenteTitulo);

                            // Both columns are trimmed, so leading spaces in the data do not shift
                            // them; the value column stays at x 140 in both variants.
                            g2d.drawString(arreglo[0].trim(), 25, y);
                            g2d.drawString(arreglo[1].trim(), 140, y);

                        }
                        else{

                            // Non-heading rows start 5 units further right than heading rows.
                            g2d.drawString(arreglo[0].trim(), 30, y);
                            g2d.drawString(arreglo[1].trim(), 140, y);

                        }

                    }
                    else{

                        // Without either marker: heading phrase first, then a leading FIRMA, then
                        // the left margin.
                        if ( ValidaTitulos(linea2) ==1 ){

                            Font fuenteTitulo = new Font(formato,Font.BOLD,tamanio);
                            g2d.setFont(fuenteTitulo);

                            drawCenteredString(linea2, Integer.parseInt("200"), Integer.parseInt("100"), g2d ,y);


                        }
                        else if (cadenaImp.toUpperCase().indexOf("FIRMA") == 0 ){

                            // Matches only when the upper-cased segment begins with FIRMA.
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

            // Any exception is logged under the ProcesaRetiroFormaPago logger, and PAGE_EXISTS is
            // still returned for every page index.
            Logger.getLogger(ProcesaRetiroFormaPago.class.getName()).log(Level.SEVERE, null, ex);

        }



        /* Tell the caller that this page is part of the printed document */
        return PAGE_EXISTS;
    }


    /**
     * Centers s both ways in a w by h box: x as (w - width) / 2 and the baseline as ascent + (h -
     * (ascent + descent)) / 2, using integer division. With ascent 10, descent 3 and h 100, y is
     * 10 + 87 / 2 = 10 + 43 = 53.
     */
    public void drawCenteredString(String s , int w, int h, Graphics g) {
        FontMetrics fm = g.getFontMetrics();
        int x = (w - fm.stringWidth(s)) / 2;
        int y = fm.getAscent() + (h - (fm.getAscent() + fm.getDescent())) / 2;
        g.drawString(s, x, y);
    }
}
