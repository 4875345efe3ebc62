/*
 * Reads an HTML page from a URL, flattens it into text lines and prints them as a cashier slip on
 * a named printer, in one of two ways. leerUrl parses the page with Swing's HTML parser into the
 * static array linea, using "<salto>" as the line break and "<espacio>" as the cell separator. For
 * raw printing, EscribirArchivo lays out fixed-width columns into a local file through the static
 * writer pw and ends with an ESC m cut, and imprimirArchivo sends that file to the printer. For
 * page printing, EscribirArchivoFormato builds the bracketed text kept in tabla, and
 * impresionFormato or impresionFormatojob renders it through IntroPageDesasignarCajero and
 * PrinterJob. pw, linea and rutaCajeroHtml are static, so every instance shares them, and the
 * required order is setRutaCajeroHtml, leerUrl, then either iniciaArchivoLocal, EscribirArchivo,
 * cerrarArchivo and imprimirArchivo, or EscribirArchivoFormato and a formatted print.
 */
package com.norvoto.kfc.despachador;

import com.norvoto.kfc.despachador.formateado.IntroPageDesasignarCajero;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.ColorSupported;
import javax.print.attribute.standard.PrinterName;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

public class ProcesaDesasignarCajero { 

	/**
	 * Writer opened by iniciaArchivoLocal and closed by cerrarArchivo; pw writes into it.
	 */
	private FileWriter fichero = null;
	/**
	 * Shared by all the static writers, but assigned by the instance method iniciaArchivoLocal, so
	 * the last instance that called it decides the file every instance writes to; before that it
	 * is null and any write throws NullPointerException.
	 */
	private static PrintWriter pw = null;
 
	
	/**
	 * Path written by EscribirArchivo through pw, read back by imprimirArchivo and deleted by
	 * borrarArchivo.
	 */
	private String nombreArchivoLocal = null;
	
	/**
	 * Static, so setRutaCajeroHtml on any instance changes the URL that leerUrl reads for all of
	 * them.
	 */
	private static String rutaCajeroHtml = null;	
	
	private String nombreArchivoCajero = null;
	/**
	 * Compared case-insensitively with each print service name; it must be set before printing,
	 * because the comparison needs a non-null name.
	 */
	private String nombreImpresora = null;
	 
	
	/**
	 * Used both as the flavor of the raw document and as the lookup filter, so only services
	 * accepting autosensed byte streams are candidates.
	 */
	public static DocFlavor AUTO = DocFlavor.INPUT_STREAM.AUTOSENSE;

	
	/**
	 * Filled by leerUrl and read by both writers, which skip entries 0 and 1; it stays null until
	 * leerUrl has run.
	 */
	public static String linea[];
	public String tabla;

	/**
	 * Each print method resets it to 0 and sets it to 1 only after the print call returns without
	 * an exception.
	 */
	private int imprimio; //si se ejecuto la impresion y pudo encontrar la impresora
	
	private String FuenteLetra; //fuente
	/**
	 * Parsed with Integer.parseInt when a page is built, so it must hold only digits.
	 */
	private String TamanioLetra;
	 
	public String getFuenteLetra() {
		return FuenteLetra;
	}

	public void setFuenteLetra(String fuenteLetra) {
		FuenteLetra = fuenteLetra;
	}

	public String getTamanioLetra() {
		return TamanioLetra;
	}

	public void setTamanioLetra(String tamanioLetra) {
		TamanioLetra = tamanioLetra;
	}

	
	public String getTabla() {
		return tabla;
	}

	 

	public void setTabla(String tabla) {
		this.tabla = tabla;
	}

	
	public int getImprimio() {
		return imprimio;
	}


	public void setImprimio(int imprimio) {
		this.imprimio = imprimio;
	}

	/*=========================================================================
	 * 
	 * Procedimiento para cortar el papel: envia ESC m a la impresora
	 *=========================================================================*/
	 public static void cortar()
	    {
		 char[] ESC_CUT_PAPER = {0x1b,'m'};      
		 // Writes the two characters without a line ending; they reach the file when cerrarArchivo
		 // closes the writer.
		 pw.write(ESC_CUT_PAPER);                
		 
	    }    
	 /*=========================================================================
	  * 
	  * Procedimiento para cortar el papel luego de cuatro lineas en blanco
	  *=========================================================================*/
	 public static void cortarFormato()
	    {
		 char[] ESC_CUT_PAPER = {0x1b,'m'};
		    //Imprimir 4 veces
			pw.println("");  
			pw.println("");  
			pw.println("");
			pw.println("");
			pw.write(ESC_CUT_PAPER);          
		 
	    }  
	 
