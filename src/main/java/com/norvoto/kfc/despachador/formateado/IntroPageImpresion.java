/*
 * Draws a printed ticket from one markup string made of consecutive "<...>" segments, one line per
 * segment, 9 points apart. The caller sets the text, font family and size, and then the print
 * framework calls print. print parses the segments in order: the header is drawn centered in bold,
 * and the later segments are placed by their position. Segments 2 and 3 are centered in bold,
 * segment 5 is centered in italic, and the rest start at x=10 in italic.
 */
package com.norvoto.kfc.despachador.formateado;

import com.norvoto.kfc.despachador.ProcesaTest;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IntroPageImpresion implements Printable {

    /**
     * The markup text print reads; it must contain at least one "<...>" pair, or print throws
     * inside its try and logs the exception.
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
     * Returns 1 when psCadena contains "CNT", "VALOR TOTAL" or "ORDEN" as a case-sensitive
     * substring, else 0; a null argument throws.
     */
    public int ValidaTitulos (String psCadena)
    {
        int valor=0;
        String lsCadena = "CNT,VALOR TOTAL,ORDEN";
        String[] arreglo = lsCadena.split(",");

        for(int i=0;i<arreglo.length;i++)
        {
            if (psCadena.indexOf(arreglo[i])>=0)
                valor=1;
        }                        
                
        return valor;
    }

    /**
     * x = (w - width)/2 with the font currently on g; h is not read. For example w=200 and a width
     * of 80 give x=60.
     */
    public void drawCenteredString( String s, int w, int h, Graphics g, int py )
    {
        FontMetrics fm = g.getFontMetrics();
        int x = (w - fm.stringWidth(s)) / 2;
        g.drawString( s, x, py );
    }
    

    /**
     * Returns 0 (Printable.PAGE_EXISTS) for every page index, because page is never read, so every
     * call redraws the same ticket.
     */
    @Override
    public int print( Graphics g, PageFormat pageFormat, int page )
    {

        try
        {
            Graphics2D g2d = ( Graphics2D ) g;
            // Moves the origin into the imageable area, so that the fixed coordinates below are
            // measured from the printable margins.
            g2d.translate( pageFormat.getImageableX(), pageFormat.getImageableY() );

            int lInicio = 0;
            int lFin = 0;
            String lLinea = null;
            String lLineaAux = null;
            int x = 0;
            int y = 0;
            String ptabla = tabla;            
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
                    
                    // lLineaAux holds the text after the first '>', and each later pass takes its
                    // next segment from it; characters outside the brackets are skipped.
                    lLineaAux = ptabla.substring( ptabla.indexOf( ">" ) + 1, ptabla.length() );
                    g2d.setFont( linea1Font );
                    g2d.getFontMetrics( linea1Font );
                    
                    if (i<=3 || i==9)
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
                    // Body segments default to italic; only the branches below switch to bold.
                    Font linea2Font = new Font( formato, Font.ITALIC, tamanio );
                    lLineaAux = lLineaAux.substring( lLineaAux.indexOf( ">" ) + 1, lLineaAux.length() );
                    g2d.setFont( linea2Font );
                    g2d.getFontMetrics( linea2Font );

                    // Choice by segment index i, where the header is 0: for example the third
                    // segment (i=2) is centered in bold, the sixth (i=5) is centered in italic,
                    // and the eighth (i=7) is drawn from x=10.
                    if (i==3 || i==2)
                    {
                        Font fuenteTitulo = new Font( formato, Font.BOLD, tamanio );
                        g2d.setFont( fuenteTitulo );
                        drawCenteredString( linea2, Integer.parseInt( "200" ), Integer.parseInt( "100" ), g2d, y );
                    }else
                     if (i==5)
                          drawCenteredString( linea2, Integer.parseInt( "200" ), Integer.parseInt( "100" ), g2d, y );
                     else  g2d.drawString( linea2, x, y );
                }

                // The baseline advances 9 points per segment, so with the start at 10 the fifth
                // segment sits at y=46.
                y += 9;
                // The loop continues while the remaining text has a '>' past position 0; the last
                // complete segment ends it.
                i++;
            }
            while( lLineaAux.indexOf( ">" ) > 0 );

        }
        catch( Exception ex )
        {
            // Exceptions are logged under the ProcesaTest logger and print still returns 0, so a
            // malformed string leaves a partly drawn page.
            Logger.getLogger( ProcesaTest.class.getName() ).log( Level.SEVERE, null, ex );
        }
        return 0;
    }
}
