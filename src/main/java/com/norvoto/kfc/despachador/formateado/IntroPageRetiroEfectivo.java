/*
 * Renders a cash-withdrawal slip onto a printer page from one string, tabla, in which each printed
 * line is wrapped as <text>. print walks those segments in order, one line per segment, starting
 * at y 10. The first segment is centered as a heading. Later segments containing SgmenA are split
 * into three fixed columns; other segments are centered when ValidaTitulos finds a heading phrase,
 * indented when they start with FIRMA, or else drawn at x 25. setFuente, setTamanio and setTabla
 * must be called before print, since every font is built from formato and tamanio and all text
 * comes from tabla.
 */
package com.norvoto.kfc.despachador.formateado;

import com.norvoto.kfc.despachador.ProcesaRetiroEfectivo;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IntroPageRetiroEfectivo implements Printable {

    /**
     * Source text for print; if null or lacking a < ... > pair, print throws inside its try and
     * only logs, leaving the page blank.
     */
    private String tabla = null;
    /**
     * Font family name for every Font built in print; tamanio is the point size used for each of
     * them.
     */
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
     * Returns 1 when psCadena contains any of the comma-separated phrases below, else 0; matching
     * is case-sensitive and anywhere in the string, so "Total Efectivo: 50" gives 1 but "TOTAL
     * EFECTIVO" gives 0.
     */
    public int ValidaTitulos(String psCadena){

        int valor= 0;

        String lsCadena= "VALORES DECLARADOS,RETIROS EFECTIVO,JUAN VALDEZ,Detalle Retiro de Efectivo,Billetes,Cantidad,Valor,Total Efectivo";

        String[] arreglo = lsCadena.split(",");

        for (int i=0; i < arreglo.length; i++){
            if (psCadena.indexOf(arreglo[i]) >= 0){
                valor = 1;
            }
        }

        return valor;
    }

    /**
     * Centers s horizontally within width w using the current font's metrics, so the font must be
     * set before the call; h is not used. With w 200 and a string 60 units wide, x is (200 - 60) /
     * 2 = 70; a string wider than w gets a negative x.
     */
    public void drawCenteredString(String s , int w, int h, Graphics g, int py) {
        FontMetrics fm = g.getFontMetrics();
        int x = (w - fm.stringWidth(s)) / 2;
        g.drawString(s, x, py);
    }

    /**
     * Draws line starting lineW units left of valor, so passing the string's width as lineW makes
     * it end at valor; wc is not used.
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

            // Each pass consumes one <...> segment: the first from ptabla, later ones from the
            // remainder in lLineaAux. The loop repeats while the remainder still has a > at an
            // index above 0, so trailing text after the last > is never drawn.
            do{

                if (i < 1){

                    // Anything before the first < is skipped; a missing < gives -1 so the
                    // substring starts at 0, while a missing > makes substring throw.
                    lInicio = ptabla.indexOf("<");
                    lFin = ptabla.indexOf(">");
                    lLinea = ptabla.substring(lInicio+1, lFin);

                    cadenaImp = ptabla.substring(lInicio+1, lFin);
                    String linea1 = cadenaImp;

                    Font linea1Font = new Font(formato,Font.BOLD,tamanio);

                    // The remainder begins right after the first >, and each later pass trims it
                    // the same way.
                    lLineaAux= ptabla.substring(ptabla.indexOf(">") + 1,ptabla.length());

                    g2d.setFont(linea1Font);
                    g2d.getFontMetrics(linea1Font);

                    if ( i <= 3 || i == 9 ){
                        Font fuenteTitulo = new Font(formato,Font.BOLD,tamanio);
                        g2d.setFont(fuenteTitulo);

                    }


                    // The heading is centered across a width of 200 at y 10.
                    drawCenteredString(linea1, Integer.parseInt("200"), Integer.parseInt("100"), g2d ,y);

                }
                else{

                    // Text lying between one > and the next < is skipped; only what sits inside
                    // the brackets is printed.
                    lInicio = lLineaAux.indexOf("<");
                    lFin    = lLineaAux.indexOf(">");

                    lLinea += lLineaAux.substring(lInicio+1, lFin);

                    cadenaImp = lLineaAux.substring(lInicio+1, lFin);
                    String linea2 = cadenaImp;
                    // As a style argument this constant has the value 2, the same as Font.ITALIC,
                    // so ordinary lines get an italic face; setting it each pass also drops any
                    // bold font left by the previous segment.
                    linea2Font  = new Font(formato,Font.HANGING_BASELINE,tamanio);

                    lLineaAux= lLineaAux.substring(lLineaAux.indexOf(">")+1,lLineaAux.length());

                    g2d.setFont(linea2Font);
                    g2d.getFontMetrics(linea2Font);


                    //Valida que exista segmentacion

                    if ( linea2.indexOf("SgmenA") >= 0 ){

                        // Three columns are required; the -1 keeps trailing empty strings, so
                        // "ASgmenABSgmenA" gives an empty arreglo[2].
                        String[] arreglo = linea2.split("SgmenA", -1);

                        // Heading rows are bold; a row whose first column contains TOTAL EFECTIVO
                        // in any case starts at x 20, other headings at x 30.
                        if (ValidaTitulos(linea2)==1){

                            Font fuenteTitulo = new Font(formato,Font.BOLD,tamanio);

                            g2d.setFont(fuenteTitulo);

                             if (arreglo[0].toUpperCase().indexOf("TOTAL EFECTIVO") >= 0) {

                                g2d.drawString(arreglo[0], 20, y);
                                g2d.drawString(arreglo[1], 95, y);
                                g2d.drawString(arreglo[2], 140, y);
                             }
                             else {
                                g2d.drawString(arreglo[0], 30, y);
                                g2d.drawString(arreglo[1], 85, y);
                                g2d.drawString(arreglo[2], 140, y);
                            }

                        }
                        else{

                            // Because the line contains SgmenA, the split yields at least two
                            // parts; a line with a single SgmenA has no arreglo[2], and the
                            // resulting exception ends drawing for every later segment.
                            g2d.drawString(arreglo[0], 35, y);
                            g2d.drawString(arreglo[1], 95, y);
                            g2d.drawString(arreglo[2], 140, y);

                        }

                    }
                    else{

                        // Lines without SgmenA are tested in order: heading phrase first, then a
                        // leading FIRMA, then the plain left margin.
                        if ( ValidaTitulos(linea2) ==1 ){

                            Font fuenteTitulo = new Font(formato,Font.BOLD,tamanio);

                            g2d.setFont(fuenteTitulo);

                            drawCenteredString(linea2, Integer.parseInt("200"), Integer.parseInt("100"), g2d ,y);


                        }
                        else if (cadenaImp.toUpperCase().indexOf("FIRMA") == 0 ){

                            // FIRMA must start the segment, compared in upper case, so "Firma
                            // cajero" matches but " Firma" does not.
                            g2d.drawString(linea2, 75, y);

                        }
                        else{

                            g2d.drawString(linea2, x, y); //escribe lînea por línea

                        }
                    }

                }

                // The nth segment, counting from 0, lands at y 10 + 9n; the heading at 10, the
                // next line at 19.
                y+= 9;
                i++;

            }while(lLineaAux.indexOf(">")> 0);

        }catch(Exception ex){

            // Any exception, including a malformed tabla, is logged under the
            // ProcesaRetiroEfectivo logger and PAGE_EXISTS is still returned, whatever the page
            // index.
            Logger.getLogger(ProcesaRetiroEfectivo.class.getName()).log(Level.SEVERE, null, ex);

        }



        /* Tell the caller that this page is part of the printed document */
        return PAGE_EXISTS;
    }

}