	 /**
	  * Builds the line array in a StringBuilder. readyForNewline becomes true after any text. A
	  * later DIV, P, B or TR start tag then adds "<salto>" and clears the flag, a BR adds
	  * "<salto>" and keeps it, and a TD or TH adds "<espacio>". Example: after earlier text,
	  * "<tr><td>Efectivo</td><td>10.00</td></tr>" gives "<salto>Efectivo<espacio>10.00". The TR
	  * clears the flag, so the first cell gets no leading marker.
	  */
	 public static void leerUrl () throws IOException
		{     
		 	 final StringBuilder sb = new StringBuilder() ;
		 
		 
	         ParserDelegator parserDelegator = new ParserDelegator();

	          HTMLEditorKit.ParserCallback parserCallback = new HTMLEditorKit.ParserCallback() {
	              public boolean readyForNewline = false;
            
	              public boolean readyth = false;  

	              @Override
	              public void handleText(final char[] data, final int pos) {
	          	  // Each text chunk is trimmed and appended with no separator, so whitespace at
	          	  // chunk edges is lost.
	          	  String s = new String(data);
	          	  sb.append(s.trim());
	          	  readyForNewline = true;
	          	  readyth = true;
	              } 

	              @Override
	              public void handleStartTag(HTML.Tag tag, MutableAttributeSet attributes, int pos) {
	          	  if (readyForNewline && (tag == HTML.Tag.DIV || tag == HTML.Tag.BR || tag == HTML.Tag.P || tag == HTML.Tag.B || tag == HTML.Tag.TR || tag == HTML.Tag.TD || tag==HTML.Tag.TH)) {

	          		  if (tag == HTML.Tag.TD || tag==HTML.Tag.TH )
	          			  
	          		  {           				 
	          			  sb.append("<espacio>");
	          			  readyForNewline = true;
	          		  }
	          		  else if (tag == HTML.Tag.BR)
	          		  {
	          			  sb.append("<salto>");
	          			  readyForNewline = true;	
	          		  }
	          		  else
	          		  {
	          			  sb.append("<salto>");
	          			  readyForNewline = false;
	          		  }
	          	  }
	              }   
	              @Override
	              public void handleEndTag(HTML.Tag tag, int pos) {

	          	  // End tags only break a line if text came after the last break, so nested blocks
	          	  // do not produce empty lines.
	          	  if (readyForNewline && (tag == HTML.Tag.DIV || tag == HTML.Tag.BR || tag == HTML.Tag.P || tag == HTML.Tag.B)) {
	          		  sb.append("<salto>");
	          		  readyForNewline = false;
	          	  }
	              }

	              @Override
	              public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attributes, int pos) {
	          	  // Tags without content, such as a standalone br, go through the same rules as
	          	  // start tags.
	          	  handleStartTag(tag, attributes, pos);
	              }

	              @Override
	              public void handleComment(final char[] data, final int pos) {
	              }

	              @Override
	              public void handleError(final String errMsg, final int pos) {
	              }      
	          }; 

	         // A null or malformed rutaCajeroHtml throws MalformedURLException here, before
	         // anything is read.
	         URL urlObject = new URL(rutaCajeroHtml);

