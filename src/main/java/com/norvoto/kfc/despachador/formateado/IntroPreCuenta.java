/*
 * Draws a pre-bill on a printed page from tabla, a series of segments each written between '<' and
 * '>'. The segments are read in order and drawn one row at a time, 9 units apart. The first
 * segment is a centered italic title, and the rows after it are laid out by the marker each
 * contains. SgmenA gives a three-column item row, SgmenB a two-column amount row and SgmenC a
 * single indented text. ValidaTitulos picks out keyword rows to draw in bold, and every exception
 * is logged while PAGE_EXISTS is still returned.
 */
package com.norvoto.kfc.despachador.formateado;

import com.norvoto.kfc.despachador.ProcesaFactura;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IntroPreCuenta implements Printable {
   
    private String tabla=null;
    private String formato="";
    /**
     * Point size for every Font built in print.
     */
    private int tamanio;

    public String getFuente() {
        return formato;
    }

    public void setFuente(String formato) {
        this.formato = formato;
    }

    public int getTamanio() {
        return tamanio;
    }

    public void setTamanio(int tamanio) {
        this.tamanio = tamanio;
    }
    
    public String getTabla() {
        return tabla;
    }
    public void setTabla(String tabla) {
        this.tabla = tabla;
    }
    
    /**
     * Returns 1 when psCadena contains any of the seven comma-separated keywords as a substring,
     * else 0; for example "VALOR A PAGAR: 5.00" returns 1, and so does "ORDENES".
     */
    public int ValidaTitulos(String psCadena){
        int valor = 0;
        String lsCadena = "CNT,VALOR TOTAL,ORDEN,VALOR A PAGAR,DESCRIPCI\u00c3\u201cN,DESCRIPCION,DATOS CLIENTE";
        String[] arreglo = lsCadena.split(",");
        for (int i = 0; i < arreglo.length; i++) {            
            if (psCadena.indexOf(arreglo[i]) >= 0) {                 
               valor = 1;
            }
        }
        return valor;
    }
    
    /**
     * Centers horizontally within width w from x=0 using the current font, with py as the
     * baseline; for w=200 and a text 80 wide, x=60.
     */
    public void drawCenteredString(String s, int w, int h, Graphics g,int py) {
        FontMetrics fm = g.getFontMetrics();
        int x = (w - fm.stringWidth(s)) / 2;
        g.drawString(s, x, py);
    }
     /**
      * Draws line so that it ends at x=valor: start = valor - lineW.
      */
     public void drawStringDerA(Graphics g, String line, int wc, int lineW,int y,int valor) {
        g.drawString(line, valor - lineW, y);
    }
    public int print(Graphics g, PageFormat pageFormat, int page) {
        try{
        Graphics2D g2d = (Graphics2D)g;
        g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
        
        //-------------- PRECIONA LA DATA PARA QUE PUEDA SER IMPRESA------------
        int lInicio=0,lFin=0,i;
        String lLinea=null, lLineaAux = null;int x = 0,y=0;
        String ptabla = tabla;
        x = 10;y = 10;i=0;
        boolean lbBandera = false;
        // Segment 0 is taken from ptabla; each later one is taken from lLineaAux, the text after
        // the previous '>'.
        do{
            
            if(i<1){
            lInicio  = ptabla.indexOf("<");lFin = ptabla.indexOf(">");
            lLinea   = ptabla.substring(lInicio+1,lFin);
            String cadenaImp = ptabla.substring(lInicio+1, lFin);
            String linea1 = cadenaImp;
            Font linea1Font = new Font(formato,Font.ITALIC,tamanio);
            lLineaAux = ptabla.substring(ptabla.indexOf(">")+1,ptabla.length());
            g2d.setFont(linea1Font);
            g2d.getFontMetrics(linea1Font);
            // The first segment is always an italic title centered across 200 units at y=10.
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
            // An SgmenA row needs at least two markers, as in "1SgmenAPOLLOSgmenA3.50", giving a
            // quantity, a description at x=30 and an amount ending at 180. With only one marker,
            // arreglo[2] throws, the exception is logged, and the remaining rows are not drawn.
            if (linea2.indexOf("SgmenA")>= 0){                 
                String[] arreglo = linea2.split("SgmenA", -1);
                // A keyword in the first column makes the whole row bold and starts the quantity
                // at 10 and not 11; only the non-bold row trims the description.
                if (ValidaTitulos(arreglo[0]) == 1){
                    Font fuenteTitulo = new Font(formato,Font.BOLD,tamanio);
                    g2d.setFont(fuenteTitulo);
                    g2d.drawString(arreglo[0],10,y);                                   
                    g2d.drawString(arreglo[1],30,y);
                    drawStringDerA(g2d, arreglo[2], arreglo[2].length(), linea2FontMetrics.stringWidth(arreglo[2]),y,180);
                }else{
                    g2d.drawString(arreglo[0],11,y);
                    g2d.drawString(arreglo[1].trim(),30,y); 
                    drawStringDerA(g2d, arreglo[2], arreglo[2].length(), linea2FontMetrics.stringWidth(arreglo[2]),y,180);
                }
            }else if (linea2.indexOf("SgmenC")>= 0){
                // Only the text before the first SgmenC is drawn, in italic at x=30.
                String[] arreglo = linea2.split("SgmenC");
                  g2d.drawString(arreglo[0],30,y);
            }else if (linea2.indexOf("SgmenB")>= 0){
                // Both parts are right-aligned, ending at 150 and 180, and they are measured with
                // the italic metrics even when a keyword turns the row bold.
                String[] arreglo = linea2.split("SgmenB", -1);
                if (ValidaTitulos(arreglo[0]) == 1){
                    Font fuenteTitulo = new Font(formato,Font.BOLD,tamanio);
                    g2d.setFont(fuenteTitulo);
                }
                drawStringDerA(g2d, arreglo[0], arreglo[0].length(), linea2FontMetrics.stringWidth(arreglo[0]),y,150);
                drawStringDerA(g2d, arreglo[1], arreglo[1].length(), linea2FontMetrics.stringWidth(arreglo[1]),y,180);
            }else
            if (ValidaTitulos(linea2)== 1){
                Font fuenteTitulo = new Font(formato,Font.BOLD,tamanio);
                g2d.setFont(fuenteTitulo);
                g2d.drawString(linea2,x,y);
            }else{
                // The indexOf test guarantees that linea2 has at least 4 characters, so
                // substring(0, 4) cannot throw; only rows beginning with "RUC:" turn bold.
                if((linea2.indexOf("RUC:")>= 0)&&
                    (linea2.substring(0, 4).equals("RUC:"))){
                    
                    lbBandera = true;
                    Font fuenteTitulo = new Font(formato,Font.BOLD,tamanio);
                    g2d.setFont(fuenteTitulo);
                }
               
                if ((linea2.indexOf("FACTURA")>= 0)||(ValidaTitulos(linea2)== 1)){
                    Font fuenteTitulo = new Font(formato,Font.BOLD,tamanio);
                    g2d.setFont(fuenteTitulo);    
                }
                // i is at least 1 here, so rows 1 to 3 are trimmed and centered; later rows are
                // drawn at x=10.
                if ((i<=3)){
                    drawCenteredString(linea2.trim(), Integer.parseInt("200"), Integer.parseInt("100"),g2d,y);
                }else {g2d.drawString(linea2,x,y);} 
            }
            }
            y=y+9;i=i+1;

        }while(lLineaAux.indexOf(">")>0);
        }  
        catch(Exception ex)
        {
            // A failure is logged under ProcesaFactura's logger, and whatever was drawn before it
            // stays on the page.
            Logger.getLogger(ProcesaFactura.class.getName()).log(Level.SEVERE, null, ex);
        }
        return PAGE_EXISTS;
    
    }
   
}
