/*
 * Fetches an HTML withdrawal page from the static URL in rutaRetiroFHtml, flattens it into text
 * lines in the static array linea, and prints those lines in one of two ways. In the text path,
 * iniciaArchivoLocal opens the shared static writer pw, EscribirArchivo writes fixed-width lines
 * to it, cerrarArchivo closes the file, imprimirArchivo sends the file to the print service named
 * in nombreImpresora, and borrarArchivo deletes it. In the formatted path, EscribirArchivoFormato
 * turns the lines into a tagged string in tabla, which impresionFormato or impresionFormatojob
 * hands to an IntroPageRetiroFormaPago page along with FuenteLetra and TamanioLetra. Because pw,
 * rutaRetiroFHtml and linea are static, every instance shares them, and leerUrl must run before
 * either writing method. Each print method sets imprimio to 1 only after its print call returns
 * without an exception.
 */
package com.norvoto.kfc.despachador;

import com.norvoto.kfc.despachador.formateado.IntroPageRetiroFormaPago;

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

public class ProcesaRetiroFormaPago {

	private FileWriter fichero = null;
	/**
	 * Shared by all static writing methods. It stays null until iniciaArchivoLocal runs, so
	 * calling cortar or escribirCadena earlier throws a NullPointerException.
	 */
	private static PrintWriter pw = null;
	private String nombreArchivoLocal = null;
	/**
	 * Static, so calling setRutaRetiroFHtml on any instance changes the page that leerUrl reads
	 * for all of them.
	 */
	private static String rutaRetiroFHtml = null;
	private String nombreArchivoRetiroF = null;
	private String nombreImpresora = null;
	/**
	 * The autosense flavor is used both to describe the file in imprimirArchivo and to filter
	 * services in the lookups, so only services that accept it are found.
	 */
	public static DocFlavor AUTO = DocFlavor.INPUT_STREAM.AUTOSENSE;
	/**
	 * Filled by leerUrl, with one entry per <salto> segment and table cells still joined by
	 * <espacio>. Both writing methods read it, and it is null until leerUrl has run.
	 */
	public static String linea[];
	public String tabla;
	/**
	 * 1 after a print call has returned normally, 0 after a missing file, a printer that was not
	 * found, or a print that failed.
	 */
	private int imprimio;
	private String FuenteLetra;
	/**
	 * Parsed with Integer.parseInt by both formatted print methods, so it must hold a decimal
	 * integer.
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

	public void setTabla(String tabla2) {
		tabla = tabla2;
	}

	public int getImprimio() {
		return imprimio;
	}

	public void setImprimio(int imprimio2) {
		imprimio = imprimio2;
	}

	/**
	 * Writes the two chars in ESC_CUT_PAPER with no line break, after whatever pw already holds.
	 */
	public static void cortar() {
		char ESC_CUT_PAPER[] = {27, 109};
		pw.write(ESC_CUT_PAPER);
	}
	
	public static void cortarFormato() {
		char ESC_CUT_PAPER[] = {27, 109};
		pw.println("");
		pw.println("");
		pw.println("");
		pw.println("");				
		pw.write(ESC_CUT_PAPER);
	}
	