	         URLConnection urlConnection = urlObject.openConnection();
	         InputStream inputStream = urlConnection.getInputStream();  
	         // parse the stream:
	         BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
	                 inputStream, "UTF-8"));
	         // The stream is decoded as UTF-8, and the true argument tells the parser to ignore
	         // any charset the page declares.
	         parserDelegator.parse(bufferedReader, parserCallback, true);  	    
	 	   
	         // String.split drops trailing empty strings, so "A<salto>B<salto>" yields two
	         // entries, while a leading break still gives an empty first entry.
	         linea = sb.toString().split("<salto>");		         
		}
	 
	 /**
	  * Creates or truncates the local file and replaces the shared pw; call it before any static
	  * writer.
	  */
	 public void iniciaArchivoLocal() throws IOException 
		{		    
			fichero = new FileWriter(nombreArchivoLocal);  
			pw = new PrintWriter(fichero);			  
		}
	 
	 public String getNombreArchivoLocal() {
			return nombreArchivoLocal;
		}

		public void setNombreArchivoLocal(String nombreArchivoLocal) {
			this.nombreArchivoLocal = nombreArchivoLocal;
		}

		
		public String getRutaCajeroHtml() {
			return rutaCajeroHtml;
		}
		
		public void setRutaCajeroHtml(String rutaCajeroHtml) {
			ProcesaDesasignarCajero.rutaCajeroHtml = rutaCajeroHtml;
		}
		
		public  String getNombreArchivoCajero() {
			return nombreArchivoCajero;
		}

		public  void setNombreArchivoCajero(String nombreArchivoCajero)  {		 
			this.nombreArchivoCajero = nombreArchivoCajero;
		}

		public String getNombreImpresora() {
			return nombreImpresora;
		}

		public void setNombreImpresora(String nombreImpresora) {
			this.nombreImpresora = nombreImpresora;
		}

		 /**
		  * Maps each character of original to the character at the same index in ascii, so both
		  * strings must stay the same length and aligned (35 characters each). HTML entities are
		  * then rewritten to plain letters. Example: "Se&ntilde;or Año" becomes "Senor Ano". A
		  * null input throws NullPointerException on the first replace.
		  */
		 public static String removeCaracteres(String input) {
			    
		        // Cadena de caracteres original a sustituir. 
			    String original = "àáäèéëìíïòóöùúü\u00f1ÀÁÄÈÉËÌÍÏÒÓÖÙÚÜ\u00d1çÇº"; 
			    // Cadena de caracteres ASCII que reemplazarán los originales. 
			    String ascii = "aaaeeeiiiooouuunAAAEEEIIIOOOUUUNcCo"; 
			    String output = input; 
			    for (int i=0; i<original.length(); i++) { 
			        // Reemplazamos los caracteres especiales. 
			        output = output.replace(original.charAt(i), ascii.charAt(i)); 
			    }//for i
			    
			    output = output.replace("º","o");
			    
			    // Entities with the semicolon are replaced before the forms without it; in the
			    // other order "&aacute;" would become "a;".
			    output = output.replace("&aacute;","a");
			    output = output.replace("&eacute;","e");
			    output = output.replace("&iacute;","i");
			    output = output.replace("&oacute;","o");
			    output = output.replace("&uacute;","u");
			    
			    output = output.replace("&Aacute;","A");
			    output = output.replace("&Eacute;","E");
			    output = output.replace("&Iacute;","I");
			    output = output.replace("&Oacute;","O");
			    output = output.replace("&Uacute;","U");
			    
			    output = output.replace("&ntilde;","n");
			    output = output.replace("&Ntilde;","N");
			    
			    output = output.replace("&ordm;","o");
			    
			    output = output.replace("&aacute","a");
			    output = output.replace("&eacute","e");
			    output = output.replace("&iacute","i");
			    output = output.replace("&oacute","o");
			    output = output.replace("&uacute","u");
			    
			    output = output.replace("&Aacute","A");
			    output = output.replace("&Eacute","E");
			    output = output.replace("&Iacute","I");
			    output = output.replace("&Oacute","O");
			    output = output.replace("&Uacute","U");
			    
			    output = output.replace("&ntilde","n");
			    output = output.replace("&Ntilde","N");
			    
			    output = output.replace("&ordm","o");
			    
			    // Non-breaking space entities become ordinary spaces, with and without the
			    // semicolon.
			    output = output.replace("&nbsp;"," ");
			    
			    output = output.replace("&nbsp"," ");
			    
			    
			    output = output.replace("&Oacute;","O");
			    output = output.replace("&Oacute","O");
			    
			      output = output.replace("\u00c2\u00ba","o");
			      output = output.replace("\u00c3\u201c","O");
			      output = output.replace("\u00c2\u00a0", " ");
			      output = output.replace("\u00c2\u00a0", " ");
			      
			    return output; 
			}//removeCaracteres
		
		/**
		 * Prints one line followed by the platform line separator through the shared pw.
		 */
		public static void escribirCadena(String cadena)
		{
			pw.println(cadena);
		}

	 
		/**
		 * Must run before imprimirArchivo reads the file, so the characters still held by the
		 * writer reach the disk.
		 */
		public void cerrarArchivo() throws IOException
		{
			fichero.close(); 
		}	 
		
		/**
		 * Left-pads the text so it ends at length + (width - length) / 2. Example: "FIRMA" with
		 * width 38 gives completar 16 and valor 21, so 16 spaces precede it. Text longer than the
		 * width comes back unchanged because %s never truncates. A null string throws inside the
		 * try and null is returned.
		 */
		public static String centraLinea(String cadena, int longitudLinea)
		{
			String lsCadena = cadena;
			
	        int tamanioCadena=0;
	        int completar=0;
	        int valor=0;
	        
	        try
	        {
	        	tamanioCadena = lsCadena.length();			
				completar = (longitudLinea - tamanioCadena) / 2;
				valor = tamanioCadena + completar;
				lsCadena = String.format("%1$" + valor + "s", lsCadena);//al tamanio del ancho de columna
	        }
	        catch(Exception e)
	        {
	           e.printStackTrace();
	        }	        	
	              		
		  return (lsCadena); 
		}
		
		
		/**
		 * Word-wraps to 34 columns. It searches back from index 33 for a space, prints the text
		 * before it, drops the space and repeats. With no space in the first 34 characters it cuts
		 * hard at 34. Example: 40 characters with a space at index 30 give a 30-character line and
		 * then 9 characters. Each pass removes at least one character, so the loop ends.
		 */
		public static void escribirCadenaLargaTitulo(String cadena)
		{
			String linea = cadena;  

			String lineaAux =  linea;

			String valor = null;
			String caracter = null;

			
			try
			{	
				//max caracteres 34
				while (lineaAux.length() > 34) {
					
					valor = lineaAux.substring(0, 34);			
					
					boolean cortado = false;
					for (int n = valor.length()-1; n >=0; n--) {
						
						char c = valor.charAt(n);
						caracter = Character.toString(c);
						if (caracter.equals(" ")) {
							
							linea = lineaAux.substring(0, n);   
							pw.println(linea);   // Escribimos la linea en el archivo
							lineaAux = lineaAux.substring(n+1,lineaAux.length());
							
							cortado = true;
							break;
						}						 
					}
					//sin espacios: se corta en 34 caracteres
					if (!cortado) {
						pw.println(valor);
						lineaAux = lineaAux.substring(34);
					}
				}	
							    
				linea = lineaAux;
				pw.println(linea);   // Escribe el final
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}//escribirCadenaLargaTitulo
		
		/**
		 * Same wrap at 45 columns, but it returns the text instead of writing it. Each line is
		 * wrapped in "<" and ">" and followed by a newline. Full lines shorter than 44 are centred
		 * in 44, and the last line, if shorter than 45, is centred in 45. An empty input returns
		 * "<" plus 22 spaces and ">".
		 */
		public static String escribirCadenaLargaTitulo2(String cadena)
		{			
			String linea = cadena;  

			String lineaAux =  linea;

			String valor = null;
			String caracter = null;

			
			 String linea2 = "";
			 
			try
			{	
				//max caracteres 45
				while (lineaAux.length() > 45) {
					
					valor = lineaAux.substring(0, 45);			
					
					boolean cortado = false;
					for (int n = valor.length()-1; n >=0; n--) {
						
						char c = valor.charAt(n);
						caracter = Character.toString(c);
						if (caracter.equals(" ")) {
							
							linea = lineaAux.substring(0, n);   
							
							if(linea.length()< 44)
							{
								linea = centraLinea(linea,44);		
							}	
							
							linea2 = linea2 + "<" + linea +  ">" + "\n";
							lineaAux = lineaAux.substring(n+1,lineaAux.length());							
							cortado = true;
							break;
						}						 
					}
					//sin espacios: se corta en 45 caracteres
					if (!cortado) {
						linea2 = linea2 + "<" + valor +  ">" + "\n";
						lineaAux = lineaAux.substring(45);
					}
				}	
							    
				linea = lineaAux;				
				if(linea.length()< 45)
				{
					linea = centraLinea(linea,45);		
				}	
				linea2 = linea2 +  "<" + linea +  ">";				
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			    return(linea2);
		}//escribirCadenaLargaTitulo2
		
	/**
	 * Wraps at 56 columns into bracketed lines with no centring; the last segment has no trailing
	 * newline.
	 */
	public static String escribirCadenaLargaDetalle2(String cadena)	
	{
		String linea = cadena;  

		String lineaAux =  linea;		

		String valor = null;
		String caracter = null;
		
		 String linea2 = "";
		try
		{	
			//max caracteres 56
			while (lineaAux.length() > 56) {
				
				valor = lineaAux.substring(0, 56);			
				
				boolean cortado = false;
				for (int n = valor.length()-1; n >=0; n--) {
					
					char c = valor.charAt(n);
					caracter = Character.toString(c);
					if (caracter.equals(" ")) {
						
						linea = lineaAux.substring(0, n);   
						linea2 = linea2 + "<" + linea +  ">" + "\n";
						
						lineaAux = lineaAux.substring(n+1,lineaAux.length());
						cortado = true;
						break;
					}						 
				}
				//sin espacios: se corta en 56 caracteres
				if (!cortado) {
					linea2 = linea2 + "<" + valor +  ">" + "\n";
					lineaAux = lineaAux.substring(56);
				}
			}	
						    
			linea = lineaAux;
			linea2 = linea2 +  "<" + linea +  ">";	
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}	
		
		return(linea2);
	}//escribirCadenaLargaDetalle2
	
	/**
	 * Same wrap at 42 columns, written straight to pw; the remainder, even an empty one, is always
	 * printed as a final line.
	 */
	public static void escribirCadenaLargaDetalle(String cadena)
	{
		String linea = cadena;  

		String lineaAux =  linea;
		 

		String valor = null;
		String caracter = null;

		
		try
		{	
			//max caracteres 42
			while (lineaAux.length() > 42) {
				
				valor = lineaAux.substring(0, 42);			
				
				boolean cortado = false;
				for (int n = valor.length()-1; n >=0; n--) {
					
					char c = valor.charAt(n);
					caracter = Character.toString(c);
					if (caracter.equals(" ")) {
						
						linea = lineaAux.substring(0, n);   
					    pw.println(linea);   // Escribimos la linea en el archivo						
						
						lineaAux = lineaAux.substring(n+1,lineaAux.length());
						cortado = true;
						break;
					}						 
				}
				//sin espacios: se corta en 42 caracteres
				if (!cortado) {
					pw.println(valor);
					lineaAux = lineaAux.substring(42);
				}
			}	
						    
			linea = lineaAux;
			pw.println(linea);   // Escribe el final
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}//escribirCadenaLargaDetalle
	
	
	/**
	 * Sends the bytes of the local file unchanged to the matching print service, so the ESC m cut
	 * written by cortar reaches the printer as it is.
	 */
	public void imprimirArchivo() throws PrinterException, PrintException, IOException
	{		
		FileInputStream fin = null;
		
		try {
			fin = new FileInputStream(nombreArchivoLocal);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		// A missing file sets imprimio to 0 and returns, so no earlier value is kept.
		if (fin == null) {
			imprimio = 0;
			return;
		}
		
		int idImpresora = -1;
	    
		Doc document = new SimpleDoc(fin, AUTO, null);

		HashAttributeSet attrs1 = new HashAttributeSet();
		attrs1.add(new PrinterName(nombreImpresora, null));
		
		// Only this second set, holding ColorSupported.NOT_SUPPORTED, is passed to the lookup; the
		// printer is then chosen by name in the loop below.
		attrs1 = new HashAttributeSet();
		attrs1.add(ColorSupported.NOT_SUPPORTED);
		PrintService[]  services = PrintServiceLookup.lookupPrintServices(AUTO, attrs1);		
		
		imprimio = 0;
		
		// When several services share the name, the last one wins.
		for (int x = 0; x < services.length; x++)
		{
			if(services[x].getName().compareToIgnoreCase(nombreImpresora) == 0)
			{
				idImpresora = x;
			}

		}

		if (services != null && idImpresora >= 0) {	
		 	DocPrintJob pj = services[idImpresora].createPrintJob();  //IMPRIME
		    try {		    	
		       // If printing throws, the trace is printed, imprimio stays 0 and the stream is
		       // still closed below.
		       pj.print(document, new HashPrintRequestAttributeSet());
		       imprimio = 1;
	    	}catch (Exception e) {
				e.printStackTrace();
	    	}
		}
		fin.close();
	}	
	
	/**
	 * Returns 1 if either file was deleted and 0 if neither was; both names must be set, because
	 * new File(null) throws.
	 */
	public int borrarArchivo()
	{
		File fichero = new File(nombreArchivoLocal);
		int valor=0;
		
		if (fichero.delete())
		{
			valor=1;
		}
		
		fichero = new File(nombreArchivoCajero);
		if (fichero.delete())
		{
			valor=1;
		}
		return(valor);
	}
	
	/**
	 * Formats linea from entry 2 onward for a 38-column slip. Three cells become 20 left-aligned,
	 * 8 and 10 right-aligned. Two cells become 28 plus 10, with the label right-aligned when it
	 * contains RETIROS. Example: "Efectivo<espacio>10.00" gives "Efectivo" padded to 28 and then "
	 * 10.00". Cells longer than their column are not cut.
	 */
	public static void EscribirArchivo()
	{		
		String cadenatmp="";
		for(int x=0;x<linea.length;x++)
		{
			String cadena=linea[x];
			if(x>=2)
			{
				// Only a marker after the first character counts; split drops trailing empty
				// cells, so "Total<espacio>" yields a single cell.
				if (linea[x].indexOf("<espacio>") > 0)
				{    
					String[] lsdetalle = linea[x].split("<espacio>"); 						
					if (lsdetalle.length == 3)
					{			
						cadenatmp = String.format("%1$-20s",lsdetalle[0].trim());//al tamanio del ancho de columna
					    cadenatmp = cadenatmp + String.format("%1$8s",lsdetalle[1].trim());
					    cadenatmp = cadenatmp + String.format("%1$10s",lsdetalle[2].trim());
					    cadena = cadenatmp;
					}
					else if (lsdetalle.length == 2)
					{			
						
						if (lsdetalle[0].toUpperCase().indexOf("RETIROS") >= 0) //alinear total con retiros
						{
						    cadenatmp = String.format("%1$28s",lsdetalle[0].trim());//al tamanio del ancho de columna totalizados al lado derecho
						}
						else
						{
							cadenatmp = String.format("%1$-28s",lsdetalle[0].trim());
						}
					    cadenatmp = cadenatmp + String.format("%1$10s",lsdetalle[1].trim());
					    cadena = cadenatmp;
					}
					else if (lsdetalle.length == 1)
					{			
						cadenatmp = String.format("%1$28s",lsdetalle[0].trim());//al tamanio del ancho de columna alinear con el total 
					    cadena = cadenatmp;					    
					}
				}
				
				if (cadena.indexOf("----") == 0)
				{
					// Dashed lines lose 8 characters; Math.max keeps a line shorter than 8
					// characters from producing a negative end index.
					cadena=cadena.substring(0, Math.max(0, cadena.length()-8));
				}
				
				cadena = removeCaracteres(cadena); //elimina acentos y ñ del string
				
				// The keyword tests read the raw entry in linea[x], not the padded cadena, so
				// padding cannot affect a match.
				if ((x==2) || (x==3) || (linea[x].toUpperCase().indexOf("VALORES DECLARADOS") >= 0) || (linea[x].toUpperCase().indexOf("FONDO DE CAJA") >= 0) || (linea[x].toUpperCase().indexOf("FIRMA") >= 0)) //centrar la fila
				{
					cadena=centraLinea(cadena,38);
				}
								
				String cadenaImp = cadena; 

				// Blank line before entry 4 and before any line containing EGRESOS, in either
				// case.
				if(x==4) //documento
				{
					escribirCadena("");
				}
				else if((linea[x].toUpperCase().indexOf("EGRESOS") >= 0))
				{
					escribirCadena("");
				}
				
				escribirCadena(cadenaImp);					
				
				if((linea[x].toUpperCase().indexOf("FONDO DE CAJA") >= 0) || (linea[x].toUpperCase().indexOf("VALORES DECLARADOS") >= 0) )
				{
				    escribirCadena("");
				}
				
				// The x+1 bound keeps the look-ahead inside the array; two consecutive dashed
				// lines get four blank lines of signing space after the first.
				if((linea[x].indexOf("------")>=0) && x+1<linea.length && (linea[x+1].indexOf("------")>=0))
				{
					//espacio para la firma
					escribirCadena("");
					escribirCadena("");
					escribirCadena("");
					escribirCadena("");
				}
			}	 
		}	    
		
		// Three blank lines feed the paper past the cutter before ESC m is sent.
		escribirCadena("");
		escribirCadena("");
		escribirCadena("");
		
		cortar();
	}//EscribirArchivo
	
	
	
	/**
	 * Builds the text that the page class draws. Each line is wrapped in "<" and ">", and "< >"
	 * stands for a blank line. Cells are joined with "SgmenA" for three cells and "SgmenB" for
	 * two; other cell counts leave the line as it is. The result is also stored in tabla, so this
	 * must run before impresionFormato or impresionFormatojob.
	 */
	public String EscribirArchivoFormato()
	{		
		  
		String cadenaAux = "";
		String cadenatmp="";
		for(int x=0;x<linea.length;x++)
		{
			String cadena=linea[x];
			if(x>=2)
			{
				if (linea[x].indexOf("<espacio>") > 0)
				{    
					String[] lsdetalle = linea[x].split("<espacio>"); 						
					if (lsdetalle.length == 3)
					{			
						cadenatmp = lsdetalle[0].trim() + "SgmenA" + lsdetalle[1].trim() + "SgmenA" + lsdetalle[2].trim();
					    cadena = cadenatmp;
					}
					else if (lsdetalle.length == 2)
					{			
						cadenatmp = lsdetalle[0].trim() + "SgmenB" + lsdetalle[1].trim();
					    cadena = cadenatmp;
					}
				}
				
				if (cadena.indexOf("----") == 0)
				{
						// Dashed lines are lengthened by nine dashes here, whereas EscribirArchivo
						// shortens them.
						cadena = cadena + "---------";
				}
				
				String cadenaImp = removeCaracteres(cadena);
				cadenaImp = "<" + cadenaImp + ">";

				
				// Only the first rule that matches in this else-if chain applies. Example: entry 3
				// that also contains FONDO DE CAJA still gets one blank line. Keyword matches here
				// are case-sensitive, unlike in EscribirArchivo.
				if(x==31)
				{ 
				    //ir acumulando la nueva linea						
				    cadenaImp = cadenaImp + "\n" + "< >";
				}
				else if(x==3) //documento
				{
					cadenaImp = cadenaImp + "\n" + "< >";
				}
				else if(linea[x].indexOf("FONDO DE CAJA")>=0)
				{
					//ir acumulando la nueva linea
					cadenaImp = cadenaImp + "\n" + "< >";
				}
				else if((linea[x].indexOf("------")>=0) && x+1<linea.length && (linea[x+1].indexOf("------")>=0))
				{
					//espacio para la firma
					cadenaImp = cadenaImp + "\n" + "< >";
					cadenaImp = cadenaImp + "\n" + "< >";
					cadenaImp = cadenaImp + "\n" + "< >";
					cadenaImp = cadenaImp + "\n" + "< >";
					cadenaImp = cadenaImp + "\n" + "< >";
					cadenaImp = cadenaImp + "\n" + "< >";
					
					cadenaImp = cadenaImp + "\n" + "< >";
					cadenaImp = cadenaImp + "\n" + "< >";
					cadenaImp = cadenaImp + "\n" + "< >";
					cadenaImp = cadenaImp + "\n" + "< >";
					cadenaImp = cadenaImp + "\n" + "< >";
					cadenaImp = cadenaImp + "\n" + "< >";  
					cadenaImp = cadenaImp + "\n" + "< >";
				}
				else if(linea[x].indexOf("Egresos")>=0)
				{					
					cadenaImp = "< >\n" + cadenaImp;
				}
				
				cadenaAux = cadenaAux + cadenaImp + "\n";
			}	 
		}	    
		
		// Three empty bracketed lines end the text.
		cadenaAux = cadenaAux + "<>" + "\n";
		cadenaAux = cadenaAux + "<>" + "\n";
		cadenaAux = cadenaAux + "<>" + "\n";
		tabla = cadenaAux;

		return(cadenaAux);
	}//EscribirArchivoFormato	
	 
	/**
	 * Builds a one-page Book from tabla, the font and the size, sets its service to the printer
	 * whose name matches among all services, and prints. Because parseInt runs before imprimio is
	 * reset, a non-numeric size throws out of the method and leaves the previous imprimio.
	 */
	public void impresionFormato() throws Exception
 	{
		int idImpresora=-1;

		PrinterJob printJob = PrinterJob.getPrinterJob();

		Book book = new Book();
		IntroPageDesasignarCajero pagina = new IntroPageDesasignarCajero();		
		pagina.setTabla(tabla);
		pagina.setFuente(FuenteLetra);
		pagina.setTamanio(Integer.parseInt(TamanioLetra));

		PageFormat pp  = getMinimumMarginPageFormat(printJob);
		book.append(pagina,pp);

		printJob.setPageable(book);
		PrintService[] services =PrintServiceLookup.lookupPrintServices(null, null);

		HashAttributeSet aset = new HashAttributeSet();

		services = PrintServiceLookup.lookupPrintServices(null, aset);	
		PrintService[] printers = PrintServiceLookup.lookupPrintServices(null, aset);	

		
		imprimio = 0;
		
	    for (int x= 0; x < services.length; x++)
		{
			if(printers[x].getName().compareToIgnoreCase(nombreImpresora) == 0)
			{
				idImpresora = x;				
			}
		}
		
		if (services != null && idImpresora >= 0) {	
			try 
			{
				printJob.setPrintService(printers[idImpresora]);	
				printJob.print();	
				imprimio = 1;
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		 } //if de impresora	
		
	}//ImpresionFormato	 
	
	/**
	 * Unlike impresionFormato, it limits the lookup to non-colour services accepting AUTOSENSE,
	 * and it builds the page only after a printer is found, inside the try. A non-numeric size is
	 * therefore caught and leaves imprimio at 0.
	 */
	public void impresionFormatojob() throws Exception
 	{
		int idImpresora=-1;

		
		imprimio = 0;

		HashAttributeSet aset = new HashAttributeSet();
		aset.add(new PrinterName(nombreImpresora, null));
		aset = new HashAttributeSet();
		aset.add(ColorSupported.NOT_SUPPORTED);

		
		PrintService[]  services = PrintServiceLookup.lookupPrintServices(AUTO, aset);		
		
	    for (int x= 0; x < services.length; x++)
		{
			if(services[x].getName().compareToIgnoreCase(nombreImpresora) == 0)
			{
				idImpresora = x; 		
			}
		}
		
		if (services != null && idImpresora >= 0) {	
			try 
			{
				PrinterJob printJob = PrinterJob.getPrinterJob();
				Book book = new Book();
				IntroPageDesasignarCajero pagina = new IntroPageDesasignarCajero();		
				pagina.setTabla(tabla);
				pagina.setFuente(FuenteLetra);
				pagina.setTamanio(Integer.parseInt(TamanioLetra));

				PageFormat pp  = getMinimumMarginPageFormat(printJob);
				
				book.append(pagina,pp);

				printJob.setPageable(book);
				
				printJob.setPrintService(services[idImpresora]);	
				printJob.print();	
				imprimio = 1;
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		 } //if de impresora	
		
	}//ImpresionFormatojob	
	     
	
	/**
	 * Takes the printer's default page and asks for an imageable area from the origin covering the
	 * full width and 1000 points more than the height. validatePage returns a copy adjusted to the
	 * current printer, so the area is reduced to what the device allows. getPaper returns a copy,
	 * so the default page itself is left unchanged.
	 */
	private static PageFormat getMinimumMarginPageFormat(PrinterJob printJob) {
        PageFormat pf = printJob.defaultPage();
        PageFormat validatePage = (PageFormat)pf.clone();

        Paper p  = pf.getPaper();
        p.setImageableArea(0, 0, pf.getWidth(), pf.getHeight() + 1000);

        validatePage.setPaper(p);
        validatePage = printJob.validatePage(validatePage);
        return validatePage;
    }	 
}
