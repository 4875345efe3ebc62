/*
 * Turns an HTML order voucher read from a URL into ticket text and sends it to a printer chosen by
 * name. leerUrl parses the HTML into the static array linea, using "<salto>" as the line break and
 * "<espacio>" as the separator between table cells. EscribirArchivo writes those lines in
 * fixed-width form into a local file through the static writer pw, and imprimirArchivo sends that
 * file to the printer as raw bytes. EscribirArchivoFormato instead builds a markup table in tabla,
 * with one "<...>" entry per line, and impresionFormato or impresionFormatojob render it as a
 * page; all three print methods record the outcome in imprimio. pw, rutaVoucherHtml and linea are
 * static and shared by every instance, so setRutaVoucherHtml must run before leerUrl, and
 * iniciaArchivoLocal must run before anything that writes to pw.
 */
package com.norvoto.kfc.despachador;

import com.norvoto.kfc.despachador.formateado.IntroPageOrden;
import com.norvoto.kfc.despachador.formateado.IntroPageOrdenHorneado;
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

public class ProcesaOrdenHorneado {

	/**
	 * The FileWriter behind pw; cerrarArchivo closes it.
	 */
	private FileWriter fichero = null;
	/**
	 * Shared by every instance and by the static helpers; it stays null until iniciaArchivoLocal
	 * runs, so a static write before that throws NullPointerException.
	 */
	private static PrintWriter pw = null;	
	private String nombreArchivoLocal = null;	
	/**
	 * Static, so setRutaVoucherHtml on any instance sets the URL that leerUrl reads for all of
	 * them.
	 */
	private static String rutaVoucherHtml = null;
	private String nombreArchivoVoucher = null;	
	private String nombreImpresora = null;
	/**
	 * The autosense flavor lets the print service detect the format of the raw byte stream;
	 * imprimirArchivo and impresionFormatojob use it both to filter printers and to describe the
	 * document.
	 */
	public static DocFlavor AUTO = DocFlavor.INPUT_STREAM.AUTOSENSE;
	/**
	 * Markup built by EscribirArchivoFormato, one "<...>" entry per line separated by newlines,
	 * which is handed to the page objects when printing.
	 */
	public String tabla;
	
	private String FuenteLetra;
	private String TamanioLetra;
		
