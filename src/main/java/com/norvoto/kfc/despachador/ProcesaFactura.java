/*
 * Turns an HTML receipt fetched from a URL into printer output by one of two routes. leerUrl
 * parses the page into the shared static linea array, breaking it at block and line-break tags and
 * joining table cells with an <espacio> marker. In the plain-text route, EscribirArchivo lays each
 * line out in fixed-width columns and writes it through the static pw that iniciaArchivoLocal
 * opens; imprimirArchivo then sends that file's bytes to a named print service. In the rendered
 * route, EscribirArchivoFormato or EscribirArchivoFormato3 builds a string of <...> lines with
 * Sgmen column markers into tabla, and impresionFormato or impresionFormatojob hand it to
 * IntroPageFactura for printing through a PrinterJob. linea, pw and the HTML address are static,
 * so all instances share them, and leerUrl must run before either writer.
 */
package com.norvoto.kfc.despachador;

import com.norvoto.kfc.despachador.formateado.IntroPageFactura;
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
import java.util.Properties;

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
import javax.swing.text.html.HTML.Tag;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

public class ProcesaFactura {
	
	/**
	 * Opened by iniciaArchivoLocal over nombreArchivoLocal and closed by cerrarArchivo; pw writes
	 * through it.
	 */
	private FileWriter fichero = null;
	/**
	 * Static sink shared by every static writing helper. It stays null until iniciaArchivoLocal
	 * runs, so cortar, escribirCadena and EscribirArchivo throw NullPointerException if called
	 * earlier.
	 */
	private static PrintWriter pw = null;
	private String  nombreArchivoLocal = null;   
	/**
	 * Static, so setRutaFacturaHtml on any instance changes the address that leerUrl reads for all
	 * of them.
	 */
	private static String rutaVoucherHtml = null;
	private String NombreArchivoVoucher = null;
	private String nombreImpresora = null; 
	/**
	 * Used both to filter print services during lookup and as the flavor of the file document that
	 * imprimirArchivo sends.
	 */
	public static DocFlavor AUTO = DocFlavor.INPUT_STREAM.AUTOSENSE;
	
	/**
	 * Filled by leerUrl with one entry per <salto> break. Every writer skips entries 0 and 1, and
	 * some fixed indexes (2, 4, 7, 10) get special layout.
	 */
	public static String[] linea;
	/**
	 * Markup built by EscribirArchivoFormato or EscribirArchivoFormato3 and given to
	 * IntroPageFactura by both impresion methods.
	 */
	public String tabla;
	/**
	 * Outcome flag of the last print call. Each print method sets it to 0 and sets it to 1 only
	 * after the print call returns without an exception.
	 */
	private int Imprimio;
	/**
	 * Font size and description width are held as strings and parsed with Integer.parseInt where
	 * used, so a non-numeric value throws NumberFormatException at that point.
	 */
	private String FuenteLetra;
	private String TamanioLetra;
	private String cantidad_Caracteres_Descripcion;
	
	private EscribeLog prcEscribirlog;
	
	
	
