/*
 * Draws an end-of-day report onto a printed page from one markup string whose text sits in
 * consecutive "<...>" segments, one printed line per segment. The caller sets the text, font
 * family and size through the setters, then the print framework calls print. print walks the
 * segments in order, moving the baseline down 8 points each time. The first segment is the header.
 * Each later one is drawn as a two- or three-column row, a centered title, an italic title, a
 * signature line or plain text. ValidaTitulos and the two draw helpers choose the font and
 * position for each line.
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

public class IntroPageFinDia implements Printable {

    /**
     * Holds the full markup text; with null or no "<...>" pair, print throws inside its try, logs
     * the exception and draws nothing.
     */
    private String tabla = null;
    /**
     * formato is the font family name and tamanio the point size used for every Font that print
     * builds; tamanio stays 0 until setTamanio is called.
     */
    private String formato = "";
    private int tamanio;

    public String getFuente()
    {
        return formato;
    }

    public void setFuente( String formato )
    {
        this.formato = formato;
    }

    public int getTamanio()
    {
        return tamanio;
    }

    public void setTamanio( int tamanio )
    {
        this.tamanio = tamanio;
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
     * Returns 1 if psCadena contains any listed word as a case-sensitive substring, else 0; the
     * loop does not stop at the first match, but the result is the same. For example "Fondo
     * Ingresado 50.00" gives 1 and "fecha" gives 0; a null argument throws.
     */
    public int ValidaTitulos (String psCadena)
    {        
        int valor=0;
        String lsCadena = "Cajero,Administrador,Tienda,Fecha,VALORES DECLARADOS,FONDO DE CAJA,Fondo Ingresado,Fondo Aceptado,Fondo Retirado";
        String[] arreglo = lsCadena.split(",");

        for(int i=0;i<arreglo.length;i++)
        {
            if (psCadena.indexOf(arreglo[i])>=0)
                valor=1;
        }
                        
        return valor;
    }

    /**
     * Centers s across width w using the metrics of the font currently set on g, so callers set
     * the font first; h is not read. For example w=200 and a string 60 wide give x=(200-60)/2=70.
     */
    public void drawCenteredString( String s, int w, int h, Graphics g, int py )
    {
        FontMetrics fm = g.getFontMetrics();
        int x = (w - fm.stringWidth(s)) / 2;
        g.drawString( s, x, py );
    }

    /**
     * Right-aligns line so that it ends at x=valor: x = valor - lineW; wc is not read. For example
     * valor=128 and lineW=40 draw from x=88.
     */
    public void drawStringDerA( Graphics g, String line, int wc, int lineW, int y, int valor )
    {
        
        g.drawString( line, valor - lineW, y );
    }

    /**
     * Always returns 0 (Printable.PAGE_EXISTS) and draws the same content for every page index,
     * because page is never read.
     */
    @Override
    public int print( Graphics g, PageFormat pageFormat, int page )
    {

        try
        {
            Graphics2D g2d = ( Graphics2D ) g;
            // Shifts the origin to the imageable area, so every x and y below is measured from the
            // printable margins.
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
                    
                    // lLineaAux keeps everything after the first '>', and each later pass consumes
                    // one segment from it; text between segments is skipped, because indexOf("<")
                    // jumps to the next '<'.
                    lLineaAux = ptabla.substring( ptabla.indexOf( ">" ) + 1, ptabla.length() );
                    g2d.setFont( linea1Font );
                    g2d.getFontMetrics( linea1Font );
                    
                    if (i<=2)
                    {
                        Font fuenteTitulo = new Font( formato, Font.BOLD, tamanio );                    
                        g2d.setFont( fuenteTitulo );
                    }

                    drawCenteredString( linea1, Integer.parseInt( "200" ), Integer.parseInt( "100" ), g2d, y );                
                }
                else
                {
                    // For example, with lLineaAux "x<TOTAL>y<Firma>", this pass prints "TOTAL" and
                    // leaves "y<Firma>" for the next one.
                    lInicio = lLineaAux.indexOf( "<" );
                    lFin = lLineaAux.indexOf( ">" );
                    lLinea += lLineaAux.substring( lInicio + 1, lFin );
                    
                    String cadenaImp = lLineaAux.substring( lInicio + 1, lFin );
                    String linea2 = cadenaImp;
                    Font linea2Font = new Font( formato, Font.BOLD, tamanio );
                    lLineaAux = lLineaAux.substring( lLineaAux.indexOf( ">" ) + 1, lLineaAux.length() );
                    g2d.setFont( linea2Font );
                    // The widths for the right-aligned columns below come from the bold linea2Font
                    // metrics, even when an italic font is set afterwards.
                    FontMetrics linea2FontMetrics = g2d.getFontMetrics( linea2Font );     
                    

                    if (linea2.indexOf( "SgmenA" )>=0)
                    {
                        // The fields are a label, a value ending at 128 and a value ending at 180.
                        // The -1 keeps trailing empty fields, so an empty third field is drawn empty.
                        String []arreglo= linea2.split( "SgmenA", -1 );

                        // A row is italic when its third field contains a listed word or its label
                        // starts with two spaces; with fewer than three fields, arreglo[2] throws
                        // and drawing stops.
                        if (ValidaTitulos(arreglo[2]) ==1 || arreglo[0].indexOf("  ")==0 )
                        {
                            Font fuenteTitulo = new Font( formato, Font.ITALIC, tamanio );
                            g2d.setFont( fuenteTitulo );
                        }                        
                        g2d.drawString( arreglo[0], 10, y );
                        drawStringDerA( g2d, arreglo[1], arreglo[1].length(), linea2FontMetrics.stringWidth( arreglo[1] ), y, 128 );
                        drawStringDerA( g2d, arreglo[2], arreglo[2].length(), linea2FontMetrics.stringWidth( arreglo[2] ), y, 180 );

                    }
                    else if (linea2.indexOf( "SgmenB" )>=0)
                    {
                        String []arreglo= linea2.split( "SgmenB", -1 );  

                            // The italic test here checks the whole line against the listed words
                            // rather than only one field; two fields are required, or arreglo[1]
                            // throws.
                            if (arreglo[0].indexOf("  ")==0 || ValidaTitulos(linea2) ==1 )
                            {
                                Font fuenteTitulo = new Font( formato, Font.ITALIC, tamanio );
                                g2d.setFont( fuenteTitulo );
                            }                        
                            // A label equal to "RETIROS" in any case is right-aligned to end at
                            // 128, in the value column of the three-field rows; other labels start
                            // at x=10.
                            if (arreglo[0].toUpperCase().equals("RETIROS"))
                                drawStringDerA( g2d, arreglo[0], arreglo[0].length(), linea2FontMetrics.stringWidth( arreglo[0] ), y, 128 );
                            else
                                g2d.drawString( arreglo[0], 10, y );

                            drawStringDerA( g2d, arreglo[1], arreglo[1].length(), linea2FontMetrics.stringWidth( arreglo[1] ), y, 180 );               
                    }
                    else
                    {
                        if (ValidaTitulos(linea2)==1)                                        
                        {                   
                            Font fuenteTitulo = new Font( formato, Font.BOLD, tamanio );
                            g2d.setFont( fuenteTitulo );

                            // A title line is centered in bold if it is the second or third
                            // segment (i is 1 or 2) or if it contains DECLARADOS or FONDO; any
                            // other title is drawn italic from x=10.
                            if (i<=2 || (linea2.indexOf("DECLARADOS")>=0 || linea2.indexOf("FONDO")>=0))
                                drawCenteredString( linea2.trim(), Integer.parseInt( "200" ), Integer.parseInt( "100" ), g2d, y );
                            else
                            {
                                Font fuenteTitulo2 = new Font( formato, Font.ITALIC, tamanio );
                                g2d.setFont( fuenteTitulo2 );

                                g2d.drawString( linea2, x, y );
                            }
                        }
                        else
                        {
                            // A line that starts with FIRMA in any letter case is drawn italic
                            // from x=75.
                            if (cadenaImp.toUpperCase().indexOf("FIRMA")==0)
                            {
                                Font fuenteTitulo = new Font( formato, Font.ITALIC, tamanio );
                                g2d.setFont( fuenteTitulo );

                                g2d.drawString( linea2, 75, y );
                            }
                            else
                            {
                                // Other plain lines are centered in bold among the first three
                                // segments; after that they start at x=10.
                                if (i<=2)
                                {
                                    drawCenteredString( linea2.trim(), Integer.parseInt( "200" ), Integer.parseInt( "100" ), g2d, y );
                                }
                                else g2d.drawString( linea2, x, y );
                            }
                        }                
                    }           
                }
                // The baseline moves 8 points per segment, whichever branch drew it.
                y += 8;
                
                // The loop repeats while the remaining text still holds a '>' past position 0, so
                // it ends after the last complete segment, and any trailing text without '>' is
                // ignored.
                i++;
            }
            while( lLineaAux.indexOf( ">" ) > 0 );

        }
        catch( Exception ex )
        {
            // Any failure, such as a missing '>' or too few fields, is logged under the
            // ProcesaFinDia logger and print still returns 0, so the page keeps whatever was drawn
            // before the failure.
            Logger.getLogger( ProcesaFinDia.class.getName() ).log( Level.SEVERE, null, ex );
        }
        return 0;
    }
}