	/**
	 * Kept as text and parsed with Integer.parseInt wherever it is used, so it must hold a
	 * positive integer; it is the wrap width for the description cell.
	 */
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
	public void setCantidadCaracteresDescripcion(
			String cantidadCaracteresDescripcion) {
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
	 * @param tamanioLetra the tamanioLetra to set
	 */
	public void setTamanioLetra(String tamanioLetra) {
		TamanioLetra = tamanioLetra;
	}

	/**
	 * @return the tabla
	 */
	public String getTabla() {
		return tabla;
	}

	/**
	 * @param tabla the tabla to set
	 */
	public void setTabla(String tabla) {
		this.tabla = tabla;
	}

	/**
	 * @return the imprimio
	 */
	public int getImprimio() {
		return imprimio;
	}

	/**
	 * @param imprimio the imprimio to set
	 */
	public void setImprimio(int imprimio) {
		this.imprimio = imprimio;
	}

	/**
	 * 1 once a print call has returned without an exception, 0 otherwise; each print method sets
	 * it to 0 before trying.
	 */
	private int imprimio;

	public static void cortar() { 
	    
		// ESC (0x1B) followed by 'm', the paper-cut command in ESC/POS, written to the shared
		// writer pw.
		char [] ESC_CUT_PAPER = {0x1B,'m'}; 
	    
		pw.write(ESC_CUT_PAPER); 
	}
	
	public static void cortarFormato() { 
		
		char [] ESC_CUT_PAPER = {0x1B,'m'}; 
		
		// Four blank lines go out before the cut sequence.
		pw.println("");
		pw.println("");
		pw.println("");
		pw.println("");
		pw.write(ESC_CUT_PAPER);
	}
	
	/**
	 * Voucher lines produced by leerUrl and read by EscribirArchivo and EscribirArchivoFormato;
	 * null until leerUrl has run.
	 */
	public static String[] linea;	
	public static void leerUrl() throws IOException {
		// The callback below appends into this builder, and after parsing the builder is split on
		// "<salto>" into linea. Consecutive markers produce empty entries, but String.split drops
		// the trailing ones.
		final StringBuilder sb = new StringBuilder();

		ParserDelegator parserDelegator = new ParserDelegator();
		HTMLEditorKit.ParserCallback parserCallback = new HTMLEditorKit.ParserCallback() {

			// Set after any text, so that a following block tag emits at most one break until more
			// text arrives.
			public boolean readyForNewline;
			public boolean readyth;

			@Override
			public void handleText(final char[] data, final int pos) {
				// Each text run is trimmed, so whitespace from the HTML never reaches the ticket
				// and adjacent runs are joined with no space between them.
				String s = new String(data);
				sb.append(s.trim());
				readyForNewline = true;
				readyth = true;
			}

			@Override
			public void handleStartTag(HTML.Tag t, final MutableAttributeSet a,
					final int pos) {
				if (readyForNewline
						&& (t == HTML.Tag.DIV || t == HTML.Tag.BR
								|| t == HTML.Tag.P || t == HTML.Tag.B
								|| t == HTML.Tag.TR || t == HTML.Tag.TD
								|| t == HTML.Tag.TH)) {

					// Example: after earlier text, "<tr><td>2</td><td>Item</td></tr>" yields
					// "<salto>2<espacio>Item". TR emits the break and clears the flag, so the
					// first TD adds nothing; the text "2" sets the flag again, so the second TD
					// adds the separator. BR keeps the flag, so consecutive BRs each add a line.
					if (t == HTML.Tag.TD || t == HTML.Tag.TH) {
						sb.append("<espacio>");
						readyForNewline = true;
					} else if (t == HTML.Tag.BR) {
						sb.append("<salto>");
						readyForNewline = true;
					} else {
						sb.append("<salto>");
						readyForNewline = false;
					}
				}
			}

			@Override
			public void handleEndTag(final HTML.Tag t, final int pos) {
				// A closing DIV, P or B that follows text also ends the line. Clearing the flag
				// stops the next opening block tag from adding a second, empty line.
				if (readyForNewline
						&& (t == HTML.Tag.DIV || t == HTML.Tag.BR
								|| t == HTML.Tag.P || t == HTML.Tag.B)) {
					sb.append("<salto>");
					readyForNewline = false;
				}
			}

			@Override
			public void handleSimpleTag(HTML.Tag t, final MutableAttributeSet a,
					final int pos) {
				// Tags without content, such as BR, arrive here and are handled as opening tags.
				handleStartTag(t, a, pos);
			}

			// Parser errors and HTML comments are ignored, so malformed markup still yields
			// whatever text was read.
			@Override
			public void handleError(final java.lang.String errorMsg,
					final int pos) {
			}

			@Override
			public void handleComment(char[] data, int pos) {
			}
		};
		URL urlObject = new URL(rutaVoucherHtml);
		URLConnection urlConnection = urlObject.openConnection();

		InputStream inputStream = urlConnection.getInputStream();
		// The body is decoded as UTF-8. Passing true to parse makes the parser ignore charset
		// declarations inside the HTML.
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream, "UTF-8"));

		parserDelegator.parse(bufferedReader, parserCallback, true);

