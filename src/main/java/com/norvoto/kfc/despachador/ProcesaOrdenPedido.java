/*
 * Turns an HTML order voucher, fetched from a URL, into printable text and sends it to a printer
 * chosen by name. leerUrl parses the page into the static linea array, with one entry per visual
 * line and table cells separated by an "<espacio>" marker. From there, one path has
 * EscribirArchivo write fixed-width columns through the writer opened by iniciaArchivoLocal, and
 * imprimirArchivo then sends that file as an auto-detected document. The other path has
 * EscribirArchivoFormato build the tabla string of "<...>" rows, which impresionFormato or
 * impresionFormatojob render through an IntroPageOrden page. The voucher URL, the writer and the
 * parsed lines are static, so every instance shares whatever was last loaded or opened.
 */
package com.norvoto.kfc.despachador;

import com.norvoto.kfc.despachador.formateado.IntroPageOrden;
import com.norvoto.kfc.util.EscribeLog;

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
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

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

public class ProcesaOrdenPedido {

	/**
	 * FileWriter underneath pw; cerrarArchivo closes this writer, which pushes the text written
	 * through pw to disk.
	 */
	private FileWriter fichero = null;
    /**
     * Static, so every instance writes to the file most recently opened by any instance's
     * iniciaArchivoLocal; every static writing helper needs it set first.
     */
    private static PrintWriter pw = null;
    private String nombreArchivoLocal = null; 
    
    /**
     * Static although set through an instance setter, because the static leerUrl reads it.
     */
    private static String rutaVoucherHtml = null;
    
    
    private String nombreArchivoVoucher = null;
    private String nombreImpresora = null;
    /**
     * Auto-detected flavor, used both for the file document and for the printer lookup in
     * imprimirArchivo and impresionFormatojob.
     */
    public static  DocFlavor AUTO = DocFlavor.INPUT_STREAM.AUTOSENSE;    
    
    /**
     * Output of EscribirArchivoFormato and input to the IntroPageOrden page in both formatted
     * print methods.
     */
    public String tabla;
    /**
     * The size and the description width are held as text and parsed with Integer.parseInt where
     * they are used, so a null or non-numeric value throws NumberFormatException there.
     */
    private String FuenteLetra;
    private String TamanioLetra;	
    private String CantidadCaracteresDescripcion;
	private EscribeLog prcEscribirlog;	

	/**
	 * @return the cantidadCaracteresDescripcion
	 */
	public String getCantidadCaracteresDescripcion() {
		return CantidadCaracteresDescripcion;
	}

	/**
	 * @param cantidadCaracteresDescripcion the cantidadCaracteresDescripcion to set
	 */
	public void setCantidadCaracteresDescripcion(String cantidadCaracteresDescripcion) {
		CantidadCaracteresDescripcion = cantidadCaracteresDescripcion;
	}
	
	/**
	 * @return the fuenteLetra
	 */
	public String getFuenteLetra() {
		return FuenteLetra;
	}

	/**
	 * @param fuenteLetra the fuenteLetra to set
	 */
	public void setFuenteLetra(String fuenteLetra) {
		FuenteLetra = fuenteLetra;
	}
	
	/**
	 * @return the tamanioLetra
	 */
	public String getTamanioLetra() {
		return TamanioLetra;
	}

	/**
	 * @param TamanioLetra the tamanioLetra to set
	 */
	public void setTamanioLetra(String TamanioLetra) {
		this.TamanioLetra = TamanioLetra;
	}
    
	public String getTabla() {
		return tabla;
	}

	public void setTabla(String tabla) {
		this.tabla = tabla;
	}

	/**
	 * 1 when the last print call returned without an exception, 0 otherwise; each print method
	 * resets it to 0 first.
	 */
	private int imprimio;
    /**
     * Writes the cut sequence straight after the current text with no feed lines; cortarFormato
     * writes four empty lines before the same sequence.
     */
    public static void cortar() {
        char[] ESC_CUT_PAPER = {27, 109};              // Comando para cortar
        pw.write(ESC_CUT_PAPER);
    }

