/*
 * Downloads an HTML page from the URL held in rutaPromocionCupoHtml and turns it into plain text
 * lines in the static array linea. It then prints those lines in one of two ways. The first route
 * writes them centred and without accents to a local file through the static PrintWriter pw, then
 * sends that file straight to a print service picked by name. The second route builds an
 * angle-bracketed row string in tabla, which IntroPagePromocionCupones draws as one page through a
 * PrinterJob. The usual call order for the first route is setRutaPromocionCupoHtml, leerUrl,
 * iniciaArchivoLocal, EscribirArchivo, cerrarArchivo, imprimirArchivo and borrarArchivo.
 */
package com.norvoto.kfc.despachador;

import com.norvoto.kfc.despachador.formateado.IntroPagePromocionCupones;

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
import javax.swing.text.html.HTML.Tag;
import javax.swing.text.html.HTMLEditorKit.ParserCallback;
import javax.swing.text.html.parser.ParserDelegator;

public class ProcesaPromocionCupones {

	private FileWriter fichero = null;
	/**
	 * Static and shared by every static writer method (escribirCadena, cortar, the
	 * escribirCadenaLarga* printers), so iniciaArchivoLocal must have run on some instance first;
	 * each call replaces it for all users.
	 */
	private static PrintWriter pw = null;
	private String nombreArchivoLocal=null;
	private static String rutaPromocionCupoHtml= null;
	private String nombreArchivoPromocionCupoHtml=null;
	private String nombreImpresora=null;
	/**
	 * Assigned in the static block below and used as the flavor for both the SimpleDoc and the
	 * service lookups.
	 */
	public static DocFlavor AUTO; 
	/**
	 * Written by leerUrl and read by all three Escribir* builders, each of which skips indices 0
	 * and 1.
	 */
	public static String[] linea;
	
	/**
	 * Newline-separated rows, each wrapped in "<" and ">", with "<>" as an empty row; handed to
	 * IntroPagePromocionCupones before printing.
	 */
	public String tabla;
	/**
	 * Set to 1 only after a print call returns without exception; every print method resets it to
	 * 0 first.
	 */
	private int imprimio;
	/**
	 * Holds the last index of linea plus 5, set by EscribirArchivoFormato and
	 * EscribirArchivoFormato3.
	 */
	private static int cantLinea;
	private String FuenteLetra;	
	private String TamanioLetra;	
	/**
	 * TamanioLetra and this field are kept as text and parsed with Integer.parseInt at use; a
	 * non-numeric value throws NumberFormatException out of the formatting methods.
	 */
	private String CantidadCaracteresDescripcion;
	
	
	public String getCantidadCaracteresDescripcion() {
		return CantidadCaracteresDescripcion;
	}

	public void setCantidadCaracteresDescripcion(String cantidadCaracteresDescripcion) {
		CantidadCaracteresDescripcion = cantidadCaracteresDescripcion;
	}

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

	public int getCantLinea() {
		return cantLinea;
	}

	public void setCantLinea(int cantLinea) {
		ProcesaPromocionCupones.cantLinea = cantLinea;
	}

	public int getImprimio() {
		return imprimio;
	}

	public void setImprimio(int imprimio) {
		this.imprimio = imprimio;
	}
	
	static {
		
		 // AUTOSENSE lets the print service detect the document format from the stream bytes
		 // instead of being told a MIME type.
		 AUTO  = DocFlavor.INPUT_STREAM.AUTOSENSE; 
		 
	}

	/**
	 * Sends four empty lines before the cut sequence, where cortarFormato sends three.
	 */
	public static void cortar() {
		 // Avanza el papel y envia el comando de corte
		 char[] ESC_CUT_PAPER = new char[]{27, 'm'};
		 pw.println("");
		 pw.println("");
		 pw.println("");
		 pw.println("");
		 pw.write(ESC_CUT_PAPER);
		}

