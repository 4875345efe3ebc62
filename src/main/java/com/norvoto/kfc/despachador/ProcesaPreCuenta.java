/*
 * Turns an HTML pre-bill fetched from a URL into printer output, either as a plain text file sent
 * raw to a named printer or as a marked-up table drawn through a Java 2D print job. leerUrl
 * flattens the page into text with break, cell and bold markers and splits it into the static
 * array linea, which EscribirArchivo, EscribirArchivoFormato and EscribirArchivoFormato3 read. The
 * text path needs iniciaArchivoLocal before any write, because the static PrintWriter pw is what
 * escribirCadena, the escribirCadenaLarga writers and cortar use; EscribirArchivo fills the file,
 * cerrarArchivo closes it and imprimirArchivo sends it. The formatted path builds tabla, which
 * impresionFormato or impresionFormatojob then prints. The statics pw, linea and rutaPreCuentaHtml
 * are shared by all instances, and imprimio becomes 1 only when a print call returns without an
 * exception.
 */
package com.norvoto.kfc.despachador;

import com.norvoto.kfc.despachador.formateado.IntroPageFactura;
import com.norvoto.kfc.despachador.formateado.IntroPreCuenta;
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

public class ProcesaPreCuenta {

    
	 /**
	  * File writer opened by iniciaArchivoLocal and closed by cerrarArchivo; pw writes through it.
	  */
	 private FileWriter fichero=null;
   	 /**
   	  * Static, so every instance and every static writer use the writer most recently opened by
   	  * iniciaArchivoLocal; writing before any open fails with a NullPointerException.
   	  */
   	 private static PrintWriter pw =null;
   	 private String nombreArchivoLocal=null;
   	 /**
   	  * Static although set through an instance setter, so the URL last set by any instance is the
   	  * one leerUrl reads.
   	  */
   	 private static String rutaPreCuentaHtml=null;
   	 private String nombreArchivoPreCuenta=null;
   	 private String nombreImpresora=null;
   	 /**
   	  * AUTOSENSE input-stream flavor: the print service works out the content type of the raw file
   	  * bytes, and the printer lookups filter on it too.
   	  */
   	 public static DocFlavor AUTO = DocFlavor.INPUT_STREAM.AUTOSENSE;
   	 /**
   	  * Lines of the page last read by leerUrl, still carrying the <espacio> and <espaciod>
   	  * markers; replaced on each call.
   	  */
   	 public static String[] linea;
   	 /**
   	  * Marked-up output of EscribirArchivoFormato or EscribirArchivoFormato3, handed to the page
   	  * object by the impresionFormato methods.
   	  */
   	 public String tabla;
   	 /**
   	  * 1 after a print call returned without an exception, otherwise 0.
   	  */
   	 private int imprimio;
   	 private String FuenteLetra;
   	 /**
   	  * Numeric text, parsed with Integer.parseInt when building and printing the formatted table,
   	  * so a missing or non-numeric value throws NumberFormatException.
   	  */
   	 private String TamanioLetra;
   	 /**
   	  * Numeric text giving the width at which long item descriptions are wrapped in the formatted
   	  * table; parsed on each EscribirArchivoFormato call.
   	  */
   	 private String CantidadCaracteresDescripcion;
   	 private EscribeLog prcEscribirlog;
   
    public String getCantidadCaracteresDescripcion() {
  	return CantidadCaracteresDescripcion;
    }
  	
