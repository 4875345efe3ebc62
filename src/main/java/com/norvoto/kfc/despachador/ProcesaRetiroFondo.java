/*
 * Fetches an HTML page from a URL, flattens it into text lines, and turns those lines into one of
 * two outputs: a fixed-width plain-text file sent as a byte stream to a named printer, or a tagged
 * table string drawn as a page by IntroPageRetiroFondo. leerUrl fills the static linea array that
 * both EscribirArchivo and EscribirArchivoFormato read. EscribirArchivo writes through the static
 * pw that iniciaArchivoLocal opens, so that call must come first, and cerrarArchivo comes before
 * imprimirArchivo reads the file back. The page path needs tabla filled by EscribirArchivoFormato
 * and the font and size set before impresionFormato or impresionFormatojob. imprimio is set to 0
 * before each print attempt and to 1 only after print returns.
 */
package com.norvoto.kfc.despachador;

import com.norvoto.kfc.despachador.formateado.IntroPageRetiroFondo;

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

public class ProcesaRetiroFondo {

	/**
	 * Writer for nombreArchivoLocal; pw wraps it, and cerrarArchivo closes it.
	 */
	private FileWriter fichero = null;
	/**
	 * Static, so every static writer method writes to whichever file the latest iniciaArchivoLocal
	 * call opened, from any instance; it is null until then, and writing earlier throws
	 * NullPointerException.
	 */
	private static PrintWriter pw = null;
	
	private String nombreArchivoLocal = null;
	/**
	 * URL read by leerUrl; it is static but set through an instance setter, so the last value set
	 * on any instance applies.
	 */
	private static String rutaFondoHtml = null;
	private String nombreArchivoFondo  = null;
	private String nombreImpresora   = null;
	/**
	 * Autosensed byte-stream flavor, used both to filter print services and to describe the file
	 * sent in imprimirArchivo.
	 */
	public static DocFlavor AUTO =  DocFlavor.INPUT_STREAM.AUTOSENSE ;
	/**
	 * Lines from the last leerUrl call; both writer methods skip indices 0 and 1, and fixed
	 * indices pick the lines that are centred or padded.
	 */
	public static String[] linea;
	public String tabla;
	
	/**
	 * Print outcome flag read through getImprimio: 1 after a print call returned, otherwise 0.
	 */
	private int imprimio;
	
