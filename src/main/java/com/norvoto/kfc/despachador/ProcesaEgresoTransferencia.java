/*
 * Turns an HTML page fetched from a URL into ticket text and sends it to a printer chosen by name.
 * leerUrl downloads and parses the page into the static linea array, one entry per line, with
 * table cells marked by <espacio>. From there two paths exist. EscribirArchivo writes padded,
 * accent-stripped lines through the static pw into a local file, which iniciaArchivoLocal opens,
 * cerrarArchivo closes and imprimirArchivo sends raw to the printer. EscribirArchivoFormato
 * instead builds the tabla string, which impresionFormato or impresionFormatojob renders as a
 * Java2D page. Each print method reports success by setting imprimio to 1, and borrarArchivo
 * deletes the local and egreso files.
 */
package com.norvoto.kfc.despachador;

import com.norvoto.kfc.despachador.formateado.IntroPageEgresoTransferencia;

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

public class ProcesaEgresoTransferencia {
	private FileWriter fichero=null;
	/**
	 * Used by every static writer method (escribirCadena, cortar, the wrapping printers). It stays
	 * null until iniciaArchivoLocal runs, and being static it is shared by all instances.
	 */
	private static PrintWriter pw=null;
	private String nombreArchivoLocal = null;
	/**
	 * Static, so setRutaEgresoHtml on any instance changes the URL that the static leerUrl reads.
	 */
	private static String rutaEgresoHtml=null;
	private String nombreArchivoEgreso=null;
	private String nombreImpresora = null;

	/**
	 * Autosensed input-stream flavor, used both to build the SimpleDoc and to filter the
	 * print-service lookups.
	 */
	public static DocFlavor AUTO = DocFlavor.INPUT_STREAM.AUTOSENSE;
	
	/**
	 * Filled by leerUrl with one string per <salto>-separated part of the page; both
	 * EscribirArchivo methods read it and skip its first two entries.
	 */
	public static String[] linea;
	/**
	 * Set by EscribirArchivoFormato (or setTabla) and handed to the page object by the
	 * impresionFormato methods.
	 */
	public String tabla;
	/**
	 * Becomes 1 once a print call returns without exception; the print methods reset it to 0
	 * before searching for a printer.
	 */
	private int imprimio;
	private String FuenteLetra;
	/**
	 * Kept as text and parsed with Integer.parseInt only when a formatted page is built, so it
	 * must hold an integer.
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
	/*Funcion permite cortar automatico el tickect*/
	public static void cortar() {
		  char[] ESC_CUT_PAPER = new char[] {
				  0x1B,0x6D
		  };
		  // Written with no trailing line break, right after whatever pw last received; calling
		  // this before iniciaArchivoLocal fails because pw is still null.
		  pw.write(ESC_CUT_PAPER);
		}
	/*Funcion permite cortar automatico el tickect*/
	public static void cortarFormato() {
		  char[] ESC_CUT_PAPER = new char[] {
				  0x1B,0x6D
		  };
		  // Four empty lines go out before the cut sequence, the same spacing EscribirArchivo
		  // writes through escribirCadena before it calls cortar.
		  pw.println("");
		  pw.println("");
		  pw.println("");
		  pw.println("");
		  pw.write(ESC_CUT_PAPER);
	}
	