	public static void cortarFormato() {
		 // Avanza el papel y envia el comando de corte
		 char[] ESC_CUT_PAPER = new char[]{27, 'm'};
		 pw.println("");
		 pw.println("");
		 pw.println("");

		 pw.write(ESC_CUT_PAPER);
		}
	
	
	public static void leerUrl() throws IOException  {
		
		
		StringBuilder sb= new StringBuilder();
	    ParserDelegator parserDelegator = new ParserDelegator();
	   
	    // Turns the parsed HTML into one string in which "<salto>" marks line breaks and
	    // "<espacio>" marks table cells. readyForNewline stops empty tags from producing blank
	    // lines. For example, "<p>Hola</p><p>Mundo</p>" yields "Hola<salto>Mundo<salto>".
	    ParserCallback parserCallback = new ParserCallback() {
	       public boolean readyForNewline;
	        public boolean readyth;
	        
	        // Each text chunk is trimmed, so separation between chunks comes only from the markers
	        // the tag handlers add.
	        public void handleText(final char[] data, final int pos) {
	            String s=new String(data);
	            sb.append(s.trim());

	            readyForNewline = true;
	            readyth = true;
	        }

	        public void handleStartTag(Tag t, MutableAttributeSet a, int pos) {
	      
	            // A break is only emitted after some text has arrived since the last break, so a
	            // run of opening block tags yields at most one "<salto>".
	            if (readyForNewline &&
	                   (t == Tag.DIV || 
	                    t == Tag.BR||
	                    t == Tag.P ||  t == Tag.B ||
	                    t == Tag.TR  ||
	                    t == Tag.TD||
	                    t == Tag.TH )) {
	            	
	            	// Cells add a separator but leave the flag set, so every cell of a row stays
	            	// on the same output line.
	            	if ( t == Tag.TD ||  t == Tag.TH) {
			            sb.append("<espacio>");
	            		readyForNewline=true;
	            	}else
		                if (t == Tag.BR) {
				            // BR keeps the flag set, so consecutive BR tags each add a break and
				            // produce blank lines.
				            sb.append("<salto>");
		            		readyForNewline=true;
		                }else {
				            sb.append("<salto>");
		            		readyForNewline=false;
		                }
	            }
	        }

	        // Closing tags end the current line only if text came after the last reset, which
	        // avoids a second break after the break an opening tag already added.
	        public void handleEndTag(Tag t, int pos) {
	            if (readyForNewline && 
	                (t == Tag.DIV || 
	                 t == Tag.BR||
	                 t == Tag.P ||  t == Tag.B)) {
			            sb.append("<salto>");

	                readyForNewline = false;
	            }      
	        }

	        // The Swing parser reports empty elements such as BR as simple tags, so routing them
	        // here is what makes BR produce breaks.
	        public void handleSimpleTag(Tag t,
	                                    MutableAttributeSet a, int pos) {
	            handleStartTag(t, a, pos);
	        }

	        public void handleComment(final char[] data, final int pos) {
	        }

	        public void handleError(final String errMsg, final int pos) {
	        }
	    };
	     
	    // Requires setRutaPromocionCupoHtml beforehand; the page is read as UTF-8 and the result
	    // replaces the shared static linea.
	    URL urlObject = new URL(rutaPromocionCupoHtml);
	    URLConnection urlConnection = urlObject.openConnection();
	    InputStream inputStream = urlConnection.getInputStream();
	    BufferedReader bufferedReader 
	               = new BufferedReader(
	                       new InputStreamReader(inputStream,"UTF-8"));
	    // The third argument tells the parser to ignore any charset declaration inside the page,
	    // keeping the UTF-8 reader above in effect.
	    parserDelegator.parse(bufferedReader, parserCallback, true);
	    // split drops trailing empty strings, so a final "<salto>" adds no empty element;
	    // "<espacio>" markers stay inside the lines.
	    linea=sb.toString().split("<salto>");
	}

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

	public static String getRutaPromocionCupoHtml() {
		return rutaPromocionCupoHtml;
	}

	public static void setRutaPromocionCupoHtml(String rutaPromocionCupoHtml) {
		ProcesaPromocionCupones.rutaPromocionCupoHtml = rutaPromocionCupoHtml;
	}

