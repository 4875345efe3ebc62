package com.norvoto.kfc.despachador.formateado;

import com.norvoto.kfc.despachador.Configuraciones;
import com.norvoto.kfc.despachador.ProcesaFactura;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IntroPageFactura implements Printable {
	private String tabla=null;
	private String formato="";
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
	 * Returns 1 if psCadena contains any of the listed column or heading words, matched
	 * case-sensitively, else 0.
	 */
	public int ValidaTitulos (String psCadena){
	     int valor=0;
	     String lsCadena="CNT,VALOR TOTAL,ORDEN,VALOR A PAGAR,DESCRIPCIÃ“N,DESCRIPCION,TIPO,MARCA,PROCESO";
	     String [] arreglo=lsCadena.split(",");
	     int i=0;
	     for(i=0;i<arreglo.length;i++){
	    	 if(psCadena.indexOf(arreglo[i])>=0)
	    	     valor=1;
	     }
	     
	     return valor;
	}	

    /**
     * Centres s in a band w units wide, at x=(w-width)/2; h is not used.
     */
    public void drawCenteredString(String s, int w, int h, Graphics g, int py) {
        FontMetrics fm = g.getFontMetrics();
        int x = (w - fm.stringWidth(s)) / 2;
        g.drawString(s, x, py);
    }
    
    /**
     * Right-aligns the text so it ends at x=valor: valor=180 and lineW=40 start it at 140. wc is
     * not used.
     */
    public void drawStringDerA(Graphics g, String line, int wc, int lineW, int y, int valor){
    	g.drawString(line, valor-lineW, y);
    }

	/**
	 * The settings are read on each call before the try, so a failure while loading them leaves
	 * print instead of being logged below.
	 */
	public int print(Graphics g, PageFormat pageFormat, int page) {

		//--Get settings----
		Properties lconfiguraciones = new Configuraciones().getPropiedades();
		try{

			Graphics2D g2d = (Graphics2D) g;
			g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

			int lInicio = 0;
			int lFin = 0;
			String lLinea = null;
			boolean lbBandera=false;
			String lLineaAux = null;
			int x = 0;
			int y = 0;

			String ptabla = this.tabla;

			x = 10;
			y = 10;
			int i=0;
			while (true){
				String cadenaImp = null;
				if (i<1) {
					lInicio = ptabla.indexOf("<");
					lFin = ptabla.indexOf(">");
					lLinea = ptabla.substring(lInicio+1, lFin);
					cadenaImp = ptabla.substring(lInicio + 1, lFin);
					String linea1 = cadenaImp;
					Font linea1Font = new Font(formato, Font.BOLD, tamanio);
					lLineaAux = ptabla.substring(ptabla.indexOf(">") + 1, ptabla.length());

					g2d.setFont(linea1Font);
					if((i<=3)) 
					{

						Font fuenteTitulo = new Font(formato, Font.BOLD, tamanio);
						g2d.setFont(fuenteTitulo);
					}
					this.drawCenteredString(linea1, new Integer("200").intValue(), new Integer("100").intValue(), g2d, y);
	
				  } else {
						lInicio = lLineaAux.indexOf("<");
						lFin = lLineaAux.indexOf(">");
						lLinea = lLinea + lLineaAux.substring(lInicio+1, lFin);
						cadenaImp = lLineaAux.substring(lInicio + 1, lFin);
						String linea2 = cadenaImp;
						Font linea2Font = new Font(formato, Font.ITALIC, tamanio);
						lLineaAux = lLineaAux.substring(lLineaAux.indexOf(">") + 1, lLineaAux.length());

						g2d.setFont(linea2Font);
						// Metrics of the italic font, taken once so that the SgmenB parts can be
						// right-aligned by their width.
						FontMetrics linea2FontMetrics = g2d.getFontMetrics(linea2Font);
						if (linea2.indexOf("SgmenA")>=0) {  //segmentamos la cadena para imprimir por fragmentos
							// The four-part layout needs three SgmenA markers; with fewer,
							// arreglo[3] throws and the outer catch ends the page. Header rows are
							// bold at x=10/30/140/165. Other rows move one unit right, trim the
							// second part and pad the last with three spaces.
							String [] arreglo  = linea2.split ("SgmenA", -1);
							if (ValidaTitulos(arreglo[0])==1){
							       Font fuenteTitulo = new Font(formato, Font.BOLD, tamanio);
							       g2d.setFont(fuenteTitulo);
								   g2d.drawString(arreglo[0], 10, y);	
								   g2d.drawString(arreglo[1], 30, y);
								   g2d.drawString(arreglo[2], 140, y);	
								   g2d.drawString(arreglo[3], 165, y);	
							}
							else{ 
								   g2d.drawString(arreglo[0], 11, y);	
								   g2d.drawString(arreglo[1].trim(), 30, y);
								   g2d.drawString(arreglo[2], 141, y);	
								   g2d.drawString("   "+ arreglo[3], 166, y);	
				            }
									
						}
						else if (linea2.indexOf("SgmenC")>=0) {
							 // The split has no -1 limit, and only the text before the first
							 // marker is drawn, at x=30.
							 String [] arreglo = linea2.split("SgmenC");
							 g2d.drawString(arreglo[0], 30, y);	
							
							
						}  
						else if (linea2.indexOf("SgmenB")>=0) {  //segmentamos la cadena para imprimir por fragmentos
							// The two parts are right-aligned to end at x=150 and x=180, so a part
							// 30 units wide in the italic metrics starts at 150; a header row is
							// bold, but its width is still taken from those metrics.
							String [] arreglo  = linea2.split ("SgmenB", -1);
							if (ValidaTitulos(arreglo[0])==1){
							   Font fuenteTitulo = new Font(formato, Font.BOLD, tamanio);
							   g2d.setFont(fuenteTitulo);
							}
							this.drawStringDerA(g2d,arreglo[0],arreglo[0].length(),linea2FontMetrics.stringWidth(arreglo[0]),y,150);
							this.drawStringDerA(g2d,arreglo[1],arreglo[1].length(),linea2FontMetrics.stringWidth(arreglo[1]),y,180);
						   
						}
						else if (linea2.indexOf(lconfiguraciones.getProperty("qr.url_search")) >= 0){
			            		// A line containing the configured qr.url_search text is encoded
			            		// whole as a QR image instead of being printed as text. If that
			            		// property is absent, getProperty gives null and indexOf throws
			            		// for the first line that reaches this test, ending the page. A
			            		// non-numeric size does the same at parseInt.
			            		QRCodeWriter writer = new QRCodeWriter();
				            	
				            	String anchoQr = lconfiguraciones.getProperty("qr.size_width");
				            	String altoQr = lconfiguraciones.getProperty("qr.size_height");

				            	int width = Integer.parseInt(anchoQr);
				            	int height = Integer.parseInt(altoQr);

				                BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
				                final int white = 0xFFFFFF; 
				                final int black = 0x00000000;
				            	try {
				            		// Encoding failures are only printed; the loop goes on to the
				            		// next line with no image. The image is centred in the 200-unit
				            		// line, as drawCenteredString does: width=80 gives x=60. The top
				            		// edge is at y-8, and the next line is still only 9 units lower.
				            		BitMatrix bitMatrix = writer.encode(linea2, BarcodeFormat.QR_CODE, width, height);
									// Fills the image pixel by pixel from the matrix, both read
									// over the same width and height.
									for (int i1 = 0; i1 < width; i1++) {
					                    for (int j = 0; j < height; j++) {
					                    	// white if there are no pixels at the given loc, or black otherwise
					                    	image.setRGB(i1, j, bitMatrix.get( i1, j ) ? black : white);
					                    }
					                }	
									// Muestra la imagen en la impresora
									g2d.drawImage(Toolkit.getDefaultToolkit().createImage (image.getSource()), (200-width)/2, y-8, width, height, null);
				            	} catch (WriterException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
				            
						   }
						   
						 else if (ValidaTitulos(linea2)==1){
					                Font fuenteTitulo = new Font(formato, Font.BOLD, tamanio);
					                g2d.setFont(fuenteTitulo);
					                g2d.drawString(linea2, x, y);
							 }
						 else
						 {
							     // The indexOf test runs first, so substring(0, 4) only sees lines
							     // at least four characters long. A line starting with RUC: is
							     // bold and sets lbBandera for every later line of this page.
							     if ((linea2.indexOf("RUC:")>=0) && (linea2.substring(0, 4).equals("RUC:")))
							    {
							        		lbBandera=true;
							        		Font fuenteTitulo = new Font(formato, Font.BOLD, tamanio);
									        g2d.setFont(fuenteTitulo);
							    }
							     
							     if (lbBandera==false)
							   	  if (i<=3)  {
									    	  Font fuenteTitulo = new Font(formato, Font.BOLD, tamanio);
								              g2d.setFont(fuenteTitulo);
								  }         
							   	  
							     if (linea2.indexOf("FACTURA")>=0)
								  {       		Font fuenteTitulo = new Font(formato, Font.BOLD, tamanio);
								        		g2d.setFont(fuenteTitulo);
								   }  
							     	 
							    if (linea2.indexOf("tituloQR ")>=0)
							    {
							    	        // Drops the first nine characters, the length of
							    	        // "tituloQR ", and keeps the rest bold.
							    	        linea2=linea2.substring(9, linea2.length() );
							            	Font fuenteTitulo = new Font(formato, Font.BOLD, tamanio);
									        g2d.setFont(fuenteTitulo);
							     }
							    // Lines up to 11 are trimmed and centred; later lines start at
							    // x=10 untrimmed.
							    if (i<=11)
                                  this.drawCenteredString(linea2.trim(), new Integer("200").intValue(), new Integer("100").intValue(), g2d, y);
                                else
								       g2d.drawString(linea2, x, y);	
						
                         }
				}
				y = y + 9;
				i+=1;
				// Ends when the rest has no '>' or begins with one; text after the last '>' is not
				// drawn.
				if (lLineaAux.indexOf(">") <= 0){
					break;
				}
			}
		}catch(Exception ex){
			// Other errors are logged at SEVERE under ProcesaFactura's logger; lines already drawn
			// remain on the page.
			Logger.getLogger(ProcesaFactura.class.getName()).log(Level.SEVERE, null, ex);
		}
		return PAGE_EXISTS;

	}


}
