/*
 * Draws a voucher on a printed page from the text in tabla, which holds one segment per line, each
 * written between '<' and '>'. Font family and size come from the setters, so setFuente,
 * setTamanio and setTabla must run before print. print reads the first segment to choose between
 * two layouts, one for a first segment starting with "----" and one for everything else. It then
 * walks the segments in order, placing each one left-aligned, centered, or as right-aligned
 * columns according to its position and any SgmenA marker. Any exception is logged and print still
 * returns PAGE_EXISTS.
 */
package com.norvoto.kfc.despachador.formateado;

import com.norvoto.kfc.despachador.ProcesaVoucher;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IntroPageVoucher implements Printable {
    /**
     * Segmented text to print; it stays null until setTabla, and print then fails at its first
     * indexOf, logs the exception and draws nothing.
     */
    private String tabla=null;
    private String formato="";
    /**
     * Point size shared by every Font that print creates, whether bold or italic.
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
     * Returns 1 if psCadena contains any comma-separated keyword, else 0; the match is a substring
     * test, so with the single keyword "TOTAL" a label such as "SUBTOTAL" also returns 1.
     */
    public int ValidaTitulos(String psCadena){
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
     * Centers horizontally in a strip of width w that starts at x=0, measured with the Graphics'
     * current font, and uses py as the baseline; h does not affect the result. With w=200 and a
     * text 60 wide, x=(200-60)/2=70.
     */
    public void drawCenteredString(String s, int w, int h, Graphics g,int py) {
        FontMetrics fm = g.getFontMetrics();
        int x = (w - fm.stringWidth(s)) / 2;
        g.drawString(s, x, py);
    }
     /**
      * Right-aligns text so it ends at x=valor, using the pixel width lineW. With lineW=30 and
      * valor=80 the text starts at x=50; wc plays no part in the position.
      */
     public void drawStringDerA(Graphics g, String line, int wc, int lineW,int y,int valor) {
        g.drawString(line, valor - lineW, y);
    }
    public int print(Graphics g, PageFormat pageFormat, int page) {
        try{
        Graphics2D g2d = (Graphics2D)g;
        // Moves the origin to the imageable area so that every x/y below is relative to the
        // printable margins.
        g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
        
        //-------------- PRECIONA LA DATA PARA QUE PUEDA SER IMPRESA------------
        int lInicio=0,lFin=0;
        String lLinea=null, lLineaAux = null, lLinea3="";int x = 0,y=0;
        String ptabla = tabla;
        x = 10;y = 10;
        int i=0;
        
        // Peeks at the first segment only to pick the layout; with no '>' in tabla, lFin is -1,
        // substring throws, and the exception is logged.
        lInicio = ptabla.indexOf("<");lFin = ptabla.indexOf(">");
        lLinea3 = ptabla.substring(lInicio+1, lFin);    
        
        // indexOf(...)==0 means the first segment begins with "----"; this layout also starts
        // lower and further right, at (25,20).
        if(lLinea3.indexOf("----")==0)
        {
         y=20;x=25;   
         // i counts segments: segment 0 is read from ptabla, later ones from lLineaAux, which
         // holds what follows the last consumed '>'; any text outside the brackets is skipped.
         do{
            
            if(i<1){
            lInicio    = ptabla.indexOf("<");lFin = ptabla.indexOf(">");
            lLinea     = ptabla.substring(lInicio+1,lFin);
            String cadenaImp = ptabla.substring(lInicio+1, lFin);
            String linea1 = cadenaImp;
            // The first segment is always bold and left-aligned at x=25.
            Font linea1Font = new Font(formato,Font.BOLD,tamanio);
            lLineaAux = ptabla.substring(ptabla.indexOf(">")+1,ptabla.length());
            
            g2d.setFont(linea1Font);
            g2d.drawString(linea1,x,y);
            
            }else{
            lInicio = lLineaAux.indexOf("<");lFin = lLineaAux.indexOf(">");
            lLinea  = lLinea + lLineaAux.substring(lInicio+1,lFin);                
            String cadenaImp = lLineaAux.substring(lInicio+1, lFin);
            String linea2 = cadenaImp;
            Font   linea2Font = new Font(formato,Font.ITALIC,tamanio); 
            lLineaAux = lLineaAux.substring(lLineaAux.indexOf(">")+1, lLineaAux.length());
            g2d.setFont(linea2Font);
            FontMetrics linea2FontMetrics = g2d.getFontMetrics(linea2Font);
            // The label is right-aligned to end at 80 and the value starts at 85. A segment ending
            // in SgmenA keeps its empty value (-1).
            if (linea2.indexOf("SgmenA")>= 0){                 
                String[] arreglo = linea2.split("SgmenA", -1);
                drawStringDerA(g2d, arreglo[0], arreglo[0].length(), linea2FontMetrics.stringWidth(arreglo[0]),y,80);
                g2d.drawString(arreglo[1],85,y);
            }else
            if (((i==1)||(i==3)||(i==5)||(i==12))){
                Font fuenteTitulo = new Font(formato,Font.BOLD,tamanio);
                g2d.setFont(fuenteTitulo);
                drawCenteredString(linea2, Integer.parseInt("200"), Integer.parseInt("100"),g2d,y);
            }else
            if ((i==4)){
                Font fuenteTitulo = new Font(formato,Font.ITALIC,tamanio);
                g2d.setFont(fuenteTitulo);
                drawCenteredString(linea2, Integer.parseInt("200"), Integer.parseInt("100"),g2d,y);
            }else{
              // Any other segment is drawn italic and left-aligned at x=25.
              g2d.drawString(linea2,x,y);  
            }
            }
            // Rows are spaced a fixed 9 units apart, whatever tamanio is.
            y=y+9;
            i=i+1;
        }while(lLineaAux.indexOf(">")>0);
        
        }else
        {
        // In the default layout drawing starts at (10,10), and the first segment is bold and
        // centered, because i is 0 when the (i<=3) test runs.
        do{
            
            if(i<1){
            lInicio = ptabla.indexOf("<");lFin = ptabla.indexOf(">");
            lLinea  = ptabla.substring(lInicio+1,lFin);
            String cadenaImp = ptabla.substring(lInicio+1, lFin);
            String linea1 = cadenaImp;
            Font linea1Font = new Font(formato,Font.BOLD,tamanio);
            lLineaAux = ptabla.substring(ptabla.indexOf(">")+1,ptabla.length());
            g2d.setFont(linea1Font);
            
            if((i<=3)||(i==9)){
            Font fuenteTitulo = new Font(formato,Font.BOLD,tamanio);
            g2d.setFont(fuenteTitulo);
            }
            drawCenteredString(linea1, Integer.parseInt("200"), Integer.parseInt("100"),g2d,y);
            
            }else{
            lInicio = lLineaAux.indexOf("<");lFin = lLineaAux.indexOf(">");
            lLinea  = lLinea + lLineaAux.substring(lInicio+1,lFin);                
            String cadenaImp = lLineaAux.substring(lInicio+1, lFin);
            String linea2 = cadenaImp;
            Font   linea2Font = new Font(formato,Font.ITALIC,tamanio); 
            lLineaAux = lLineaAux.substring(lLineaAux.indexOf(">")+1, lLineaAux.length());
            g2d.setFont(linea2Font);
            FontMetrics linea2FontMetrics = g2d.getFontMetrics(linea2Font);
            // Here both SgmenA parts are right-aligned, the label ending at 150 and the value at
            // 180. A label containing "TOTAL" is switched to bold, but both parts are measured
            // with italic metrics. For example "TOTALSgmenA12.00" puts "TOTAL" in bold ending at
            // 150 and "12.00" ending at 180.
            if (linea2.indexOf("SgmenA")>= 0){                 
                String[] arreglo = linea2.split("SgmenA", -1);
                if (ValidaTitulos(arreglo[0]) == 1){
                    Font fuenteTitulo = new Font(formato,Font.BOLD,tamanio);
                    g2d.setFont(fuenteTitulo);
                    drawStringDerA(g2d, arreglo[0], arreglo[0].length(), linea2FontMetrics.stringWidth(arreglo[0]),y,150);
                    drawStringDerA(g2d, arreglo[1], arreglo[1].length(), linea2FontMetrics.stringWidth(arreglo[1]),y,180);
                }else{
                    drawStringDerA(g2d, arreglo[0], arreglo[0].length(), linea2FontMetrics.stringWidth(arreglo[0]),y,150);
                    drawStringDerA(g2d, arreglo[1], arreglo[1].length(), linea2FontMetrics.stringWidth(arreglo[1]),y,180);
                }
            }else                
            if ((i==3)||(i==2)){
                Font fuenteTitulo = new Font(formato,Font.BOLD,tamanio);
                g2d.setFont(fuenteTitulo);
                drawCenteredString(linea2, Integer.parseInt("200"), Integer.parseInt("100"),g2d,y);
            }else
            if ((i==1)||(i==4)||(i==5)||(i==6)||(i==7)||(linea2.toUpperCase().indexOf("CAPTURA ELECTRONICA")>=0)){
                drawCenteredString(linea2, Integer.parseInt("200"), Integer.parseInt("100"),g2d,y);
            }else{
              g2d.drawString(linea2,x,y);  
            }
            }
            y=y+9;
            i=i+1;
        }while(lLineaAux.indexOf(">")>0);
        }
        
        }  
        catch(Exception ex)
        {
            // Rows drawn before the failure stay on the page; the exception goes to the
            // ProcesaVoucher logger.
            Logger.getLogger(ProcesaVoucher.class.getName()).log(Level.SEVERE, null, ex);
        }
        // PAGE_EXISTS comes back for every page index, including after a logged failure.
        return PAGE_EXISTS;
    
    }
    
     /**
      * Centers s inside a w×h box at the origin: the baseline is ascent + (h -
      * (ascent+descent))/2. With h=100, ascent 10 and descent 3, y = 10 + 87/2 = 53.
      */
     public void drawCenteredString(String s, int w, int h, Graphics g) {
        FontMetrics fm = g.getFontMetrics();
        int x = (w - fm.stringWidth(s)) / 2;
        int y = fm.getAscent() + (h - (fm.getAscent() + fm.getDescent())) / 2;
        g.drawString(s, x, y);
    }
    
}