	public String getNombreArchivoPromocionCupoHtml() {
		return nombreArchivoPromocionCupoHtml;
	}

	public void setNombreArchivoPromocionCupoHtml(String nombreArchivoPromocionCupoHtml) {
		this.nombreArchivoPromocionCupoHtml = nombreArchivoPromocionCupoHtml;
	}

	public String getNombreImpresora() {
		return nombreImpresora;
	}

	public void setNombreImpresora(String nombreImpresora) {
		this.nombreImpresora = nombreImpresora;
	}

	/**
	 * Replaces accented Latin letters, their HTML entities and non-breaking spaces with plain
	 * ASCII so the printer receives only basic characters.
	 */
	public static String removeCaracteres(String b) {

		String original = "\u00e0\u00e1\u00e4\u00e8\u00e9\u00eb\u00ec\u00ed\u00ef\u00f2\u00f3\u00f6\u00f9\u00fa\u00fc\u00f1\u00c0\u00c1\u00c4\u00c8\u00c9\u00cb\u00cc\u00cd\u00cf\u00d2\u00d3\u00d6\u00d9\u00da\u00dc\u00d1\u00e7\u00c7\u00ba";
		String ascii = "aaaeeeiiiooouuunAAAEEEIIIOOOUUUNcCo";
		String output = b;
		// original and ascii both hold 35 characters, pairing position by position; for example
		// the character at index 16 of original maps to 'A'.
		for (int i=0; i<original.length(); i++) {
		    output = output.replace(original.charAt(i), ascii.charAt(i));
		    
		} 
		output = output.replace("\u00ba", "o"); 
		// Entities with the semicolon must be replaced before the bare forms below; otherwise
		// "&aacute;" would turn into "a;".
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
		output = output.replace("&nbsp;", " ");
		output = output.replace("&nbsp", " ");
		output = output.replace("&Oacute;", "O");
		output = output.replace("&Oacute", "O");
		
		

        output = output.replace("\u00c2\u00ba", "o");
        output = output.replace("\u00c3\u201c", "O");
        output = output.replace("\u00c2\u00a0", " ");

        
		return output;
		}
	   
	public static void escribirCadena(String b ) {
		
			pw.println(b);
		
		}
	
	public void cerrarArchivo() throws IOException {
		
		fichero.close();
	}