	private String FuenteLetra;
	/**
	 * Parsed with Integer.parseInt when a page is built, so it must hold a whole number.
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
	
	/**
	 * Uses write rather than println, so no line break follows the ESC and 'm' characters.
	 */
	public static void cortar() {
		char[] ESC_CUT_PAPER = {0x1b,'m'};
		pw.write(ESC_CUT_PAPER);
	}
	/**
	 * Same two characters as cortar, preceded by four empty lines.
	 */
	public static void cortarFormato() {
		char[] ESC_CUT_PAPER = {0x1b,'m'};
		pw.println("");
		pw.println("");
		pw.println("");
		pw.println("");
		pw.write(ESC_CUT_PAPER);
	}
	/**
	 * Parses the page at rutaFondoHtml with the Swing HTML parser, building one string where
	 * <salto> marks a line break and <espacio> a table cell, then splits it on <salto> into linea.
	 */
	public static void leerUrl() throws IOException  {
		StringBuilder sb = new StringBuilder();
		
		//convierte el HTML en texto, marcando los saltos de linea con <salto>
		//y las celdas de tabla con <espacio>
		
		HTMLEditorKit.ParserCallback callback = new HTMLEditorKit.ParserCallback() {
		    // True once text has been seen since the last break-producing tag, so runs of empty
		    // block tags add no empty lines.
		    public boolean readyForNewline;
		    public boolean readyth;

		    //called for regular text
		    public void handleText(char[] data, int pos) {
		        String s = new String(data);
		        
		        sb.append(s.trim());
		        readyForNewline = true;
		        readyth=true;
		    }

		    //called for <tag> or <tag/>
		    public void handleStartTag(HTML.Tag t,
		            MutableAttributeSet a, int pos) {

		        // Example: for <p>Total<td>100</td></p>, the opening <p> adds nothing because no
		        // text came before it. After "Total" the <td> adds <espacio>, giving
		        // Total<espacio>100, and the closing </p> adds <salto>.
		        if (readyForNewline
		                && (t == HTML.Tag.DIV || t == HTML.Tag.BR || t == HTML.Tag.P ||  t == HTML.Tag.B || t == HTML.Tag.TR || t == HTML.Tag.TD || t == HTML.Tag.TH ) ) { 
		            // A cell marker keeps the flag set, so cells in one row stay on one line.
		            if ( t == HTML.Tag.TD || t == HTML.Tag.TH ) {
		            	sb.append("<espacio>");
		            	readyForNewline = true;
		            } else if ( t == HTML.Tag.BR ){
		            	sb.append("<salto>");
		            	readyForNewline = true;
		            }else {
		            	sb.append("<salto>");
		            	readyForNewline = false;
		            }
		            
		        }
		    }

		    //called for tags without an end tag, treated as a start tag
		    public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
		        // Treats a br without an end tag like a start tag.
		        handleStartTag(t, a, pos);         
		    }

		    // End tags of TR, TD and TH add nothing; only DIV, BR, P and B can close a line here.
		    public void handleEndTag(HTML.Tag t, int pos) {
		    	if (readyForNewline
		                && (t == HTML.Tag.DIV || t == HTML.Tag.BR || t == HTML.Tag.P ||  t == HTML.Tag.B ) ) { 
		            sb.append("<salto>");
		            readyForNewline = false;
		        }
		    }

		    public void handleComment(char[] data, int pos) {
		    }

		    public void handleError(java.lang.String errMsg, int pos) {  }
		};
		
		// A null or malformed rutaFondoHtml throws MalformedURLException, and connection failures
		// propagate as IOException.
		URL urlObject = new URL(rutaFondoHtml);

		//get data from URL
		URLConnection urlConnection = urlObject.openConnection();
		InputStream inputStream = urlConnection.getInputStream();

		// The body is always decoded as UTF-8, whatever charset the server declares.
		BufferedReader bufferedReader = new BufferedReader(
		    new InputStreamReader(inputStream, "UTF-8"));

		// The third argument makes the parser ignore charset directives inside the document. Text
		// nodes are appended trimmed with no separator between them.
		new ParserDelegator().parse(bufferedReader, callback, true);
		
