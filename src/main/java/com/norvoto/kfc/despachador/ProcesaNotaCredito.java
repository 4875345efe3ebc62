/*
 * Turns an HTML voucher fetched from a URL into receipt text and sends it to a printer chosen by
 * name. leerUrl parses the page at the shared rutaVoucherHtml into the shared linea array, marking
 * line breaks with <salto> and table cells with <espacio>. One path writes those lines as
 * fixed-width text through the static pw opened by iniciaArchivoLocal, closes the file with
 * cerrarArchivo and prints it raw with imprimirArchivo. The other builds a bracketed string marked
 * with SgmenA, SgmenB and SgmenC into tabla, which impresionFormato or impresionFormatojob hand to
 * IntroPageNotaCredito for drawing. pw, linea and rutaVoucherHtml are static, so all instances
 * share them, and each print method leaves imprimio at 1 only when its print call returned
 * normally.
 */
package com.norvoto.kfc.despachador;

import com.norvoto.kfc.despachador.formateado.IntroPageNotaCredito;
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

public class ProcesaNotaCredito {
	/**
	 * Per-instance writer that pw wraps; cerrarArchivo closes this one, which also ends any
	 * further output through pw.
	 */
	private FileWriter fichero = null;
	/**
	 * Static writer shared by the static writing helpers; it stays null until iniciaArchivoLocal
	 * runs. Before that, escribirCadena and the cut methods throw NullPointerException, while the
	 * long-line writers catch it and only print the trace.
	 */
	private static PrintWriter pw = null;
	private String nombreArchivoLocal = null;
	/**
	 * Static even though its setter is an instance method, so setting it on one instance changes
	 * the URL that leerUrl reads for all of them.
	 */
	private static String rutaVoucherHtml = null;
	private String nombreArchivoVoucher = null;
	private String nombreImpresora = null;
	/**
	 * Autosense flavor used both to wrap the file stream in imprimirArchivo and to filter the
	 * services looked up there and in impresionFormatojob.
	 */
	public static DocFlavor AUTO = DocFlavor.INPUT_STREAM.AUTOSENSE;
	/**
	 * Filled by leerUrl; the formatters give meaning to positions: indices 0 and 1 are skipped, 2
	 * and 7 are treated as titles, and index 10 is followed by an extra blank line.
	 */
	public static String[] linea;
    /**
     * Marked-up text built by EscribirArchivoFormato or EscribirArchivoFormato2; both impresion
     * methods pass it to the page, so one of those builders must run first.
     */
    private String tabla;
    private String FuenteLetra;
    /**
     * Parsed with Integer.parseInt for each wrapped four-cell row and in both impresion methods,
     * so it must hold a whole number.
     */
    private String TamanioLetra;
    /**
     * Holds 1 after a print call completed without an exception, and 0 after a failed or skipped
     * attempt.
     */
    private int imprimio;
    /**
     * Kept as a String and parsed on use, so a null or non-numeric value throws
     * NumberFormatException in EscribirArchivoFormato and escribirCadenaLargaDetalleFormato.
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
	 * Writes only the escape sequence, with no line feed before it; EscribirArchivo writes its own
	 * three blank lines before calling it.
	 */
	public static void cortar() {
        // Esta cadena es un comando de escape, en mi caso el comando de
        // escape es m, por lo tanto el comando seria <ESC>m o <ESC>M
        // donde <ESC> es el simbolo de escape, su valor en ascii es 27
        char[] ESC_CUT_PAPER = {27, 'm'};

        // Escribo el comando al stream de datos para que la impresora
        // entienda.
        pw.write(ESC_CUT_PAPER);
    }
	