	/**
	 * Parses the page into one string in which a cell start adds <espacio> and a line-breaking tag
	 * adds <salto>, then splits on <salto>. Example: "<tr><td>Cajero</td><td>X</td></tr><tr>"
	 * gives "Cajero<espacio>X<salto>". The first tr and td add nothing because no text has been
	 * seen yet, and the second tr adds the break.
	 */
	public static void leerUrl() throws IOException{
		final StringBuilder sb = new StringBuilder();
		final ParserDelegator parserDelegator = new ParserDelegator(); 
		HTMLEditorKit.ParserCallback parserCallback = new HTMLEditorKit.ParserCallback() {
			public boolean readyForNewline = false;
			public boolean readyth = false; // Table head
		    public void handleText(final char[] data, final int pos) {
		    	readyForNewline = true;
		    	readyth = true;
		    	final String s = new String(data);
		        sb.append(s.trim()); 
		    }
		    public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
		        // The unbraced nested if means none of the listed tags adds a marker until some
		        // text has arrived since the last reset.
		        if(readyForNewline) 
		        if (t == HTML.Tag.TD || t == HTML.Tag.TH || t == HTML.Tag.BR || t == HTML.Tag.P || 
		        		t == HTML.Tag.B || t == HTML.Tag.DIV || t == HTML.Tag.TR) {
		            // TD, TH and BR leave the flag set, so each further cell or break adds its own
		            // marker. The other block tags clear it, so a run of them without text between
		            // gives one <salto>.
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
		    public void handleEndTag(HTML.Tag t, int pos) {
		    	// Only end tags of BR, P, DIV and B can close a line. Closing TD or TR adds
		    	// nothing, so a row is ended by the next row's start tag.
		    	if (readyForNewline)
		        	if (t == HTML.Tag.BR || t == HTML.Tag.P || t == HTML.Tag.DIV || t == HTML.Tag.B) {
		            sb.append("<salto>");
		            readyForNewline = false;
		        }
		    }
		    // An empty tag such as <br> arrives here rather than as a start tag, so forwarding it
		    // is what lets BR produce a <salto>.
		    public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) { 
		    	handleStartTag(t, a, pos); 
		    }
		    public void handleComment(char[] data, int pos) {}
		    public void handleError(String errMsg, int pos) {}
		}; 
		
		URL urlObject = new URL(rutaRetiroFHtml); 
		URLConnection urlConnection = urlObject.openConnection();
		InputStream inputStream = urlConnection.getInputStream();
		// The stream is decoded as UTF-8 whatever the server declares.
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
		
		// The third argument true makes the parser ignore a charset declared inside the page,
		// keeping the UTF-8 reading.
		parserDelegator.parse(bufferedReader, parserCallback, true);
		// String.split drops trailing empty segments, but two adjacent markers, as after two BR
		// tags, leave an empty line in the middle.
		linea = sb.toString().split("<salto>");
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

	public String getRutaRetiroFHtml() {
		return rutaRetiroFHtml;
	}

	public void setRutaRetiroFHtml(String rutaVoucherHtml) {
		this.rutaRetiroFHtml = rutaVoucherHtml;
	}

	public String getNombreArchivoRetiroF() {
		return nombreArchivoRetiroF;
	}

	public void setNombreArchivoRetiroF(String nombreArchivoRetiro) {
		this.nombreArchivoRetiroF = nombreArchivoRetiro;
	}

	public String getNombreImpresora() {
		return nombreImpresora;
	}

	public void setNombreImpresora(String nombreImpresora) {
		this.nombreImpresora = nombreImpresora;
	}
	
	/**
	 * Folds accented letters and HTML entities to plain ASCII. The loop maps the char at index i
	 * of original to the char at the same index of ascii, so both strings must keep the same
	 * length and order. For example, "Se&ntilde;or" comes out as "Senor".
	 */
	public static String removeCaracteres(String s) {
		// Cadena de caracteres original a sustituir.
	    String original = "\u00e0\u00e1\u00e4\u00e8\u00e9\u00eb\u00ec\u00ed\u00ef\u00f2\u00f3\u00f6\u00f9\u00fa\u00fc\u00f1\u00c0\u00c1\u00c4\u00c8\u00c9\u00cb\u00cc\u00cd\u00cf\u00d2\u00d3\u00d6\u00d9\u00da\u00dc\u00d1\u00e7\u00c7\u00ba";
	    // Cadena de caracteres ASCII que reemplazarán los originales.
	    String ascii = "aaaeeeiiiooouuunAAAEEEIIIOOOUUUNcCo";
	    String output = s;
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
	    
	    // Entities without the semicolon run after those with it; in the other order "&aacute;"
	    // would come out as "a;".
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
	    output = output.replace("\u00c2\u00a0", " ");
	    
	    return output;
	}
	
	public static void escribirCadena(String cadena) {
		pw.println(cadena);
	}

	/**
	 * Closes the FileWriter that pw writes into, which also writes out pending text. This is
	 * needed before imprimirArchivo reads the file, and pw stays assigned to the closed writer.
	 */
	public void cerrarArchivo() throws IOException {
		fichero.close();
	}
	
	/**
	 * Centers by left padding only. For example, "TOTAL" (5) at width 38 gives j=(38-5)/2=16 and
	 * m=21, so "%21s" prepends 16 spaces, and an odd remainder is dropped. A string longer than
	 * the width comes back unchanged, as does the input when the formatter throws.
	 */
	public static String centraLinea(String cadena,int longitudLinea){
		String lsCadena;
		lsCadena=cadena;
		
		int j=0;
		int n=0;
		int m=0;
		
		  try {
			  
			  n=lsCadena.length();

			  j=(longitudLinea-n)/2;

			  m=n+j;
				lsCadena=String.format("%1$"+m+"s", lsCadena);
			 
		  } catch (Exception e) {
			   e.printStackTrace();
		  }
		  return lsCadena;
	}
	
	/**
	 * Prints the text to pw in lines of at most 34 chars, breaking at the last space inside the
	 * first 34 and dropping that space. For example, a 42-char title whose last space within 34 is
	 * at index 28 prints its first 28 chars, then carries on with the rest after the space.
	 */
	public static void escribirCadenaLargaTitulo(String cadena){
		String linea;
		linea=cadena;
		String linea2;
		linea2=linea;
		String letra;
		String letra2=null;
		int i=0;
		  try {
			  
			while (linea2.length()>34) {
				letra=linea2.substring(0,34);
				
				for(i=letra.length()-1;i>=0;i--){
					char a = letra.charAt(i);
					letra2= Character.toString (a);
					
					if (letra2.equals(" ")){
						linea= linea2.substring(0,i);
						pw.println(linea);
						linea2= linea2.substring(i+1,linea2.length());
						break;
					}
				}
				//sin espacios: se corta en 34 caracteres
				if (i < 0) {
					pw.println(letra);
					linea2 = linea2.substring(34);
				}
			}
			linea=linea2;
			pw.println(linea);
					  
		  } catch (Exception e) {
			   e.printStackTrace();
		  }
		  }
	
	/**
	 * Works like escribirCadenaLargaTitulo at width 45 but returns the lines instead of printing
	 * them. Each line is wrapped in "<" and ">" and joined with "\n". Full lines under 44 chars
	 * are centered on 44, and the last line is centered on 45.
	 */
	public static String escribirCadenaLargaTitulo2(String cadena){
		String linea;
		String linea2="";
		linea=cadena;
		String linea3;
		linea3=linea;
		String letra;
		String letra2=null;
		int i=0;
		  try {
			  
			while (linea3.length()>45) {
				letra=linea3.substring(0,45);
				
				for(i=letra.length()-1;i>=0;i--){
					char a = letra.charAt(i);
					letra2= Character.toString (a);
					
					if (letra2.equals(" ")){
						linea= linea3.substring(0,i);
						if (linea.length()<44){
							linea=centraLinea(linea,44);
						}
						linea2+="<"+linea+">"+"\n";
						linea3= linea3.substring(i+1,linea3.length());
						break;
					}
				}
				//sin espacios: se corta en 45 caracteres
				if (i < 0) {
					linea2+="<"+letra+">"+"\n";
					linea3 = linea3.substring(45);
				}
			}
			linea=linea3;
			if (linea.length()<45){
				linea=centraLinea(linea,45);
			}
			linea2+="<"+linea+">";
			
			return linea2;
		  } catch (Exception e) {
			   e.printStackTrace();
		  }
		  return linea2;
	}
	
	/**
	 * Returns the text wrapped at 56 chars, breaking at spaces as the other wrappers do, with each
	 * line in "<" and ">" and joined by "\n". It does no centering.
	 */
	public static String escribirCadenaLargaDetalle2(String cadena){
		String linea;
		String linea2="";
		linea=cadena;
		String linea3;
		linea3=linea;
		String letra;
		String letra2=null;
		int i=0;
		  try {
			  
			while (linea3.length()>56) {
				letra=linea3.substring(0,56);
				
				for(i=letra.length()-1;i>=0;i--){
					char a = letra.charAt(i);
					letra2= Character.toString (a);
					
					if (letra2.equals(" ")){
						linea= linea3.substring(0,i);
						linea2+="<"+linea+">"+"\n";
						linea3= linea3.substring(i+1,linea3.length());
						break;
					}
				}
				//sin espacios: se corta en 56 caracteres
				if (i < 0) {
					linea2+="<"+letra+">"+"\n";
					linea3 = linea3.substring(56);
				}
			}
			linea=linea3;
			linea2+="<"+linea+">";
			
			return linea2;
		  } catch (Exception e) {
			   e.printStackTrace();
		  }
		  return linea2;
	}
	
	/**
	 * Prints the text to pw wrapped at 42 chars, breaking at the last space within each window.
	 */
	public static void escribirCadenaLargaDetalle(String cadena){
		String linea;
		linea=cadena;
		String linea2;
		linea2=linea;
		String letra;
		String letra2=null;
		int i=0;
		  try {
			  
			while (linea2.length()>42) {
				letra=linea2.substring(0,42);
				
				for(i=letra.length()-1;i>=0;i--){
					char a = letra.charAt(i);
					letra2= Character.toString (a);
					
					if (letra2.equals(" ")){
						linea= linea2.substring(0,i);
						pw.println((linea));
						linea2= linea2.substring(i+1,linea2.length());
						break;
					}
				}
				//sin espacios: se corta en 42 caracteres
				if (i < 0) {
					pw.println((letra));
					linea2 = linea2.substring(42);
				}
			}
			linea=linea2;
			pw.println((linea));
			
		  } catch (Exception e) {
			   e.printStackTrace();
		  }
		  }
	
	/**
	 * Sends the local file as an autosensed document to the first-listed service whose name
	 * matches nombreImpresora, ignoring case. When several services match, the loop keeps the last
	 * one.
	 */
	public void imprimirArchivo() throws PrinterException, javax.print.PrintException, IOException 
	{
		//Print simple text file
		FileInputStream textStream = null;

		try {
			textStream = new FileInputStream(nombreArchivoLocal);
		} catch (FileNotFoundException ffne) {
		    ffne.printStackTrace();
		}
		// A missing file sets imprimio to 0 and returns, so no earlier value is kept.
		if (textStream == null) {
			imprimio = 0;
			return;
		}

		int idImpresora = -1;

		Doc document = new SimpleDoc(textStream, AUTO, null);
		HashAttributeSet hasAttSet = new HashAttributeSet();
		hasAttSet.add(new PrinterName(nombreImpresora, null));
		hasAttSet = new HashAttributeSet();
		hasAttSet.add(ColorSupported.NOT_SUPPORTED);

		//Look the Ticket print services
		PrintService[] ticketsPrintService=PrintServiceLookup.lookupPrintServices(AUTO, hasAttSet);
		// Reset before the search, so a printer that is not found leaves 0.
		imprimio=0;
		for (int x=0;x<ticketsPrintService.length;x++){
			String nombre=ticketsPrintService[x].getName();
			// nombreImpresora must be set before this comparison, since a null argument throws a
			// NullPointerException.
			if(nombre.compareToIgnoreCase(nombreImpresora)==0){
				idImpresora=x;
			}
		}

		if(ticketsPrintService!=null){
			if(idImpresora>=0){
			//Create a Print job
				DocPrintJob job=ticketsPrintService[idImpresora].createPrintJob();
				//Start printing
				try{
					// A print failure is caught and logged, so callers learn the result only
					// through imprimio.
					job.print(document, new HashPrintRequestAttributeSet());
					imprimio=1;
				}catch (Exception e){ 
					e.printStackTrace();
				}	
			}
		}
		
		textStream.close();    
	}
	
	/**
	 * Deletes both the local file and the file named by nombreArchivoRetiroF, returning 1 if
	 * either delete succeeds. Both names must be set, since a null name makes the File constructor
	 * throw.
	 */
	public int borrarArchivo(){
		File fichero = new File (nombreArchivoLocal);
		int valor = 0;
		if (fichero.delete())
			valor = 1;
		fichero = new File (nombreArchivoRetiroF);
		if (fichero.delete())
			valor = 1;
		
		return valor;
	}	
	
	/**
	 * Writes linea from index 2 onward to pw as lines sized for width 38. A two-cell row such as
	 * "Efectivo<espacio>150.00" becomes "%10s" + "%28s", which is 2 spaces + "Efectivo" + 22
	 * spaces + "150.00", 38 chars in all. A "TOTAL RETIRADO" row uses 24 for its second column
	 * instead.
	 */
	public static void EscribirArchivo() {
		String cadenatmp="",Cadena="";
		String cadenaAux="";

		 for (int x = 0; x < linea.length; x++) {
			 String cadena=linea[x];
       
			 if(x>=2){
			 
				 // A result above 0 means a marker at position 0 is not treated as a cell
				 // separator.
				 if (linea[x].indexOf("<espacio>")>0){
					 String[] lsdetalle = linea[x].split("<espacio>");
				 
					 if (lsdetalle.length==3){
					 
						 // A three-cell row keeps only its first cell (right-aligned in 9) and its
						 // third cell (right-aligned in 30). The middle cell is dropped.
						 if (lsdetalle[0].toUpperCase().indexOf("CAJERO")>=0){
						 
							 Cadena=String.format("%1$9s", lsdetalle[0].trim());
							 cadenatmp=Cadena;

							 
							 Cadena=String.format("%1$30s", lsdetalle[2].trim());
							 cadenatmp+=Cadena;

						 }
					 
						 cadena=cadenatmp;
					 } else if (lsdetalle.length==2){							 

						 if (lsdetalle[0].toUpperCase().indexOf("TOTAL RETIRADO")>=0){
							 cadenatmp=String.format("%1$10s", lsdetalle[0].trim());
							 
							 cadenatmp+=String.format("%1$24s", lsdetalle[1].trim());
							 
							 cadena=cadenatmp;
						 }else{ 
							 cadenatmp=String.format("%1$10s", lsdetalle[0].trim());

							 cadenatmp+=String.format("%1$28s", lsdetalle[1].trim());
							 
							 cadena=cadenatmp;
						 }
					 }
				 }
			 
				 if(cadena.indexOf("------")==0){
					 // Separator lines lose their last 10 chars. Math.max keeps a separator
					 // shorter than 10 chars from throwing and leaves it empty.
					 cadena=cadena.substring(0,Math.max(0, cadena.length()-10));
				 }
			 
				 // These are fixed positions in the page's line order, so a change in the page
				 // layout changes which lines get centered.
				 if(x==3||x==2||x==10||x==17){
					 cadena=centraLinea(cadena,38);
				 }

				 String cadenaImp=removeCaracteres(cadena);
				 
				 
				 if(x==4){
					 escribirCadena("");
				 }
				 
				 if(x==16){
					 	escribirCadena("");
						escribirCadena("");
						escribirCadena("");
						escribirCadena("");
						escribirCadena("");
						escribirCadena("");
						escribirCadena("");
				 }
				 
				 cadenaAux+=cadenaImp+"\n";
				 escribirCadena(cadenaImp);
				 
			 }
		 }	 
		
		// After the lines come four blank lines and the cut sequence. Nothing here flushes or
		// closes the writer, which is left to cerrarArchivo.
		escribirCadena("");
		escribirCadena("");
		escribirCadena("");
		escribirCadena("");
 		
		cortar();

	}
	
	/**
	 * Builds the tagged text that IntroPageRetiroFormaPago draws and stores it in tabla as well as
	 * returning it. Each line from index 2 onward is wrapped in "<" and ">". Cells are joined with
	 * SgmenA when there are three and SgmenB when there are two, so "Efectivo<espacio>150.00"
	 * becomes "<EfectivoSgmenB150.00>". Rows with other cell counts are kept as they are.
	 */
	public String EscribirArchivoFormato() {
		String cadenaImp;
		String cadenatmp="";
		String cadenaAux="";
		for (int x = 0; x < linea.length; x++) {
			 String cadena=linea[x];
       
		 if(x>=2){
			 
			 if (linea[x].indexOf("<espacio>")>0){
				 String[] lsdetalle = linea[x].split("<espacio>");
			 
				 if (lsdetalle.length==3){
				 
					 cadenatmp=lsdetalle[0].trim()+"SgmenA"+lsdetalle[1].trim()+"SgmenA"+lsdetalle[2].trim();
					 cadena=cadenatmp;
				 } else if (lsdetalle.length==2){							 
						 cadenatmp=lsdetalle[0].trim()+"SgmenB"+lsdetalle[1].trim();
					 
						 cadena=cadenatmp;
				 }
			 }
			 
			 if(cadena.indexOf("----")==0){
				 cadena+="---";
			 }

			 cadenaImp=removeCaracteres(cadena);
			
			 cadenaImp="<"+cadenaImp+">";
					
			 if(x==3||x==10){
				
				 cadenaImp+="\n"+"< >";
				 
			 }else if (linea[x].indexOf("------")>=0 && x+1<linea.length && linea[x+1].indexOf("------")>=0){
				
				cadenaImp+="\n"+"< >";
				cadenaImp+="\n"+"< >";
				cadenaImp+="\n"+"< >";
				cadenaImp+="\n"+"< >";
				cadenaImp+="\n"+"< >";
				cadenaImp+="\n"+"< >";
				cadenaImp+="\n"+"< >";
				cadenaImp+="\n"+"< >";
				cadenaImp+="\n"+"< >";
				
			 }
			 
			 cadenaAux+=cadenaImp+"\n";
		 }
	 }	 
		
		// Three empty "<>" lines end the text.
		cadenaAux+="<>"+"\n";
		cadenaAux+="<>"+"\n";
		cadenaAux+="<>"+"\n";
 		
		tabla=cadenaAux;

		return cadenaAux;
	}
	
	/**
	 * Prints tabla as a single page through the java.awt PrinterJob, using the page format from
	 * getMinimumMarginPageFormat. The job is bound to the service whose name matches
	 * nombreImpresora. Here TamanioLetra is parsed outside any try, so a bad value propagates to
	 * the caller and imprimio is not reset.
	 */
	public void impresionFormato() throws Exception{
	      
		int idImpresora = -1; 
      
		PrinterJob pj = PrinterJob.getPrinterJob();
		Book pags  = new Book();
		IntroPageRetiroFormaPago uno  = new IntroPageRetiroFormaPago();
		uno.setTabla(tabla);
		uno.setFuente(FuenteLetra);
		uno.setTamanio(Integer.parseInt(TamanioLetra));

        pags.append(uno, getMinimumMarginPageFormat(pj));

        pj.setPageable(pags);
        
        PrintService services[] = PrintServiceLookup.lookupPrintServices(null, null);
        
        HashAttributeSet aset = new HashAttributeSet();

        services = PrintServiceLookup.lookupPrintServices(null, aset);
	    
	    PrintService printers[] = PrintServiceLookup.lookupPrintServices(null, aset);
	    // Reset before matching, so a printer that is not found leaves 0.
	    imprimio=0;
        for(int x=0;x<services.length;x++){
    	   String nombre=printers[x].getName();
    	   if(nombre.compareToIgnoreCase(nombreImpresora)==0){
    		   idImpresora=x;
    	   }
        }
        if(services!=null){
        	if(idImpresora>=0){
        		try{
        			pj.setPrintService(printers[idImpresora]);
        			pj.print();
        			imprimio=1;
        		    }catch (Exception e){
        		    	e.printStackTrace();
        		    }	                        
            }    
        } 
	}
	
	/**
	 * Does the same as impresionFormato but finds the printer first, among autosense-capable
	 * services, and builds the job only when the printer is found. Building the page happens
	 * inside the try, so a bad TamanioLetra is logged and leaves imprimio at 0 instead of
	 * propagating.
	 */
	public void impresionFormatojob() throws Exception{
	      
		int idImpresora = -1; 
		imprimio=0;
		
		HashAttributeSet aset = new HashAttributeSet();
		aset.add(new PrinterName(nombreImpresora, null));
		aset = new HashAttributeSet();
		aset.add(ColorSupported.NOT_SUPPORTED);
		PrintService services[] = PrintServiceLookup.lookupPrintServices(AUTO, aset);
		
		for(int x=0;x<services.length;x++){
			String nombre=services[x].getName();
			if(nombre.compareToIgnoreCase(nombreImpresora)==0){
				idImpresora=x;
			}
		}
       
		if(services!=null){
			if(idImpresora>=0){	
			
				try{
					PrinterJob pj = PrinterJob.getPrinterJob();
					Book pags  = new Book();
					IntroPageRetiroFormaPago uno  = new IntroPageRetiroFormaPago();
					uno.setTabla(tabla);
					uno.setFuente(FuenteLetra);
					uno.setTamanio(Integer.parseInt(TamanioLetra));
					
			        pags.append(uno, getMinimumMarginPageFormat(pj));

			        pj.setPageable(pags);
			        pj.setPrintService(services[idImpresora]);
			        pj.print();
			        imprimio=1;
					
				    }catch (Exception e){
				    	e.printStackTrace();
				    }	                        
	        }    
	    } 
	}

	/**
	 * Starts from the job's default page and sets the imageable area from the origin across the
	 * full width and 1000 points past the height. validatePage then adjusts that area to what the
	 * job's printer accepts, so the returned area may be smaller than the one requested.
	 */
	private static PageFormat getMinimumMarginPageFormat(PrinterJob pj) {
	    PageFormat pf = pj.defaultPage();
	    PageFormat pf2 = (PageFormat) pf.clone();
	    Paper p = pf.getPaper();
	    p.setImageableArea(0, 0, pf.getWidth(), pf.getHeight()+1000);
	    pf2.setPaper(p);

	    PageFormat pf3 = pj.validatePage(pf2);
	    return pf3;
	}
}