		// separamos por saltos de linea
	    linea = sb.toString().split("<salto>");


	}
	
	/**
	 * Creating the FileWriter truncates any existing file at nombreArchivoLocal; failures are
	 * rethrown unchanged.
	 */
	public void iniciaArchivoLocal() throws IOException {
		try {
			fichero = new FileWriter(nombreArchivoLocal);
			pw = new PrintWriter(fichero);
		}catch (Exception e) {
			throw e;
		}
	}
	
	public String getNombreArchivoLocal() {
		return nombreArchivoLocal;
	}
	public void setNombreArchivoLocal(String nombreArchivoLocal) {
		this.nombreArchivoLocal = nombreArchivoLocal;
	}
	
	public String getRutaFondoHtml() {
		return rutaFondoHtml;
	}
	public void setRutaFondoHtml(String rutaVoucherHtml) {
		rutaFondoHtml = rutaVoucherHtml;
	}

	public String getNombreArchivoFondo() {
		return nombreArchivoFondo;
	}
	public void setNombreArchivoFondo(String nombreArchivoFondo) {
		this.nombreArchivoFondo = nombreArchivoFondo;
	}
	
	public String getNombreImpresora() {
		return nombreImpresora;
	}
	public void setNombreImpresora(String nombreImpresora) {
		this.nombreImpresora = nombreImpresora;
	}
	
	/**
	 * Replaces accented letters, named HTML entities and some two-character sequences with plain
	 * ASCII letters or spaces. Each character of original maps to the character at the same index
	 * of ascii, and both strings have 35 characters.
	 */
	public static String removeCaracteres(String input){ 

		String original = "\u00e0\u00e1\u00e4\u00e8\u00e9\u00eb\u00ec\u00ed\u00ef\u00f2\u00f3\u00f6\u00f9\u00fa\u00fc\u00f1\u00c0\u00c1\u00c4\u00c8\u00c9\u00cb\u00cc\u00cd\u00cf\u00d2\u00d3\u00d6\u00d9\u00da\u00dc\u00d1\u00e7\u00c7\u00ba";
		String ascii = "aaaeeeiiiooouuunAAAEEEIIIOOOUUUNcCo";

	    String output = input;
	    
	    for(int i=0; i<original.length(); i++)
	    { 
	        output = output.replace(original.charAt(i), ascii.charAt(i));
        } 
	     
	    output = output.replace("\u00ba", "o");

	    //caracteres en texto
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
	    
	    //caracteres en texto sin punto y coma
	    output = output.replace("&aacute", "a");
	    // Runs after the forms with a semicolon so that a full entity is not cut to its stem
	    // first; otherwise &eacute; would become e; instead of e.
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
	    
	    // The same order applies: the form with the semicolon is replaced first.
	    output = output.replace("&nbsp;", " ");
	    output = output.replace("&nbsp", " ");
	    
	    output = output.replace("&Oacute;", "O");
	    output = output.replace("&Oacute", "O");
	    
	    //carateres especiales
	    output = output.replace("\u00c2\u00ba", "o");
	    output = output.replace("\u00c3\u201c", "O");
	    output = output.replace("\u00c2\u00a0", " ");
	     

  
	    return output; 
	}
	
	/**
	 * Needs pw opened by iniciaArchivoLocal.
	 */
	public static void escribirCadena(String cadena) {
		String linea = cadena;
		pw.println(linea);
	}
	
	/**
	 * Closing the FileWriter flushes what pw wrote through it, so the file is complete before
	 * imprimirArchivo reads it.
	 */
	public void cerrarArchivo() throws IOException {
		fichero.close();
	}
	
	/**
	 * Left-pads cadena so that it sits in the middle of a line of longitudLinea characters.
	 * Example: "ABC" with 38 gives completar 17 and valor 20, so 17 spaces plus ABC.
	 */
	public static String centraLinea(String cadena, int longitudLinea) {
		String lsCadena = cadena;
		int tamanioCadena = 0;
		int completar = 0;
		int valor = 0;

			
		try {
			tamanioCadena = lsCadena.length();
			completar = (longitudLinea - tamanioCadena)/2;
			valor = tamanioCadena + completar;
			// The width in the format is a minimum, so a string longer than the line comes back
			// unchanged. Any format exception is caught and the input is returned as it was.
			lsCadena = String.format( "%1$" + valor + "s", lsCadena);
			
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		
		return lsCadena;
		
	}
	
	/**
	 * Wraps to pw at 34 characters, breaking at the last space within the first 34 and dropping
	 * that space. Example: 30 A's, a space and 9 B's prints the A's on one line and the B's on the
	 * next.
	 */
	public static void escribirCadenaLargaTitulo(String cadena) {
		String linea = cadena;
		String lineaAux = linea;
		String valor = null;
		String letra = null;
		try {
		
			while( lineaAux.length() > 34 ) {
				//separamos 34 caracteres
				valor = lineaAux.substring(0,34);
				boolean cortado = false;
				// Scans backwards so the break falls at the rightmost space. A space at index 0
				// prints an empty line.
				for(int n = valor.length()-1; n>=0; n--) {
					char c = valor.charAt(n);
					letra = Character.toString(c);
					if (letra.equals(" ")) {
						linea = lineaAux.substring(0, n);
						pw.println(linea);
						lineaAux = lineaAux.substring(n+1, lineaAux.length());
						cortado = true;
						break;
					}
				}
				//sin espacios: se corta en 34 caracteres
				if (!cortado) {
					// With no space in the chunk, the first 34 characters are cut off as they are.
					pw.println(valor);
					lineaAux = lineaAux.substring(34);
				}
			}
			linea = lineaAux;
			pw.println(linea);
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same wrapping at 45 characters, but returns the pieces wrapped in < > and joined by
	 * newlines, with no newline after the last piece.
	 */
	public static String escribirCadenaLargaTitulo2(String cadena) {
		String linea = cadena;
		String lineaAux = linea;
		String linea2= "";
		String valor = null;
		String letra = null;
		try {
		
			while( lineaAux.length() > 45 ) {
				//separamos 45 caracteres
				valor = lineaAux.substring(0,45);
				boolean cortado = false;
				for(int n = valor.length()-1; n>=0; n--) {
					char c = valor.charAt(n);
					letra = Character.toString(c);
					if (letra.equals(" ")) {
						linea = lineaAux.substring(0, n);
						// Inner pieces shorter than 44 are centred to 44, while the final piece is
						// centred to 45.
						if( linea.length() < 44 ) {
							linea = centraLinea(linea, 44);
						}
						linea2 = linea2 + "<" + linea  + ">" + "\n";
						lineaAux = lineaAux.substring(n+1, lineaAux.length());
						cortado = true;
						break;
					}
				}
				//sin espacios: se corta en 45 caracteres
				if (!cortado) {
					linea2 = linea2 + "<" + valor  + ">" + "\n";
					lineaAux = lineaAux.substring(45);
				}
			}
			linea = lineaAux;
			if( linea.length() < 45 ) {
				linea = centraLinea(linea, 45);
			}
			linea2 = linea2 + "<" + linea  + ">";
			return(linea2);
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return(linea2);
	}
	
	/**
	 * Wraps at 56 characters into < > pieces joined by newlines, with no centring.
	 */
	public static String escribirCadenaLargaDetalle2(String cadena) {
		String linea = cadena;
		String lineaAux = linea;
		String linea2= "";
		String valor = null;
		String letra = null;
		try {
			
			while( lineaAux.length() > 56 ) {
				//separamos 56 caracteres
				valor = lineaAux.substring(0,56);
				boolean cortado = false;
				for(int n = valor.length()-1; n>=0; n--) {
					char c = valor.charAt(n);
					letra = Character.toString(c);
					if (letra.equals(" ")) {
						linea = lineaAux.substring(0, n);

						linea2 = linea2 + "<" + linea  + ">" + "\n";
						lineaAux = lineaAux.substring(n+1, lineaAux.length());
						cortado = true;
						break;
					}
				}
				//sin espacios: se corta en 56 caracteres
				if (!cortado) {
					linea2 = linea2 + "<" + valor  + ">" + "\n";
					lineaAux = lineaAux.substring(56);
				}
			}
			linea = lineaAux;

			linea2 = linea2 + "<" + linea  + ">";
			return(linea2);
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return(linea2);
	}
	
	/**
	 * Same as escribirCadenaLargaTitulo, but wraps to pw at 42 characters.
	 */
	public static void escribirCadenaLargaDetalle(String cadena) {
		String linea = cadena;
		String lineaAux = linea;
		String valor = null;
		String letra = null;
		try {
		
			while( lineaAux.length() > 42 ) {
				//separamos 42 caracteres
				valor = lineaAux.substring(0,42);
				boolean cortado = false;
				for(int n = valor.length()-1; n>=0; n--) {
					char c = valor.charAt(n);
					letra = Character.toString(c);
					if (letra.equals(" ")) {
						linea = lineaAux.substring(0, n);
						pw.println(linea);
						lineaAux = lineaAux.substring(n+1, lineaAux.length());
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
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Sends the bytes of nombreArchivoLocal to the print service whose name matches
	 * nombreImpresora, ignoring case.
	 */
	public void imprimirArchivo() throws PrinterException, PrintException, IOException {
				
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(nombreArchivoLocal);
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		}

		// A missing file sets imprimio to 0 and returns, so no earlier value is kept.
		if (inputStream == null) {
			imprimio = 0;
			return;
		}
				
		int idImpresora = -1;
			
		// SimpleDoc reads from the open stream when the job prints, so the stream is closed only
		// after the attempt.
		Doc document = new SimpleDoc(inputStream, AUTO, null);
		
		//Aqui construimos el atributo de impresora
		HashAttributeSet attributeSet = new HashAttributeSet();
		attributeSet.add(new PrinterName(nombreImpresora, null));
		
		//Aqui construimos el atributo de color
		attributeSet = new HashAttributeSet();
		attributeSet.add(ColorSupported.NOT_SUPPORTED);
		
		//Creamos un arreglo de objetos tipo PrintService con las impresoras que 
		// concuerden con los servicios de impresion DocFlavor y atributos attributeSet
		PrintService[] services = PrintServiceLookup.lookupPrintServices(AUTO, attributeSet);
		// Reset here, so a run that finds no matching printer reports 0.
		imprimio=0;
		
		// The loop does not break, so if several services match, the last one wins.
		for(int x=0; x<services.length; x++) {
			if(services[x].getName().compareToIgnoreCase(nombreImpresora) == 0) {
				idImpresora = x;
			}
		}	
		
		if ((services != null)&&(idImpresora >= 0)){
	        DocPrintJob printJob = services[idImpresora].createPrintJob();   
	        try {
	        	// Print failures are caught and printed, leaving imprimio at 0.
	        	printJob.print( document, new HashPrintRequestAttributeSet());
	        	imprimio=1;
	        } catch (Exception ex) {
	        	ex.printStackTrace();
	        }
		}
		inputStream.close();
	
	}
		
	/**
	 * Deletes both the local file and the file at nombreArchivoFondo; returns 1 if either deletion
	 * succeeded and 0 if neither did.
	 */
	public int borrarArchivo() {
		File fichero = new File(nombreArchivoLocal);
		int valor = 0;
		if (fichero.delete()) {
			valor = 1;
		}
		fichero = new File(nombreArchivoFondo);
		if (fichero.delete()) {
			valor = 1;
		}
		return (valor);	
	}
	
	/**
	 * Writes linea to pw as a fixed-width ticket, then four blank lines and the ESC 'm' sequence.
	 */
	public static void EscribirArchivo() {
		String cadenatmp = "";
		String segmento = "";
		String cadenaAux = "";
		
		for(int x=0; x < linea.length; x++) {
			String cadena = linea[x];
			if( x >= 2 ) {
				
				// indexOf > 0 means a line that starts with the marker is left unsplit. split also
				// drops trailing empty parts, so a trailing marker lowers the count.
				if (linea[x].indexOf("<espacio>") > 0) {
					String[] lsdetalle = linea[x].split("<espacio>");
					// Example: Total, $ and 1.000 become 17 spaces plus Total (22 wide), then "$ "
					// (2 wide), then 7 spaces plus 1.000 (12 wide), 36 characters in all.
					if( lsdetalle.length == 3 ) {
						cadenatmp = String.format("%1$22s", lsdetalle[0].trim());
						segmento = String.format("%1$-2s", lsdetalle[1].trim());
						segmento = String.format("%1$2s", segmento);
						cadenatmp = cadenatmp + segmento;
						segmento = String.format("%1$12s", lsdetalle[2].trim());
						cadenatmp = cadenatmp + segmento;
						cadena = cadenatmp;
						
					}else if( lsdetalle.length == 2 ) {
						// Two cells: the first is right-aligned in 10 and the second in 30.
						cadenatmp = String.format("%1$10s", lsdetalle[0].trim());
						cadenatmp = cadenatmp + String.format("%1$30s", lsdetalle[1].trim());						
						cadena = cadenatmp;
					}	
				}
				
				// Dash rule lines lose their last 10 characters; a shorter one prints empty.
				if( cadena.indexOf("------") == 0 ) {
					cadena = cadena.substring(0, Math.max(0, cadena.length() - 10));
				}
				
				// These indices are centred to 38 columns before accents are replaced.
				if (x == 3 || x == 2 || x == 12 || x == 17) {
					//centrar texto en el archivo
					cadena = centraLinea(cadena, 38);
				}
				
				String cadenaImp = removeCaracteres(cadena);
				
				// Blank lines are written before the line at that index, not after it.
				if( x == 4 || x == 13 ) {
					escribirCadena("");
				}
				
				if( x == 16 ) {
					escribirCadena("");
					escribirCadena("");
					escribirCadena("");
					escribirCadena("");
					escribirCadena("");
					escribirCadena("");
					escribirCadena("");
				}
				
				cadenaAux = cadenaAux + cadenaImp + "\n";
				
				escribirCadena(cadenaImp);		
			}
		}
		// Trailing blank lines feed the last text out before the ESC 'm' characters.
		escribirCadena("");
		escribirCadena("");
		escribirCadena("");
		escribirCadena("");
		cortar();
	}
	
	/**
	 * Builds the tagged table string for IntroPageRetiroFondo from linea, skipping indices 0 and 1
	 * as EscribirArchivo does, and stores it in tabla.
	 */
	public String EscribirArchivoFormato() {
		String cadenaAux = "";	
		String cadenatmp = "";

		for(int x=0; x < linea.length; x++) {
			String cadena = linea[x];
			if( x >= 2 ) {
				
				if (linea[x].indexOf("<espacio>") > 0) {
					String[] lsdetalle = linea[x].split("<espacio>");
					if( lsdetalle.length == 3 ) {
						// Cells are joined with SgmenA for three parts and SgmenB for two instead
						// of being padded; other part counts leave the line unchanged.
						cadenatmp = lsdetalle[0].trim() + "SgmenA";
						cadenatmp = cadenatmp + lsdetalle[1].trim() + "SgmenA";
						cadenatmp = cadenatmp + lsdetalle[2].trim();
						cadena = cadenatmp;
						
					}else if( lsdetalle.length == 2 ) {
						cadenatmp = lsdetalle[0].trim() + "SgmenB";
						cadenatmp = cadenatmp + lsdetalle[1].trim();
						cadena = cadenatmp;
					}	
				}
				// Dash lines grow by three dashes here, whereas EscribirArchivo shortens them.
				if( cadena.indexOf("----") == 0 ) {
					cadena = cadena + "---";
				}
				
				
				String cadenaImp = removeCaracteres(cadena);
				
				// Every line, including empty ones, is wrapped in < >.
				cadenaImp = "<" + cadenaImp + ">";
				
				// One "< >" spacer line follows indices 3 and 12, and nine follow index 15.
				if( x == 12 || x == 3) {
					cadenaImp = cadenaImp + "\n" + "< >";
				}
				if( x == 15 ) {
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
				
				cadenaAux = cadenaAux + cadenaImp + "\n";

			}
		}
		
		// Three empty "<>" entries end the table.
		cadenaAux = cadenaAux + "<>" + "\n";
		cadenaAux = cadenaAux + "<>" + "\n";
		cadenaAux = cadenaAux + "<>" + "\n";

		tabla = cadenaAux;
		return (cadenaAux);
	}
	

	/**
	 * Draws tabla as one IntroPageRetiroFondo page on the service whose name matches
	 * nombreImpresora, from an unfiltered lookup.
	 */
	public void impresionFormato() throws Exception{

		int idImpresora = -1;
		PrinterJob job = PrinterJob.getPrinterJob();
		Book book = new Book();
		IntroPageRetiroFondo pagina = new IntroPageRetiroFondo();
		
		pagina.setTabla(tabla);
		pagina.setFuente(FuenteLetra);
		// A TamanioLetra that is not a whole number throws NumberFormatException here, before
		// imprimio is reset, and the exception propagates to the caller.
		pagina.setTamanio(Integer.parseInt(TamanioLetra));
		book.append(pagina, getMinimumMarginPageFormat(job));
		job.setPageable(book);
		
		PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
 
        //Aqui construimos el atributo de impresora
        HashAttributeSet aset = new HashAttributeSet();
 
        //Hacemos una busqueda de impresoras a traves de atributos
        services = PrintServiceLookup.lookupPrintServices(null, aset);
        //Recuperamos la lista de impresoras que se han filtrado
        PrintService[] printers = PrintServiceLookup.lookupPrintServices(null, aset);

		imprimio = 0;
		
		// The loop does not break, so the last matching name wins.
		for(int x=0; x<services.length; x++) {
			if(printers[x].getName().compareToIgnoreCase(nombreImpresora) == 0) {
				idImpresora = x;
			}
		}		

		
		if ((services != null)&&(idImpresora >= 0)){
			
	        try {        		          
				// The print service is set after the page format was validated against the job's
				// default service.
				job.setPrintService(printers[idImpresora]);

				//Imprimimos el documento
				job.print();
				imprimio=1;

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Like impresionFormato, but it looks up services by AUTO and a color attribute first, and
	 * builds the job only once a printer name matches.
	 */
	public void impresionFormatojob() throws Exception{		
		
        int idImpresora = -1;

        imprimio = 0;

        //Aqui construimos el atributo de impresora
        HashAttributeSet aset = new HashAttributeSet();
        aset.add(new PrinterName(nombreImpresora, null));

        //Aqui construimos el atributo de color
        aset = new HashAttributeSet();
        aset.add(ColorSupported.NOT_SUPPORTED);
 
        //Creamos un arreglo de objetos tipo PrintService con las impresoras que
        //concuerden con los servicios de impresion DocFlavor y atributos attributeSet
        PrintService[] services = PrintServiceLookup.lookupPrintServices(AUTO, aset);

        for(int x=0; x<services.length; x++) {
			if(services[x].getName().compareToIgnoreCase(nombreImpresora) == 0) {
				idImpresora = x;
			}
		}

        
        if ((services != null)&&(idImpresora >= 0)) {
			try {
		        PrinterJob job = PrinterJob.getPrinterJob();
				
				Book book = new Book();
				IntroPageRetiroFondo pagina = new IntroPageRetiroFondo();
				
				pagina.setTabla(tabla);
				pagina.setFuente(FuenteLetra);
				// The parse is inside the try here, so a bad size is printed and leaves imprimio
				// at 0 instead of propagating.
				pagina.setTamanio(Integer.parseInt(TamanioLetra));
				book.append(pagina, getMinimumMarginPageFormat(job));
				job.setPageable(book);
				
		        //Definimos cual va a ser la impresora utilizada
				job.setPrintService(services[idImpresora]);
			    
		        //Imprimimos el documento
		        job.print();
				imprimio=1;

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Starts from the job's default page and asks for an imageable area from the page origin, then
	 * lets the printer driver cut it back to what it supports.
	 */
	private static PageFormat getMinimumMarginPageFormat( PrinterJob job) {
		 // Entrega el formato de pagina con margenes acotados por el driver de la
		 // impresora
		PageFormat defaultPage = job.defaultPage();
		PageFormat minimumMarginPage = (PageFormat)defaultPage.clone();
		Paper minimumMarginPaper = defaultPage.getPaper();
		// The height is the page height plus 1000 points, so validation always has to clamp it to
		// the printable limit.
		minimumMarginPaper.setImageableArea( 0, 0, defaultPage.getWidth(),
		defaultPage.getHeight()+1000);
		minimumMarginPage.setPaper(minimumMarginPaper);
		// validatePage returns an adjusted copy with the driver's real margins, and that copy is
		// what gets printed.
		PageFormat realPage = job.validatePage( minimumMarginPage );
		return realPage;
	}
	
	
}