	/**
	 * Downloads the page at rutaEgresoHtml, decodes it as UTF-8 and flattens it with the Swing
	 * HTML parser into one string, where breaks become <salto> and table cells after the first
	 * become <espacio>; the result replaces linea. Network and read failures propagate as
	 * IOException.
	 */
	public static void leerUrl() throws IOException 
	{				
		StringBuilder sb = new StringBuilder();
	    ParserDelegator parserDelegator = new ParserDelegator();
	    // readyForNewline is set by any text and cleared after a block break. A run of block tags
	    // with no text between them therefore yields a single <salto>, and markup before the first
	    // text yields none.
	    HTMLEditorKit.ParserCallback parserCallback = new HTMLEditorKit.ParserCallback() {
	      public boolean readyForNewline;
	      public boolean readyth;

	      // Text is trimmed before it is appended, so adjacent text chunks are joined with no
	      // space unless a marker separates them.
	      @Override
	      public void handleText(final char[] data, final int pos) {
	        String s = new String(data);
	        sb.append(s.trim());
	        readyForNewline = true;
	        readyth = true;
	      }

	      // After earlier text, a row <tr><td>A</td><td>B</td><td>C</td></tr> gives
	      // <salto>A<espacio>B<espacio>C. The TR break clears readyForNewline, so the first TD
	      // adds nothing and each later cell adds <espacio>. BR leaves readyForNewline set, so
	      // consecutive BR tags each add a break.
	      @Override
	      public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
	        if (readyForNewline
	            && (t == HTML.Tag.DIV || t == HTML.Tag.BR || t == HTML.Tag.P
	                || t == HTML.Tag.B || t==HTML.Tag.TR ||t== HTML.Tag.TD ||t==HTML.Tag.TH)) {
	        	
	        	if(t==HTML.Tag.TD||t==HTML.Tag.TH)
	        	{
	        	  sb.append("<espacio>");
		          readyForNewline = true;	        		
	        	}else if (t==HTML.Tag.BR)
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

	      // A closing DIV, P or B adds a break only if text came since the last break, so
	      // <p>x</p><p> gives one <salto> after x.
	      @Override
	      public void handleEndTag(final HTML.Tag t, final int pos) {
	        if (readyForNewline
	            && (t == HTML.Tag.DIV || t == HTML.Tag.BR || t == HTML.Tag.P
	                || t == HTML.Tag.B)) {
	            sb.append("<salto>");
	            readyForNewline = false;
	        }
	      }

	      // Empty elements such as BR arrive here, so they follow the same rules as start tags.
	      @Override
	      public void handleSimpleTag(final HTML.Tag t,
	          final MutableAttributeSet a, final int pos) {
	        handleStartTag(t, a, pos);
	      }

	      @Override
	      public void handleComment(final char[] data, final int pos) {
	      }

	      @Override
	      public void handleError(final String errMsg, final int pos) {
	      }
	    };
		
		URL urlObject = new URL(rutaEgresoHtml); // remote URL
		URLConnection urlConnection = urlObject.openConnection();
		InputStream inputStream = urlConnection.getInputStream();
		BufferedReader bufferedReader = new BufferedReader(
		      new InputStreamReader(inputStream,"UTF-8"));

		// The third argument makes the parser ignore any charset declared in the page, so the
		// UTF-8 reader's decoding stands.
		parserDelegator.parse(bufferedReader, parserCallback, true);
		System.out.println(sb.toString());
		// split drops trailing empty strings, so breaks at the end of the page add no entries; a
		// page with no breaks gives a one-element array.
		linea=sb.toString().split("<salto>");
    
	}
	/**
	 * Must run before any writer method, since it creates the pw they all use; an existing file at
	 * nombreArchivoLocal is overwritten.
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
	public String getRutaEgresoHtml() {
		return rutaEgresoHtml;
	}
	public void setRutaEgresoHtml(String rutaEgresoHtml) {
		ProcesaEgresoTransferencia.rutaEgresoHtml = rutaEgresoHtml;
	}
	public String getNombreArchivoEgreso() {
		return nombreArchivoEgreso;
	}
	public void setNombreArchivoEgreso(String nombreArchivoEgreso) {
		this.nombreArchivoEgreso = nombreArchivoEgreso;
	}
	
	public String getNombreImpresora() {
		return nombreImpresora;
	}
	public void setNombreImpresora(String nombreImpresora) {
		this.nombreImpresora = nombreImpresora;
	}
	
	
	/**
	 * Replaces accented letters and a set of HTML entities with plain ASCII through repeated
	 * String.replace. original and ascii must stay the same length, because the loop maps each
	 * character to the one at the same index, so é becomes e and Ñ becomes N.
	 */
	public static String removeCaracteres(String input) {
	  String original = "àáäèéëìíïòóöùúüñÀÁÄÈÉËÌÍÏÒÓÖÙÚÜÑçÇº";
	  String ascii = "aaaeeeiiiooouuunAAAEEEIIIOOOUUUNcCo";
	  String output = input;
	  for (int i=0; i<original.length(); i++) {
	    output = output.replace(original.charAt(i), ascii.charAt(i));
	  }//for i
	  output = output.replace("º","o");
	  // Entities with a semicolon are replaced before the same names without one; in the reverse
	  // order, &aacute; would become a followed by a stray semicolon.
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
	}//removeCaracteres

	/**
	 * Adds a line break after the text; requires the pw created by iniciaArchivoLocal.
	 */
	public static void escribirCadena(String cadena) {
		pw.println(cadena);
		
	}
	
	/**
	 * Closes the FileWriter under pw; call it before imprimirArchivo so all written text is in the
	 * file.
	 */
	public void cerrarArchivo() throws IOException
	{
		fichero.close();
	}
	
	/**
	 * Left-pads cadena so it sits in the middle of a line longitudLinea wide. The pad is half the
	 * free space, rounded down, and nothing is added on the right: for ABC and 38, completar is 17
	 * and the width 20, giving 17 spaces then ABC. A string longer than the line comes back
	 * unchanged, since format never truncates.
	 */
	public static String centraLinea(String cadena, int longitudLinea) {
		String lsCadena=cadena;
		int tamanioCadena=0;
		int completar=0;
		int valor=0;
		try {
			tamanioCadena=lsCadena.length();
			completar=(longitudLinea-tamanioCadena)/2;
			valor=tamanioCadena+completar;
			// The width is built into the pattern, e.g. %1$20s. A computed width of 0 (an empty
			// string with longitudLinea 0 or 1) is not a valid pattern, so the catch returns the
			// input unchanged.
			lsCadena= String.format("%1$"+valor+ "s",lsCadena);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lsCadena;
	}
	
	/**
	 * Prints cadena through pw in lines of at most 34 characters. Each break falls at the last
	 * space within the first 34 characters, and that space is dropped; a segment with no space is
	 * cut at exactly 34. A 40-character text whose last space in the first 34 is at index 30
	 * prints 30 characters, then the remaining 9.
	 */
	public static void escribirCadenaLargaTitulo(String cadena) 
	{
		String linea = cadena;
		String lineaAux =linea;
		String valor=null;
		String letra=null;
		try {
			while (lineaAux.length()>34) {
				
				valor = lineaAux.substring(0, 34);
				boolean cortado = false;
				// Scanning backward finds the rightmost space, so each printed line is as long as
				// possible; a space at index 0 prints an empty line.
				for (int n=valor.length()-1;n>=0;n--) {
					char c = valor.charAt(n);
					letra= Character.toString(c);
					if (letra.equals(" ")) {
						linea=lineaAux.substring(0, n);
						pw.println(linea);
						lineaAux=lineaAux.substring(n+1, lineaAux.length());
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
			// The remainder, 34 characters or fewer, is printed in every case, so an empty input
			// still yields one empty line.
			linea=lineaAux;
			pw.println(linea);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Same wrapping as escribirCadenaLargaTitulo but 45 wide, and returned instead of printed.
	 * Each piece is wrapped in < and > and pieces are joined by newlines, with none after the
	 * last. Pieces broken at a space that are under 44 characters are centred in 44, and a final
	 * piece under 45 is centred in 45, so a 9-character remainder gets 18 leading spaces.
	 */
	public static String escribirCadenaLargaTitulo2(String cadena) 
	{
		String linea = cadena;
		String lineaAux =linea;
		String linea2="";
		String valor=null;
		String letra=null;
		try {
			while (lineaAux.length()>45) {
				
				valor = lineaAux.substring(0, 45);
				boolean cortado = false;
				for (int n=valor.length()-1;n>=0;n--) {
					char c = valor.charAt(n);
					letra= Character.toString(c);
					if (letra.equals(" ")) {
						linea=lineaAux.substring(0, n);
						 if (linea.length() < 44){
			                    linea = centraLinea(linea,44);
			                     }
						linea2 = linea2 + "<"+linea+">" + "\n";
						lineaAux=lineaAux.substring(n+1, lineaAux.length());
						cortado = true;
						break;
					}
				}
				//sin espacios: se corta en 45 caracteres
				if (!cortado) {
					// A piece cut where there is no space is exactly 45 characters, so it is not
					// centred.
					linea2 = linea2 + "<"+valor+">" + "\n";
					lineaAux = lineaAux.substring(45);
				}
				
			}
			linea=lineaAux;
			 if (linea.length() < 45){
                 linea = centraLinea(linea,45);
                   }
			linea2 = linea2 + "<"+linea+">";	
			return linea2;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return linea2;
	}
	
	
	/**
	 * Wraps at 56 the same way and returns the <...> pieces joined by newlines, but never centres
	 * them.
	 */
	public static String escribirCadenaLargaDetalle2(String cadena) 
	{
		String linea = cadena;
		String lineaAux =linea;
		String linea2="";
		String valor=null;
		String letra=null;
		try {
			while (lineaAux.length()>56) {
				
				valor = lineaAux.substring(0, 56);
				boolean cortado = false;
				for (int n=valor.length()-1;n>=0;n--) {
					char c = valor.charAt(n);
					letra= Character.toString(c);
					if (letra.equals(" ")) {
						linea=lineaAux.substring(0, n);
						linea2 = linea2 + "<"+linea+">" + "\n";
						lineaAux=lineaAux.substring(n+1, lineaAux.length());
						cortado = true;
						break;
					}
				}
				//sin espacios: se corta en 56 caracteres
				if (!cortado) {
					linea2 = linea2 + "<"+valor+">" + "\n";
					lineaAux = lineaAux.substring(56);
				}
				
			}
			linea=lineaAux;
			linea2 = linea2 + "<"+linea+">";
			
			return linea2;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return linea2;
	}
	
	
	/**
	 * Prints through pw with the same space-seeking wrap at 42 characters; each line broken at a
	 * space is at most 41 characters long.
	 */
	public static void escribirCadenaLargaDetalle(String cadena) 
	{
		String linea = cadena;
		String lineaAux =linea;
		String valor=null;
		String letra=null;
		try {
			while (lineaAux.length()>42) {
				
				valor = lineaAux.substring(0, 42);
				boolean cortado = false;
				for (int n=valor.length()-1;n>=0;n--) {
					char c = valor.charAt(n);
					letra= Character.toString(c);
					if (letra.equals(" ")) {
						linea=lineaAux.substring(0, n);
						pw.println(linea);
						lineaAux=lineaAux.substring(n+1, lineaAux.length());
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
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Sends the file at nombreArchivoLocal unchanged to the print service whose name matches
	 * nombreImpresora, ignoring case. The search only covers services that accept the autosensed
	 * flavor and the monochrome attribute.
	 */
	public void imprimirArchivo() throws PrinterException, PrintException, IOException 
	{
		FileInputStream inputStream = null;
		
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
		int idImpresora=-1;
	    Doc document = new SimpleDoc(inputStream, AUTO, null);
	    HashAttributeSet attributeSet = new HashAttributeSet();
	    attributeSet.add(new PrinterName(nombreImpresora, null));	    
	    
	    attributeSet = new HashAttributeSet();
	    attributeSet.add(ColorSupported.NOT_SUPPORTED);
	    
	    PrintService services[] = PrintServiceLookup
	    .lookupPrintServices(AUTO, attributeSet);
	    
	    imprimio=0;
	    
	    // The loop does not stop at a match, so if several services share the name the last one is
	    // used; with no match idImpresora stays -1 and nothing prints.
	    for (int x = 0; x < services.length; x++) {
			if(services[x].getName().compareToIgnoreCase(nombreImpresora)==0)
			{
				idImpresora=x;
			}
	    }
	    
	    if (services != null &&idImpresora >= 0) {		    	
	        DocPrintJob printJob = services[idImpresora].createPrintJob();
	        // A print exception is only logged, leaving imprimio at 0.
	        try {
	          printJob.print(document, new HashPrintRequestAttributeSet());
	          imprimio=1;
	        }
	        catch (Exception ex) {
	        	ex.printStackTrace();
	        }
	      }
	      inputStream.close();    	
	}
	
	/**
	 * Returns 1 if either file was deleted and 0 if neither was; both names must be set, since
	 * File rejects a null path.
	 */
	public int borrarArchivo()
	{
		int valor=0;
		File fichero = new File(nombreArchivoLocal);
		if (fichero.delete()) valor=1;
	
		fichero = new File(nombreArchivoEgreso);
		if (fichero.delete()) valor=1;
		
		return valor;
	}
	
//--------------------------------------------------
	
	
	public static void EscribirArchivo() 
    {
      // Writes linea to the local file as ticket text, skipping its first two entries. Cell rows
      // become fixed-width columns, entries 2 to 7 are centred in 38 and accents are removed; four
      // blank lines plus the cut sequence end the ticket. Needs leerUrl and iniciaArchivoLocal to
      // have run.
      String cadenatmp = "";      
      String Cadena = "";
      String cadenaAux = "";
      String cadenaImp;
      String[] lsdetalle;
      String cadena;
      
        for (int x = 0; x < linea.length; x++) {

             cadena = linea[x];      

          if (x >= 2) { 
        	  // Requiring indexOf > 0 skips lines that begin with a marker; under leerUrl's rules
        	  // the first cell never gets one, so a row line starts with its first cell's text.
        	  if (linea[x].indexOf("<espacio>")>0) 
        	  {
        		  lsdetalle = linea[x].split("<espacio>"); 
        		  // Three cells: the first right-aligned in 22, the second padded on the right to
        		  // 2, the third right-aligned in 12, which is 36 characters when all fit. Pollo,
        		  // 3 and 4.50 give 17 spaces and Pollo, then 3 and a space, then 8 spaces and
        		  // 4.50.
        		  if (lsdetalle.length==3) {
        			  cadenatmp=String.format("%1$22s",lsdetalle[0].trim());
                      
                      Cadena = String.format("%1$-2s", lsdetalle[1].trim());
                      Cadena = String.format("%1$2s", Cadena);
                      cadenatmp = cadenatmp + Cadena;
                      Cadena = String.format("%1$12s", lsdetalle[2].trim());
                      cadenatmp = cadenatmp + Cadena;
                      cadena = cadenatmp;
        			  
				}else if (lsdetalle.length==2) {
	        			  // Two cells go right-aligned in 10 and 20, 30 characters in all; any
	        			  // other cell count keeps the raw line with its markers.
	        			  cadenatmp=String.format("%1$10s",lsdetalle[0].trim());
	        			  cadenatmp=cadenatmp+String.format("%1$20s",lsdetalle[1].trim());	                      
	        			  cadena = cadenatmp;
	        		        			  
        		} 	        		
        	 }        	 
        	  
            // Lines starting with six dashes lose their last 10 characters; Math.max keeps the end
            // index at 0 for shorter ones, so a line of only six dashes becomes empty.
            if (cadena.indexOf("------")==0) {
            	cadena=cadena.substring(0, Math.max(0, cadena.length()-10));
                   }
            
            // Centring runs after the column formatting, so a cell row among entries 2 to 7 is
            // shifted as well.
            if (x<8) {
            	cadena = centraLinea(cadena,38);
			}
            // Accents are stripped after padding and centring; single characters keep the width,
            // but an entity such as &nbsp; shortens the line.
            cadenaImp = removeCaracteres(cadena);
            cadenaAux = cadenaAux + cadenaImp + "\n";
            escribirCadena(cadenaImp);
            
          }
        }
        escribirCadena("");
        escribirCadena("");
        escribirCadena("");
        escribirCadena("");
        cortar();
    }
	
/**
 * Builds the tabla text for the formatted print from linea, skipping its first two entries. Cells
 * are joined with SgmenA when there are three and SgmenB when there are two, and accents are
 * removed. Entries 2 to 7 are wrapped and centred by escribirCadenaLargaTitulo2, later ones are
 * wrapped whole in < and >, and three <> lines are appended. The result is stored in tabla and
 * returned.
 */
public String EscribirArchivoFormato() 
   { 
      String cadenaAux = "";
      String cadenatmp = "";      
      String cadenaImp;
      String cadena;
      String[] lsdetalle;
      
        for (int x = 0; x < linea.length; x++) {
        	cadena = linea[x];   

          if (x >= 2) {

        	  if (linea[x].indexOf("<espacio>")>0) 
        	  {
        		  lsdetalle = linea[x].split("<espacio>"); 
        		  if (lsdetalle.length==3) {
        			  
        			  // Pollo<espacio>3<espacio>4.50 becomes PolloSgmenA3SgmenA4.50, and past
        			  // entry 7 it is emitted as <PolloSgmenA3SgmenA4.50>.
        			  cadenatmp=lsdetalle[0].trim()+"SgmenA"+lsdetalle[1].trim()+"SgmenA"+lsdetalle[2].trim();
                      cadena = cadenatmp;
        			  
				}else if (lsdetalle.length==2) {
					cadenatmp=lsdetalle[0].trim()+"SgmenB"+lsdetalle[1].trim();
                      cadena = cadenatmp;
				}
        	 }
        	  
            // Dashed lines are lengthened by three dashes here, whereas EscribirArchivo shortens
            // them.
            if (cadena.indexOf("----")==0) {
            	cadena=cadena+"---";
                   }
            
            // Stripping happens before wrapping, so the 45-character limit applies to the final
            // text.
            cadenaImp = removeCaracteres(cadena);
            if (x <= 7) {
                cadenaImp = escribirCadenaLargaTitulo2(cadenaImp);
           } else {
                cadenaImp = "<"+ cadenaImp + ">";
               }
            cadenaAux = cadenaAux + cadenaImp + "\n";
          }
         
        }
        cadenaAux = cadenaAux + "<>" + "\n";
        cadenaAux = cadenaAux + "<>" + "\n";
        cadenaAux = cadenaAux + "<>" + "\n";
        this.tabla = cadenaAux;
        
        return cadenaAux;
    }
	
/**
 * Prints tabla as a one-page Book, using the font in FuenteLetra and the size in TamanioLetra, on
 * a service whose name matches nombreImpresora among all services with no filter. The page is
 * built before the printer search, so a non-numeric TamanioLetra throws NumberFormatException out
 * of the method before imprimio is reset.
 */
public void impresionFormato() throws Exception 
{
	int idImpresora=-1;
	PrinterJob job = PrinterJob.getPrinterJob();
	Book book = new Book();		
	IntroPageEgresoTransferencia pagina = new IntroPageEgresoTransferencia();
	pagina.setTabla(this.tabla);
	pagina.setFuente(this.FuenteLetra);		
	pagina.setTamanio(Integer.parseInt(this.TamanioLetra));
	book.append(pagina, getMinimumMarginPageFormat(job));		
	job.setPageable(book);
	
	 
	
 // Obtain all available print services.
         PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
         // Empty attribute set: no filtering by printer capabilities.
         HashAttributeSet aset = new HashAttributeSet();
         
         services = PrintServiceLookup.lookupPrintServices(null, aset);
        
         PrintService printers[] = PrintServiceLookup.lookupPrintServices(null, aset);   
           //  Obtenemos el nombre de la impresora
        imprimio=0;
        
        // The last matching name wins; with none, nothing is printed and imprimio stays 0.
        for (int x = 0; x < services.length; x++) {
			if (printers[x].getName().compareToIgnoreCase(nombreImpresora) == 0) {
				idImpresora = x;
			}
		}
		if (services != null && idImpresora >= 0) {
			try {
				// setPrintService throws if the service cannot take Java2D pages; that and any
				// print error are only logged, leaving imprimio at 0.
				job.setPrintService(printers[idImpresora]);
				job.print();
				imprimio = 1;
			} catch (Exception ex) {
				ex.printStackTrace();

			}
		}
		
}

/**
 * Like impresionFormato, but it searches only services that accept the autosensed flavor and the
 * monochrome attribute, and builds the job only after a printer is found. The whole build sits
 * inside the try, so a bad TamanioLetra is logged and leaves imprimio at 0 instead of propagating.
 */
public void impresionFormatojob() throws Exception 
{
	int idImpresora=-1;
	imprimio=0;
	 HashAttributeSet aset = new HashAttributeSet();
     aset.add(new PrinterName(nombreImpresora, null));
	 aset = new HashAttributeSet();
	 aset.add(ColorSupported.NOT_SUPPORTED);
	 
	 PrintService services[] = PrintServiceLookup
	    .lookupPrintServices(AUTO, aset); 

	 for (int x = 0; x < services.length; x++) {
			if(services[x].getName().compareToIgnoreCase(nombreImpresora)==0)
			{
				idImpresora=x;
			}
	 }
	 
	 if (services != null && idImpresora >= 0) {
		 
	        	try {
				   	PrinterJob job = PrinterJob.getPrinterJob();
				 	Book book = new Book();		
					IntroPageEgresoTransferencia pagina = new IntroPageEgresoTransferencia();
				 	pagina.setTabla(this.tabla);
					pagina.setFuente(this.FuenteLetra);		
					pagina.setTamanio(Integer.parseInt(this.TamanioLetra));
					book.append(pagina, getMinimumMarginPageFormat(job));		
					job.setPageable(book);
					job.setPrintService(services[idImpresora]);
		            job.print();
		       
		        	imprimio=1;
				}  catch (Exception ex) 
		        { 	        	
		            ex.printStackTrace();
		                        
		        }		 	 	 
		 
			    
	 }
	 
	 
}

/**
 * Starts from the job's default page and requests a printable area at the origin, as wide as the
 * page and 1000 points taller, in Paper's 1/72-inch units. validatePage then shrinks that to what
 * the current printer allows, which yields the largest area it supports.
 */
private static PageFormat getMinimumMarginPageFormat(PrinterJob printJob) 
{
    PageFormat pf = printJob.defaultPage();
    PageFormat pf2 = (PageFormat) pf.clone();
    Paper paper = pf.getPaper();
 
    double margin = 0;
    paper.setImageableArea(margin, margin, pf.getWidth() ,
         pf.getHeight() + 1000 );
    // getPaper returns a copy, so the new printable area only takes effect once it is set on the
    // clone here.
    pf2.setPaper(paper);
 
    return printJob.validatePage(pf2);
}


}