	/**
	 * Pads on the left only. For example, "HOLA" with width 10 gives completar = (10-4)/2 = 3 and
	 * valor = 7, so "%1$7s" returns "   HOLA". A string at least as long as the width comes back
	 * unchanged.
	 */
	public static String centraLinea(String cadena,int longitudLinea ) {
    	
    		String lsCadena;
    		int tamanioCadena =0;
    		int completar = 0;
    		int valor = 0;
    		
    		lsCadena = cadena;
    		try {
    			
    			tamanioCadena = lsCadena.length();
    			completar =(longitudLinea - tamanioCadena) / 2;
    			valor = tamanioCadena + completar;
    			// When valor is 0 (an empty string centred in width 0 or 1), the pattern becomes
    			// "%1$0s"; the formatter rejects it and the catch returns the input as is.
    			lsCadena = String.format("%1$" + valor + "s",lsCadena) ;
    			
    		}catch (Exception e) {
				e.printStackTrace();
			}
    		return lsCadena;
    	}
	
	
	/**
	 * Word-wraps to at most 34 characters per printed line. Each pass looks for the last space
	 * inside the first 34 characters, prints what precedes it, and drops the space itself.
	 */
	public static void escribirCadenaLargaTitulo(String cadena){
		
		String linea=cadena;
		
		String lineaAux = linea;		
		String valor = null;
		String a = null;
		
		try {
			// For example, a 40-character text with a space at index 30 prints characters 0 to 29,
			// then continues with the 9 characters after the space.
			while (lineaAux.length() > 34) {

				valor = lineaAux.substring(0,34);
				boolean cortado = false;

				for (int n = valor.length() - 1; n >= 0; n--) {

					char c = valor.charAt(n);
					a = Character.toString(c);

					if (a.equals(" ")) {

						linea = lineaAux.substring(0, n);
						pw.println(linea);
						lineaAux = lineaAux.substring(n + 1, lineaAux.length());
						cortado = true;

						break;
					}

				}
				// Sin espacios en el tramo: se corta la palabra en el limite
				if (!cortado) {
					pw.println(valor);
					lineaAux = lineaAux.substring(valor.length());
				}
			}
			linea = lineaAux;
			pw.println(linea);

			
			
			
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Same wrapping at 45 characters, but returns the rows instead of printing them. Wrapped rows
	 * shorter than 44 are centred to 44, while the last row is centred to 45. Each row is wrapped
	 * in "<" and ">", and only the last row has no trailing newline.
	 */
	public static String escribirCadenaLargaTitulo2(String cadena){
		
		String linea=cadena;		
		String lineaAux = linea;
		String linea2="";
		String valor = null;
		String a = null;
		
		try {
			while (lineaAux.length() > 45) {

				valor = lineaAux.substring(0,45);
				boolean cortado = false;

				for (int n = valor.length() - 1; n >= 0; n--) {

					char c = valor.charAt(n);
					a = Character.toString(c);

					if (a.equals(" ")) {

						linea = lineaAux.substring(0, n);
						if (linea.length()<44) {
							linea=centraLinea(linea,44);												
						}
						linea2=linea2+"<"+linea+">"+"\n";
						lineaAux = lineaAux.substring(n + 1, lineaAux.length());
						cortado = true;

						break;
					}

				}
				// Sin espacios en el tramo: se corta la palabra en el limite
				if (!cortado) {
					linea2=linea2+"<"+valor+">"+"\n";
					lineaAux = lineaAux.substring(valor.length());
				}
			}
			linea = lineaAux;
			
			if (linea.length()<45) {
				linea=centraLinea(linea,45);												
			}
			linea2=linea2+"<"+linea+">";;
			
			return linea2;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return linea2;
		
	}
	/**
	 * Wraps at 56 characters into bracketed rows like escribirCadenaLargaTitulo2, without
	 * centring.
	 */
	public static String escribirCadenaLargaDetalle2(String cadena){
		
		String linea=cadena;		
		String lineaAux = linea;
		String linea2="";
		String valor = null;
		String a = null;
		
		try {
			while (lineaAux.length() > 56) {

				valor = lineaAux.substring(0,56);
				boolean cortado = false;

				for (int n = valor.length() - 1; n >= 0; n--) {

					char c = valor.charAt(n);
					a = Character.toString(c);

					if (a.equals(" ")) {

						linea = lineaAux.substring(0, n);
						linea2=linea2+"<"+linea+">"+"\n";
						lineaAux = lineaAux.substring(n + 1, lineaAux.length());
						cortado = true;

						break;
					}

				}
				// Sin espacios en el tramo: se corta la palabra en el limite
				if (!cortado) {
					linea2=linea2+"<"+valor+">"+"\n";
					lineaAux = lineaAux.substring(valor.length());
				}
			}
			linea = lineaAux;
			linea2=linea2+"<"+linea+">";
			return linea2;
		} catch (Exception e) {
			e.printStackTrace();

		}
		
		return linea2;
		
	}

	/**
	 * Prints through pw with a 42-character limit, using the same last-space rule as
	 * escribirCadenaLargaTitulo.
	 */
	public static void escribirCadenaLargaDetalle(String cadena){
		
		String linea=cadena;		
		String lineaAux = linea;		
		String valor = null;
		String a = null;
		
		try {
			while (lineaAux.length() > 42) {

				valor = lineaAux.substring(0,42);
				boolean cortado = false;

				for (int n = valor.length() - 1; n >= 0; n--) {

					char c = valor.charAt(n);
					a = Character.toString(c);

					if (a.equals(" ")) {

						linea = lineaAux.substring(0, n);
						pw.println(linea);
						lineaAux = lineaAux.substring(n + 1, lineaAux.length());
						cortado = true;

						break;
					}

				}
				// Sin espacios en el tramo: se corta la palabra en el limite
				if (!cortado) {
					pw.println(valor);
					lineaAux = lineaAux.substring(valor.length());
				}
			}
			linea = lineaAux;
			pw.println(linea);

			
			
			
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	
	
	/**
	 * Sends the raw bytes of the local file to the service whose name equals nombreImpresora,
	 * ignoring case. The file must already be written and closed by cerrarArchivo.
	 */
	public void imprimirArchivo() throws PrinterException, PrintException, IOException {

        FileInputStream fis = null;
		try {
			
			fis = new FileInputStream(nombreArchivoLocal);
			
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

        // A missing local file sets imprimio to 0 and ends the method.
        if (fis == null) { imprimio = 0; return; }

        int idImpresora=-1;
        
        Doc document = new SimpleDoc(fis, AUTO, null); 
        HashAttributeSet aset = new HashAttributeSet(); 
        
    	aset.add(new PrinterName(nombreImpresora, null)); 
    	
    	aset = new HashAttributeSet(); 
    	aset.add(ColorSupported.NOT_SUPPORTED); 
                
        // Only services that accept the autosense flavor and match the non-colour attribute are
        // candidates.
        PrintService[] services  = PrintServiceLookup.lookupPrintServices(AUTO, aset);
       
        imprimio=0;
        
        // The scan does not stop on a match, so if several names match, the last one wins; with no
        // match idImpresora stays -1 and nothing is printed.
        for (int x=0;x<services.length;x++) {
            if (services[x].getName().compareToIgnoreCase(nombreImpresora)==0) {
            	idImpresora=x;
            }
        }
		       
        // Seleccionar el servicio de impresion
        if (services != null  &&  idImpresora>=0) {
            DocPrintJob printJob = services[idImpresora].createPrintJob();
            // Imprimir
            try {
            	printJob.print(document, new HashPrintRequestAttributeSet()); 
                imprimio=1;
            } catch (Exception e) { 
            	e.printStackTrace();
            }
        } 
        fis.close();
	}
	
	/**
	 * Deletes both the local print file and the HTML file, returning 1 if at least one deletion
	 * succeeded and 0 if neither did.
	 */
	public int borrarArchivo() {
		
		File fichero = new File (nombreArchivoLocal);
		
		int valor=0;
		
		if (fichero.delete()) {
			valor=1;
		}
		fichero = new File (nombreArchivoPromocionCupoHtml);

		if (fichero.delete()) {
			valor=1;
		}
		
		return valor;
	}

	/**
	 * Writes the downloaded lines to pw, then three blank lines and the cut sequence. linea must
	 * already be filled by leerUrl and pw opened by iniciaArchivoLocal.
	 */
	public static void EscribirArchivo() {
		
		
		String cadenaImp="";
		for (int x=0;x<linea.length;x++) {
			String cadena =linea[x];
			
			
			if (x>=2) {
				if (cadena.indexOf("----")==0) {
					// Lines starting with "----" lose their last 8 characters; Math.max keeps the
					// end index at 0 or above for shorter lines.
					cadena=cadena.substring(0,Math.max(0, cadena.length()-8));
				}
				// Centring happens before removeCaracteres, so an entity such as "&aacute;" counts
				// as 8 characters of width but prints as one.
				cadena=centraLinea(cadena,38);
	        	cadenaImp=removeCaracteres(cadena);
	        	
		     
		        	
	        	escribirCadena(cadenaImp);
	        	
	        	
			}
			
	
		}
			escribirCadena("");
			escribirCadena("");
			escribirCadena("");
						
        	cortar();
	}
	
	
	/**
	 * Prints tabla as a single Book page through the Java 2D PrinterJob, using the service whose
	 * name matches nombreImpresora.
	 */
	public void impresionFormato() throws Exception {

        int idImpresora=0;
        
		PrinterJob printJob = PrinterJob.getPrinterJob();
		
		Book book = new Book();
		IntroPagePromocionCupones pagina = new IntroPagePromocionCupones(); 
		pagina.setTabla(tabla);
		book.append(pagina, getMinimumMarginPageFormat(printJob));
		printJob.setPageable(book); 
        
		PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);

        HashAttributeSet aset = new HashAttributeSet();
        services = PrintServiceLookup.lookupPrintServices(null, aset);
       
        PrintService[] printers = PrintServiceLookup.lookupPrintServices(null, aset);
        
        imprimio=0;
        
        // Unlike the other print methods, idImpresora starts at 0 here, so if no name matches, the
        // first service returned by the lookup is used.
        for (int x=0;x<services.length;x++) {
            if (printers[x].getName().compareToIgnoreCase(nombreImpresora)==0) {
            	idImpresora=x;
            }
        }
		       
        // Seleccionar el servicio de impresion
        if (services != null  &&  idImpresora>=0) {
        	
        	printJob.setPrintService(printers[idImpresora]);
            // Imprimir
            try {
            	printJob.print();
                imprimio=1;
            } catch (Exception e) { 
            	e.printStackTrace();
            }
        } 
	}
	
	
	/**
	 * Looks up services as imprimirArchivo does, and builds and prints the Book page only when a
	 * name matches, leaving imprimio at 0 otherwise.
	 */
	public void impresionFormatojob() throws Exception {

        int idImpresora=-1;
        imprimio=0;
        
        HashAttributeSet aset = new HashAttributeSet(); 
        aset.add(new PrinterName(nombreImpresora, null)); 
        aset = new HashAttributeSet(); 
        aset.add(ColorSupported.NOT_SUPPORTED); 
                
        PrintService[] services  = PrintServiceLookup.lookupPrintServices(AUTO, aset);

        for (int x=0;x<services.length;x++) {
            if (services[x].getName().compareToIgnoreCase(nombreImpresora)==0) {
            	idImpresora=x;
            }
        }
		       
        // Seleccionar el servicio de impresion
        if (services != null  &&  idImpresora>=0) {
        	

        	try {
            	
        		PrinterJob printJob = PrinterJob.getPrinterJob();
        		
        		Book book = new Book();
        		IntroPagePromocionCupones pagina = new IntroPagePromocionCupones(); 

        		pagina.setTabla(tabla);
        		

        		book.append(pagina, getMinimumMarginPageFormat(printJob));
        		printJob.setPageable(book); 
        		
            	printJob.setPrintService(services[idImpresora]);
            	printJob.print();
                imprimio=1;
            } catch (Exception e) { 
            	e.printStackTrace();
            }
        } 
	}

	/**
	 * Builds a page format with no margins and an imageable height 1000 units (1/72 inch) taller
	 * than the default page.
	 */
	private static PageFormat getMinimumMarginPageFormat(PrinterJob printJob) {

		PageFormat pf0 = printJob.defaultPage();
		PageFormat pf1 = (PageFormat) pf0.clone();
        // getPaper returns a copy, so the changed Paper only takes effect through setPaper on pf1.
        Paper p = pf0.getPaper();

        // Area imprimible sin margenes y con alto extendido
        p.setImageableArea(0, 0, pf0.getWidth(), pf0.getHeight()+1000);

        pf1.setPaper(p);

        // validatePage may shrink the imageable area to what the selected printer supports, so the
        // extra height can be clipped.
        PageFormat pf2 
                        = printJob.validatePage(pf1);

        return pf2;
}
	
	
	/**
	 * Builds tabla from linea for the formatted print. CantidadCaracteresDescripcion sets both the
	 * cut length and the wrap width.
	 */
	public String EscribirArchivoFormato() {
		
		String cadenaAux="";
		int cant=0;
        int cantidadCaracteres=Integer.parseInt(CantidadCaracteresDescripcion);
        int band=0;
       
		for (int x=0;x<linea.length;x++) {
			band=0;
			String cadena =linea[x];
			
			
			if (x>=2) {
				// Lines starting with "***" are cut to the limit rather than wrapped, then
				// stripped of accents.
				if(cadena.indexOf("***")==0) {
					cadena=cadena.substring(0,Math.min(cantidadCaracteres, cadena.length()));
					cadena = removeCaracteres(cadena);

				}else
				if ((Integer.parseInt(TamanioLetra) >=7 )&&( cadena.length() >cantidadCaracteres )){
				  	cadena=escribirCadenaLargaDetalleFormato(removeCaracteres(cadena));
				  	band=1;
				}
				String cadenaImp =cadena;
				// band marks rows that escribirCadenaLargaDetalleFormato already bracketed, so
				// they are not wrapped a second time.
				if (band==0) {
					cadenaImp ="<"+cadenaImp+ ">"; 
				}
				
				cadenaAux =cadenaAux+ cadenaImp+"\n";
				
			}
			cant =x;
					
			
		}
		// cant holds the last index, so 10 input lines give 9 + 5 = 14; an empty linea gives 5.
		cant=cant+5;
		cantLinea =cant;
		cadenaAux =cadenaAux+ "<>"+"\n";
		cadenaAux =cadenaAux+ "<>"+"\n";	
		cadenaAux =cadenaAux+ "<>"+"\n";
					
		tabla=cadenaAux;
		
		return cadenaAux;
	}
	
	/**
	 * Wraps like escribirCadenaLargaDetalle2, but at the width parsed from
	 * CantidadCaracteresDescripcion.
	 */
	public String escribirCadenaLargaDetalleFormato(String cadena){
		
		String linea=cadena;		
		String lineaAux = linea;
		String linea2="";
		String valor = null;
		String a = null;
		int cantidadCaracteres=Integer.parseInt(CantidadCaracteresDescripcion);
		
		try {
			// The width has to be positive for each pass to shorten lineaAux.
			while (lineaAux.length() > cantidadCaracteres) {

				valor = lineaAux.substring(0,cantidadCaracteres);
				boolean cortado = false;

				for (int n = valor.length() - 1; n >= 0; n--) {

					char c = valor.charAt(n);
					a = Character.toString(c);

					if (a.equals(" ")) {

						linea = lineaAux.substring(0, n);
						linea2=linea2+"<"+linea+">"+"\n";
						lineaAux = lineaAux.substring(n + 1, lineaAux.length());
						cortado = true;

						break;
					}

				}
				// Sin espacios en el tramo: se corta la palabra en el limite
				if (!cortado) {
					linea2=linea2+"<"+valor+">"+"\n";
					lineaAux = lineaAux.substring(valor.length());
				}
			}
			linea = lineaAux;
			linea2=linea2+"<"+linea+">";
			return linea2;
		} catch (Exception e) {
			e.printStackTrace();

		}
		
		return linea2;
		
	}
	
	/**
	 * Alternative builder of tabla that removes accents from every line and adds spacing rows
	 * instead of wrapping.
	 */
	public String EscribirArchivoFormato3() {
		
		String cadenaAux="";
		int cant=0;
         
		
		for (int x=0;x<linea.length;x++) {
			String cadena =linea[x];
			
			
			if (x>=2) {
				if(cadena.indexOf("***")==0) {
					// Lines starting with "***" are extended with 19 asterisks and get an empty
					// row above and below.
					cadena=cadena + "*******************";
				}
				String cadenaImp = removeCaracteres(cadena);
				if(cadena.indexOf("***")==0) {
					cadenaAux =cadenaAux +"<>"+"\n"+"<"+  cadenaImp+">"+"\n"+"<>"+"\n";
				}else if (x==4|| x==5){
					cadenaAux =cadenaAux + "<"+cadenaImp+">"+"\n" +"<>"+"\n";
				}
				else if (true ) {
					cadenaAux =cadenaAux + "<"+cadenaImp+">"+"\n";
				}
			}
			cant =x;
					
			
		}
		cant=cant+5;
		cantLinea =cant;
		cadenaAux =cadenaAux+ "<>"+"\n";
		cadenaAux =cadenaAux+ "<>"+"\n";	
		cadenaAux =cadenaAux+ "<>"+"\n";
					
		tabla=cadenaAux;
		
		return cadenaAux;
	}
	
	
}
