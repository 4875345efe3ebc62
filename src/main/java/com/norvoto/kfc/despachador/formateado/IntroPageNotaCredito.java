/*
 * Draws a credit-note document from one markup string of consecutive "<...>" segments, one line
 * per segment, 9 points apart. After the caller sets the text, font family and size, print parses
 * each segment. It draws it as a four-column item row, an indented detail line, a two-column
 * right-aligned total row, or a text line. Text lines are centered for the first eleven segments
 * and left-aligned after that. ValidaTitulos marks the heading rows that get a bold font. A local
 * flag set by a line starting with "RUC:" changes which early lines are bold for the rest of that
 * call.
 */
package com.norvoto.kfc.despachador.formateado;

import com.norvoto.kfc.despachador.ProcesaNotaCredito;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IntroPageNotaCredito implements Printable {

    /**
     * The markup text print reads; without a "<...>" pair, print throws inside its try and logs
     * the exception.
     */
    private String tabla = null;
    private String formato = "";
    private int tamanio;

    public int getTamanio()
    {
        return tamanio;
    }

    public void setTamanio( int tamanio )
    {
        this.tamanio = tamanio;
    }

    public String getFuente()
    {
        return formato;
    }

    public void setFuente( String formato )
    {
        this.formato = formato;
    }

    public String getTabla()
    {
        return tabla;
    }

    public void setTabla( String tabla )
    {
        this.tabla = tabla;
    }

    /**
     * Returns 1 if psCadena contains any listed word as a case-sensitive substring, else 0; a null
     * argument throws.
     */
    public int ValidaTitulos (String psCadena)
    {
        int valor=0;
        String lsCadena = "CNT,VALOR TOTAL,ORDEN,DETALLE DE NOTA DE CREDITO,DESCRIPCIÃ“N,DESCRIPCION";
        String[] arreglo = lsCadena.split(",");

        for(int i=0;i<arreglo.length;i++)
        {
            if (psCadena.indexOf(arreglo[i])>=0)
                valor=1;
        }
                        
        return valor;
    }

    /**
     * Centers s across width w using the font currently on g; h is not read. For example w=200 and
     * a width of 100 give x=50.
     */
    public void drawCenteredString( String s, int w, int h, Graphics g, int py )
    {
        FontMetrics fm = g.getFontMetrics();
        int x = (w - fm.stringWidth(s)) / 2;
        g.drawString( s, x, py );
    }

    /**
     * Right-aligns so that the text ends at x=valor: x = valor - lineW; wc is not read. For
     * example valor=150 and lineW=30 draw from x=120.
     */
    public void drawStringDerA( Graphics g, String line, int wc, int lineW, int y, int valor )
    {
        
        g.drawString( line, valor - lineW, y );
    }

    /**
     * Returns 0 (Printable.PAGE_EXISTS) for every page index, because page is never read.
     */
    @Override
    public int print( Graphics g, PageFormat pageFormat, int page )
    {

        try
        {
            Graphics2D g2d = ( Graphics2D ) g;
            // Moves the origin into the imageable area, so the column positions below are measured
            // from the printable margins.
            g2d.translate( pageFormat.getImageableX(), pageFormat.getImageableY() );

            int lInicio = 0;
            int lFin = 0;
            String lLinea = null;
            String lLineaAux = null;
            int x = 0;
            int y = 0;
            String ptabla = tabla;
            // Once a line starting with "RUC:" is seen, this stays true for the rest of this call,
            // so later early lines no longer get bold from the i <= 3 rule; it starts false on
            // each call.
            boolean lbBandera = false;
            x = 10;
            y = 10;

            int i=0;
            do
            {
                // the first <...> segment is the centered header, the rest are the body lines
                if (i<1)
                {
                    lInicio = ptabla.indexOf( "<" );
                    lFin = ptabla.indexOf( ">" );
                    lLinea = ptabla.substring( lInicio + 1, lFin );

                    String cadenaImp = ptabla.substring( lInicio + 1, lFin );
                    String linea1 = cadenaImp;
                    Font linea1Font = new Font( formato, Font.BOLD, tamanio );

                    // lLineaAux holds everything after the first '>', and each later pass removes
                    // one segment from its front.
                    lLineaAux = ptabla.substring( ptabla.indexOf( ">" ) + 1, ptabla.length() );
                    g2d.setFont( linea1Font );
                    g2d.getFontMetrics( linea1Font );

                    if (i<=3)
                    {
                        Font fuenteTitulo = new Font( formato, Font.BOLD, tamanio );
                        g2d.setFont( fuenteTitulo );
                    }

                    drawCenteredString( linea1, Integer.parseInt( "200" ), Integer.parseInt( "100" ), g2d, y );
                }
                else
                {
                    lInicio = lLineaAux.indexOf( "<" );
                    lFin = lLineaAux.indexOf( ">" );
                    lLinea += lLineaAux.substring( lInicio + 1, lFin );

                    String cadenaImp = lLineaAux.substring( lInicio + 1, lFin );
                    String linea2 = cadenaImp;
                    Font linea2Font = new Font( formato, Font.ITALIC, tamanio );
                    lLineaAux = lLineaAux.substring( lLineaAux.indexOf( ">" ) + 1, lLineaAux.length() );
                    g2d.setFont( linea2Font );                
                    // These italic metrics measure the widths of the right-aligned total row, even
                    // when that row is switched to bold.
                    FontMetrics linea2FontMetrics = g2d.getFontMetrics( linea2Font );

                    // Four columns start at 10, 30, 140 and 165. A segment with fewer than four
                    // fields after split throws at the missing index, and drawing stops there.
                    // Trailing empty fields are kept (-1).
                    if (linea2.indexOf( "SgmenA" )>=0)
                    {
                        String []arreglo= linea2.split( "SgmenA", -1 );

                            // A row is a heading when its first field contains a listed word;
                            // headings are bold at 10, 30, 140 and 165. Data rows use 11, 30 with
                            // the second field trimmed, 141, and 166 with three leading spaces.
                            if (ValidaTitulos(arreglo[0]) ==1 )
                            {
                                Font fuenteTitulo = new Font( formato, Font.BOLD, tamanio );
                                g2d.setFont( fuenteTitulo );
                                g2d.drawString( arreglo[0], 10, y );
                                g2d.drawString( arreglo[1], 30, y );
                                g2d.drawString( arreglo[2], 140, y );
                                g2d.drawString( arreglo[3], 165, y );
                            }
                            else
                            {
                                g2d.drawString( arreglo[0], 11, y );
                                g2d.drawString( arreglo[1].trim(), 30, y );
                                g2d.drawString( arreglo[2], 141, y );
                                g2d.drawString( "   "+arreglo[3], 166, y );
                            }                    
                    }
                    else  if (linea2.indexOf( "SgmenC" )>=0)
                    {
                        // Only the first field is drawn, starting at x=30.
                        String []arreglo= linea2.split( "SgmenC" );
                            g2d.drawString( arreglo[0], 30, y );
                    }
                    else if (linea2.indexOf( "SgmenB" )>=0)
                    {
                        String []arreglo= linea2.split( "SgmenB", -1 );
                            // Two fields are right-aligned to end at 150 and 180; fewer than two
                            // fields throws at arreglo[1].
                            if (ValidaTitulos(arreglo[0]) ==1 )
                            {
                                Font fuenteTitulo = new Font( formato, Font.BOLD, tamanio );
                                g2d.setFont( fuenteTitulo );
                            } 
                            drawStringDerA( g2d, arreglo[0], arreglo[0].length(), linea2FontMetrics.stringWidth( arreglo[0] ), y, 150 );
                            drawStringDerA( g2d, arreglo[1], arreglo[1].length(), linea2FontMetrics.stringWidth( arreglo[1] ), y, 180 );
                    }
                    else
                    {
                        // The indexOf test guarantees a length of at least four, so substring(0,4)
                        // cannot throw here.
                        if (linea2.indexOf( "RUC:" ) >=0 && linea2.substring( 0,4 ).equals( "RUC:" ) )
                        {
                            lbBandera=true;
                            Font fuenteTitulo = new Font( formato, Font.BOLD, tamanio );
                            g2d.setFont( fuenteTitulo );
                        }
                        if (!lbBandera && i <= 3)
                        {
                            Font fuenteTitulo = new Font( formato, Font.BOLD, tamanio );
                            g2d.setFont( fuenteTitulo );
                        }

                        // Detail headings are bold whatever the flag or the index.
                        if (linea2.indexOf( "DETALLE DE NOTA DE CREDITO" ) >= 0 || linea2.indexOf( "DETALLE DE NOTA DE CRÃ‰DITO" )>=0)
                        {
                            Font fuenteTitulo = new Font( formato, Font.BOLD, tamanio );
                            g2d.setFont( fuenteTitulo );
                        }

                        // Segments with i from 1 to 10 are centered after trimming, and later ones
                        // start at x=10. For example the twelfth segment (i=11) is left-aligned.
                        if (i<=10)
                            drawCenteredString( linea2.trim(), Integer.parseInt( "200" ), Integer.parseInt( "100" ), g2d, y );
                        else  g2d.drawString( linea2, x, y );
                    }
                }

                // The baseline advances 9 points per segment.
                y += 9;
                // The loop repeats while the remaining text still has a '>' past position 0.
                i++;
            }
            while( lLineaAux.indexOf( ">" ) > 0 );

        }
        catch( Exception ex )
        {
            // Exceptions are logged under the ProcesaNotaCredito logger and print still returns 0,
            // so the page keeps what was drawn before the failure.
            Logger.getLogger( ProcesaNotaCredito.class.getName() ).log( Level.SEVERE, null, ex );
        }
        return 0;
    }
}