		linea = sb.toString().split("<salto>");
		
	}

	/**
	 * Echoes each line of the URL's body to standard output, decoded with the platform's default
	 * charset.
	 */
	public static void extraerHTMLUrl(String urlString) throws IOException {
		URL url = new URL(urlString);
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				url.openStream()));
		String line;
		while ((line = reader.readLine()) != null) {
			System.out.println(line);
		}
		reader.close();
	}
	
	/**
	 * Opens the file named by nombreArchivoLocal, truncating it, and points the static pw at it,
	 * replacing any writer another instance left there.
	 */
	public void iniciaArchivoLocal() throws IOException {
  		fichero = new FileWriter(nombreArchivoLocal);
  		pw = new PrintWriter(fichero);  		
	}
	
	/**
	 * @return the nombreArchivoLocal
	 */
	public String getNombreArchivoLocal() {
		return nombreArchivoLocal;
	}

	/**
	 * @param nombreArchivoLocal the nombreArchivoLocal to set
	 */
	public void setNombreArchivoLocal(String nombreArchivoLocal) {
		this.nombreArchivoLocal = nombreArchivoLocal;
	}

	/**
	 * @return the rutaVoucherHtml
	 */
	public String getRutaVoucherHtml() {
		return rutaVoucherHtml;
	}

	/**
	 * @param rutaVoucherHtml the rutaVoucherHtml to set
	 */
	public void setRutaVoucherHtml(String rutaVoucherHtml) {
		// Sets the static field, so the new URL applies to every instance.
		ProcesaOrdenHorneado.rutaVoucherHtml = rutaVoucherHtml;
	}

	/**
	 * @return the nombreArchivoVoucher
	 */
	public String getNombreArchivoVoucher() {
		return nombreArchivoVoucher;
	}

	/**
	 * @param nombreArchivoVoucher the nombreArchivoVoucher to set
	 */
	public void setNombreArchivoVoucher(String nombreArchivoVoucher) {
		this.nombreArchivoVoucher = nombreArchivoVoucher;
	}

	/**
	 * @return the nombreImpresora
	 */
	public String getNombreImpresora() {
		return nombreImpresora;
	}

	/**
	 * @param nombreImpresora the nombreImpresora to set
	 */
	public void setNombreImpresora(String nombreImpresora) {
		this.nombreImpresora = nombreImpresora;
	}

	/**
	 * Replaces accented letters and common HTML entities with plain ASCII letters, and
	 * non-breaking space entities with ordinary spaces. For example, "Piña&nbsp;grande" becomes
	 * "Pina grande".
	 */
	public static String removeCaracteres(String input) { 
        
        // Cadena de caracteres original a sustituir.
		String original = "àáäèéëìíïòóöùúüñÀÁÄÈÉËÌÍÏÒÓÖÙÚÜÑçÇº"; 
		
		// Cadena de caracteres ASCII que reemplazarán los originales.
		String ascii = "aaaeeeiiiooouuunAAAEEEIIIOOOUUUNcCo"; 
		String output = input;
		
		// original and ascii are paired by position and must stay the same length. Each character
		// found is replaced everywhere at once; for example, 'ñ' at position 15 maps to 'n' at
		// position 15.
		for (int i=0; i<original.length(); i++) { 
			// Si no se encuentra el caracteres a reemplazar no lo
			// reemplaza. Por lo que se puede mandar cadenas con
			// caracteres 'imposibles'.
			output = output.replace(original.charAt(i), ascii.charAt(i));
		}
		output = output.replace("º", "o");
		// The forms with a semicolon must be replaced before the forms without one. In the other
		// order "&aacute;" would become "a;".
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

		// Non-breaking space entities become ordinary spaces, again replacing the form with a
		// semicolon before the form without one.
		output = output.replace("&nbsp;", " ");
		output = output.replace("&nbsp", " ");
		
		output = output.replace("&Oacute;", "O");
		output = output.replace("&Oacute", "O");
		output = output.replace("Âº", "o");
		
		output = output.replace("Ã“", "O");
		output = output.replace("\u00c2\u00a0", " ");
						
		// Se muestra el String con sus respectivos cambios.
		return output; 
		
	}
	
	
	/**
	 * Writes one line to the shared pw. PrintWriter never throws IOException, so a failed write
	 * shows up only through checkError.
	 */
	public static void escribirCadena(String cadena){
		
		pw.println(cadena);
		
	}
	
	/**
	 * Text buffered in the writer reaches the disk on close, so this should run after the last
	 * write and before imprimirArchivo opens the file.
	 */
	public void cerrarArchivo() throws IOException {
  		
		fichero.close();
		
	}
	
	/**
	 * Left-pads cadena so it sits in the middle of longitudLinea columns; only leading spaces are
	 * added. Example: "TOTAL" (5 characters) on 40 columns gives completar = 35 / 2 = 17 and width
	 * 22, so 17 spaces then "TOTAL". A string longer than the line gets a width below its own
	 * length and comes back unchanged; if format throws, the trace is printed and the input is
	 * returned.
	 */
	public static String centraLinea(String cadena, int longitudLinea) {

		String lsCadena = cadena;
		int tamanioCadena = 0;
		int completar = 0;
		int valor = 0;

		try {

			tamanioCadena = lsCadena.length();
			completar = (longitudLinea - tamanioCadena) / 2;

			valor = tamanioCadena + completar;
			lsCadena = String.format("%1$" + valor + "s", lsCadena);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return lsCadena;

	}
	
	// para mas de 34 caracteres
		public static void escribirCadenaLargaTitulo(String cadena) {
			
			// Word-wraps cadena to 34 columns and prints straight into pw. While more than 34
			// characters remain, it scans the first 34 backwards for the last space, prints the
			// text before that space and drops the space; if there is no space, it prints a hard
			// 34-character piece. Example: 50 characters whose last space in the first 34 is at
			// index 30 print as 30 characters, then the remaining 19.
			String linea = cadena;
			String lineaAux = linea;
			String valor = null;
			String a = null;
			try {
				// separar la cadena en varios segmentos para multiple pasada
				while (!(lineaAux.length() > 34) == false) {
					valor = lineaAux.substring(0, 34);
					// buscar el primer espacio posible de las mayores
					boolean cortado = false;
					for (int n = valor.length() - 1; n >= 0; n--) {
						char c = valor.charAt(n);
						a = Character.toString(c);
						if (a.equals(" ")) {
							// borrar la cadena desde el espacio hacia atras para
							// que se traten de mostrar las palabras completas
							linea = lineaAux.substring(0, n);
							pw.println(linea);
							lineaAux = lineaAux.substring(n + 1, lineaAux.length());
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
				pw.println(linea);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		 //para mas de 42 caracteres
		static public void escribirCadenaLargaDetalle(String cadena) {
			// Same wrapping as escribirCadenaLargaTitulo, but at 42 columns.
			String linea = cadena;
			String lineaAux = linea;
			String valor = null;
			String a = null;
			try {
				// separar la cadena en varios segmentos para multiple pasada
				while (!(lineaAux.length() > 42) == false) {
					valor = lineaAux.substring(0, 42);
					// buscar el primer espacio posible de las mayores
					boolean cortado = false;
					for (int n = valor.length() - 1; n >= 0; n--) {
						char c = valor.charAt(n);
						a = Character.toString(c);
						if (a.equals(" ")) {
							// borrar la cadena desde el espacio hacia atras para
							// que se traten de mostrar las palabras completas
							linea = lineaAux.substring(0, n);
							pw.println(linea);
							lineaAux = lineaAux.substring(n + 1, lineaAux.length());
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

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
	/**
	 * Sends the local file to the printer as raw bytes with the autosense flavor. If the file
	 * cannot be opened the method sets imprimio to 0 and returns early.
	 */
	public void imprimirArchivo() throws PrinterException, PrintException, IOException {

			FileInputStream inputStream = null;
			try {
				inputStream = new FileInputStream(nombreArchivoLocal);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}	
			
		    if (inputStream == null) {
		      imprimio = 0;
		      return;
		    }
	    
		    // -1 means no matching printer has been found yet.
		    int idImpresora = -1;
		    // form of byte data
		    Doc document = new SimpleDoc(inputStream, AUTO, null);
		    HashAttributeSet attributeSet = new HashAttributeSet();	
		    attributeSet.add(new PrinterName(nombreImpresora, null));
		    attributeSet = new HashAttributeSet();
		    // Printers are filtered to those that accept the autosense flavor and report no color
		    // support; the name is matched in the loop below.
		    attributeSet.add(ColorSupported.NOT_SUPPORTED);
		    PrintService[] services = PrintServiceLookup.lookupPrintServices(AUTO, attributeSet);

		    imprimio = 0;
		    
		    // identificar la impresora
		    for (int x = 0; x < services.length; x++) {
		      // Names are compared ignoring case and the loop does not stop at a match, so when
		      // several services share the name, the last one wins.
		      if (services[x].getName().compareToIgnoreCase(nombreImpresora) == 0) {
		        idImpresora = x;
		      }
		    }

		    // With no matching printer nothing is printed and imprimio stays 0. An exception
		    // during print is printed as a stack trace and also leaves it at 0.
		    if (services != null && idImpresora >= 0) {
		      try {
		        DocPrintJob printJob = services[idImpresora].createPrintJob();
		        printJob.print(document, new HashPrintRequestAttributeSet());
		        imprimio = 1;
		      } catch (Exception e) {
		        e.printStackTrace();
		      }
		    }
		    inputStream.close();
	}
	
	
	/**
	 * Deletes the local ticket file and the voucher file; returns 1 if at least one deletion
	 * succeeded and 0 if neither did. Both names must be set, because File rejects a null path
	 * with NullPointerException.
	 */
	public int borrarArchivo() {
			
		int valor = 0;
		File fichero;
		
		fichero = new File(nombreArchivoLocal);
		
   		if (fichero.delete()) {
   			valor = 1;
		}
		
   		fichero = new File(nombreArchivoVoucher);
   		
   		if (fichero.delete()) {
   			valor = 1;
		}
   		
   		return valor;
   		
	}
	
	/**
	 * Writes the entries of linea after linea[0] into the local file, then three blank lines and
	 * the cut sequence. leerUrl and iniciaArchivoLocal must have run first.
	 */
	public static void EscribirArchivo(){
	
    	for (int x = 0; x < linea.length; x++) {
    		if (x >= 1) {    			
	  			// indexOf > 0 requires text before the first "<espacio>", so a line that starts
	  			// with the marker is printed as it is. The second part starts 9 characters after
	  			// the marker, the length of "<espacio>", and keeps any further markers.
	  			if (linea[x].indexOf("<espacio>") > 0) {
	  				String valor1, valor2;
	  				valor1 = linea[x].substring(0, linea[x].indexOf("<espacio>"));
	  				valor2 = linea[x].substring(linea[x].indexOf("<espacio>") + 9,linea[x].length());
	  				String cadena;
	  				// Every layout pads to at least 38 columns. Entry 2 right-aligns both parts (6
	  				// + 32); entry 3 left-aligns the first and right-aligns the second (19 + 19);
	  				// other entries left-align both (9 + 29). Example: "2" and "Item" give "2"
	  				// padded to 9 followed by "Item" padded to 29.
	  				if (x == 2) {
	  					cadena = String.format("%1$6s", valor1);
	  					cadena = cadena + String.format("%1$32s", valor2);
	  				} else if (x == 3) {
	  					cadena = String.format("%1$-19s", valor1);
	  					cadena = cadena + String.format("%1$19s", valor2);
	  				} else {
	  					cadena = String.format("%1$-9s", valor1);
	  					cadena = cadena + String.format("%1$-29s", valor2);
	  				}
	  				String cadenaImp = removeCaracteres(cadena);
	  				escribirCadena(cadenaImp);
	  			} else {
	  				String cadena;
	  				cadena = linea[x];
	  				String cadenaImp;
	  				cadenaImp = removeCaracteres(cadena);
	  				escribirCadena(cadenaImp);
	  			}
    		}        		
    	}
		
    	escribirCadena("");
    	escribirCadena("");
    	escribirCadena("");
    	cortar();
    	
	}
	
	/**
	 * Builds the markup table from linea, starting at entry 2. Each line becomes "<text>", and
	 * each row with three cells becomes its cells joined by "SgmenA". The result is stored in
	 * tabla and also returned.
	 */
	public String EscribirArchivoFormato() {
						
		String cadenaAux = "";
		String cadenatmp = "";
		String cadenaImp2 = "";
		
    	int cant=0;
    	
    	int dato= 0;
    	int a = 1000;
    	
    	// Throws NumberFormatException if CantidadCaracteresDescripcion is null or not numeric.
    	// TamanioLetra is parsed only when a row with three cells appears.
    	int cantidadCaracteres = Integer.parseInt(CantidadCaracteresDescripcion);
    	
    	int band = 0;
    	
    	Configuraciones prcConfiguraciones = new Configuraciones();
    	prcConfiguraciones.getPropiedades();
    	
    	for (int x = 0; x < linea.length; x++) {    		
    		
    		band = 0;
    		String cadena = linea[x];
    				    				   				   
    		if (x >= 2) {    			
	  			if (linea[x].indexOf("<espacio>") > 0) {

	  				// Three parts means exactly two "<espacio>" markers. Rows with any other count
	  				// keep their raw text, markers included, and are wrapped in "<>" further down.
	  				String[] lsdetalle = linea[x].split("<espacio>");
	  				
	  				if (lsdetalle.length == 3){
	  					// Marks the row as already in markup, so the final step does not wrap it
	  					// again.
	  					band = 1;
	  					
	  					// A row is split across lines only when the size is 7 or more and the
	  					// second cell is longer than the width. Example with width 15 and cells
	  					// "2", "PAPAS FRITAS GRANDES", "3.50": the first line is "<2SgmenAPAPAS
	  					// FRITASSgmenA3.50SgmenA>" and the next is "< SgmenAGRANDESSgmenA SgmenA
	  					// >".
	  					if(Integer.parseInt(TamanioLetra) >= 7 && lsdetalle[1].length() > cantidadCaracteres){
	  						
	  								cadenatmp = escribirCadenaLargaDetalleFormato(removeCaracteres(lsdetalle[0].trim()),removeCaracteres
	  										  (lsdetalle[1].trim()),removeCaracteres(lsdetalle[2].trim()),removeCaracteres
	  										  (""));
	  							
	  							cadena = cadenatmp;	  							
	  					
	  					}else{
	  						
	  						// A short row stays on one line, e.g. "<2SgmenAPAPASSgmenA3.50>".
	  						// Character cleanup runs on the joined string, and the SgmenA markers
	  						// pass through it unchanged.
	  						cadenatmp = lsdetalle[0].trim()+"SgmenA"+lsdetalle[1].trim()+"SgmenA"+lsdetalle[2].trim();	  								  						
	  						cadenatmp = removeCaracteres(cadenatmp);
	  						cadenatmp = "<"+cadenatmp+">";	  							 					
	  						cadena = cadenatmp;	
	  						
	  					}
	  				}		
	  				
	  			}
	  			
	  			// Rules that begin with "----" are lengthened by 26 more dashes.
	  			if (cadena.indexOf("----") == 0) {
	  				cadena += "--------------------------";
	  			} 	  			
	  			
	  			String cadenaImp;
				cadenaImp = cadena;
				cadenaImp2 = cadenaImp;
				cadenaImp2 = cadenaImp2.toUpperCase();
				
				// For entry 2, only the last piece of a text longer than 34 characters comes back
				// as "<...>"; the earlier pieces go to pw, so pw must be open when that entry is
				// long.
				if (x == 2) {
	  				cadenaImp = escribirCadenaLargaTitulo2(cadenaImp);
	  			} else if(dato > 45 && cadena.indexOf("----") <0  && cadena.indexOf("SgmenA")<0  && cadena.indexOf("SgmenB")<0  && cadena.indexOf("SgmenC")<0){
	  				cadenaImp = escribirCadenaLargaDetalle2(cadenaImp);	  				
	  				a = x;
	  			} else if (cadenaImp.indexOf("----") == 0){
	  				cadenaImp = "<" + cadenaImp + ">";
	  			} else {
	  					if(band == 0){
	  						 cadenaImp = "<" + cadenaImp + ">";
	  					}
	  			}
				
				
				cadenaAux = cadenaAux + cadenaImp + "\n"; 				
    		}
    		cant = x;
    	}
    	
		cant = cant + 5;
    	
		// Three entries holding only spaces close the table.
		cadenaAux = cadenaAux + "<  >"+"\n"; 				
		cadenaAux = cadenaAux + "<  >"+"\n"; 
		cadenaAux = cadenaAux + "<  >"+"\n";
    	 
    	// impresionFormato and impresionFormatojob pass this value to their page object.
    	tabla = cadenaAux;
    	
    	return cadenaAux;
	}
	
	
/**
 * Wraps cadena at 50 columns with the same rule as the other wrappers, but returns the pieces
 * instead of printing them. Each piece becomes "<tituloQR piece>", separated by newlines, with no
 * newline after the last. Example: 60 characters whose last space in the first 50 is at index 45
 * give a 45-character piece, then a 14-character piece. If an exception occurs, the pieces built
 * so far are returned.
 */
public static String escribirCadenaLargaDetalleTituloQr(String cadena) {
		
			String linea = cadena;
			String lineaAux = linea;
			String linea2 = "";
			String valor = null;
			String a = null;
			try {
				// separar la cadena en varios segmentos para multiple pasada
				while (!(lineaAux.length() > 50) == false) {
					valor = lineaAux.substring(0, 50);
					// buscar el primer espacio posible de las mayores
					boolean cortado = false;
					for (int n = valor.length() - 1; n >= 0; n--) {
						char c = valor.charAt(n);
						a = Character.toString(c);
						if (a.equals(" ")) {
							// borrar la cadena desde el espacio hacia atras para
							// que se traten de mostrar las palabras completas
							linea = lineaAux.substring(0, n);
							
							linea2 += "<" +"tituloQR "+ linea + ">" + "\n";
							
							lineaAux = lineaAux.substring(n + 1, lineaAux.length());
							cortado = true;
							break;
						}
					}
					//sin espacios: se corta en 50 caracteres
					if (!cortado) {
						linea2 += "<" +"tituloQR "+ valor + ">" + "\n";
						lineaAux = lineaAux.substring(50);
					}
				}
				linea = lineaAux;
				linea2 += "<" +"tituloQR "+ linea + ">";
				
				return linea2;

			} catch (Exception e) {
				e.printStackTrace();
				
			}
			return linea2;
}

/**
 * Two-column variant using SgmenB. The first piece is prefixed with desCantidad and later pieces
 * with a space, and the remainder always ends as "< SgmenB...>". When cadena already fits, the
 * loop never runs and desCantidad does not appear in the result.
 */
public  String escribirCadenaLargaDetalleFormato(String desCantidad,String cadena){
		
		
			String linea = cadena;
			String lineaAux = linea;
			String linea2 = "";
			String valor = null;
			String a = null;
			
			int cantidadCaracteres = Integer.parseInt(CantidadCaracteresDescripcion);			 
			
			int contador =0; 
			
			
			try {
				// separar la cadena en varios segmentos para multiple pasada
				while (!(lineaAux.length() > cantidadCaracteres) == false) {
					valor = lineaAux.substring(0, cantidadCaracteres);
					// buscar el primer espacio posible de las mayores
					boolean cortado = false;
					for (int n = valor.length() - 1; n >= 0; n--) {
						char c = valor.charAt(n);
						a = Character.toString(c);
						if (a.equals(" ")) {
							// borrar la cadena desde el espacio hacia atras para
							// que se traten de mostrar las palabras completas
							linea = lineaAux.substring(0, n);

							if(contador==0){
								linea2 += "<"+ desCantidad+ "SgmenB"+linea+">" + "\n";	
								contador++;
							}else{
								linea2 += "< " + "SgmenB"+linea + ">" + "\n";
							}	
							
														
							lineaAux = lineaAux.substring(n + 1, lineaAux.length());
							cortado = true;
							break;
						}
					}
					//sin espacios: se corta en el limite
					if (!cortado) {
						linea = valor;
						if(contador==0){
							linea2 += "<"+ desCantidad+ "SgmenB"+linea+">" + "\n";
							contador++;
						}else{
							linea2 += "< " + "SgmenB"+linea + ">" + "\n";
						}
						lineaAux = lineaAux.substring(cantidadCaracteres);
					}
				}
				linea = lineaAux;
								
			
				linea2 += "< " + "SgmenB"+linea + ">";
				
				return linea2;
				
			} catch (Exception e) {
				e.printStackTrace();
				
			}
			return linea2;
			
		
	}

/**
 * Four-column variant used by EscribirArchivoFormato. The first piece carries desCantidad, pUnit
 * and total in SgmenA columns, while continuation pieces leave the first, third and fourth columns
 * blank. The caller uses it only when the text is longer than the width, so its first line always
 * carries those columns.
 */
public  String escribirCadenaLargaDetalleFormato(String desCantidad,String cadena,String pUnit,String total){
	
	
	String linea = cadena;
	String lineaAux = linea;
	String linea2 = "";
	String valor = null;
	String a = null;
	
	int cantidadCaracteres = Integer.parseInt(CantidadCaracteresDescripcion);			 
	
	int contador =0; 
	
	
	try {
		// separar la cadena en varios segmentos para multiple pasada
		while (!(lineaAux.length() > cantidadCaracteres) == false) {
			valor = lineaAux.substring(0, cantidadCaracteres);
			// buscar el primer espacio posible de las mayores
			boolean cortado = false;
			for (int n = valor.length() - 1; n >= 0; n--) {
				char c = valor.charAt(n);
				a = Character.toString(c);
				if (a.equals(" ")) {
					// borrar la cadena desde el espacio hacia atras para
					// que se traten de mostrar las palabras completas
					linea = lineaAux.substring(0, n);

					if(contador==0){
						linea2 += "<"+ desCantidad+ "SgmenA"+linea+"SgmenA"+pUnit+"SgmenA"+total+">" + "\n";	
						contador++;
					}else{
						linea2 += "< " + "SgmenA"+linea + "SgmenA "+"SgmenA "+">" + "\n";
					}	
					
												
					lineaAux = lineaAux.substring(n + 1, lineaAux.length());
					cortado = true;
					break;
				}
			}
			//sin espacios: se corta en el limite
			if (!cortado) {
				linea = valor;
				if(contador==0){
					linea2 += "<"+ desCantidad+ "SgmenA"+linea+"SgmenA"+pUnit+"SgmenA"+total+">" + "\n";
					contador++;
				}else{
					linea2 += "< " + "SgmenA"+linea + "SgmenA "+"SgmenA "+">" + "\n";
				}
				lineaAux = lineaAux.substring(cantidadCaracteres);
			}
		}
		linea = lineaAux;
		
		linea2 += "< " + "SgmenA"+linea + "SgmenA "+"SgmenA "+">";
		
		return linea2;
		
	} catch (Exception e) {
		e.printStackTrace();
		
	}
	return linea2;
	

}

/**
 * Wraps at 34 columns like escribirCadenaLargaTitulo, printing every piece except the last to pw;
 * the last piece, which fits in 34 characters, is returned as "<piece>". A text of 34 characters
 * or fewer writes nothing to pw.
 */
public static String escribirCadenaLargaTitulo2(String cadena){
	
	
	String linea = cadena;
	String lineaAux = linea;
	String linea2 = "";
	String valor = null;
	String a = null;
	try {
		// separar la cadena en varios segmentos para multiple pasada
		while (!(lineaAux.length() > 34) == false) {
			valor = lineaAux.substring(0, 34);
			// buscar el primer espacio posible de las mayores
			boolean cortado = false;
			for (int n = valor.length() - 1; n >= 0; n--) {
				char c = valor.charAt(n);
				a = Character.toString(c);
				if (a.equals(" ")) {
					// borrar la cadena desde el espacio hacia atras para
					// que se traten de mostrar las palabras completas
					linea = lineaAux.substring(0, n);
					pw.println(linea);		
					
					lineaAux = lineaAux.substring(n + 1, lineaAux.length());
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
			
	} catch (Exception e) {
		e.printStackTrace();
	}		
	
	 linea2 += "<" +  linea  + ">";
	 
	 return linea2;
	
	
}

/**
 * Same as escribirCadenaLargaTitulo2, but at 42 columns.
 */
static public String escribirCadenaLargaDetalle2(String cadena){
	
	
	String linea = cadena;
	String lineaAux = linea;
	String linea2 = "";
	String valor = null;
	String a = null;
	
	try {
		// separar la cadena en varios segmentos para multiple pasada
		while (!(lineaAux.length() > 42) == false) {
			valor = lineaAux.substring(0, 42);
			// buscar el primer espacio posible de las mayores
			boolean cortado = false;
			for (int n = valor.length() - 1; n >= 0; n--) {
				char c = valor.charAt(n);
				a = Character.toString(c);
				if (a.equals(" ")) {
					// borrar la cadena desde el espacio hacia atras para
					// que se traten de mostrar las palabras completas
					linea = lineaAux.substring(0, n);
					pw.println(linea);
					lineaAux = lineaAux.substring(n + 1, lineaAux.length());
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
		
	
		linea2 += "<" +  linea  + ">";
		
		return linea2;
		
	} catch (Exception e) {
		e.printStackTrace();
		
	}
	
	return linea2;
	
}

/**
 * Starts from the printer's default page and requests an imageable area at the origin with the
 * full width and the page height plus 1000 units of 1/72 inch. validatePage then adjusts this to
 * what the printer permits.
 */
private static PageFormat getMinimumMarginPageFormat(PrinterJob job) {
    PageFormat pf0 = job.defaultPage();
    
    PageFormat pf1 = (PageFormat) pf0.clone();
    Paper p = pf0.getPaper();
    p.setImageableArea(0, 0, pf0.getWidth(), pf0.getHeight() + 1000);
    pf1.setPaper(p);
    PageFormat pf2 = job.validatePage(pf1);
    return pf2;
}

	/**
	 * Renders tabla as one IntroPageOrden page and prints it on the installed service whose name
	 * matches nombreImpresora, ignoring case, with the last match winning. TamanioLetra is parsed
	 * before the try, so a non-numeric size propagates out of the method, while a failure while
	 * printing only leaves imprimio at 0.
	 */
	public void impresionFormato() throws Exception {
			
		int idImpresora = -1;
		
		PrinterJob printJob = PrinterJob.getPrinterJob();
		Book book = new Book();
		IntroPageOrden pagina = new IntroPageOrden();
		pagina.setTabla(tabla);
		pagina.setFuente(FuenteLetra);
		pagina.setTamanio(Integer.parseInt(TamanioLetra));
		book.append(pagina, getMinimumMarginPageFormat(printJob));
	
		printJob.setPageable(book);
		
	    PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
	     
	    HashAttributeSet aset = new HashAttributeSet();
	    services = PrintServiceLookup.lookupPrintServices( null, aset );
	    
	    PrintService[] printers;
	    
        printers = PrintServiceLookup.lookupPrintServices( null, aset );
	    
        imprimio = 0;
	    
		//identificar la impresora
	    for( int x = 0; x < services.length; x++ ){
	      if(printers[x].getName().compareToIgnoreCase(nombreImpresora) == 0){
	        idImpresora = x;
	      }
	    }
	    
	    if( services != null && idImpresora >= 0 ){
		      try{
		    	printJob.setPrintService(printers[idImpresora]);
		    	printJob.print();
		    	
		        imprimio = 1;
		      }catch(Exception e){
		        e.printStackTrace();
		        
		      }
		    }		
		
	}
	
	/**
	 * Like impresionFormato, but renders with IntroPageOrdenHorneado and considers only autosense,
	 * no-color printers. The page is built inside the try and only after a printer has matched, so
	 * a non-numeric TamanioLetra is caught and leaves imprimio at 0.
	 */
	public void impresionFormatojob() throws Exception {
		
		int idImpresora = -1;

		imprimio = 0;
		
	    HashAttributeSet aset = new HashAttributeSet();
	    
	    aset.add( new PrinterName( nombreImpresora , null ) );
	    aset = new HashAttributeSet();
	    aset.add( ColorSupported.NOT_SUPPORTED );
	    PrintService[] services = PrintServiceLookup.lookupPrintServices( AUTO, aset );
	    
		//identificar la impresora
	    for( int x = 0; x < services.length; x++ ){
	      if(services[x].getName().compareToIgnoreCase(nombreImpresora) == 0){
	        idImpresora = x;
	      }
	    }
	    
		if (services != null && idImpresora >= 0) {
			try {
				PrinterJob printJob = PrinterJob.getPrinterJob();
				Book book = new Book();
				IntroPageOrdenHorneado pagina = new IntroPageOrdenHorneado();
				
				pagina.setTabla(tabla);	
				
				pagina.setFuente(FuenteLetra);
				pagina.setTamanio(Integer.parseInt(TamanioLetra));
				
				book.append(pagina, getMinimumMarginPageFormat(printJob));
				printJob.setPageable(book);
				printJob.setPrintService(services[idImpresora]);
				printJob.print();		
				
		        imprimio = 1;
				
			} catch (Exception e) {
				e.printStackTrace();

			}
		}		
		
	}
	
	/**
	 * Captures the text that printStackTrace would print and returns it as a string.
	 */
	public static String getStackTrace(final Throwable aThrowable) {
	    final Writer result = new StringWriter();
	    final PrintWriter printWriter = new PrintWriter(result);
	    aThrowable.printStackTrace(printWriter);
	    return result.toString();
	}
		
}