	public String getCantidadCaracteresDescripcion() {
		return cantidad_Caracteres_Descripcion;
	}
	public void setCantidadCaracteresDescripcion(
			String cantidad_Caracteres_Descripcion) {
		this.cantidad_Caracteres_Descripcion = cantidad_Caracteres_Descripcion;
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
	public int getImprimio() {
		return Imprimio;
	}
	public void setImprimio(int imprimio) {
		Imprimio = imprimio;
	}
	
	
	/**
	 * Writes ESC followed by 'm', an ESC/POS paper-cut command, with no line break after it.
	 */
	public static void cortar(){
		char[] ESC_CUT_PAPER = new char[]{ 0x1B, 'm' };
		pw.write( ESC_CUT_PAPER );
	}
	/**
	 * Same cut command, preceded by four empty lines.
	 */
	public static void cortarFormato(){
		char[] ESC_CUT_PAPER = new char[]{ 0x1B, 'm' };
		pw.println("");
		pw.println("");
		pw.println("");
		pw.println("");
		pw.write( ESC_CUT_PAPER );
		
	}
	
	
	/**
	 * Reads rutaVoucherHtml as UTF-8 and parses it with the Swing HTML parser, replacing linea
	 * with the collected text split at each <salto> marker. Text chunks are trimmed and joined
	 * with no separator, so words held in separate chunks run together. setRutaFacturaHtml must be
	 * called first; a bad address or a failed connection propagates as IOException.
	 */
	public static void leerUrl() throws IOException{
		
		final StringBuilder sb = new StringBuilder();
		final ParserDelegator parserDelegator = new ParserDelegator(); 
		final HTMLEditorKit.ParserCallback parserCallback = new HTMLEditorKit.ParserCallback() { 
			// Becomes true once text has arrived since the last block break. Both markers depend
			// on it, so elements with no text before them add nothing.
			public boolean readyForNewline; 
			public boolean readyth;
			@Override
			public void handleText(final char[] data, final int pos) { 
				String s = new String(data); 
				sb.append(s.trim()); 
				this.readyForNewline = true; 
				this.readyth = true; 
			}  

	        @Override 
	        public void handleStartTag(HTML.Tag t, MutableAttributeSet a, final int pos) { 
	         // Example: after earlier text, <tr><td>1</td><td>Pollo</td> gives <salto> for TR,
	         // which clears the flag. The first TD adds nothing, "1" sets the flag, and the second
	         // TD adds <espacio>, giving "1<espacio>Pollo". A row therefore never starts with the
	         // marker.
	         if (this.readyForNewline && (t == Tag.DIV || t == Tag.BR || t == Tag.P || t == Tag.B || t == Tag.TR || t == Tag.TD  || t == Tag.TH )) 
	         { 
	        	 if (t == Tag.TD || t == Tag.TH){
	        		 sb.append("<espacio>"); 
	        		 this.readyForNewline = true;
	        	 }
	        	 else{
	        		 // BR leaves the flag set, so each consecutive <br> produces its own empty
	        		 // line.
	        		 if (t == Tag.BR) 
		        	 {  
		        		 sb.append("<salto>"); 
		        		 this.readyForNewline = true;
		        	 }
		        	 else{
		        		 // Other block tags clear the flag, so their matching end tag does not add
		        		 // a second break.
		        		 sb.append("<salto>"); 
		        		 this.readyForNewline = false; 
		        	 }
	        		 
	        	 }
		        
	         } 
	        } 
	        @Override 
	        public void handleEndTag(final Tag t, final int pos) { 
	        	// Closes a line only if text arrived since the last break. For example,
	        	// <p>Hola</p> yields "Hola<salto>" once.
	        	if(this.readyForNewline && ((t == Tag.DIV || t == Tag.BR || t == Tag.P || t == Tag.B)))
	        	{
	        		sb.append("<salto>"); 
	        		this.readyForNewline = false; 
	        	}
	        	
	         
	        }
	        @Override 
	         public void handleSimpleTag(final Tag t, final MutableAttributeSet a, final int pos) {
	          // Empty tags such as <br> reach the callback here; forwarding them gives them the
	          // start-tag handling above.
	          handleStartTag(t, a, pos); 
	         }  
	        @Override 
	         public void handleComment(final char[] data, final int pos) {}
	        @Override 
	         public void handleError(final String errMsg, final int pos) {} 
		};
		URL urlObject = new URL(ProcesaFactura.rutaVoucherHtml);
		URLConnection urlConnection = urlObject.openConnection();
		InputStream inputStream = urlConnection.getInputStream();
				
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8")); 
		// The true argument makes the parser ignore any charset declared inside the page, so the
		// UTF-8 decoding of the reader stands.
		parserDelegator.parse(bufferedReader, parserCallback, true);
		// If no break was emitted, linea has a single entry, and the writers, which start at index
		// 2, output only their trailing lines.
		linea = sb.toString().split("<salto>");
	}
	
	
	/**
	 * Creates or truncates the file named by nombreArchivoLocal and points the shared pw at it. It
	 * must follow setNombreArchivoLocal and precede any static writer.
	 */
	public void iniciaArchivoLocal() throws IOException{
		fichero = new FileWriter(nombreArchivoLocal);
		pw = new PrintWriter(fichero);	
	}
	
	public String getNombreArchivoLocal() {
		return nombreArchivoLocal;
	}
	public void setNombreArchivoLocal(String nombreArchivoLocal) {
		this.nombreArchivoLocal = nombreArchivoLocal;
	}
	public String getRutaFacturaHtml() {
		return rutaVoucherHtml;
	}
	public void setRutaFacturaHtml(String rutaVoucherHtml) {
		ProcesaFactura.rutaVoucherHtml = rutaVoucherHtml;
	}
	public String getNombreArchivoFactura() {
		return NombreArchivoVoucher;
	}
	public void setNombreArchivoFactura(String nombreArchivoVoucher) {
		NombreArchivoVoucher = nombreArchivoVoucher;
	}
	public String getNombreImpresora() {
		return nombreImpresora;
	}
	public void setNombreImpresora(String nombreImpresora) {
		this.nombreImpresora = nombreImpresora;
	}
	
	
	/**
	 * Reduces accented letters and named HTML entities, with or without the semicolon, to plain
	 * ASCII. The two literals below are paired by index and each has 35 characters, so a letter
	 * added to one needs its replacement at the same position in the other. Example: "Ñandú
	 * &ntilde;" becomes "Nandu n".
	 */
	public static String removeCaracteres(String input) {
 
	    // Cadena de caracteres original a sustituir.
	    String original = "àáäèéëìíïòóöùúüñÀÁÄÈÉËÌÍÏÒÓÖÙÚÜÑçÇº";
	    // Cadena de caracteres ASCII que reemplazarán los originales.
	    String ascii = "aaaeeeiiiooouuunAAAEEEIIIOOOUUUNcCo";
	    String output = input;
	    for (int i=0; i<original.length(); i++) {
	        // Reemplazamos los caracteres especiales.
	        output = output.replace(original.charAt(i), ascii.charAt(i));
	    }//for i
	 
	    output = output.replace("º", "o");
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
	    
	    // These run after the forms with ';'. Otherwise "&aacute;" would become "a;" instead of
	    // "a".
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
	    // Non-breaking spaces, as an entity or otherwise, become ordinary spaces so they print as
	    // blanks.
	    output = output.replace("&nbsp;"," ");
	    output = output.replace("&nbsp"," ");
	    output = output.replace("&Oacute;","O");
	    output = output.replace("&Oacute","O");
	    output = output.replace("Âº","o");
	    output = output.replace("Ã“","O");
	    output = output.replace("\u00c2\u00a0", " ");
	    
	    return output;
	}//removeCaracteres
	
	/**
	 * Writes one line ending in the platform line separator.
	 */
	public static void escribirCadena(String cadena) {
		pw.println(cadena);
	}
	
	/**
	 * Closes only fichero. Closing it flushes text still buffered in its encoder, so the file is
	 * complete only after this call.
	 */
	public void cerrarArchivo() throws IOException{
		fichero.close();
	}
	
	/**
	 * Right-pads on the left so the text sits in the middle of longitudLinea. Example: "HOLA" with
	 * 45 gives completar (45-4)/2 = 20 and format width 24, so 20 spaces precede it. A null input
	 * or any formatting failure prints a stack trace and returns the input as it was.
	 */
	public static String centraLinea(String cadena,int longitudLinea){
		String lsCadena = cadena;
		int tamanioCadena = 0; 
		int completar = 0;
		int valor = 0;
		try {
			tamanioCadena = lsCadena.length(); 
			completar = ( longitudLinea -  tamanioCadena) / 2;
			valor = tamanioCadena + completar;
						
			// When the text is longer than longitudLinea, the computed width is below its length,
			// so the text comes back unpadded.
			lsCadena = String.format("%1$" + valor + "s", lsCadena);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return lsCadena;
	}
	
	/**
	 * Writes text to pw in lines of at most 34 characters. Each line breaks at the last space
	 * inside the first 34 characters, and that space is dropped; a run of 34 characters with no
	 * space is cut there. Example: a 40-character title with spaces at 20 and 35 prints the first
	 * 20 characters, then the remaining 19.
	 */
	public static void escribirCadenaLargaTitulo(String cadena) {
		String linea =cadena; 
		String lineaAux =linea; 
		String valor = null;
		String caracter = null;
		try{			
			while(lineaAux.length() > 34){
				valor = lineaAux.substring(0, 34); 
				boolean cortado = false;
				// Scans backward so the longest piece that fits is kept; a space at index 0 still
				// moves forward by one character.
				for (int n= valor.length() - 1; n >= 0;n--){
					char c = valor.charAt(n);
					caracter = Character.toString(c);
					if (caracter.equals(" ")) {
						linea =lineaAux.substring(0, n); 
						pw.println(linea);
						lineaAux =lineaAux.substring(n + 1, lineaAux.length());
						cortado = true;
						break;
					}//if caracter = " "
				}//for int n
				//sin espacios: se corta en 34 caracteres
				if (!cortado) {
					pw.println(valor);
					lineaAux = lineaAux.substring(34);
				}
			}//while lineaAux.legth > 
			linea = lineaAux;
			pw.println(linea);
			
		}catch(Exception e){
			e.printStackTrace();
	    }
	}
	
	
	/**
	 * Same breaking rule at 45 characters, but returns the pieces as <...> lines joined by
	 * newlines instead of printing them. Wrapped pieces shorter than 44 are centred on 44, and the
	 * last piece on 45. On an exception it returns what was built so far.
	 */
	public static String escribirCadenaLargaTitulo2(String cadena) {
		String linea =cadena; 
		String lineaAux =linea; 
		String linea2 = "";
		String valor = null;
		String caracter = null;
		try{			
			while(lineaAux.length() > 45){
				valor = lineaAux.substring(0, 45); 
				boolean cortado = false;
				for (int n= valor.length() - 1; n >= 0;n--){
					char c = valor.charAt(n);
					caracter = Character.toString(c);
					if (caracter.equals(" ")) {
						linea =lineaAux.substring(0, n); 
						if (linea.length() < 44){
							
							linea = centraLinea(linea, 44);
						}
						
						linea2 += "<" + linea + ">" + "\n";
						
						lineaAux =lineaAux.substring(n + 1, lineaAux.length());
						cortado = true;
						break;
					}//if caracter = " "
				}//for int n
				//sin espacios: se corta en 45 caracteres
				if (!cortado) {
					linea2 += "<" + valor + ">" + "\n";
					lineaAux = lineaAux.substring(45);
				}
			}//while lineaAux.legth > 
			linea = lineaAux;
			if (linea.length() < 45){
				linea = centraLinea(linea, 45);
			}			
			linea2 += "<" + linea + ">";
			return(linea2);
		}catch(Exception e){
			e.printStackTrace();
			return(linea2);
	    }
	}
	
	/**
	 * Wraps at 50 characters into <...> lines joined by newlines, without centring. For example,
	 * 120 characters with no spaces give pieces of 50, 50 and 20.
	 */
	public static String escribirCadenaLargaDetalle2(String cadena) {
		String linea =cadena; 
		String lineaAux =linea; 
		String linea2 = "";
		String valor = null;
		String caracter = null;
		try{			
			while(lineaAux.length() > 50){
				valor = lineaAux.substring(0, 50); 
				boolean cortado = false;
				for (int n= valor.length() - 1; n >= 0;n--){
					char c = valor.charAt(n);
					caracter = Character.toString(c);
					if (caracter.equals(" ")) {
						linea =lineaAux.substring(0, n); 
						linea2 += "<" + linea + ">" + "\n";
						lineaAux =lineaAux.substring(n + 1, lineaAux.length());
						cortado = true;
						break;
					}//if caracter = " "
				}//for int n
				//sin espacios: se corta en 50 caracteres
				if (!cortado) {
					linea2 += "<" + valor + ">" + "\n";
					lineaAux = lineaAux.substring(50);
				}
			}//while lineaAux.legth > 
			linea = lineaAux;
			linea2 += "<" + linea + ">";
			return(linea2);
		}catch(Exception e){
			e.printStackTrace();
			return(linea2);
	    }
	}
	
	/**
	 * Wraps at 50 like escribirCadenaLargaDetalle2, but each line opens with "<tituloQR " so the
	 * renderer can tell these lines apart.
	 */
	public static String escribirCadenaLargaDetalleTituloQr(String cadena) {
		String linea =cadena; 
		String lineaAux =linea; 
		String linea2 = "";
		String valor = null;
		String caracter = null;
		try{			
			while(lineaAux.length() > 50){
				valor = lineaAux.substring(0, 50); 
				boolean cortado = false;
				for (int n= valor.length() - 1; n >= 0;n--){
					char c = valor.charAt(n);
					caracter = Character.toString(c);
					if (caracter.equals(" ")) {
						linea =lineaAux.substring(0, n); 
						linea2 += "<tituloQR " + linea + ">" + "\n";
						lineaAux =lineaAux.substring(n + 1, lineaAux.length());
						cortado = true;
						break;
					}//if caracter = " "
				}//for int n
				//sin espacios: se corta en 50 caracteres
				if (!cortado) {
					linea2 += "<tituloQR " + valor + ">" + "\n";
					lineaAux = lineaAux.substring(50);
				}
			}//while lineaAux.legth > 
			linea = lineaAux;
			linea2 += "<tituloQR " + linea + ">";
			return(linea2);
		}catch(Exception e){
			e.printStackTrace();
			return(linea2);
	    }
	}
	
	
	/**
	 * Prints to pw in lines of at most 42 characters, using the same backward space search and the
	 * same hard cut when a piece has no space.
	 */
	public static void escribirCadenaLargaDetalle(String cadena) {
		String linea =cadena; 
		String lineaAux =linea; 
		String valor = null;
		String caracter = null;
		try{			
			while(lineaAux.length() > 42){
				valor = lineaAux.substring(0, 42); 
				boolean cortado = false;
				for (int n= valor.length() - 1; n >= 0;n--){
					char c = valor.charAt(n);
					caracter = Character.toString(c);
					if (caracter.equals(" ")) {
						linea =lineaAux.substring(0, n); 
						pw.println(linea);
						lineaAux =lineaAux.substring(n + 1, lineaAux.length());
						cortado = true;
						break;
					}//if caracter = " "
				}//for int n
				//sin espacios: se corta en 42 caracteres
				if (!cortado) {
					pw.println(valor);
					lineaAux = lineaAux.substring(42);
				}
			}//while lineaAux.legth > 
			linea = lineaAux;
			pw.println(linea);
			
		}catch(Exception e){
			e.printStackTrace();
	    }
	}
	
	
	/**
	 * Sends the local file's bytes, flavor autodetected, to the service named nombreImpresora,
	 * ignoring case. Only services that report no colour support are searched. If the file cannot
	 * be opened, Imprimio is set to 0 and the method returns.
	 */
	public void imprimirArchivo() throws PrinterException, PrintException, IOException{

        FileInputStream fileInputStream = null;
        try {
			fileInputStream = new FileInputStream(nombreArchivoLocal);
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
		}

        if (fileInputStream == null) {
            Imprimio = 0;
            return;
        }
        // The loop below keeps the index of the last service whose name matches, ignoring case; -1
        // means none matched and nothing is printed.
        int idImpresora = -1;
        Doc document = new SimpleDoc(fileInputStream, AUTO, null);
        
        //*******Seleccionar impresora *********
        
        HashAttributeSet attributeSet1 = new HashAttributeSet();
        attributeSet1 = new HashAttributeSet();
        attributeSet1.add(new PrinterName(this.nombreImpresora, null));

        //*******Seleccionar impresora monocromatica*********
        
        HashAttributeSet atributos = new HashAttributeSet();
    	// Only services that report no colour support are returned, so a colour printer with the
    	// right name is not found.
    	atributos.add(ColorSupported.NOT_SUPPORTED);
        
        PrintService[] printService = PrintServiceLookup.lookupPrintServices(AUTO,atributos);
        Imprimio = 0;
    	for (int x = 0;x < printService.length;x++)
		{
			if (printService[x].getName().compareToIgnoreCase(this.nombreImpresora) == 0)
			{
				idImpresora = x;
			}
		}
        if (printService != null && idImpresora >= 0) {
            DocPrintJob printJob = printService[idImpresora].createPrintJob();
            try {
            	
                   // Imprimio becomes 1 only if print returns; any exception from it is printed
                   // and Imprimio stays 0.
                   printJob.print(document, new HashPrintRequestAttributeSet());
                   Imprimio = 1;
            } catch (Exception e) {
                e.printStackTrace();
             }
        }
        // Closes the stream whether or not a job was created.
        fileInputStream.close();        
    }   
	
	/**
	 * Deletes both the local text file and the file named by NombreArchivoVoucher. It returns 1 if
	 * either deletion succeeded and 0 if neither did. A null name makes the File constructor throw
	 * NullPointerException.
	 */
	public int borrarArchivo(){		
		File fichero = new File (nombreArchivoLocal);
		int valor = 0;
		if(fichero.delete()){
			valor = 1;
		}
		fichero = new File (NombreArchivoVoucher);
		if(fichero.delete()){
			valor = 1;
		}
		return valor;
		
	}
	
	/**
	 * Writes linea from entry 2 on to pw as fixed-width text, then three empty lines and the cut
	 * command. Rows with cells are split on <espacio> and laid out by cell count; rows with 3 or
	 * more than 4 cells keep their raw text, markers included.
	 */
	public static void EscribirArchivo(){
		
		String cadenatmp="";
		String cadena = "";
		String cadenaImp = "";
		String Cadena = "";
		
		for (int x = 0;x < linea.length;x++)
		{	
			cadena = linea[x];			
			
			if (x >=2)
			{
				if (linea[x].indexOf("<espacio>") > 0){
				
					String[] lsdetalle = linea[x].split("<espacio>");
					// Four cells give widths 3, 22, 5 and 10, 40 characters in total. Example: 2,
					// Pollo, 5.00, 10.00 gives "  2", one space plus "Pollo" padded to 21, " 5.00"
					// and "     10.00".
					if (lsdetalle.length == 4){
							cadenatmp = String.format("%1$3s", lsdetalle[0].trim());	
							Cadena = String.format("%1$-21s", lsdetalle[1].trim());
							Cadena = String.format("%1$22s", Cadena);
							cadenatmp += Cadena;
							Cadena = String.format("%1$5s", lsdetalle[2].trim());
							cadenatmp += Cadena;
							Cadena = String.format("%1$10s", lsdetalle[3].trim());
							cadenatmp += Cadena;
							cadena = cadenatmp;
					}						
					else{
						// One cell is left-justified to 25, pushed right by one column, then
						// indented three more spaces.
						if (lsdetalle.length == 1){
							cadenatmp = String.format("%1$-25s", lsdetalle[0].trim());
							cadenatmp = String.format("%1$26s" ,cadenatmp);
							cadena = "   " + cadenatmp;
							}
						else{
							// Two cells right-justify into 32 and 8 columns, aligning the amount
							// with the total column of four-cell rows.
							if (lsdetalle.length == 2){
								cadenatmp = String.format("%1$32s" ,lsdetalle[0].trim());
								cadenatmp += String.format("%1$8s" ,lsdetalle[1].trim());
								cadena = cadenatmp;
								}
						}
					}
				}
				
				// Rows that start with dashes lose their last 8 characters, with Math.max keeping
				// shorter rows from going negative.
				if (cadena.indexOf("----") == 0){
					cadena = cadena.substring(0,Math.max(0, cadena.length()-8));
				}
				
				
				// Entries 2 and 4 are centred on 38 columns.
				if (x == 4 || x ==2){
					cadena = centraLinea(cadena, 38);
				}

				// Accents are replaced after the columns are padded, just before the line is
				// written.
				cadenaImp = removeCaracteres(cadena);
				escribirCadena(cadenaImp);
			}
		}	
		escribirCadena("");
		escribirCadena("");
		escribirCadena("");
		cortar();
	}

	/**
	 * Builds the rendered markup from linea: one <...> line per entry, with cells joined by SgmenA
	 * (four cells) or SgmenB (two cells), and single cells ending in SgmenC. The result is stored
	 * in tabla and returned. cantidad_Caracteres_Descripcion and TamanioLetra must hold integers.
	 */
	public String EscribirArchivoFormato(){
		String cadena = "";
		String cadenaAux = "";
		String cadenatmp="";
		String cadenaImp = "";
		String cadenaImp2 = "";
		int cant=0;
		int dato = 0;
		int indiceLinea = 1000;
		int cantidadCaracteres = 0;
		int band = 0;
		
		cantidadCaracteres = Integer.parseInt(cantidad_Caracteres_Descripcion);
		
		Configuraciones prcConfiguraciones   = new Configuraciones();
		// The configuration must define qr.url_search; a missing key makes getProperty return null
		// and toUpperCase throw NullPointerException.
		Properties lconfiguraciones = prcConfiguraciones.getPropiedades();
		
		for (int x = 0;x < linea.length;x++)
		{	
			band =0;
			cadena = linea[x];			
			
			if (x >=2)
			{
				if (linea[x].indexOf("<espacio>") > 0){
				
					String[] lsdetalle = linea[x].split("<espacio>");
					if (lsdetalle.length == 4){
						band =1;
						// With a font size of 7 or more and a description longer than the limit,
						// the row is split over several lines by
						// escribirCadenaLargaDetalleFormato.
						if (Integer.parseInt(TamanioLetra) >= 7 && lsdetalle[1].length() > cantidadCaracteres){
							cadenatmp = escribirCadenaLargaDetalleFormato(removeCaracteres(lsdetalle[0].trim()),removeCaracteres(lsdetalle[1].trim()),removeCaracteres(lsdetalle[2].trim()),removeCaracteres(lsdetalle[3].trim()));							
						}
						else{					
							// Example: 2, Pollo, 5.00, 10.00 becomes
							// "<2SgmenAPolloSgmenA5.00SgmenA10.00>".
							cadenatmp = lsdetalle[0].trim() + "SgmenA" + lsdetalle[1].trim() + "SgmenA" + lsdetalle[2].trim() + "SgmenA" + lsdetalle[3].trim();
							cadenatmp = removeCaracteres(cadenatmp);
							cadenatmp = "<" + cadenatmp + ">";
						}
						cadena = cadenatmp;
					}						
					else{
						if (lsdetalle.length == 1){
							cadenatmp = String.format("%1$-25s", lsdetalle[0].trim());
							cadenatmp = String.format("%1$26s" ,cadenatmp);
							cadena = removeCaracteres(cadenatmp) + "SgmenC";
							}
						else{
							if (lsdetalle.length == 2){
								cadenatmp = lsdetalle[0].trim() + "SgmenB" + lsdetalle[1].trim();
								cadena = removeCaracteres(cadenatmp);
								}
						}
					}
				}
				
				// Dash rows are extended by 26 dashes rather than trimmed as in EscribirArchivo.
				if (cadena.indexOf("----") == 0){
					cadena += "--------------------------";
				}
				
				cadenaImp = cadena;
				cadenaImp2 = cadenaImp.toUpperCase();

				// A line containing the QR search text gets a nominal length of 10, so it is never
				// wrapped by length and stays on one line.
				if (cadenaImp2.contains(lconfiguraciones.getProperty("qr.url_search").toUpperCase())){
					dato = 10;
				}
				else{
					if (cadenaImp.contains("tituloQR")){
						// Drops the first nine characters, the length of the "tituloQR " prefix
						// that the rewrap adds back. band 1000 stops another <...> wrapper from
						// being added below.
						cadenaImp = cadenaImp.substring(9,cadenaImp.length());
						cadenaImp = escribirCadenaLargaDetalleTituloQr(cadenaImp);
						dato = 10;
						band = 1000;
					}else
						dato = cadenaImp2.length();
				}
				
				// Entries 2 and 7 always use title wrapping, which takes precedence over the
				// length rule.
				if (x == 2 || x ==7){
					cadenaImp = escribirCadenaLargaTitulo2(cadenaImp);
				}
				else{
					// Lines over 45 characters are wrapped at 50, unless they are dash rows or
					// carry a Sgmen marker.
					if (dato > 45 && (cadena.indexOf("----") < 0) && (cadena.indexOf("SgmenA") < 0) && (cadena.indexOf("SgmenB") < 0) && (cadena.indexOf("SgmenC") < 0) ){
						cadenaImp = escribirCadenaLargaDetalle2(cadenaImp);
						indiceLinea = x;
						}
					else
					{
							if (cadenaImp.indexOf("----") == 0){
								cadenaImp = "<" + cadenaImp + ">";
							}
							else{
								// band is 1 for four-cell rows, which already carry their
								// brackets, so only band 0 lines are bracketed here.
								if (band ==0){
									cadenaImp = "<" + cadenaImp + ">";
								}
							}
												
					}
				}
				
				// Adds an empty "<>" line after entry 10 and after the third-from-last entry.
				if (x == 10 || x == linea.length - 3){
					cadenaImp += "\n" + "<>";
				}

				cadenaAux += cadenaImp + "\n"; 
			}
			
			cant = x;
		}	
		cant = cant + 5;
		
		// Three blank lines end the markup.
		cadenaAux += "<  >" + "\n";
		cadenaAux += "<  >" + "\n";
		cadenaAux += "<  >" + "\n";
		
		tabla = cadenaAux;
		
		return cadenaAux;
		
	}
	
	
	
	/**
	 * Splits a long description over several four-cell lines. Only the first line carries
	 * quantity, unit price and total; the rest have blanks in those cells. Example with a limit of
	 * 10 and "POLLO CRISPY GRANDE": "<2SgmenAPOLLOSgmenA5.00SgmenA10.00>", then "<
	 * SgmenACRISPYSgmenA SgmenA >" and "< SgmenAGRANDESgmenA SgmenA >".
	 */
	public String escribirCadenaLargaDetalleFormato(String descripcionCantidad,String cadena,String pUnit,String Total) {
		String linea =cadena; 
		String lineaAux =linea; 
		String linea2 = "";
		String valor = null;
		String caracter = null;
		int cantidadCaracteres = Integer.parseInt(cantidad_Caracteres_Descripcion);
		int Contador = 0;
		try{			
			while(lineaAux.length() > cantidadCaracteres){
				valor = lineaAux.substring(0, cantidadCaracteres); 
				boolean cortado = false;
				for (int n= valor.length() - 1; n >= 0;n--){
					char c = valor.charAt(n);
					caracter = Character.toString(c);
					if (caracter.equals(" ")) {
						linea =lineaAux.substring(0, n); 
						if (Contador == 0){
							linea2 += "<" + descripcionCantidad + "SgmenA" + linea + "SgmenA" + pUnit + "SgmenA" + Total + ">" + "\n";
							Contador = Contador + 1;
						}
						else{
							linea2 += "< " + "SgmenA" + linea + "SgmenA" + " " + "SgmenA" + " " + ">" + "\n";
						}
						lineaAux =lineaAux.substring(n + 1, lineaAux.length());
						cortado = true;
						break;
					}//if caracter = " "
				}//for int n
				//sin espacios: se corta en el limite
				if (!cortado) {
					linea = valor;
					if (Contador == 0){
						linea2 += "<" + descripcionCantidad + "SgmenA" + linea + "SgmenA" + pUnit + "SgmenA" + Total + ">" + "\n";
						Contador = Contador + 1;
					}
					else{
						linea2 += "< " + "SgmenA" + linea + "SgmenA" + " " + "SgmenA" + " " + ">" + "\n";
					}
					lineaAux = lineaAux.substring(cantidadCaracteres);
				}
			}//while lineaAux.legth > 
			// The remainder always takes the continuation form, even when the loop never ran.
			linea = lineaAux;
				linea2 += "< " + "SgmenA" + linea + "SgmenA" + " " + "SgmenA" + " " + ">";
			
			return(linea2);
		}catch(Exception e){
			e.printStackTrace();
			return(linea2);
	    }
	}
	
	
	/**
	 * A variant of EscribirArchivoFormato without the QR and font-size rules. It removes accents
	 * from the whole line, brackets every line, and from the first line containing "ESTIMADO
	 * CLIENTE:" (any case) onward wraps each line at 50 characters.
	 */
	public String EscribirArchivoFormato3(){
		
		String cadena = "";
		String cadenaAux = "";
		String cadenatmp="";
		String cadenaImp = "";
		String cadenaImp2 = "";
		String Cadena = "";
		int cant=0;
		int dato = 0;
		int indiceLinea = 1000;
		
		for (int x = 0;x < linea.length;x++)
		{	
			cadena = linea[x];			
			
			if (x >=2)
			{
				if (linea[x].indexOf("<espacio>") > 0){
				
					String[] lsdetalle = linea[x].split("<espacio>");
					if (lsdetalle.length == 4){
							cadenatmp = String.format("%1$3s", lsdetalle[0].trim());	
							Cadena = String.format("%1$-21s", lsdetalle[1].trim());
							Cadena = String.format("%1$22s", Cadena);
							cadenatmp += Cadena;
							Cadena = String.format("%1$5s", lsdetalle[2].trim());
							cadenatmp += Cadena;
							Cadena = String.format("%1$10s", lsdetalle[3].trim());
							cadenatmp += Cadena;
							cadenatmp = lsdetalle[0].trim() + "SgmenA" + lsdetalle[1].trim() + "SgmenA" + lsdetalle[2].trim() + "SgmenA" + lsdetalle[3].trim();
							cadena = cadenatmp;
					}						
					else{
						if (lsdetalle.length == 1){
							cadenatmp = String.format("%1$-25s", lsdetalle[0].trim());
							cadenatmp = String.format("%1$26s" ,cadenatmp);
							cadena = cadenatmp + "SgmenC";
							}
						else{
							if (lsdetalle.length == 2){
								cadenatmp = String.format("%1$36s" ,lsdetalle[0].trim());
								cadenatmp += String.format("%1$8s" ,lsdetalle[1].trim());
								cadenatmp = lsdetalle[0].trim() + "SgmenB" + lsdetalle[1].trim();
								cadena = cadenatmp;
								}
						}
					}
				}
				
				if (cadena.indexOf("----") == 0){
					cadena += "--------------------------";
				}
				
				cadenaImp = removeCaracteres(cadena);
				cadenaImp2 = cadenaImp.toUpperCase();
				// indexOf returns -1 when the phrase is absent, so only lines containing it set
				// indiceLinea.
				dato = cadenaImp2.indexOf("ESTIMADO CLIENTE:");
				
				if (x == 2 || x ==7){
					cadenaImp = escribirCadenaLargaTitulo2(cadenaImp);
				}
				else{
					if (dato >= 0 ){
						cadenaImp = escribirCadenaLargaDetalle2(cadenaImp);
						indiceLinea = x;
					}
					else
					{
						// indiceLinea starts at 1000, so this applies only to lines after the
						// phrase was found.
						if (x > indiceLinea){
							cadenaImp = escribirCadenaLargaDetalle2(cadenaImp);
						}
						else
						{
							cadenaImp = "<" + cadenaImp + ">";
						}
						
					}
				}
				
				if (x == 10){
					cadenaImp += "\n" + "<>";
				}

				cadenaAux += cadenaImp + "\n"; 
			}
			
			cant = x;
		}	
		cant = cant + 5;
		
		cadenaAux += "<  >" + "\n";
		cadenaAux += "<  >" + "\n";
		cadenaAux += "<  >" + "\n";
		
		tabla = cadenaAux;
		
		return cadenaAux;
		
	}
	
	
	/**
	 * Prints tabla as one IntroPageFactura page through a PrinterJob on the service named
	 * nombreImpresora, searching every installed service. A non-numeric TamanioLetra throws here
	 * before any lookup, and the exception reaches the caller.
	 */
	public void impresionFormato()throws Exception
    {
        int idImpresora = -1;
        PrinterJob printJob = PrinterJob.getPrinterJob();
        Book book = new Book();
        IntroPageFactura ims = new IntroPageFactura();
        
        ims.setTabla(tabla);
        ims.setFuente(FuenteLetra);
        ims.setTamanio(Integer.parseInt(TamanioLetra));
        
        book.append(ims, getMinimumMarginPageFormat(printJob));
        printJob.setPageable(book);
        
		PrintService[] printService = PrintServiceLookup.lookupPrintServices(null, null);
		Imprimio = 0;
		
    	HashAttributeSet aset = new HashAttributeSet();
		// An empty attribute set with no flavor returns every service.
		printService = PrintServiceLookup.lookupPrintServices(null, aset);

				
		PrintService [] services = PrintServiceLookup.lookupPrintServices(null, aset);  		
		for (int x = 0;x < printService.length;x++)
		{
			if (services[x].getName().compareToIgnoreCase(this.nombreImpresora) == 0)
			{
				idImpresora = x;
			}
		}
		
		// Any failure from setPrintService or print is printed and leaves Imprimio at 0.
		if (printService != null && idImpresora >= 0)
		{
	
			try{
				printJob.setPrintService(services[idImpresora]);
				printJob.print();
				Imprimio = 1;
			}
			catch(Exception e){
				e.printStackTrace();
			}

		}		
    }
	
	/**
	 * Same page setup as impresionFormato, but it searches only services that accept AUTOSENSE and
	 * report no colour support. It builds the job only after a name match, and catches parse and
	 * print failures alike.
	 */
	public void impresionFormatojob()throws Exception
    {
        int idImpresora = -1;
        
        Imprimio = 0;
    	PrintService[] printService;
    	HashAttributeSet aset = new HashAttributeSet();
		aset.add(new PrinterName(nombreImpresora, null));
		aset = new HashAttributeSet();
		aset.add(ColorSupported.NOT_SUPPORTED);
		// Only the colour filter reaches this lookup; the PrinterName attribute was added to a set
		// that has since been replaced.
		printService = PrintServiceLookup.lookupPrintServices(AUTO, aset);
				
    	for (int x = 0;x < printService.length;x++)
		{
			if (printService[x].getName().compareToIgnoreCase(this.nombreImpresora) == 0)
			{
				idImpresora = x;
			}
		}
     	if (printService != null && idImpresora >= 0) {

            try {
            	PrinterJob printJob = PrinterJob.getPrinterJob();
                Book book = new Book();
                IntroPageFactura ims = new IntroPageFactura();
                
                ims.setTabla(tabla);
                ims.setFuente(FuenteLetra);
                ims.setTamanio(Integer.parseInt(TamanioLetra));
                
                book.append(ims, getMinimumMarginPageFormat(printJob));
                printJob.setPageable(book);
            	
               	printJob.setPrintService(printService[idImpresora]);
               	printJob.print();
               	Imprimio = 1;
            } catch (Exception e) {
                e.printStackTrace();
             }
        }
    }
	
	/**
	 * Asks for an imageable area starting at the page origin, as wide as the default page and 1000
	 * points taller. validatePage then reduces whatever the printer cannot honour, so the result
	 * is the largest area it accepts rather than exactly these numbers.
	 */
	private static PageFormat getMinimumMarginPageFormat(PrinterJob printJob)
    {
        PageFormat pf0 = printJob.defaultPage();
        PageFormat pf1 = (PageFormat) pf0.clone();
        Paper p = pf0.getPaper();
        p.setImageableArea(0.0, 0.0, pf0.getWidth(), pf0.getHeight() + 1000.0);
        pf1.setPaper(p);
        PageFormat pf2 = printJob.validatePage(pf1);
        return pf2;
    }

	/**
	 * Renders the throwable's stack trace, causes included, into a string instead of printing it.
	 */
	public static String getStackTrace(final Throwable aThrowable) {
	     final Writer result = new StringWriter();
	     final PrintWriter printWriter = new PrintWriter(result);
	     aThrowable.printStackTrace(printWriter);
	     return result.toString();
	  }
}