    public static void cortarFormato() {
        char[] ESC_CUT_PAPER = {27, 109};              // Comando para cortar
        pw.println("");
        pw.println("");
        pw.println("");
        pw.println("");
        pw.write(ESC_CUT_PAPER);
    }
	
    /**
     * Filled by leerUrl; both writers skip entry 0.
     */
    public static String[] linea;
    
    /**
     * Reads the page at rutaVoucherHtml and flattens it into text, with "<salto>" for a line break
     * and "<espacio>" between cells, then splits it on the breaks into linea.
     */
    public static void leerUrl() throws IOException {
		final StringBuilder sb = new StringBuilder();
		 
		new ArrayList<String>();
		 
		
		ParserDelegator parserDelegator = new ParserDelegator();

		 HTMLEditorKit.ParserCallback parserCallback = new HTMLEditorKit.ParserCallback() {
		  // True once text has been seen since the last block break, so tags that come before any
		  // text, or repeated block tags, add no empty lines.
		  public boolean readyForNewline = false;
		  public boolean readyth = false;
		  public void handleText(final char[] data, final int pos) {
		   String s = new String(data);
		   // Pieces are trimmed and joined with nothing between them, so words split across tags
		   // run together.
		   sb.append(s.trim());
		   readyForNewline = true;
		   readyth = true;
		  }
		 
		  public void handleStartTag(HTML.Tag t,
		  MutableAttributeSet a, int pos) {
		   // Only tags after some text count. TD and TH add a cell marker and BR adds a break, and
		   // both stay ready; DIV, P, B and TR add a break and then wait for new text. Example:
		   // <tr><td>2</td><td>Pollo</td></tr> yields "2<espacio>Pollo", and the next TR appends
		   // "<salto>".
		   if (readyForNewline && (t == HTML.Tag.DIV || t == HTML.Tag.BR || t == HTML.Tag.P || t == HTML.Tag.B || t == HTML.Tag.TR || t == HTML.Tag.TD ||t == HTML.Tag.TH  )) {
			 
		    if (t == HTML.Tag.TD  || t == HTML.Tag.TH  ) {
		    sb.append("<espacio>");
		    readyForNewline = true;
		    }
		    else if (t == HTML.Tag.BR) {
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
		  
		  
		  public void handleEndTag(HTML.Tag t, int pos) {
		   // Closing DIV, P or B also ends the line; closing cells and rows add nothing.
		   if (readyForNewline && (t == HTML.Tag.DIV || t == HTML.Tag.BR || t == HTML.Tag.P || t == HTML.Tag.B)) {
		     sb.append("<salto>");
			   
		    readyForNewline = false;
		   }
		  }

		  // Tags without content, such as BR, arrive here and are handled as start tags.
		  public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
		   handleStartTag(t, a, pos);
		  }
		 
		  public void handleComment(final char[] data, final int pos) {
		  }
		 
		  public void handleError(final String errMsg, final int pos) {
		  }
		 };
		 
		 
		 final URL urlObject = new URL(rutaVoucherHtml);
		 final URLConnection urlConnection = urlObject.openConnection();
		 final InputStream inputStream = urlConnection.getInputStream();
		 final BufferedReader bufferedReader =  new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
		 // true makes the parser ignore a charset declared in the page, so the UTF-8 reader's
		 // decoding is kept.
		 parserDelegator.parse(bufferedReader, parserCallback, true);
		 
		 // split drops trailing empty strings, so a final break adds no entry.
		 linea = sb.toString().split("<salto>");
		 
    }
	
	/**
	 * Must run before any method that writes through pw; each call replaces the shared writer and
	 * truncates the file instead of appending.
	 */
	public void iniciaArchivoLocal() throws IOException {
		fichero = new FileWriter(nombreArchivoLocal);
        pw = new PrintWriter(fichero);
	}
	
	public String getNombreArchivoLocal() {
		return nombreArchivoLocal;
	}
	public void setNombreArchivoLocal(String nombreArchivoLocal) {
		this.nombreArchivoLocal = nombreArchivoLocal;
	}
	public String getRutaVoucherHtml() {
		return rutaVoucherHtml;
	}
	public void setRutaVoucherHtml(String rutaVoucherHtml) {
		ProcesaOrdenPedido.rutaVoucherHtml = rutaVoucherHtml;
	}
	public String getNombreArchivoVoucher() {
		return nombreArchivoVoucher;
	}
	public void setNombreArchivoVoucher(String nombreArchivoVoucher) {
		this.nombreArchivoVoucher = nombreArchivoVoucher;
	}
	public String getNombreImpresora() {
		return nombreImpresora;
	}
	public void setNombreImpresora(String nombreImpresora) {
		this.nombreImpresora = nombreImpresora;
	} 
	
	/**
	 * Maps each accented character in original to the character at the same index in ascii, so the
	 * two strings must stay the same length and order. It then replaces HTML entity names and
	 * non-breaking spaces. Example: "Ñandú" becomes "Nandu".
	 */
	public static String removeCaracteres(String input) 
	{
		String original = "\u00e0\u00e1\u00e4\u00e8\u00e9\u00eb\u00ec\u00ed\u00ef\u00f2\u00f3\u00f6\u00f9\u00fa\u00fc\u00f1\u00c0\u00c1\u00c4\u00c8\u00c9\u00cb\u00cc\u00cd\u00cf\u00d2\u00d3\u00d6\u00d9\u00da\u00dc\u00d1\u00e7\u00c7\u00ba";
		//Cadena de caracteres ASCII que reemplazarán los originales.
		String ascii = "aaaeeeiiiooouuunAAAEEEIIIOOOUUUNcCo";
		
		
		String output = input;
		for (int i=0; i<original.length(); i++) {
		// Reemplazamos los caracteres especiales.
		output = output.replace(original.charAt(i), ascii.charAt(i));
		}//for i
		output = output.replace("\u00ba", "o");
		output = output.replace("&aacute;", "a");
		output = output.replace("&eacute;", "e");
		output = output.replace("&iacute;", "i");
		output = output.replace("&oacute;", "o");
		output = output.replace("&uacute;", "u");
		output = output.replace("&Aacute;", "A");
		output = output.replace("&Eacute;", "E");
		output = output.replace("&Iacute;", "I");
		output = output.replace("&Oacute;", "O");
		output = output.replace("&Uacute;", "U");
		output = output.replace("&ntilde;", "n");
		output = output.replace("&Ntilde;", "N");
		output = output.replace("&ordm;", "o");
		
		// The forms without a semicolon must run after the ones with it, or "&aacute;" would
		// become "a;".
		output = output.replace("&aacute", "a");
		output = output.replace("&eacute", "e");
		output = output.replace("&iacute", "i");
		output = output.replace("&oacute", "o");
		output = output.replace("&uacute", "u");
		output = output.replace("&Aacute", "A");
		output = output.replace("&Eacute", "E");
		output = output.replace("&Iacute", "I");
		output = output.replace("&Oacute", "O");
		output = output.replace("&Uacute", "U");
		output = output.replace("&ntilde", "n");
		output = output.replace("&Ntilde", "N");
		output = output.replace("&ordm", "o");
		
		// The form with the semicolon goes first, for the same reason as the accent entities
		// above.
		output = output.replace("&nbsp;", " ");
		output = output.replace("&nbsp", " ");
		
		output = output.replace("&Oacute;", "O");
		output = output.replace("&Oacute", "O");
		output = output.replace("\u00c2\u00ba", "o");
		output = output.replace("\u00c3\u201c", "O");
		output = output.replace("\u00c2\u00a0", " ");
		
		return output;
	}  

	public static void escribirCadena(String cadena)
	{
		String cadenaImp = cadena;
		// No flush here; the text reaches the file when cerrarArchivo closes the FileWriter.
		pw.println(cadenaImp);
	}

	public void cerrarArchivo() throws IOException
	{
		fichero.close();
	}
	
	/**
	 * Left-pads the text so that it sits in the middle of a line of longitudLinea characters.
	 * Example: "TOTAL" (5) in 20 gives completar 7 and a width of 12, so 7 spaces and then TOTAL.
	 */
	public static String centraLinea(String cadena,int longitudLinea)
	{
		String lsCadena = cadena;
		int tamanioCadena = 0;		
		int completar = 0;
		int valor = 0;
		
		try 
		{
			tamanioCadena = lsCadena.length();	
			completar = (longitudLinea - tamanioCadena) / 2;		
			valor = tamanioCadena + completar;	
			
			// A width below the text length leaves the text unchanged; a null input is caught and
			// returned as null.
			lsCadena = String.format("%1$" + valor + "s",lsCadena);			
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return lsCadena;
	}

	/**
	 * Word-wraps the text to 34 characters per line, printing each piece through pw. Example: 40
	 * characters with the last space inside the first 34 at index 30 print 30 characters, and the
	 * remaining 9 print on the next line.
	 */
	public static void escribirCadenaLargaTitulo(String cadena)
	{
		String linea = cadena;  	
		String lineaAux = linea;  	
		String valor = null;  		
		String a = null;  		
		
		try 
		{  		
			
    		while(lineaAux.length() > 34) 
    		{  			
    			valor  = lineaAux.substring(0, 34);   			
    			boolean cortado = false;
    			// Searches backwards for the last space in the window, and that space is dropped.
    			// A space at index 0 prints an empty line but still removes one character, so each
    			// pass shortens the text.
    			for (int n = valor.length()-1 ; n >= 0  ; n--) 
    			{    			  				
    				char c = valor.charAt(n);    				
    				a = Character.toString(c);   
    				if (a.equals(" "))
    				{
    				   linea = lineaAux.substring(0, n);      				   
    				   pw.println(linea);
    				   			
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
    		// The remainder is always printed, even when it is empty.
    		pw.println(linea);    		
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Same wrapping as escribirCadenaLargaTitulo, with a 42-character limit.
	 */
	public static void escribirCadenaLargaDetalle(String cadena)
	{
		String linea = cadena;  	
		String lineaAux = linea;  	
		String valor = null;  		
		String a = null;  		
		
		try 
		{  		
    		while(lineaAux.length() > 42) 
    		{    			  			
    			valor  = lineaAux.substring(0, 42);   			
    			boolean cortado = false;
    			for (int n = valor.length()-1 ; n >= 0  ; n--) 
    			{    			  				
    				char c = valor.charAt(n);    				
    				a = Character.toString(c);   
    				if (a.equals(" "))
    				{
    				   linea = lineaAux.substring(0, n);
			    				   
    				   pw.println(linea);
    				   			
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
    		pw.println(linea);	
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the local file as a single auto-detected document to the first service whose name
	 * matches nombreImpresora. A missing file, no matching printer or a failed print each leave
	 * imprimio at 0.
	 */
	public void imprimirArchivo() throws PrinterException, PrintException, IOException
	{
		
		FileInputStream inputStream = null;
		try 
		{			
			inputStream = new FileInputStream(nombreArchivoLocal); 
		} 
		catch (FileNotFoundException e1) 
		{
			e1.printStackTrace();
		}         
		
		// A missing file sets imprimio to 0 and returns, so no earlier value is kept.
		if (inputStream == null) 
		{
			imprimio = 0;
			return;
		}           
		
		int idImpresora = -1;
       
		Doc document = new SimpleDoc(inputStream, AUTO, null);        

		HashAttributeSet attributeSet = new HashAttributeSet();
		attributeSet.add(new PrinterName(nombreImpresora, null));        
		
		// This replaces the set holding the printer name, so the lookup filters only by flavor and
		// lack of color support; the name is matched in the loop below.
		attributeSet = new HashAttributeSet();
        attributeSet.add(ColorSupported.NOT_SUPPORTED);  
        PrintService[] services = PrintServiceLookup.lookupPrintServices( AUTO, attributeSet );

		imprimio = 0;        
        for (int x=0; x< services.length; x++)
        {        		        	
        	// The match ignores case, and when several services match, the last one is used.
        	if (services[x].getName().compareToIgnoreCase(nombreImpresora)==0)
        	{
        		idImpresora = x;        		
        	}                
        }
                
        if (services != null && idImpresora >= 0 ) 
        { 
        	try
        	{
        		DocPrintJob printJob = services[idImpresora].createPrintJob();
				// Print failures are caught here and leave imprimio at 0; only an error while
				// closing the stream leaves the method.
				printJob.print(document, new HashPrintRequestAttributeSet());
				imprimio = 1;
        	}
        	catch( Exception e)
        	{
        		e.printStackTrace();
        	}
        }
        
        inputStream.close();
	}  
	
	/**
	 * Deletes the local file and the voucher file, and returns 1 if either was deleted, 0 if
	 * neither was, without telling which.
	 */
	public int borrarArchivo() 
    {
		File fichero=new File(nombreArchivoLocal); 
		int valor = 0;
		
        //borramos el fichero
        if(fichero.delete())
        {  
            valor  = 1;  
        }

        fichero = new File(nombreArchivoVoucher);
        //borramos el fichero
        if(fichero.delete())
        {  
            valor  = 1;
        }

        
		return valor;
    }	
	
	/**
	 * Writes linea to pw as plain columns, strips accents, adds three blank lines and cuts.
	 * leerUrl and iniciaArchivoLocal must have run first.
	 */
	public static void EscribirArchivo()
    {     
		String valor1;
		String valor2; 
		String cadena ;
		for (int x = 0; x < linea.length; x++) 
		{
			if(x>=1)
			{
				// The check is > 0, so a row that starts with the marker is printed as it stands,
				// marker included.
				if(linea[x].indexOf("<espacio>") > 0)
				{
					
					
				    valor1 =	linea[x].substring(0,linea[x].indexOf("<espacio>")); 
				    // Splits at the first marker only; 9 is the marker's length, and any later
				    // markers stay inside valor2.
				    valor2 = linea[x].substring(linea[x].indexOf("<espacio>")+9,linea[x].length()); 				    				   				  				    
				    // Row 2 is right-aligned in 6 + 32 columns, row 3 is left 19 + right 19, and
				    // other rows are left 9 + left 29. Widths are minimums, so longer values widen
				    // the line instead of being cut. Example: "2<espacio>Pollo" on row 4 gives "2"
				    // padded to 9, then "Pollo" padded to 29.
				    if(x==2)				    	
				        cadena =  String.format("%1$6s",valor1);
				    else if(x==3)
				    	cadena = String.format("%1$-19s",valor1);
				    else
				        cadena = String.format("%1$-9s",valor1);
				    
				    if(x==2)
				        cadena = cadena + String.format("%1$32s",valor2);
				    else if(x==3)
				        cadena = cadena + String.format("%1$19s",valor2);
				    else
					    cadena = cadena + String.format("%1$-29s",valor2);
				    
				    
				    String cadenaImp = removeCaracteres(cadena);
					
					escribirCadena(cadenaImp);
				}
				else
				{
					 cadena = linea[x];
					 String cadenaImp = removeCaracteres(cadena);
					 escribirCadena(cadenaImp);
					
				}
				
			
			}
		}	
		
		// Three blank lines, then the cut, with no line ending after it.
		escribirCadena("");
		escribirCadena("");
		escribirCadena("");
		
		cortar();
		
    }
	
	/**
	 * Builds tabla, one "<...>" row per line of linea after entry 0, with "SgmenB" between the
	 * quantity and description cells. When the font size is above 8, long descriptions are wrapped
	 * over several rows.
	 */
	public String EscribirArchivoFormato()
    {     
		String cadena = "";
		String cadenaImp = "";
		String cadenaAux = "";
		int cant = 0;
		int cantidadCaracteres = Integer.parseInt(CantidadCaracteresDescripcion);
		boolean flag = false;
		
		for (int x = 0; x < linea.length; x++) 
		{
			
			if(x>=1)
			{
				if (linea[x].indexOf("<espacio>") >= 0)
				{
					// split drops a trailing empty cell, so "2<espacio>" gives one part and is
					// handled by the joined branch below.
					String[] lsdetalle = linea[x].split("<espacio>");
					
					if (lsdetalle.length == 2)
					{
						 
						// The size is parsed for every two-cell row; wrapping happens only for
						// sizes above 8 and descriptions longer than the configured width.
						if (Integer.parseInt(TamanioLetra) > 8 && lsdetalle[1].length() > cantidadCaracteres)
						{
							  cadenaImp = escribirCadenaLargaDetalleFormato(lsdetalle[0].trim(), lsdetalle[1].trim());
							  flag = true;
							  
						}
						
						// The header row containing "CANT." is never wrapped; this overrides any
						// wrapped result computed above.
						if(linea[x].indexOf("CANT.") >= 0)
						 {					    
							 cadena = lsdetalle[0].trim() + "SgmenB" + lsdetalle[1].trim();								
							 
							 cadena = removeCaracteres(cadena);
							 cadenaImp = "<" + cadena + ">";
							  
						 }
						else
						{
							if(flag == false)
							{
								cadena = lsdetalle[0].trim() + "SgmenB" + lsdetalle[1].trim();								
								
								cadena = removeCaracteres(cadena);
								cadenaImp = "<" + cadena + ">";
							}
							else
							{
								cadena = cadenaImp;	
								cadena = removeCaracteres(cadena);
								cadenaImp = cadena;
							}

						}
					}	
					else
					{
						// Rows of any other shape are printed as one line of their cells.
						cadena = linea[x].replace("<espacio>", " ").trim();
						cadenaImp = "<" + removeCaracteres(cadena) + ">";
					}
					
				        				 				

				}
				else
				{
					cadena = linea[x]; 
					
				    if(cadena.indexOf("---") >= 0)
					{
					     cadena = cadena + "------------------";					     
					}					
												
					cadenaImp = removeCaracteres(cadena);
					
					cadenaImp = "<" + cadenaImp + ">";
					
				}		
				
				// Rows containing "pp00m" are followed by an empty "<>" row. They are built from
				// cadena rather than the cleaned text.
				if(cadena.indexOf("pp00m") >= 0)
				{
					cadenaImp = "<" + cadena + ">\n<>";
				}	
				
				cadenaAux = cadenaAux + cadenaImp + "\n";
			}
			
			cant = x;
			// flag is reset so that the wrapping decision applies only to its own row.
			flag = false;
		}	
		
		cadenaAux = cadenaAux + "\n";		
		
		cadenaAux = cadenaAux + "\n";		
		
		// The formatted print methods read tabla, so this must run before them.
		tabla = cadenaAux;
		
		System.out.println(cadenaAux);

		return cadenaAux;
		
    }
	
	/**
	 * Wraps a description to CantidadCaracteresDescripcion characters per row. The first row
	 * carries the quantity and later rows have a space in its place. Example with width 10,
	 * quantity "2" and "POLLO CRISPY GRANDE": "<2SgmenBPOLLO>", "< SgmenBCRISPY>", "<
	 * SgmenBGRANDE>".
	 */
	public String escribirCadenaLargaDetalleFormato(String desCantidad,String cadena)
	{		
		String linea = cadena;  	
		String lineaAux = linea;  	
		String linea2 = "";  	
		String valor = null;  		
		String a = null;  
		
		int cantidadCaracteres = Integer.parseInt(CantidadCaracteresDescripcion);
		int contador = 0;
		
		try 
		{  		
    		// The width must be positive; only then does each pass remove characters from
    		// lineaAux.
    		while(lineaAux.length() > cantidadCaracteres) 
    		{    			  			
    			valor  = lineaAux.substring(0, cantidadCaracteres);   			
    			boolean cortado = false;
    			for (int n = valor.length()-1 ; n >= 0  ; n--) 
    			{    			  				
    				char c = valor.charAt(n);    				
    				a = Character.toString(c);   
    				if (a.equals(" "))
    				{
    				   linea = lineaAux.substring(0, n);
			    				   
    				    if (contador == 0)
        				{
    				       linea2 = linea2 + "<" + desCantidad + "SgmenB" + linea +">" + "\n";
    				       contador = contador + 1;
        				}
        				else
        				{		    
        					linea2 = linea2 + "< " + "SgmenB" + linea + ">" + "\n";
        				}		
    				   
    				   lineaAux = lineaAux.substring(n+1,lineaAux.length());    					
    				   cortado = true;
    				   break;
    				}
    			}	    			    			
    			//sin espacios: se corta en el limite
    			if (!cortado) {
    				linea = valor;
    				if (contador == 0)
    				{
    					linea2 = linea2 + "<" + desCantidad + "SgmenB" + linea +">" + "\n";
    					contador = contador + 1;
    				}
    				else
    				{
    					linea2 = linea2 + "< " + "SgmenB" + linea + ">" + "\n";
    				}
    				lineaAux = lineaAux.substring(cantidadCaracteres);
    			}
    		} 
    		linea = lineaAux;      		
 
			// The last row gets no newline, because EscribirArchivoFormato adds one after each
			// row.
			linea2 = linea2 + "< " + "SgmenB" + linea + ">" ;
			return linea2;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return linea2;
	}
	
	/**
	 * Wraps at 34 like escribirCadenaLargaTitulo, but only the earlier pieces are printed through
	 * pw; the last piece is returned in angle brackets instead.
	 */
	public static String escribirCadenaLargaTitulo2(String cadena)
	{
		String linea = cadena;  	
		String lineaAux = linea;  	
		String linea2 = "";  	
		String valor = null;  		
		String a = null;  		
		
		try 
		{  		
    		while(lineaAux.length() > 34) 
    		{  			
    			valor  = lineaAux.substring(0, 34);   			
    			boolean cortado = false;
    			for (int n = valor.length()-1 ; n >= 0  ; n--) 
    			{    			  				
    				char c = valor.charAt(n);    				
    				a = Character.toString(c);   
    				if (a.equals(" "))
    				{
    				   linea = lineaAux.substring(0, n);      				   
    				   pw.println(linea);
    				   			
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
    		 			 		
		}		
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		// Outside the try, so even after a caught exception the current remainder is returned in
		// brackets.
		linea2 = linea2 + "<" + linea + ">";
		
		return linea2;
	}
	
	/**
	 * Wraps at 42 like escribirCadenaLargaDetalle, printing the earlier pieces and returning the
	 * last one in angle brackets; after a caught exception it returns an empty string.
	 */
	public static String escribirCadenaLargaDetalle2(String cadena)
	{
		String linea = cadena;  	
		String lineaAux = linea;  	
		String linea2 = "";  	
		String valor = null;  		
		String a = null;  		
		
		try 
		{  		
    		while(lineaAux.length() > 42) 
    		{  			
    			valor  = lineaAux.substring(0, 42);   			
    			boolean cortado = false;
    			for (int n = valor.length()-1 ; n >= 0  ; n--) 
    			{    			  				
    				char c = valor.charAt(n);    				
    				a = Character.toString(c);   
    				if (a.equals(" "))
    				{
    				   linea = lineaAux.substring(0, n);
			    				   
    				   pw.println(linea);
    				   			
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
 
			linea2 = linea2 + "<" + linea + ">";
			return linea2;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return linea2;
	}
	
	private static PageFormat getMinimumMarginPageFormat(PrinterJob printJob)
    {
        PageFormat pf0 = printJob.defaultPage();
        PageFormat pf1 = (PageFormat) pf0.clone();
        Paper p = pf0.getPaper();
        // Asks for an imageable area that starts at the page corner and runs 1000 points past the
        // page height; validatePage then adjusts it to what the printer allows.
        p.setImageableArea(0, 0, pf0.getWidth(), pf0.getHeight() + 1000);
        pf1.setPaper(p);
        
        PageFormat pf2 = printJob.validatePage(pf1);  
        
        return pf2;
    }
	
	/**
	 * Prints tabla as one IntroPageOrden page through a PrinterJob sent to the service whose name
	 * matches nombreImpresora, ignoring case. If no name matches, nothing is printed.
	 */
	public void impresionFormato() throws Exception
	{
		int idImpresora = -1;
		
		PrinterJob printJob = PrinterJob.getPrinterJob();
		
		Book book = new Book();
		
		IntroPageOrden pagina = new IntroPageOrden();
		
		pagina.setTabla(tabla);
		pagina.setFuente(FuenteLetra);
		// The size is parsed before the printer is looked up, so a bad value throws out of the
		// method.
		pagina.setTamanio(Integer.parseInt(TamanioLetra));
		
		book.append(pagina, getMinimumMarginPageFormat(printJob));
		printJob.setPageable(book);
		 
		// All three lookups run the same query with no flavor or attribute filter; the loop is
		// bounded by services and indexes printers.
		PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
	    HashAttributeSet aset = new HashAttributeSet();
	    services = PrintServiceLookup.lookupPrintServices(null, aset);
	    
	    PrintService[] printers = PrintServiceLookup.lookupPrintServices(null, aset);
	    
	    
        imprimio = 0;        
        for (int x=0; x< services.length; x++)
        {        		        	
        	if (printers[x].getName().compareToIgnoreCase(nombreImpresora)==0)
        	{
        		idImpresora = x;        		
        	}                
        }
	    
	    if (services != null && idImpresora >= 0 ) 
        { 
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
		
   }
		
	}

	/**
	 * Same page and printer match as impresionFormato, but the lookup uses the auto-detected
	 * flavor and no color support, and the page is built only after a matching printer is found.
	 */
	public void impresionFormatojob() throws Exception
	{
		int idImpresora = -1;
		
		imprimio = 0; 
		
		HashAttributeSet aset = new HashAttributeSet();
		aset.add(new PrinterName(nombreImpresora, null));        
			
		// This replaces the set holding the printer name, so only the flavor and color filter
		// apply; the name is matched in the loop.
		aset = new HashAttributeSet();
		aset.add(ColorSupported.NOT_SUPPORTED);  
		
		PrintService[] services = PrintServiceLookup.lookupPrintServices( AUTO, aset );
	            
		
	    for (int x=0; x< services.length; x++)
	    {        		        	
	      	if (services[x].getName().compareToIgnoreCase(nombreImpresora)==0)
	       	{
	       		idImpresora = x;        		
	       	}                
	    }

	    if (services != null && idImpresora >= 0 ) 
	    { 

	    // Building the page inside the try means a bad font size is caught and just leaves
	    // imprimio at 0.
	    try
	    {
			
	    PrinterJob printJob = PrinterJob.getPrinterJob();
		
		Book book = new Book();
		
		IntroPageOrden pagina = new IntroPageOrden();
		
		pagina.setTabla(tabla);
		pagina.setFuente(FuenteLetra);
		pagina.setTamanio(Integer.parseInt(TamanioLetra));
		
		book.append(pagina, getMinimumMarginPageFormat(printJob));
		printJob.setPageable(book);
		 
		printJob.setPrintService(services[idImpresora]);
        printJob.print();
	    
        imprimio = 1;
		
	}
    catch (Exception e)
    {
    	e.printStackTrace();
    }
   }
  }
	
	/**
	 * Returns the printed stack trace of the throwable as a string.
	 */
	public static String getStackTrace(final Throwable aThrowable)
	{			
		final Writer result = new StringWriter();			
		final PrintWriter printWriter = new PrintWriter(result);			
		aThrowable.printStackTrace(printWriter);			
		
		return result.toString(); 
	}

	public int getImprimio() {
		return imprimio;
	}

	public void setImprimio(int imprimio) {
		this.imprimio = imprimio;
	}

}