	/**
	 * Same command as cortar, preceded by three line separators written through println.
	 */
	public static void cortarFormato() {
        // Esta cadena es un comando de escape, en mi caso el comando de
        // escape es m, por lo tanto el comando seria <ESC>m o <ESC>M
        // donde <ESC> es el simbolo de escape, su valor en ascii es 27
		
		
        char[] ESC_CUT_PAPER = {27, 'm'};
        pw.println("");
        pw.println("");
        pw.println("");
        // Escribo el comando al stream de datos para que la impresora
        // entienda.
        pw.write(ESC_CUT_PAPER);

    }
	

	
	/**
	 * Fetches the page at rutaVoucherHtml, decodes it as UTF-8 and flattens it into the static
	 * linea array. The callback accumulates trimmed text in sb and inserts markers for structure,
	 * and the whole string is then split on the line marker. Network failures and a malformed URL
	 * propagate as IOException.
	 */
	public static void leerUrl() throws IOException {
		final StringBuilder sb= new StringBuilder();
		 ParserDelegator parserDelegator=new ParserDelegator();
		 // readyForNewline is set by text and cleared by block breaks. A run of structural tags
		 // with no text between them therefore yields at most one <salto>, except for BR and cell
		 // tags, which leave the flag set.
		 HTMLEditorKit.ParserCallback parserCallback=new HTMLEditorKit.ParserCallback() {
		     public boolean readyForNewline=false;
		     public boolean readyth=false;
		 
		     // Each text chunk is appended trimmed and with no separator, so whitespace between
		     // adjacent chunks is lost unless a tag inserts a marker.
		     @Override
		     public void handleText(final char[] data, final int pos) {
		        String s=new String(data);
		        sb.append(s.trim());
		        readyForNewline=true;
		        readyth=true;
		     }
		 
		     // Worked row: TR arrives armed, adds <salto> and disarms, so the first TD adds
		     // nothing. Its text then arms the flag, and each later TD adds <espacio>. Cells 1,
		     // POLLO, 2.50, 2.50 become 1<espacio>POLLO<espacio>2.50<espacio>2.50, which the
		     // formatters split into four parts.
		     @Override
		     public void handleStartTag(final HTML.Tag t, final MutableAttributeSet a, final int pos) {
		       if(readyForNewline&&(t == HTML.Tag.DIV || t == HTML.Tag.BR || t == HTML.Tag.P || t == HTML.Tag.B||t==HTML.Tag.TR||t==HTML.Tag.TD||t==HTML.Tag.TH)) {
		           if(t==HTML.Tag.TD || t==HTML.Tag.TH)
		           {
		               sb.append("<espacio>");
		               readyForNewline=true;
		           }
		           else if(t == HTML.Tag.BR)
		           {       
		               // BR keeps the flag set, so two BR tags in a row give two <salto> markers
		               // and therefore an empty entry in linea.
		               sb.append("<salto>");
		               readyForNewline=true;
		           }
		           else
		           {
		        	    // DIV, P, B and TR break the line once and then wait for new text before
		        	    // breaking again.
		        	    sb.append("<salto>");
		                readyForNewline=false;
		           }
		       }
		     }
		 
		     // Closing DIV, P or B also breaks the line, but only if text arrived after the last
		     // break.
		     @Override
		     public void handleEndTag(final HTML.Tag t, final int pos) {
		 
		         if(readyForNewline&&(t == HTML.Tag.DIV || t == HTML.Tag.BR || t == HTML.Tag.P || t == HTML.Tag.B)) {
		           sb.append("<salto>");
		           readyForNewline=false;
		         }
		     }
		 
		     // The Swing parser reports empty elements such as BR through this method, so they
		     // follow the same rules as start tags.
		     @Override
		     public void handleSimpleTag(final HTML.Tag t, final MutableAttributeSet a, final int pos) {
		       handleStartTag(t, a, pos);
		     }
		 
		     @Override
		     public void handleComment(final char[] data, final int pos) {}
		 
		     @Override
		     public void handleError(final String errMsg, final int pos) {}
		 };
		 
		 	URL urlObject=new URL(rutaVoucherHtml);
			URLConnection urlConnection=urlObject.openConnection();
			InputStream inputStream=urlConnection.getInputStream();
			BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
		 
			// The true argument makes the parser ignore any charset declared in the page, keeping
			// the UTF-8 decoding of the reader.
			parserDelegator.parse(bufferedReader, parserCallback, true);
		  // String.split drops trailing empty strings, so breaks at the end of the page add no
		  // entries, while empty lines in the middle remain.
		  linea=sb.toString().split("<salto>");
		
	}
	
		
		/**
		 * Creates or truncates the file at nombreArchivoLocal and points the static pw at it,
		 * replacing the writer for every instance.
		 */
		public void iniciaArchivoLocal () throws IOException {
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
			ProcesaNotaCredito.rutaVoucherHtml = rutaVoucherHtml;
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
		 * Maps each character of original to the character at the same index in ascii, then
		 * replaces named HTML entities for accented vowels, ñ, º and the non-breaking space. The
		 * two tables must keep the same length, or charAt throws StringIndexOutOfBoundsException.
		 * Example: "Cami&oacute;n" becomes "Camion". A null input throws NullPointerException on
		 * the first replace.
		 */
		public static String removeCaracteres (String input){
	        // Cadena de caracteres original a sustituir.
			String original = "àáäèéëìíïòóöùúüñÀÁÄÈÉËÌÍÏÒÓÖÙÚÜÑçÇº";
	        // Cadena de caracteres ASCII que reemplazarán los originales.
			String ascii = "aaaeeeiiiooouuunAAAEEEIIIOOOUUUNcCo";
	        String output = input;
	        for (int i=0; i<original.length(); i++) {
	            // Reemplazamos los caracteres especiales.
	            output = output.replace(original.charAt(i), ascii.charAt(i));
	        }
	        output = output.replace("º", "o");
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
			
	        // The forms with a semicolon must be replaced first. Otherwise "&aacute;" would turn
	        // into "a;".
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
		
		public static  void escribirCadena(String cadena) {
		 pw.println(cadena);
		}
		
		/**
		 * Closes only the FileWriter. PrintWriter reports later write failures through checkError
		 * rather than exceptions, so writes through pw after this are lost silently.
		 */
		public void cerrarArchivo() throws IOException {
			fichero.close();
		}
		
		/**
		 * Pads only on the left, using a width of the string length plus half the free space. A
		 * null cadena throws inside the try, the trace is printed and null is returned.
		 */
		public static String centraLinea(String cadena,int longitudLinea){

			   String  lsCadena=cadena;
			   int tamanioCadena=0;
			   int completar=0;
			   int valor=0;
			 
			         try {
			               tamanioCadena = lsCadena.length();
			               // Example: "TOTAL" with width 38 gives (38-5)/2 = 16 and format %21s,
			               // so 16 spaces precede the word and nothing follows. A longer string,
			               // say 45 characters, gives -3 and %42s, which leaves it unchanged.
			               completar = (longitudLinea - tamanioCadena)/2;
			               valor=tamanioCadena+completar;
			               lsCadena = String.format("%1$" + valor + "s", lsCadena);

			        }

			   catch (Exception e) {
			         e.printStackTrace();
			    }
			    return lsCadena;

			}


		/**
		 * Wraps cadena so no piece exceeds pLongitud characters, breaking at the last space inside
		 * each window, dropping that space and centring each piece before printing it. Example
		 * with pLongitud 10 and "AAAA BBBBBB CC": the window "AAAA BBBBB" breaks at index 4 and
		 * prints "AAAA"; the rest, "BBBBBB CC", has 9 characters, so the loop ends and it is
		 * printed last.
		 */
		public static void escribirCadenaLargaTitulo(String cadena,int pLongitud){
		
			 String  linea=cadena.trim();
			 String lineaAux=linea; 
			 String valor=null;
			 String letra=null;
	         try {
	           
	        	while  (lineaAux.length() > pLongitud){
	        	 valor= lineaAux.substring(0, pLongitud);
	        	 boolean cortado = false;
	        	 for (int n = valor.length()-1; n >= 0 ;n--){
	        		 char caracter = valor.charAt(n);
	        		 letra=Character.toString(caracter);
	        		 if (letra.equals(" ")) {
	        			linea=lineaAux.substring(0, n);
	        			// Centring uses 38 whatever pLongitud is, so a 43-character piece, as
	        			// EscribirArchivo allows for index 7, comes back from centraLinea
	        			// unchanged.
	        			linea=ProcesaNotaCredito.centraLinea(linea, 38);
	    				pw.println(linea);
	    				lineaAux=lineaAux.substring(n+1,lineaAux.length());
	    				cortado = true;
	    				break;
	        		 }
	        	 }
	        	 //sin espacios: se corta en el limite
	        	 if (!cortado) {
	        	 	// A window with no space is cut at pLongitud, so a long word is split across
	        	 	// lines.
	        	 	linea=ProcesaNotaCredito.centraLinea(valor, 38);
	        	 	pw.println(linea);
	        	 	lineaAux = lineaAux.substring(pLongitud);
	        	 }

	        	}//Fin de while
	        	 // The remainder is printed even when empty; an empty cadena still prints one line
	        	 // of 19 spaces.
	        	 linea=lineaAux;
	        	 linea=ProcesaNotaCredito.centraLinea(linea, 38);
				 pw.println(linea); 
	              
	          } catch (Exception e) {
	                 e.printStackTrace();
	          }
		}

		/**
		 * Same wrapping with a fixed 42-character limit, but with no trimming and no centring.
		 */
		public static void escribirCadenaLargaDetalle(String cadena){
			
			 String  linea=cadena;
			 String lineaAux=linea;
			 String valor=null;
			 String letra=null;
	         try {
	           
	        	while  (lineaAux.length() > 42){
	        	 valor= lineaAux.substring(0, 42);
	        	 boolean cortado = false;
	        	 for (int n = valor.length()-1; n >= 0 ;n--){
	        		 char caracter = valor.charAt(n);
	        		 letra=Character.toString(caracter);
	        		 if (letra.equals(" ")) {
	        			linea=lineaAux.substring(0, n);
	    				pw.println(linea);
	    				lineaAux=lineaAux.substring(n+1,lineaAux.length());
	    				cortado = true;
	    				break;
	        		 }
	        	 }
	        	 //sin espacios: se corta en 42 caracteres
	        	 if (!cortado) {
	        	 	pw.println(valor);
	        	 	lineaAux = lineaAux.substring(42);
	        	 }

	        	}//Fin de while
	        	 linea=lineaAux;
				 pw.println(linea); 
	              
	          } catch (Exception e) {
	                 e.printStackTrace();
	          }
		}
		
		
		/**
		 * Streams the file at nombreArchivoLocal to the printer named nombreImpresora, compared
		 * ignoring case, and lets the print service detect the format. Only services that accept
		 * the autosense flavor and report no color support are candidates. With no match nothing
		 * is printed; exceptions from the print call are printed, and in both cases imprimio stays
		 * 0.
		 */
		public void imprimirArchivo() throws PrinterException, PrintException, IOException {
			
			// lectura del fichero
			FileInputStream inputStream=null;
			
			try {
			
			inputStream = new FileInputStream(nombreArchivoLocal);
			} catch (FileNotFoundException e) {
			e.printStackTrace();
			}
			// A missing file sets imprimio to 0 and returns, so no earlier value is kept.
			if (inputStream == null) {
				imprimio = 0;
				return;
			}
			
			int idImpresora=-1;// o la indice de tu impresora
			//Tipo de documento que vamos a imprimir
			//(nosotros pasaremos un InputStream);
			//Creamos el documento a imprimir,enlazándolo con
			//el tipo de documento,
			Doc document = new SimpleDoc(inputStream, AUTO,null);
			
			// Creamos un conjunto de atributos para asociarlo a
			//la impresora
			HashAttributeSet attributeSet = new HashAttributeSet();
			//Añadimos el nombre de la impresora
			attributeSet.add(new PrinterName(nombreImpresora, null));
			// Se buscan las impresoras que no soportan color
			attributeSet=new HashAttributeSet();
			attributeSet.add(ColorSupported.NOT_SUPPORTED);
			PrintService[] services= PrintServiceLookup.lookupPrintServices(AUTO,attributeSet);
			
			imprimio=0;
			// a ver que impresora nos encontramos
			for (int x=0;x<services.length;x++){
				
				// The loop does not stop at a match, so when several services share the name, the
				// last one wins. A null nombreImpresora throws NullPointerException here once any
				// service is found.
				if ( (services[x].getName().compareToIgnoreCase(nombreImpresora) )==0 )
				{ 
					idImpresora=x; // ya estamos apuntano a la impresora deseada
				}
			}
			
			// ahora ya podemos imprimir.
			// vemos si todo a ido bien
			if (services != null && idImpresora>=0) {
				
				// print consumes the stream opened above, and the stream is closed afterwards
				// whether or not printing succeeded.
				DocPrintJob printJob = services[idImpresora].createPrintJob();
				try {
					printJob.print(document, new HashPrintRequestAttributeSet());
					imprimio=1;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			//Finalmente cerramos el fichero
			inputStream.close();
			
		}
		
		/**
		 * Deletes both the local text file and the voucher file. It returns 1 if at least one
		 * delete succeeded, so 1 does not mean both are gone. A null name makes new File throw
		 * NullPointerException.
		 */
		public int borrarArchivo(){
			
			File fichero = new File(nombreArchivoLocal);
			int valor=0;
			if ( fichero.delete() ){
				valor=1;
			}
			
			fichero = new File(nombreArchivoVoucher);
			if ( fichero.delete() ){
				valor=1;
			}
			
			return valor;
		}
		
		/**
		 * Writes linea to pw as fixed-width receipt text. Lines with cell markers are laid out in
		 * columns, dashed lines are shortened, fixed indices are centred or wrapped, and accents
		 * are stripped before printing.
		 */
		public static void EscribirArchivo() {
			String cadenatmp="";
			String Cadena="";
			int lLongitud=0;
		
			for (int x = 0; x < linea.length; x++) { 
			  String cadena=linea[x];
				if (	x>=2   ) // se inicia en la linea 2
				{
					// The marker must appear after some text, which leerUrl ensures for cell rows
					// because the first cell adds no separator.
					if (linea[x].indexOf("<espacio>")>0){
						
						String[] lsdetalle=linea[x].split("<espacio>");
						if (lsdetalle.length==4){
						    // Four cells become columns of 3, 22, 5 and 10 characters, 40 in all;
						    // the description is left-justified in 21 and then right-justified in
						    // 22, giving one leading space. Example: 1, POLLO, 2.50, 2.50 gives "
						    // 1", then " POLLO" padded to 22, then " 2.50", then six spaces and
						    // "2.50". Longer values are not cut and push the later columns right.
						    cadenatmp=String.format("%1$3s", lsdetalle[0].trim())  ;
							Cadena=String.format("%1$-21s", lsdetalle[1].trim());
							Cadena = String.format("%1$22s", Cadena ); 
							cadenatmp=cadenatmp+Cadena;
							Cadena=String.format("%1$5s", lsdetalle[2].trim()); 
							cadenatmp=cadenatmp+Cadena;
							Cadena=String.format("%1$10s", lsdetalle[3].trim()); 
							cadenatmp=cadenatmp+Cadena;
							cadena=cadenatmp;
							
						} else 
							if (lsdetalle.length == 1){
							   // One part arises when the line ends with the marker, since split
							   // drops the trailing empty part. The text is padded to 26 with one
							   // leading space and prefixed with three more spaces, 29 characters
							   // in all.
							   cadenatmp=String.format("%1$-25s", lsdetalle[0].trim());
							   cadenatmp=String.format("%1$26s", cadenatmp);
							   cadena ="   "+cadenatmp; 
								
							} else 
								if (lsdetalle.length == 2){
								   // Two parts become a right-aligned label 32 wide and a value 8
								   // wide: Subtotal and 10.00 give 24 spaces, "Subtotal", three
								   // spaces and "10.00". Any other count leaves the raw line with
								   // its markers.
								   cadenatmp=String.format("%1$32s", lsdetalle[0].trim()); 
								   cadenatmp=cadenatmp+String.format("%1$8s", lsdetalle[1].trim());
								   cadena=cadenatmp;
								} 
					}
					// Math.max keeps a line shorter than eight characters from giving a negative
					// end index, so "----" becomes empty.
					if (cadena.indexOf("----") == 0  ){
						cadena=cadena.substring(0, Math.max(0, cadena.length()-8));
					}
					// Indices 3 to 6 and 8 to 10 are centred to 38 columns before accents are
					// removed.
					if (	x==3  ||
							x==4  ||
							x==5  ||
							x==6  ||
							x==8  ||
							x==9  ||
							x==10  ){
							cadena=centraLinea(cadena, 38);
					}
					{
		            	String cadenaImp = removeCaracteres(cadena);
		            	// Titles at index 2 and 7 are wrapped at 34 and 43 characters and centred;
		            	// every other line is printed in one piece, with a blank line after index
		            	// 10.
		            	if (x==2 ||
		            		x==7){
		            		if (x==2)
		            			lLongitud=34;
		            		else if (x==7)
			            		lLongitud=43;
		            		
		            		escribirCadenaLargaTitulo(cadena,lLongitud);
		            	} else{		            		
			            	escribirCadena(cadenaImp);
			                if (	x==10  ){
			                	escribirCadena("");
			                }
		            		
		            	}
					}
				}
			  
			}
			
            // Output reaches disk only through fichero, so cerrarArchivo must run after this and
            // before imprimirArchivo opens the file.
            escribirCadena("");
            escribirCadena("");
            escribirCadena("");
			cortar();			
			
		}
		
		/**
		 * Builds marked-up text for the graphic page instead of writing to pw. Each output row is
		 * wrapped in angle brackets, and column splits are marked with SgmenA for four cells,
		 * SgmenB for two and a trailing SgmenC for one. The result is stored in tabla, echoed to
		 * standard output and returned.
		 */
		public String EscribirArchivoFormato() {
			String cadenaAux="";
		    String cadenatmp="";
		    String cadenaImp2="";
		    int cant=0 ; 
		    int indiceDetalleLargo=100;
		    // Parsed once before the loop, so a bad setting throws NumberFormatException before
		    // any line is processed.
		    int cantidadCaracteres=Integer.parseInt(getCantidadCaracteresDescripcion());//Con este valor se controla cuantos caracteres se va a imprimir
		    int band=0 ;
		    for (int x = 0; x < linea.length; x++) { 
		    	band=0 ;
		    	String  cadena=linea[x];
		    	if (	x>=2   ) // se inicia en la linea 2
		    	{
		    		if (linea[x].indexOf("<espacio>")>0){
		    			
		    			String[] lsdetalle=linea[x].split("<espacio>");
		    			if (lsdetalle.length==4){
		    				
		    				band=1;
		    				// A four-cell row is split into several rows only when the font size
		    				// is at least 7 and the raw description exceeds the limit. Example:
		    				// with limit 20, a 30-character description is wrapped at size 8 but
		    				// stays one row at size 6.
		    				if ( ((Integer.parseInt(getTamanioLetra())) >= 7 && lsdetalle[1].length()> cantidadCaracteres) ){
		    					cadenatmp=escribirCadenaLargaDetalleFormato(ProcesaNotaCredito.removeCaracteres(lsdetalle[0].trim()),
		    							                                    ProcesaNotaCredito.removeCaracteres(lsdetalle[1].trim()),
		    							                                    ProcesaNotaCredito.removeCaracteres(lsdetalle[2].trim()),
		    							                                    ProcesaNotaCredito.removeCaracteres(lsdetalle[3].trim()));
		    				}
		    				else {
		    				                                          
		    					// The cells are joined in order and bracketed here; band stays 1,
		    					// so the final bracketing branch skips this row.
		    					cadenatmp=lsdetalle[0].trim()+"SgmenA"+lsdetalle[1].trim()+"SgmenA";
		    					cadenatmp+=lsdetalle[2].trim()+"SgmenA"+lsdetalle[3].trim();
		    					removeCaracteres(cadenatmp);	
		    					cadenatmp="<"+cadenatmp+">";	
		    				}
		    				cadena=cadenatmp;
		    				
		    			} else 
		    				if (lsdetalle.length == 1){
		    					cadenatmp=String.format("%1$-25s", lsdetalle[0].trim());
		    					cadenatmp=String.format("%1$26s", cadenatmp);
		    					// A single cell is padded as in EscribirArchivo and keeps the
		    					// SgmenC marker; it is bracketed later because band stays 0.
		    					cadena =cadenatmp+"SgmenC"; 
		    					
		    				} else 
		    					if (lsdetalle.length == 2){
		    						// Two cells are joined with SgmenB and no padding.
		    						cadenatmp=lsdetalle[0].trim()+"SgmenB"+lsdetalle[1].trim();
		    						cadena=cadenatmp;
		    					} 
		    		}
		    		// Dashed lines are lengthened by 26 dashes here, whereas EscribirArchivo
		    		// shortens them.
		    		if (cadena.indexOf("----") == 0  ){        
		    			cadena+="--------------------------";
		    		}
		    		{
		    			String cadenaImp = cadena;
		    			cadenaImp2 = cadenaImp.toUpperCase();
		    			int dato= cadenaImp2.length();
		    			// Branch order matters. Titles at index 2 and 7 go through
		    			// escribirCadenaLargaTitulo2. A line over 56 characters with no dashes and
		    			// no SgmenA or SgmenB is wrapped at 50. Dashed lines and other band-0
		    			// lines are bracketed as one row. The uppercase copy serves only the
		    			// length test, and the original case is kept.
		    			if (	x==2 ||
		    					x==7){
		    				
		    				cadenaImp=escribirCadenaLargaTitulo2(cadenaImp);
		    				
		    			} else if ((dato >56) && (cadena.indexOf("----") < 0) && (cadena.indexOf("SgmenA")< 0) && (cadena.indexOf("SgmenB")< 0)){
		    				cadenaImp=escribirCadenaLargaDetalle2(cadenaImp);
		    				indiceDetalleLargo=x;
		    			} else if (cadenaImp.indexOf("----") ==0  ){
		    				cadenaImp="<"+cadenaImp+">";
		    			} else if (band==0)
		    				cadenaImp="<"+cadenaImp+">";
		    			// Index 10 gets an extra empty "<>" row after it.
		    			if (	x==10  ){
		    				cadenaImp+="\n<>";
		    			}
		    			cadenaAux+=cadenaImp+"\n";
		    		}
		    	}
		    	cant=x;
		    }
		    cant=cant+5;
		    cadenaAux+="\n";
		    cadenaAux+="\n";
		    tabla=cadenaAux;
		    System.out.println(cadenaAux);
		    return cadenaAux;
		    
		}
		
		/**
		 * Wraps a long description at the configured limit, breaking at the last space in each
		 * window or cutting when there is none. Only the first row the loop emits carries
		 * quantity, unit price and total, so if the loop never runs the single final row has empty
		 * amount cells. Example with limit 10 and "POLLO CRISPY GRANDE": the rows are
		 * <1SgmenAPOLLOSgmenA2.50SgmenA2.50>, then < SgmenACRISPYSgmenA SgmenA >, then <
		 * SgmenAGRANDESgmenA SgmenA >.
		 */
		public String escribirCadenaLargaDetalleFormato(String desCantidad,String cadena,String pUnit,String total){
			
			 String  linea=cadena;
			 String lineaAux=linea;
			 String linea2="";
			 String valor=null;
			 String letra=null;
			 int cantidadCaracteres=Integer.parseInt(getCantidadCaracteresDescripcion());//Con este valor se controla cuantos caracteres se va a imprimir
			 int contador=0;
	         try {
	           System.out.println(lineaAux.length());
	        	while  (lineaAux.length() > cantidadCaracteres){
	        		
	        	 valor= lineaAux.substring(0, cantidadCaracteres);
	        	 boolean cortado = false;
	        	 for (int n = valor.length()-1; n >= 0 ;n--){
	        		 char caracter = valor.charAt(n);
	        		 letra=Character.toString(caracter);
	        		 
	        		 if (letra.equals(" ")) {
	        			linea=lineaAux.substring(0, n);
	        			if (contador == 0)
	        			{
	        				linea2=linea2+"<"+desCantidad+"SgmenA"+linea+"SgmenA"+pUnit+"SgmenA"+total+">"+"\n";
	        				contador++;
	        			}else{
	        				linea2= linea2+"< "+"SgmenA"+linea+"SgmenA SgmenA "+">"+"\n";}
	        			
	    				lineaAux=lineaAux.substring(n+1,lineaAux.length());
	    				
	    				cortado = true;
	    				break;
	        		 }
	        	 }
	        	 //sin espacios: se corta en el limite
	        	 if (!cortado) {
	        	 	linea = valor;
	        	 	if (contador == 0)
	        	 	{
	        	 		linea2=linea2+"<"+desCantidad+"SgmenA"+linea+"SgmenA"+pUnit+"SgmenA"+total+">"+"\n";
	        	 		contador++;
	        	 	}else{
	        	 		linea2= linea2+"< "+"SgmenA"+linea+"SgmenA SgmenA "+">"+"\n";}
	        	 	lineaAux = lineaAux.substring(cantidadCaracteres);
	        	 }
	        	}//Fin de while
	        	 linea=lineaAux;
	        	 // The final row has no trailing newline; EscribirArchivoFormato adds one when it
	        	 // appends the result.
	        	 linea2= linea2+"< "+"SgmenA"+linea+"SgmenA SgmenA "+">";
	        	 return linea2;
	          } catch (Exception e) {
	                 e.printStackTrace();
	          }
			return linea2;
		}
		
		/**
		 * Like EscribirArchivoFormato, but it strips accents from every line and chooses wrapping
		 * by position. The first line containing "ESTIMADO CLIENTE:" in any case, and every later
		 * non-title line, is wrapped at 50 characters. Other rows keep their markers and are
		 * bracketed as single rows. The result is stored in tabla and returned.
		 */
		public String EscribirArchivoFormato2() {
			String cadenaAux="";
		    String cadenatmp="";
		    String cadenaImp2="";
		    String Cadena="";
		    int cant=0 ; 
		    int indiceDetalleLargo=100;
		
		    for (int x = 0; x < linea.length; x++) { 
		    	
		    	String  cadena=linea[x];
		    	if (	x>=2   ) // se inicia en la linea 2
		    	{
		    		if (linea[x].indexOf("<espacio>")>0){
		    			
		    			String[] lsdetalle=linea[x].split("<espacio>");
		    			if (lsdetalle.length==4){
		    				cadenatmp=String.format("%1$3s", lsdetalle[0].trim())  ;
		    				Cadena=String.format("%1$-21s", lsdetalle[1].trim());
							Cadena = String.format("%1$22s", Cadena ); 
							cadenatmp=cadenatmp+Cadena;
							Cadena=String.format("%1$5s", lsdetalle[2].trim()); 
							cadenatmp=cadenatmp+Cadena;
							Cadena=String.format("%1$10s", lsdetalle[3].trim()); 
							cadenatmp=cadenatmp+Cadena;
							cadenatmp=lsdetalle[0].trim()+"SgmenA"+lsdetalle[1].trim()+"SgmenA";
							cadenatmp+=lsdetalle[2].trim()+"SgmenA"+lsdetalle[3].trim();
		    				cadena=cadenatmp;
		    				
		    			} else 
		    				if (lsdetalle.length == 1){
		    					cadenatmp=String.format("%1$-25s", lsdetalle[0].trim());
		    					cadenatmp=String.format("%1$26s", cadenatmp);
		    					cadena =cadenatmp+"SgmenC"; 
		    					
		    				} else 
		    					if (lsdetalle.length == 2){
		    						
		    						cadenatmp=String.format("%1$36s", lsdetalle[0].trim()); 
									cadenatmp=cadenatmp+String.format("%1$8s", lsdetalle[1].trim());
									cadenatmp=lsdetalle[0].trim()+"SgmenB"+lsdetalle[1].trim();
		    						cadena=cadenatmp;
		    					} 
		    		}
		    		if (cadena.indexOf("----") == 0  ){        
		    			cadena+="--------------------------";
		    		}
		    		{
		    			String cadenaImp = removeCaracteres(cadena);
		    			cadenaImp2 = cadenaImp.toUpperCase();
		    			// indiceDetalleLargo starts at 100, so until the marker line appears the
		    			// later-line branch cannot fire within the first 100 lines.
		    			int dato= cadenaImp2.indexOf("ESTIMADO CLIENTE:");
		    			if (	x==2 ||
		    					x==7){
		    				
		    				cadenaImp=escribirCadenaLargaTitulo2(cadenaImp);
		    				
		    			} else if (dato >= 0){
		    				cadenaImp=escribirCadenaLargaDetalle2(cadenaImp);
		    				indiceDetalleLargo=x;
		    			} else if (x> indiceDetalleLargo){
		    				cadenaImp=escribirCadenaLargaDetalle2(cadenaImp);
		    			} else
		    				cadenaImp="<"+cadenaImp+">";
		    			if (	x==10  ){
		    				cadenaImp+="\n<>";
		    			}
		    			cadenaAux+=cadenaImp+"\n";
		    		}
		    	}
		    	cant=x;
		    }
		    cant=cant+5;
		    cadenaAux+="\n";
		    cadenaAux+="\n";
		    tabla=cadenaAux;
		    return cadenaAux;
		    
		}
		
		/**
		 * Wraps text at 38 characters, breaking at the last space or cutting when there is none.
		 * Each piece is bracketed and centred, the middle pieces to 44 columns and the last to 45.
		 * Example: a last piece "NOTA DE CREDITO" of 15 characters gives (45-15)/2 = 15 leading
		 * spaces. Pieces are joined by newlines, with none after the last.
		 */
		public static String escribirCadenaLargaTitulo2(String cadena){
			
			String  linea=cadena;
			String lineaAux=linea; 
			String linea2="";
			String valor=null;
			String letra=null;
	        try {
	        	while  (lineaAux.length() > 38){
	        		
	        	 valor= lineaAux.substring(0, 38);
	        	 boolean cortado = false;
	        	 for (int n = valor.length()-1; n >= 0 ;n--){
	        		 char caracter = valor.charAt(n);
	        		 letra=Character.toString(caracter);
	        		 
	        		 if (letra.equals(" ")) {
	        			linea=lineaAux.substring(0, n);
	        			if (linea.length() < 44){
	        				linea=ProcesaNotaCredito.centraLinea(linea,44);
	        			}
	    				linea2=linea2+"<"+linea+">"+"\n";
	    				
	    				lineaAux=lineaAux.substring(n+1,lineaAux.length());
	    				cortado = true;
	    				break;
	        		 }
	        		 
	        	 }
	        	 //sin espacios: se corta en 38 caracteres
	        	 if (!cortado) {
	        	 	linea=ProcesaNotaCredito.centraLinea(valor,44);
	        	 	linea2=linea2+"<"+linea+">"+"\n";
	        	 	lineaAux = lineaAux.substring(38);
	        	 }

	        	}//Fin de while
	        	linea=lineaAux;
	        	if (linea.length() < 45){
	        		linea=ProcesaNotaCredito.centraLinea(linea,45);
					}
	        	linea2=linea2+"<"+linea+">";
	        	return linea2;
	             
	         } catch (Exception e) {
	                e.printStackTrace();
	         }
			return linea2;
		}
		
		
		
		/**
		 * Wraps text at 50 characters, breaking at the last space in each window or cutting at 50,
		 * and brackets each piece with no centring. An empty input gives "<>"; a null one is
		 * caught, its trace printed and an empty string returned.
		 */
		public static String escribirCadenaLargaDetalle2(String cadena){
			
			String  linea=cadena;
			 String lineaAux=linea;
			 String linea2="";
			 String valor=null;
			 String letra=null;
	        try {
	           
	        	while  (lineaAux.length() > 50){
	        	 valor= lineaAux.substring(0, 50);
	        	 boolean cortado = false;
	        	 for (int n = valor.length()-1; n >= 0 ;n--){
	        		 char caracter = valor.charAt(n);
	        		 letra=Character.toString(caracter);
	        		 
	        		 if (letra.equals(" ")) {
	        			linea=lineaAux.substring(0, n);
	        			linea2=linea2+"<"+linea+">"+"\n";
	        			
	    				lineaAux=lineaAux.substring(n+1,lineaAux.length());
	    				
	    				cortado = true;
	    				break;
	        		 }
	        		 
	        	 }
	        	 //sin espacios: se corta en 50 caracteres
	        	 if (!cortado) {
	        	 	linea2=linea2+"<"+valor+">"+"\n";
	        	 	lineaAux = lineaAux.substring(50);
	        	 }

	        	}//Fin de while
	        	 linea=lineaAux;
	        	 linea2=linea2+"<"+linea+">";
	        	 return linea2;
	              
	          } catch (Exception e) {
	                 e.printStackTrace();
	          }
			return linea2;
		}

		
			
		/**
		 * Prints tabla as one IntroPageNotaCredito page on the service named nombreImpresora,
		 * chosen from all services with no filter. The page is built before the lookup, so a bad
		 * TamanioLetra throws NumberFormatException out of the method. When names repeat, the last
		 * match wins; print errors are printed and leave imprimio at 0.
		 */
		public void impresionFormato() throws Exception {
			
			int idImpresora=-1;//Inicio para realizar el proceso de Impresion
			PrinterJob printJob = PrinterJob.getPrinterJob();
			Book book = new Book();
			IntroPageNotaCredito pagina = new IntroPageNotaCredito();
		    pagina.setTabla(tabla);
		    pagina.setFuente(getFuenteLetra());
		    pagina.setTamanio(Integer.parseInt(getTamanioLetra()));
		    book.append(pagina,ProcesaNotaCredito.getMinimumMarginPageFormat(printJob));
		    
			printJob.setPageable(book);
			PrintService services[] = PrintServiceLookup.lookupPrintServices(null, null);
			HashAttributeSet aset = new HashAttributeSet();
		    services = PrintServiceLookup.lookupPrintServices(null, aset);
		    PrintService[] printers = PrintServiceLookup.lookupPrintServices(null, aset);
		    imprimio = 0;
		    for (int x=0;x<services.length;x++){
		    	if ( (printers[x].getName().compareToIgnoreCase(nombreImpresora) )==0 ) { 
		    		idImpresora=x;
		    	}
		    }
		    if (services != null && idImpresora >= 0)
			{
				try
				{
		    	  printJob.setPrintService(printers[idImpresora]);
		    	  printJob.print();
		    	  imprimio = 1;
				}
				catch (Exception e) {e.printStackTrace();}
			}
		   
		}
		
		/**
		 * Prints the same page as impresionFormato, but only among services that accept the
		 * autosense flavor and report no color support. The job and page are built only after a
		 * match, inside the try, so a bad font size is printed and leaves imprimio at 0 instead of
		 * propagating.
		 */
		public void impresionFormatojob() throws Exception{
			
			
			int idImpresora=-1;//Inicio para realizar el proceso de Impresion
			imprimio = 0;
			HashAttributeSet aset = new HashAttributeSet();
			aset.add(new PrinterName(nombreImpresora, null));
			aset = new HashAttributeSet();
		    aset.add(ColorSupported.NOT_SUPPORTED);
		    PrintService[] services = PrintServiceLookup.lookupPrintServices(AUTO, aset);
		    for (int x=0;x<services.length;x++){
		    	if ( (services[x].getName().compareToIgnoreCase(nombreImpresora) )==0 ) { 
		    		idImpresora=x;
		    	}
		    }
		    if (services != null && idImpresora >= 0)
			{
		    	try
		    	{
		    		PrinterJob printJob = PrinterJob.getPrinterJob();
					Book book = new Book();
					IntroPageNotaCredito pagina = new IntroPageNotaCredito();
				    pagina.setTabla(tabla);
				    
				    pagina.setFuente(getFuenteLetra());
				    pagina.setTamanio(Integer.parseInt(getTamanioLetra()));
				    book.append(pagina,ProcesaNotaCredito.getMinimumMarginPageFormat(printJob));
		    		
					printJob.setPageable(book);		    		
		    		printJob.setPrintService(services[idImpresora]);
			    	 printJob.print();
			    	 imprimio = 1;
		    	}
		    	catch (Exception e) {e.printStackTrace();}
			}
					
		}

		

			/**
			 * Clones the job's default page and sets an imageable area that starts at the top-left
			 * corner and covers the full width and the height plus 1000 points. validatePage then
			 * returns a format adjusted to what the printer supports. getPaper returns a copy, so
			 * the default format itself is not changed.
			 */
			private static PageFormat getMinimumMarginPageFormat(PrinterJob job)
			{
				//Get default page from printer
				PageFormat pfDefault = job.defaultPage();
		 
				//Clone it
				PageFormat pfAdjusted = (PageFormat) pfDefault.clone();
		 
				Paper paper = pfDefault.getPaper();
		 
				paper.setImageableArea(0d, 0d, pfDefault.getWidth(),
						pfDefault.getHeight()+1000);
		 
				pfAdjusted.setPaper(paper);
		 
				//Validate the cloned one
				PageFormat pfValidated = job.validatePage(pfAdjusted);
				return pfValidated;
			}
		
		/**
		 * Renders the throwable's full stack trace into a String instead of printing it.
		 */
		public static String getStackTrace(Throwable aThrowable) {
		    Writer result = new StringWriter();
		    PrintWriter printWriter = new PrintWriter(result);
		    aThrowable.printStackTrace(printWriter);
		    return result.toString();
		  }
		
		
	
}