    public void setCantidadCaracteresDescripcion(
    	 String cantidadCaracteresDescripcion) {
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

    public  String getTabla() {
    	return tabla;
    }

    public  void setTabla(String tabla) {
    	this.tabla = tabla;
    }
  
    public int getImprimio() {
  	return imprimio;
    }

    public void setImprimio(int imprimio) {
  	this.imprimio = imprimio;
    }

    /**
     * Writes the two-character cut sequence straight after the last line, with no feed before it.
     */
    public static void cortar() {
  	  char[]ESC_CUT_PAPER = { 0x1B, 0x6D };
  	  pw.write(ESC_CUT_PAPER);
    }
  
    /**
     * Same cut sequence as cortar, preceded by four empty lines.
     */
    public static void cortarFormato() {
  	  char[]ESC_CUT_PAPER = { 0x1B, 0x6D };
  	  pw.println("");
  	  pw.println("");
  	  pw.println("");
  	  pw.println("");
  	  pw.write(ESC_CUT_PAPER);
    }
  	
    /**
     * Fetches the page at rutaPreCuentaHtml and rebuilds it as text with markers: <salto> for a
     * line break, <espacio> before a table cell and <espaciod> before a bold run. A marker is
     * written only after some text has arrived since the previous break, so empty elements add
     * nothing and the first cell of a row, which follows the row's <salto>, gets no <espacio>. The
     * result is split on <salto> into linea.
     */
    public static void leerUrl() throws IOException {
  	StringBuilder sb=new StringBuilder();
  	new ArrayList<String>();
  	ParserDelegator parserDelegator = new ParserDelegator();
  	// Necessary to flip a flag that adds the newline
  	HTMLEditorKit.ParserCallback parserCallback = new HTMLEditorKit.ParserCallback() {
  	    public boolean readyForNewline;
  	    public boolean readyth;
  	    @Override
  	    public void handleText(final char[] data, final int pos) {
  		// Text is trimmed and appended with no separator, so neighbouring text runs join directly;
  		// "Total" followed by an italic "5.00" becomes "Total5.00".
  		String s = new String(data);
  		sb.append(s.trim());
  		readyForNewline = true;
  		readyth = true;
  	    }
  	    @Override
  	    public void handleStartTag(final HTML.Tag t,
  		    final MutableAttributeSet a, final int pos) {
  		if (readyForNewline
  			&& (t == HTML.Tag.DIV || t==HTML.Tag.BR || t == HTML.Tag.P ||  t==HTML.Tag.B ||   t == HTML.Tag.TR ||
      	    t == HTML.Tag.TD || t == HTML.Tag.TH)) {
  		   // Cell starts leave readyForNewline true, so each further cell of the row gets a marker
  		   // even when a cell is empty, and an empty cell still yields an empty piece when the row
  		   // is split.
  		   if (t==HTML.Tag.TD || t == HTML.Tag.TH) {
  			   sb.append("<espacio>");
  			   readyForNewline = true;
  		   }
  		   else {
  			   if (t==HTML.Tag.BR) {
  				   sb.append("<salto>");
  				   readyForNewline = true;
  			   }
  			   else {
  				   // A bold start emits <espaciod> and clears the flag, so a cell or break start
  				   // right after it adds nothing until more text arrives.
  				   if (t==HTML.Tag.B) {
  					   sb.append("<espaciod>");
  					   readyForNewline=false;
  				   }
  				   else {
  					   sb.append("<salto>");
  					   readyForNewline = false;
  				   }
  			   }
  		   }
  		}
  	    }
  	    @Override
  	    public void handleEndTag(final HTML.Tag t, final int pos) {
  		// Only the ends of DIV, BR, P and TABLE close a line; row and cell ends add nothing, since
  		// rows are broken at their start.
  		if (readyForNewline && (t == HTML.Tag.DIV || t==HTML.Tag.BR || t == HTML.Tag.P || t==HTML.Tag.TABLE)) {
  		    sb.append("<salto>"); 
  		    readyForNewline = false;
  		}
  	    }
  	    @Override
  	    public void handleSimpleTag(final HTML.Tag t,
  		    final MutableAttributeSet a, final int pos) {
  		// The Swing parser reports empty tags such as BR here, so they take the same start-tag
  		// path.
  		handleStartTag(t, a, pos);
  	    }

  	    @Override
  	    public void handleComment(final char[] data, final int pos) {};

  	    @Override
  	    public void handleError(final String errMsg, final int pos) {};
  	};
  	// The string goes straight to java.net.URL, so a malformed value throws MalformedURLException
  	// before anything is read.
  	URL urlObject = new URL(rutaPreCuentaHtml);
  	URLConnection urlConnection = urlObject.openConnection();
  	InputStream inputStream = urlConnection.getInputStream();
  	BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
  	// The third argument makes the parser ignore any charset declared inside the page, keeping the
  	// UTF-8 reader in force.
  	parserDelegator.parse(bufferedReader, parserCallback, true);
  	// Everything before the first <salto> becomes linea[0], which every EscribirArchivo method
  	// skips.
  	linea=sb.toString().split("<salto>");
    }

    
    /**
     * Creates or truncates the file named by nombreArchivoLocal and makes it the target of pw;
     * must run before EscribirArchivo or any other pw writer.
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
	
    public String getRutaPreCuentaHtml() {
    	return rutaPreCuentaHtml;
    }
	
    public void setRutaPreCuentaHtml(String rutaPreCuentaHtml) {
    	this.rutaPreCuentaHtml = rutaPreCuentaHtml;
    }
  	
    public String getNombreArchivoPreCuenta() {
  	return nombreArchivoPreCuenta;
    }
	
    public void setNombreArchivoPreCuenta(String nombreArchivoPreCuenta) {
    	this.nombreArchivoPreCuenta = nombreArchivoPreCuenta;
    }	
	
    public String getNombreImpresora() {
    	return nombreImpresora;
    }
	
    public void setNombreImpresora(String nombreImpresora) {
    	this.nombreImpresora = nombreImpresora;
    }

    
    /**
     * Maps accented Spanish letters, the ordinal sign and their HTML entities to plain ASCII; for
     * example "Piña" and "Pi&ntilde;a" both become "Pina".
     */
    public static String  removeCaracteres( String input ) {
            // Caracteres a reemplazar
            String original = "àáäèéëìíïòóöùúüñÀÁÄÈÉËÌÍÏÒÓÖÙÚÜÑçÇº";
            // Secuencia de reemplazo
            String ascii = "aaaeeeiiiooouuunAAAEEEIIIOOOUUUNcCo";
            String output = input;
            // original and ascii pair up by position, so both strings must keep the same length
            // (35) and order; each replace covers every occurrence of that character.
            for (int i=0; i<original.length(); i++) {
                // Reemplazamos los caracteres especiales.
                output = output.replace(original.charAt(i), ascii.charAt(i));
            }
            output = output.replace( "º", "o");
            // Entities with the semicolon are replaced before the bare forms; the other order
            // would turn "&aacute;" into "a;".
            output = output.replace( "&aacute;", "a");
            output = output.replace( "&eacute;", "e");
            output = output.replace( "&iacute;", "i");
            output = output.replace( "&oacute;", "o");
            output = output.replace( "&uacute;", "u");
            output = output.replace( "&Aacute;", "A");
            output = output.replace( "&Eacute;", "E");
            output = output.replace( "&Iacute;", "I");
            output = output.replace( "&Oacute;", "O");
            output = output.replace( "&Uacute;", "U");
            output = output.replace( "&ntilde;", "n");
            output = output.replace( "&Ntilde;", "N");
            output = output.replace( "&ordm;", "o");
            output = output.replace( "&aacute", "a");
            output = output.replace( "&eacute", "e");
            output = output.replace( "&iacute", "i");
            output = output.replace( "&oacute", "o");
            output = output.replace( "&uacute", "u");
            output = output.replace( "&Aacute", "A");
            output = output.replace( "&Eacute", "E");
            output = output.replace( "&Iacute", "I");
            output = output.replace( "&Oacute", "O");
            output = output.replace( "&Uacute", "U");
            output = output.replace( "&ntilde", "n");
            output = output.replace( "&Ntilde", "N");
            output = output.replace( "&ordm", "o");
            // Non-breaking space entities become plain spaces, again with the semicolon form
            // first.
            output = output.replace( "&nbsp;", " ");
            output = output.replace( "&nbsp", " ");
            
            
            
            output = output.replace( "&Oacute;", "O");
            output= output.replace( "&Oacute", "O");
            
            output= output.replace( "Âº", "o");
            output = output.replace( "Ã“", "O");
            output = output.replace( "\u00c2\u00a0", " ");

            return output;
    }
	
    public static void escribirCadena(String cadena) {
    	 pw.println(cadena);
    }
	
    /**
     * Closing the file writer pushes the written text to disk; call it before imprimirArchivo
     * reads the file.
     */
    public void cerrarArchivo() throws IOException {
    	 fichero.close();
    }
 
    /**
     * Centres by left-padding only: the width given to String.format is the text length plus half
     * the free space, rounded down. "TOTAL" in 38 gets (38-5)/2 = 16 leading spaces and no
     * trailing ones; text longer than the line gets a width below its length, which String.format
     * leaves unpadded. On null input the exception is printed and null returned.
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
    		lsCadena =  String.format("%1$" + valor + "s", lsCadena );
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    	return(lsCadena);
    }
	
    /**
     * Word-wraps into pw at 34 columns: each pass cuts at the last space inside the first 34
     * characters, drops that space and prints the part before it; with no space there it prints
     * exactly 34 characters. A 40-character title whose last space in that window is at index 30
     * prints 30 characters, then the 9 after the space. A space at index 34 lies outside the
     * window, so the cut lands on an earlier space.
     */
    public static void escribirCadenaLargaTitulo(String cadena) {
    	String linea = cadena;
    	String lineaAux = linea;
    	String valor = null;
    	String a=null;
    	try {
    		while (lineaAux.length() > 34) {
    			valor = lineaAux.substring(0, 34);
    			boolean cortado = false;
    			for (int n=(valor.length()-1); n>=0;n--) {
    				char c = valor.charAt(n);
    				a = Character.toString(c);
    				if (a.equals(" ")){
    					linea = lineaAux.substring(0,n);
    					pw.println(linea);
    					lineaAux = lineaAux.substring(n+1, lineaAux.length());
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
    		linea=lineaAux;
    		pw.println(linea);
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    }
  
    /**
     * Same wrapping at 45 columns, but returns the lines instead of printing them: each piece is
     * wrapped in < > and followed by a newline except the last, matching the < > lines the
     * EscribirArchivoFormato methods build. Pieces shorter than 44 are centred in 44 columns; a
     * 45-character piece cut where no space was found is kept uncentred.
     */
    public static String  escribirCadenaLargaTitulo2 (String cadena) {
    	String linea = cadena;
    	String lineaAux = linea;
    	String linea2 = "";
    	String valor = null;
    	String a=null;
    	try {
    		while (lineaAux.length() > 45) {
    			valor = lineaAux.substring(0, 45);
    			boolean cortado = false;
    			for (int n=(valor.length()-1); n>=0;n--) {
    				char c = valor.charAt(n);
    				a = Character.toString(c);
    				if (a.equals(" ")){
    					linea = lineaAux.substring(0,n);
    					if (linea.length()<44) {
    						linea = centraLinea(linea,44);
    					}
    					linea2=linea2 + "<" + linea + ">" + "\n";
    					lineaAux = lineaAux.substring(n+1, lineaAux.length());
    					cortado = true;
    					break;
    				}
    			}
    			//sin espacios: se corta en 45 caracteres
    			if (!cortado) {
    				linea2=linea2 + "<" + valor + ">" + "\n";
    				lineaAux = lineaAux.substring(45);
    			}
    		}
    		linea=lineaAux;
    		// After the loop the remainder is at most 45 characters, so only one exactly 45 long
    		// skips centring; an empty remainder becomes 22 spaces.
    		if (linea.length()<45) {
    			linea = centraLinea(linea,45);
    		}
    		linea2=linea2 + "<" + linea+">";
    		return(linea2);
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    	return(linea2);
    }
 
    /**
     * Wraps at 50 columns like escribirCadenaLargaTitulo2 but never centres; each piece becomes
     * its own < > line, newline-separated, with no newline after the last. Input of 50 characters
     * or fewer returns just "<" + input + ">".
     */
    public static String  escribirCadenaLargaDetalle2 (String cadena) {
    	String linea = cadena;
    	String lineaAux = linea;
    	String linea2 = "";
    	String valor = null;
    	String a=null;
    	try {
    		while (lineaAux.length() > 50) {
    			valor = lineaAux.substring(0, 50);
    			boolean cortado = false;
    			for (int n=(valor.length()-1); n>=0;n--) {
    				char c = valor.charAt(n);
    				a = Character.toString(c);
    				if (a.equals(" ")){
    					linea = lineaAux.substring(0,n);
    					linea2=linea2 + "<" + linea + ">" + "\n";
    					lineaAux = lineaAux.substring(n+1, lineaAux.length());
    					cortado = true;
    					break;
    				}
    			}
    			//sin espacios: se corta en 50 caracteres
    			if (!cortado) {
    				linea2=linea2 + "<" + valor + ">" + "\n";
    				lineaAux = lineaAux.substring(50);
    			}
    		}
    		linea=lineaAux;
    		linea2=linea2 + "<" + linea + ">" ;
    		return(linea2);
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    	return(linea2);
    }
  	
    /**
     * Prints to pw wrapped at 42 columns, with the same last-space rule as
     * escribirCadenaLargaTitulo.
     */
    public static void escribirCadenaLargaDetalle(String cadena) {
	   	String linea = cadena;
	   	String lineaAux = linea;
	   	String valor = null;
	   	String a=null;
	   	try {
	   		while (lineaAux.length() > 42) {
	   			valor = lineaAux.substring(0, 42);
	   			boolean cortado = false;
	   			for (int n=(valor.length()-1); n>=0;n--) {
		   			char c = valor.charAt(n);
		   			a = Character.toString(c);
		   			if (a.equals(" ")){
		   				linea = lineaAux.substring(0,n);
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
	   		linea=lineaAux;
	   		pw.println(linea);
	   	}
	   	catch (Exception e) {
	   		e.printStackTrace();
	   	}
	}
	
	/**
	 * Sends the local file's bytes unchanged to the printer whose name equals nombreImpresora
	 * ignoring case, using the AUTOSENSE flavor. The file stream is opened before the printer
	 * lookup and closed at the end whether or not a printer matched.
	 */
	public void imprimirArchivo() throws PrinterException, PrintException, IOException {
	   	 FileInputStream inputStream = null;
	   	 try {
	   		 inputStream = new FileInputStream(nombreArchivoLocal);
	   	 }
	   	 catch (FileNotFoundException e){
	   		 e.printStackTrace();
	   	 }
	   	 // A missing file sets imprimio to 0 and returns, so no earlier value is kept.
	   	 if (inputStream == null){
	   		 imprimio = 0;
	   		 return;
	   	 }
	   	 int idImpresora = -1;
	  	 Doc document = new SimpleDoc(inputStream, AUTO, null);
	   	 HashAttributeSet attributeSet = new HashAttributeSet();
	   	 attributeSet.add(new PrinterName(nombreImpresora, null));
	   	 attributeSet = new HashAttributeSet();
	   	 attributeSet.add(ColorSupported.NOT_SUPPORTED);
	   	 // The lookup filters on the AUTOSENSE flavor and ColorSupported.NOT_SUPPORTED; the name
	   	 // match below then picks the service.
	   	 PrintService[] services = PrintServiceLookup.lookupPrintServices(AUTO, attributeSet);
	   	 imprimio=0;
	   	 // With several matches the last one wins; with none idImpresora stays -1, nothing prints
	   	 // and imprimio stays 0.
	   	 for (int x=0;x<services.length;x++) {
	   		 if (services[x].getName().compareToIgnoreCase(nombreImpresora)==0){
	   			 idImpresora=x;
       		 }
		 }
	 	 if (services != null && idImpresora>=0){
       		 DocPrintJob printJob = services[idImpresora].createPrintJob();
       		 try {
       			 printJob.print(document, new HashPrintRequestAttributeSet());
       			 // Reached only when print returns without an exception; a failure is printed and
       			 // imprimio stays 0.
       			 imprimio=1;
       		 }
       		 catch (Exception e) {
       			 e.printStackTrace();
       		 }
	   	 }
	   	 inputStream.close();
	 }
	   
	 /**
	  * Deletes the local text file and the file named by nombreArchivoPreCuenta; returns 1 when at
	  * least one deletion succeeded and 0 when neither did, so a 1 does not prove both are gone.
	  */
	 public int borrarArchivo() {
	   	 File fichero = new File(nombreArchivoLocal);
	   	 int valor=0;
	   	 if (fichero.delete()){
	   		 valor=1;
	   	 }
	   	 fichero = new File(nombreArchivoPreCuenta);
	   	 if (fichero.delete()){
	   		 valor=1;
	   	 }
	   	 return(valor);
     }
	    
    /**
     * Lays out linea as fixed-width text in the file behind pw, skipping linea[0], then adds three
     * empty lines and the cut sequence. Three-cell rows become quantity, description and amount
     * columns, two-cell rows a label and value, and other lines with a bold marker are joined with
     * three spaces. Each line passes through removeCaracteres before it is written.
     */
    public static void EscribirArchivo(){
    	      	 
     String cadenatmp ="";
     String Cadena = "";
     for (int x=0;x<linea.length;x++){
      	    	
        String cadena=linea[x];
         if (x>=1){
          	// indexOf > 0 means the marker is present but not first; leerUrl puts no marker before
          	// a row's first cell, so table rows pass this test.
          	if (linea[x].indexOf("<espacio>")>0){
      			String[] lsdetalle=linea[x].split("<espacio>");
      			if (lsdetalle.length==3) {
      			     // Widths 3, 24 and 12 give a 39-column row when the values fit. "2", "POLLO",
      			     // "5.00" becomes "  2", one space plus "POLLO" padded to 23, and "5.00" after
      			     // 8 spaces; longer values are kept whole and push later columns right.
      			     cadenatmp = String.format("%1$3s", lsdetalle[0].replaceAll("<espaciod>", "").trim());
      			     Cadena = String.format("%1$-23s", lsdetalle[1].replaceAll("<espaciod>", "").trim());
                     Cadena = String.format("%1$24s",Cadena);
                     cadenatmp=cadenatmp+Cadena;
                     Cadena = String.format("%1$12s", lsdetalle[2].replaceAll("<espaciod>", "").trim());
                     cadenatmp=cadenatmp+Cadena;
      				 cadena=cadenatmp;
      			}
                else{
                   // Two-cell rows put the label right-aligned in 32 columns and the value in 8,
                   // 40 in all; rows splitting into any other count keep their raw text, markers
                   // included.
                   if (lsdetalle.length==2){
                      cadenatmp=String.format("%1$32s", lsdetalle[0].trim());
                      cadenatmp=cadenatmp+String.format("%1$8s", lsdetalle[1].trim());
                      cadena=cadenatmp;
                   }
                }
             }
             else{
                if (linea[x].indexOf("<espaciod>")>0){
                   String[] lsdetalle=linea[x].split("<espaciod>");
                   // Text and one bold segment give two pieces; the third is added when there is one.
                   cadenatmp=lsdetalle[0].trim()+"   "+lsdetalle[1].trim()+(lsdetalle.length>2 ? "   "+lsdetalle[2].trim() : "");
                   cadena=cadenatmp;
                }
             }
             if (cadena.indexOf("----")==0){
                  // Separator lines lose their last 12 characters; a shorter one prints empty.
                  cadena=cadena.substring(0,Math.max(0, cadena.length()-12));
             }
             // The first three printed lines, linea[1] to linea[3], are centred in 38 columns.
             if ((x==1) || (x==2) || (x==3)){
      	         cadena = centraLinea( cadena, 38);	
      	     }
             String cadenaImp = removeCaracteres(cadena);
      	     escribirCadena(cadenaImp);
         }
     }
     // Three empty lines then the cut, with no further feed after the cut sequence.
     escribirCadena("");
     escribirCadena("");
     escribirCadena("");
     cortar();
   }  
	   
    /**
     * Builds tabla as one < > line per output row, separated by newlines: three-cell rows join
     * their cells with SgmenA and two-cell rows with SgmenB instead of padding columns. linea[0]
     * is skipped and three "<  >" lines close the table. CantidadCaracteresDescripcion is parsed
     * first, so it must hold a number before the call.
     */
    public String EscribirArchivoFormato(){
   	   	String cadenaAux="";
   	   	String cadenatmp ="";
   	     	String cadenaImp2 = "";
   	int a=1000;
   	int cant=0;
   	int dato=0;
   	int cantidadCaracteres=Integer.parseInt(CantidadCaracteresDescripcion);
   	int band=0;
   	for (int x=0;x<linea.length;x++){
    	    	band=0;
           String cadena=linea[x];
           if (x>=1){
             	if (linea[x].indexOf("<espacio>")>0){
          			String[] lsdetalle=linea[x].split("<espacio>");
          			if (lsdetalle.length==3) {
          				band=1;
          				// Long descriptions are split over several rows only when TamanioLetra is
          				// 7 or more; with a limit of 20, a 25-character description is wrapped at
          				// size 8 but kept whole at size 6.
          				if ((Integer.parseInt(TamanioLetra)>=7) && (lsdetalle[1].length()>cantidadCaracteres)){
            	    	    cadenatmp = escribirCadenaLargaDetalleFormato(removeCaracteres(lsdetalle[0].replaceAll("<espaciod>", "").trim()),removeCaracteres(lsdetalle[1].replaceAll("<espaciod>", "").trim()),removeCaracteres(lsdetalle[2].replaceAll("<espaciod>", "").trim()));
          				}
          				else{
          					cadenatmp =lsdetalle[0].replaceAll("<espaciod>", "").trim()+"SgmenA"+lsdetalle[1].replaceAll("<espaciod>", "").trim()+"SgmenA"+lsdetalle[2].replaceAll("<espaciod>", "").trim();
          	    	        cadenatmp=removeCaracteres(cadenatmp);
          	    	        cadenatmp="<" + cadenatmp + ">";
          				}
          				// Three-cell rows are already wrapped in < > here; band = 1 stops them
          				// being wrapped again further down.
          				cadena=cadenatmp;
          			}
          			else{
                       if (lsdetalle.length==2){
                             cadenatmp=lsdetalle[0].trim()+"SgmenB"+lsdetalle[1].trim();
                          // Two-cell rows keep band at 0, so they get their < > further down.
                          cadena=removeCaracteres(cadenatmp);
                       }
                    }
                 }
                 else{
                    if (linea[x].indexOf("<espaciod>")>0){
                       String[] lsdetalle=linea[x].split("<espaciod>");
                       // Same bold join as EscribirArchivo; lines on this path and plain lines
                       // skip removeCaracteres here, unlike the cell rows.
                       cadenatmp=lsdetalle[0].trim()+"   "+lsdetalle[1].trim()+(lsdetalle.length>2 ? "   "+lsdetalle[2].trim() : "");
                       cadena=cadenatmp;
                    }
                 }
                 if (cadena.indexOf("----")==0){
                      // Separator lines get 26 more dashes, where the text file version removes
                      // 12.
                      cadena=cadena + "--------------------------";
                 }
      	     String cadenaImp = cadena;
      	     cadenaImp2=cadenaImp.toUpperCase();
      	     dato=cadenaImp2.length(); 
      	     // linea[2] is treated as a title: wrapped at 45 and centred by
      	     // escribirCadenaLargaTitulo2.
      	     if ((x==2)){
      	  	cadenaImp= escribirCadenaLargaTitulo2(cadenaImp);
      	     }
             else {
      		// Other lines over 45 characters are wrapped at 50 by escribirCadenaLargaDetalle2,
      		// except separators and lines carrying a segment marker, which keep a single line.
      		if ((dato>45)&&(cadena.indexOf("----")<0)&&(cadena.indexOf("SgmenA")<0)&&(cadena.indexOf("SgmenB")<0)&& (cadena.indexOf("SgmenC")<0)){
      		   cadenaImp=escribirCadenaLargaDetalle2(cadenaImp);
      		   a=x;
      		}
      		else{
      		   if (cadenaImp.indexOf("----")==0){
                               cadenaImp="<" + cadenaImp + ">";
      		   }
      		   else{
      		      if (band==0) {
      		           cadenaImp="<" + cadenaImp + ">";
      		      }
      		   }
      		}
      	    }
      	    cadenaAux=cadenaAux+cadenaImp + "\n";
            }
          cant=x;
   	}
   	cant=cant+5;
        // Three lines holding two spaces each pad the end of the table.
        cadenaAux=cadenaAux+"<" + " " + " " + ">" + "\n";
        cadenaAux=cadenaAux+"<" + " " + " " + ">" + "\n";
        cadenaAux=cadenaAux+"<" + " " + " " + ">" + "\n";
        tabla=cadenaAux;
   	return(cadenaAux);
    }
   	
    /**
     * Splits a description at CantidadCaracteresDescripcion with the last-space rule and returns
     * one < > row per piece: the first carries quantity and unit price around its piece, later
     * ones carry blank segments in their place. It is called only when the description exceeds the
     * limit, so the loop runs at least once. With a limit of 10, "POLLO CRISPY GRANDE", 2 and 5.00
     * give <2SgmenAPOLLOSgmenA5.00>, then < SgmenACRISPYSgmenA SgmenA > and < SgmenAGRANDESgmenA
     * SgmenA >.
     */
    public String escribirCadenaLargaDetalleFormato(String desCantidad, String cadena, String pUnit) {
   	 	// This local linea hides the static field, which the method leaves untouched.
   	 	String linea = cadena;
   	 	String lineaAux = linea;
   	 	String linea2="";
   	 	String valor = null;
   	 	String a=null;
   	    int cantidadCaracteres=Integer.parseInt(CantidadCaracteresDescripcion);
   	 	int contador=0;
   	 	try {
   	 		while (lineaAux.length() > cantidadCaracteres) {
   	 			valor = lineaAux.substring(0, cantidadCaracteres);
   	 			boolean cortado = false;
   	 			for (int n=(valor.length()-1); n>=0;n--) {
   	 			char c = valor.charAt(n);
   	 			a = Character.toString(c);
   	 			if (a.equals(" ")){
   	 				linea = lineaAux.substring(0,n);
    	 			if (contador==0){
     	 				linea2 = linea2 + "<"+desCantidad + "SgmenA"+ linea + "SgmenA"+ pUnit + ">" + "\n";
    	 				contador=contador+1;
    	 			}
   	 				else{
   	 					linea2=linea2 + "< "+ "SgmenA"+ linea + "SgmenA"+ " SgmenA "+ ">" + "\n";
   	 				}
   	 				lineaAux = lineaAux.substring(n+1, lineaAux.length());
   	 				cortado = true;
   	 				break;
   	 			}
   	 			}
   	 			//sin espacios: se corta en el limite
   	 			if (!cortado) {
   	 				linea = valor;
   	 				if (contador==0){
   	 					linea2 = linea2 + "<"+desCantidad + "SgmenA"+ linea + "SgmenA"+ pUnit + ">" + "\n";
   	 					contador=contador+1;
   	 				}
   	 				else{
   	 					linea2=linea2 + "< "+ "SgmenA"+ linea + "SgmenA"+ " SgmenA "+ ">" + "\n";
   	 				}
   	 				lineaAux = lineaAux.substring(cantidadCaracteres);
   	 			}
   	 		}
   	 		linea=lineaAux;
   	 		linea2=linea2 + "< "+ "SgmenA" + linea + "SgmenA "+ "SgmenA " +  ">" ;
   	 		return(linea2);
   	 	}
   	 	catch (Exception e) {
   	 		e.printStackTrace();
   	 	}
   	 	return(linea2);
    }
   	
    /**
     * Variant of EscribirArchivoFormato for rows of four cells: it starts at linea[2], joins
     * four-cell rows with SgmenA and two-cell rows with SgmenB, and marks a single-piece row with
     * SgmenC after padding it to 26 columns. Each line passes through removeCaracteres, and
     * neither CantidadCaracteresDescripcion nor TamanioLetra is read.
     */
    public String EscribirArchivoFormato3(){
    	String cadenaAux="";
    	String cadenatmp ="";
    	String cadenaImp2 = "";
    	String Cadena = "";
    	int a=1000;
    	int cant=0;
    	int dato=0;
    	   for (int x=0;x<linea.length;x++){
    	    	
    	           String cadena=linea[x];
    	           if (x>=2){
    	          	if (linea[x].indexOf("<espacio>")>0){
    	      			String[] lsdetalle=linea[x].split("<espacio>");
    	      			if (lsdetalle.length==4) {
                         cadenatmp = String.format("%1$3s", lsdetalle[0].trim());
                         Cadena = String.format("%1$-21s", lsdetalle[1].trim());
                         Cadena = String.format("%1$22s",Cadena);
                         cadenatmp=cadenatmp+Cadena;
                         Cadena = String.format("%1$5s", lsdetalle[2].trim());
                     	   	   	   	   	cadenatmp=cadenatmp+Cadena;
                     	   	   	   	   	Cadena = String.format("%1$10s", lsdetalle[3].trim());
                     	   	   	   	   	cadenatmp=cadenatmp+Cadena;
                     	   	   	   	   	cadenatmp =lsdetalle[0].trim()+"SgmenA"+lsdetalle[1].trim()+"SgmenA"+lsdetalle[2].trim()+"SgmenA"+lsdetalle[3].trim();
                                cadena=cadenatmp;
      	      			}
                         else{
                            // One piece means the row ended with its only marker, as in
                            // "TOTAL<espacio>", because split drops trailing empty strings; the
                            // text is left-aligned in 25 columns and shifted one right.
                            if (lsdetalle.length==1){
                               cadenatmp=String.format("%1$-25s", lsdetalle[0].trim());
                               cadenatmp=String.format("%1$26s", cadenatmp);
                               cadena=cadenatmp + "SgmenC";
                            }
                            else{
                               if (lsdetalle.length==2){
                                  cadenatmp=String.format("%1$36s", lsdetalle[0].trim());
                                  cadenatmp=cadenatmp+String.format("%1$8s", lsdetalle[1].trim());
                                     cadenatmp =lsdetalle[0].trim()+"SgmenB"+lsdetalle[1].trim();
                                  cadena=cadenatmp;
                               }
                            }
                         }
                      }
                      if (cadena.indexOf("----")==0){
                           cadena=cadena + "--------------------------";
    	               }
    	      	     String cadenaImp = removeCaracteres(cadena);
         	     cadenaImp2=cadenaImp.toUpperCase();
         	     // The upper-case copy makes the search for the ESTIMADO CLIENTE: heading
         	     // case-insensitive, while the output keeps the original case.
         	     dato=cadenaImp2.indexOf("ESTIMADO CLIENTE:"); 
         	     // linea[2] and linea[7] are titles, wrapped at 45 and centred.
         	     if ((x==2)||(x==7) ){
         	  	cadenaImp= escribirCadenaLargaTitulo2(cadenaImp);
         	     }
         	     else {
         		// The ESTIMADO CLIENTE: line and each line after it are wrapped at 50; a starts at
         		// 1000, so lines before it get a single < > each. A heading on a title line takes
         		// the title branch and does not set a.
         		if ((dato>=0)){
         		   cadenaImp=escribirCadenaLargaDetalle2(cadenaImp);
         		   a=x;
         	        }
         	        else{
         		   if (x>a) {
         		      cadenaImp=escribirCadenaLargaDetalle2(cadenaImp);
         		   }
         		   else{
    	                      cadenaImp="<" + cadenaImp + ">";
         		   }
         		}
         	    }
         	  // After linea[10] an empty "<>" line is inserted.
         	  if (x==10){
                     cadenaImp=cadenaImp + "\n" + "<>";
         	  }
               cadenaAux=cadenaAux+cadenaImp + "\n";
               }
             cant=x;
    	   }
    	   cant=cant+5;
           cadenaAux=cadenaAux+"<" + " " + " " + ">" + "\n";
           cadenaAux=cadenaAux+"<" + " " + " " + ">" + "\n";
           cadenaAux=cadenaAux+"<" + " " + " " + ">" + "\n";
           tabla=cadenaAux;
    	return(cadenaAux);
       }
    
    /**
     * Prints tabla as a single IntroPageFactura page through a PrinterJob bound to the installed
     * service whose name equals nombreImpresora ignoring case, the last match winning.
     * TamanioLetra is parsed before imprimio is reset, so a non-numeric size throws and leaves
     * imprimio as it was; an unmatched name leaves it at 0.
     */
    public void impresionFormato() throws Exception{
    	int idImpresora = -1;
		 PrinterJob printJob= PrinterJob.getPrinterJob();
		 Book book = new Book();
		 IntroPageFactura pagina = new IntroPageFactura();	
		 pagina.setTabla(tabla);
		 pagina.setFuente(FuenteLetra);
		 pagina.setTamanio(Integer.parseInt(TamanioLetra));		 
		 book.append(pagina, getMinimumMarginPageFormat(printJob));
		 printJob.setPageable(book);
		 PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null); 
		 imprimio=0;
					
		 HashAttributeSet aset = new HashAttributeSet();
		 services = PrintServiceLookup.lookupPrintServices(null, aset);
		 PrintService[] printers = PrintServiceLookup.lookupPrintServices(null, aset);
		 for (int x=0;x<services.length;x++) {
			if (printers[x].getName().compareToIgnoreCase(nombreImpresora)==0){
				idImpresora=x;
      		}
		 }
		 if (services != null && idImpresora>=0){		
      		try {
      			printJob.setPrintService(printers[idImpresora]);//Con esto seleccionamos la impresora
      			printJob.print();
      			imprimio=1;
      		}
      		catch (Exception e) {
      			e.printStackTrace();
      		}
		 }
    }
    
    /**
     * Same as impresionFormato but with an IntroPreCuenta page and the service list filtered as in
     * imprimirArchivo. imprimio is reset first and the page is built inside the try, so a
     * non-numeric TamanioLetra is only printed as an error and imprimio stays 0.
     */
    public void impresionFormatojob() throws Exception{
    	
   	 int idImpresora = -1;
   	 imprimio=0;
   	 HashAttributeSet aset = new HashAttributeSet();
   	 aset.add(new PrinterName(nombreImpresora, null));
   	 aset = new HashAttributeSet();
   	 aset.add(ColorSupported.NOT_SUPPORTED);
   	 PrintService[] services = PrintServiceLookup.lookupPrintServices(AUTO, aset);
   	 for (int x=0;x<services.length;x++) {
	   		 if (services[x].getName().compareToIgnoreCase(nombreImpresora)==0){
	   			 idImpresora=x;
      		 }
		 }
   	 
   	 if (services != null && idImpresora>=0){		
      		try {
      			PrinterJob printJob= PrinterJob.getPrinterJob();
      			Book book = new Book();
      			IntroPreCuenta pagina = new IntroPreCuenta();	
      			pagina.setTabla(tabla);
      			pagina.setFuente(FuenteLetra);
      			pagina.setTamanio(Integer.parseInt(TamanioLetra));		 
      			book.append(pagina, getMinimumMarginPageFormat(printJob));
      			printJob.setPageable(book);
      	        printJob.setPrintService(services[idImpresora]);
      	        printJob.print();
                   imprimio=1;
      		}
      		catch (Exception e) {
      			e.printStackTrace();
      		}
   	 }
    }
    
    /**
     * Starts from the job's default page and asks for an imageable area from the top-left corner
     * covering the full width and 1000 units (1/72 inch each) below the page height; validatePage
     * then cuts the area back to what the job's current printer allows. The default page is cloned
     * so only the copy takes the new paper.
     */
    static private PageFormat getMinimumMarginPageFormat(PrinterJob printJob)
    {
            PageFormat pf0 = printJob.defaultPage();
            PageFormat pf1 = (PageFormat)pf0.clone();

            Paper p = pf0.getPaper();
            p.setImageableArea(0, 0, pf0.getWidth(), pf0.getHeight()+1000);
            pf1.setPaper(p);
            PageFormat pf2 = printJob.validatePage(pf1);
            return pf2;
    }
    
    /**
     * Returns the throwable's full stack trace as a string, in the form printStackTrace prints it.
     */
    public static String getStackTrace(final Throwable aThrowable) {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        aThrowable.printStackTrace(printWriter);
        return result.toString();
   }
}
