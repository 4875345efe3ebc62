/*
 * Downloads an HTML voucher from a URL, flattens it into text lines, and prints them in one of two
 * ways: as plain text written to a local file that is sent to a named print service, or as a
 * formatted table drawn by an IntroPageVoucher page in a Java2D print job. leerUrl fills the
 * static linea array from the static rutaVoucherHtml. For plain text, EscribirArchivo writes those
 * lines through the static PrintWriter pw, which iniciaArchivoLocal must open first and
 * cerrarArchivo must close before imprimirArchivo reads the file back. For the formatted path,
 * EscribirArchivoFormato builds tabla, then impresionFormato or impresionFormatojob prints it
 * using FuenteLetra and TamanioLetra. Because pw, linea and rutaVoucherHtml are static, every
 * instance shares them.
 */
package com.norvoto.kfc.despachador;

import com.norvoto.kfc.despachador.formateado.IntroPageVoucher;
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

public class ProcesaVoucher {

	/**
	 * Underlying writer for pw; opened by iniciaArchivoLocal and closed by cerrarArchivo.
	 */
	private FileWriter fichero = null;
    /**
     * Static and shared by all instances; cortar, cortarFormato, escribirCadena and
     * EscribirArchivo all write through it, so iniciaArchivoLocal must run before any of them.
     */
    private static PrintWriter pw = null;
	private String nombreArchivoLocal = null;  					// Ruta y nombre donde se crea el archivo del voucher que se imprimira
	/**
	 * Static even though its getter and setter are instance methods, so the last value set by any
	 * instance is the one leerUrl uses.
	 */
	private static String rutaVoucherHtml = null;  				// Ruta de internet de donde se saca el voucher en html
	private String nombreArchivoVoucher = null;  				// Ruta y nombre donde se crea el archivo del voucher que se consuta
	private String nombreImpresora = null;                      // Nombre de la impresora que se usará
	/**
	 * Autosense flavor, used both to describe the plain-text file as a print document and to
	 * filter the print services looked up for it.
	 */
	public static DocFlavor AUTO = DocFlavor.INPUT_STREAM.AUTOSENSE;
	/**
	 * Filled by leerUrl; an entry may contain a "<espacio>" marker between two table cells.
	 */
	public static String [] linea;                              // array con el voucher
	/**
	 * Print result: 1 once a print job returns without an exception, 0 when no printer matched or
	 * printing failed.
	 */
	private int imprimio;
	/**
	 * Built by EscribirArchivoFormato: each line wrapped in angle brackets, each on its own
	 * newline, with cell pairs joined by "SgmenA".
	 */
	private String tabla;
	private String FuenteLetra;        							// Fuente que se usará para imprimir en el formato
	/**
	 * Parsed with Integer.parseInt by both formatted print methods, so it must hold a whole
	 * number.
	 */
	private String TamanioLetra;								// Tamaño de letra para imprimir el formato;  
	private EscribeLog prcEscribirlog;
	
	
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
	 * Envia el comando de corte de papel a la impresora
	 */
	public static void cortar() 
	{									 
	    // The escape sequence is stored as characters in the local file, so it reaches the printer
	    // only when imprimirArchivo sends that file.
	    char[] ESC_CUT_PAPER = {0x1B, 'm'};

	    pw.write(ESC_CUT_PAPER);
	}
	
	/**
	 * Imprimir un formato de pedido y realiza el corte de papel
	 */
	public static void cortarFormato() 
	{									 
		char[] ESC_CUT_PAPER = {0x1B, 'm'};
		// Line breaks are written before the cut sequence, so blank space follows the last voucher
		// line on the paper.
		pw.println(" ");
		pw.println(" ");
		pw.println(" ");
		pw.println("");
	    pw.write(ESC_CUT_PAPER);
	}
	
	/**
	 * Lee el voucher en html desde la url y lo separa en lineas
	 */
	public static void leerUrl() throws IOException {
	      
			// Collects trimmed text plus "<espacio>" markers between cells and "<salto>" markers
			// for line ends; it is split on "<salto>" once parsing ends.
			final StringBuilder sb = new StringBuilder();
	        new ArrayList<String>();
	        ParserDelegator parserDelegator = new ParserDelegator();      
	        HTMLEditorKit.ParserCallback parserCallback = new HTMLEditorKit.ParserCallback() {
	            // Set by any text and cleared after a block tag emits "<salto>", so runs of tags
	            // with no text between them do not produce empty lines.
	            public boolean readyForNewline;
	            public boolean readyth;

	            @Override
	            public void handleText(final char[] data, final int pos) {
	                final String s = new String(data);
	                // Text nodes are trimmed and joined with no separator, so adjacent fragments
	                // run together.
	                sb.append(s.trim());
	                readyForNewline = true;
	                readyth = true;
	            }

	            @Override
	            public void handleStartTag(final HTML.Tag t, final MutableAttributeSet a, final int pos) {
	                if (readyForNewline
	                        && (t == HTML.Tag.DIV || t == HTML.Tag.BR
	                        || t == HTML.Tag.P || t == HTML.Tag.B
	                        || t == HTML.Tag.TR || t == HTML.Tag.TD || t == HTML.Tag.TH)) {
	                	  // TD/TH and BR keep readyForNewline true, while DIV, P, B and TR clear
	                	  // it. Example: after earlier text,
	                	  // "<tr><td>Total</td><td>5.00</td></tr>" emits "<salto>" at TR, nothing
	                	  // at the first TD (the flag is now false), then "Total", then
	                	  // "<espacio>" at the second TD, then "5.00", giving the line
	                	  // "Total<espacio>5.00".
	                	  if (t == HTML.Tag.TD || t == HTML.Tag.TH) 
	                	  {
	                		  sb.append("<espacio>");
	                		  readyForNewline = true;
	                	  }else if (t == HTML.Tag.BR)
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
	            public void handleEndTag(final HTML.Tag t, final int pos) {
	                // End tags of DIV, BR, P and B close the current line only if text came after
	                // the last marker.
	                if (readyForNewline && (t == HTML.Tag.DIV
	                        || t == HTML.Tag.BR || t == HTML.Tag.P || t == HTML.Tag.B)) {
	                    sb.append("<salto>");
	                    readyForNewline = false;
	                }
	            }

	            @Override
	            public void handleSimpleTag(final HTML.Tag t, final MutableAttributeSet a, final int pos) {
	                // Tags with no body, such as BR, are treated like start tags so they also emit
	                // "<salto>".
	                handleStartTag(t, a, pos);
	            }

	            @Override
	            public void handleComment(final char[] data, final int pos) {
	            }

	            @Override
	            public void handleError(final String errMsg, final int pos) {
	            }
	        };
	        
	        URL urlObject = new URL(rutaVoucherHtml);
    	    URLConnection urlConnection = urlObject.openConnection();
    	    
    	    InputStream is = urlConnection.getInputStream();
    	    // The response is always decoded as UTF-8.
    	    BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
    	    
            // The final true tells the parser to ignore any charset declaration inside the page,
            // so the UTF-8 reader alone decides the decoding.
            parserDelegator.parse(br, parserCallback, true);
           
            // String.split drops trailing empty entries, but a leading "<salto>" leaves an empty
            // linea[0], and EscribirArchivo branches on linea[0].
            linea = sb.toString().split("<salto>");
            

	   
	}
	
	/**
	 * Inicia el archivo local
	 */
	public void iniciaArchivoLocal() throws IOException {
		  
		 // FileWriter truncates any existing file, and the static pw is replaced, so the most
		 // recent call decides where every static write goes.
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
		// This instance setter writes the static field.
		ProcesaVoucher.rutaVoucherHtml = rutaVoucherHtml;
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
	 * @return 
	 * Remplaza caracteres especiales
	 */
	public static String removeCaracteres(String input) {
		
			// The two strings are aligned by position, and each character of original is replaced
			// by the ascii character at the same index; both hold 35 characters.
			String original = "àáäèéëìíïòóöùúüñÀÁÄÈÉËÌÍÏÒÓÖÙÚÜÑçÇº";
			String ascii = "aaaeeeiiiooouuunAAAEEEIIIOOOUUUNcCo";
			String output = input;
		 
			for (int i=0; i<original.length(); i++) {
				output = output.replace(original.charAt(i), ascii.charAt(i));
			}
			
			output = output.replace("º","o");
			// Entities with a semicolon must be replaced before their bare forms. In the reverse
			// order "&aacute;" would turn into "a;".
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
			
			// Non-breaking space entities become ordinary spaces so that the column padding and
			// centering, which count characters, see one character each.
			output = output.replace("&nbsp;"," ");
			output = output.replace("&nbsp"," ");
			
			output = output.replace("&Oacute;","O");
			output = output.replace("&Oacute","O");
			// These multi-character sequences are replaced as whole units; the last one maps a
			// pair ending in U+00A0 to a plain space.
			output = output.replace("Âº","o");
			output = output.replace("Ã“","O");
			output = output.replace("\u00c2\u00a0"," ");
			
			return output;
	}

	/**
	 * Escribe cadena. Esto es para el voucher que se consulta
	 */
	public static void escribirCadena(String cadena)
	{
		// println ends each line with the platform line separator.
		pw.println(cadena);
	}

	/**
	 * Cierra el archivo. Esto es para el voucher que se consulta
	 */
	public void cerrarArchivo() throws IOException{
		// Closing the FileWriter pushes out what pw wrote, so this must run before imprimirArchivo
		// reads the file.
		fichero.close();
	}
	
	/**
	 * Para que centre la linea que se imprime
	 */
	public static String centraLinea(String cadena, int longitudLinea)
    {
		String lsCadena = cadena;
        int tamanioCadena = 0;
        int completar = 0;
        int valor = 0;

        try
        {
            tamanioCadena = lsCadena.length();
           
            // Example: "TOTAL" (5 chars) in 38 columns gives completar 16 and valor 21, so "%21s"
            // adds 16 leading spaces. A string wider than the line gets a negative completar, and
            // %s never truncates, so it comes back unchanged.
            completar = (longitudLinea - tamanioCadena) / 2;
            
            valor = tamanioCadena + completar;
                        
            lsCadena = String.format("%1$" + valor + "s", lsCadena);
        }
        catch (Exception e)
        {
            // A null cadena fails in length(), is caught here, and is returned as null.
            e.printStackTrace();
        }

        return lsCadena;
    }


	
	/**
	 * Imprimir el archivo que se consulta, que tiene el voucher a imprimir
	 */
	public void imprimirArchivo() throws PrinterException, PrintException, IOException
	{	
		FileInputStream inputStream = null; 
	    try {
	      // Expects the file written by EscribirArchivo and already closed.
	      inputStream = new FileInputStream(nombreArchivoLocal);
	     } 
	    catch (FileNotFoundException e)
	    { 
	     e.printStackTrace(); 
	    }
	    // A missing file sets imprimio to 0 and returns, so no earlier value is kept.
	    if (inputStream == null) { 
	      imprimio = 0;
	      return; 
	    }
		
	    int idImpresora = -1;
		Doc document = new SimpleDoc(inputStream, AUTO, null);
		HashAttributeSet attributeSet = new HashAttributeSet();
		attributeSet.add(new PrinterName(nombreImpresora, null));
		attributeSet = new HashAttributeSet();
		attributeSet.add(ColorSupported.NOT_SUPPORTED);
		// Candidate services are those that accept autosensed input and match the ColorSupported
		// filter; the printer name is matched separately below.
		PrintService[] services = PrintServiceLookup.lookupPrintServices(AUTO, attributeSet);
		imprimio=0;	        
		int x;
	    for (x = 0; x < services.length; x++) {
	    	
	    	// The match ignores case, and the last match wins; with no match idImpresora stays -1,
	    	// nothing prints and imprimio stays 0.
	    	if (services[x].getName().compareToIgnoreCase(nombreImpresora) == 0) {
	    		idImpresora=x;
	    	}
		 }
	    
	    
		if (services != null && idImpresora>=0) {
			    DocPrintJob printJob = services[idImpresora].createPrintJob();
		        try {
		          printJob.print(document, new HashPrintRequestAttributeSet());
		          // Set only when print returns; any exception is printed and swallowed, leaving
		          // 0.
		          imprimio=1;		          
		        } catch (Exception e) {
		          e.printStackTrace();	          
		          
		        }
		}
		inputStream.close();
	}
	
	/**
	 * Borra el archivo local y el consultado
	 */
	public int borrarArchivo()
    {
		// Eliminamos el voucher ya impreso para el cliente
		File fichero = new File(nombreArchivoLocal); 
		// Returns 1 if either deletion succeeded and 0 only if both failed, so a 1 does not say
		// which file was removed.
		int valor=0;
		if (fichero.delete())
        {
            valor=1;
        }	
		// eliminamos el voucher consultado
		fichero = new File(nombreArchivoVoucher); 
		if (fichero.delete())
        {
            valor=1;
        }	
		return valor;		
    }
	

	
	/**
	 * Escribe las lineas del voucher en el archivo local y corta el papel
	 */
	public static void EscribirArchivo() 
	{
		int x;
		
		// A first line starting with "----" selects the dashed layout, which prints every line;
		// otherwise the first two lines are skipped.
		if (linea[0].indexOf("----") ==0)
		{
			for (x=0;x<linea.length;x++)
			{
				// The test is > 0, so a line that starts with the marker goes to the else branch
				// and prints the marker text as-is.
				if (linea[x].indexOf("<espacio>")>0)  			
				{
					String valor1 = linea[x].substring(0,linea[x].indexOf("<espacio>"));
					// 9 is the length of "<espacio>"; only the first marker splits the line, and
					// any later marker stays in valor2.
					String valor2 = linea[x].substring(linea[x].indexOf("<espacio>")+9,linea[x].length());
					// Example: "Pollo" and "5.00" become 15 spaces + "Pollo" + 3 spaces + "5.00",
					// 27 columns; longer values are not cut.
					String cadena = String.format("%1$20s", valor1);       		
					cadena +=String.format("%1$7s", valor2);
					String cadenaImp = removeCaracteres(cadena);
					escribirCadena(cadenaImp);	
				}else
				{
			   		String cadena = linea[x];
			   		// Centers lines by fixed position in the fetched page, so a change in the HTML
			   		// layout moves which lines are centered.
			   		if (x==1 || x==3 || x==4 || x==5 || x==12) 
			   		{
			   			cadena = centraLinea(cadena, 38);
			   		}
			   		if (cadena.indexOf("---")>=0)
			   		{
			   			// Any line containing "---" loses its last 8 characters; Math.max makes a
			   			// line shorter than 8 come out empty instead of failing.
			   			cadena = cadena.substring(0,Math.max(0, cadena.length()-8));
			   		}
			   		String cadenaImp = removeCaracteres(cadena);
			   		escribirCadena(cadenaImp);
				}
			}
		}else
		{
			for (x=0;x<linea.length;x++)
			{
				if (x >=2)
				{
					if (linea[x].indexOf("<espacio>")>0)  			
					{
						String valor1 = linea[x].substring(0,linea[x].indexOf("<espacio>"));
						String valor2 = linea[x].substring(linea[x].indexOf("<espacio>")+9,linea[x].length());
						// This layout uses 30 + 7 = 37 columns for cell pairs.
						String cadena = String.format("%1$30s", valor1);       		
						cadena +=String.format("%1$7s", valor2);
						String cadenaImp = removeCaracteres(cadena);
						escribirCadena(cadenaImp);	
					}else
					{
				   		String cadena = linea[x];
				   		if (x==4 || x==2 || x==3 || x==37 || x==36 ) 
				   		{
				   			cadena = centraLinea(cadena, 38);
				   		}
				   		String cadenaImp = removeCaracteres(cadena);
				   		escribirCadena(cadenaImp);
					}
				}
			}
		}
		// The blank lines and the cut sequence go into the file too; nothing reaches the printer
		// until imprimirArchivo runs.
		escribirCadena("");
		escribirCadena("");
		escribirCadena("");
		cortar();
	}
	
	/**
	 * Arma la tabla de lineas del voucher para imprimir con formato
	 */
	public String EscribirArchivoFormato() 
	{
		int x;	
		String cadenaAux = "";
		int cant=0;
		// Uses the same layout choice as EscribirArchivo but returns a string and never touches
		// pw.
		if (linea[0].indexOf("----") ==0)
		{
			for (x=0;x<linea.length;x++)
			{
				if (linea[x].indexOf("<espacio>")>0)  			
				{
					String valor1 = linea[x].substring(0,linea[x].indexOf("<espacio>"));
					String valor2 = linea[x].substring(linea[x].indexOf("<espacio>")+9,linea[x].length());
					String cadena = String.format("%1$30s", valor1);
					cadena +=String.format("%1$7s", valor2);
					// The two cells are joined with the literal "SgmenA".
					String cadenaImp = valor1 + "SgmenA" + valor2;
				
					// Every line is prefixed with a newline, so tabla starts with "\n".
					cadenaAux += ("\n<" + removeCaracteres(cadenaImp) + ">");
				}else
				{
			   		String cadena = linea[x];
			   		String cadenaImp = cadena;
			   		if (cadenaImp.indexOf("---")>=0)
			   		{
			   			// Separator lines get 17 more dashes here, whereas the plain-text layout
			   			// shortens them.
			   			cadenaImp += "-----------------";
			   		}
			   		cadenaAux += ("\n<" + removeCaracteres(cadenaImp) + ">");
				}
			}
		}else
		{
			for (x=0;x<linea.length;x++)
			{
				if (x >=2)
				{
					String cadenaImp;
					// verifica si hay cadenas con espacios
					if (linea[x].indexOf("<espacio>")>0)  			
					{
						String valor1 = linea[x].substring(0,linea[x].indexOf("<espacio>"));
						String valor2 = linea[x].substring(linea[x].indexOf("<espacio>")+9,linea[x].length());
						String cadena = String.format("%1$30s", valor1);
						cadena +=String.format("%1$7s", valor2);
						cadenaImp = valor1 + "SgmenA" + valor2;
					}else
					{
				   		String cadena = linea[x];
				   		cadenaImp=cadena;
					}
			   		// Lines at positions 17 and 25, or longer than 55 characters (measured on the
			   		// raw line, marker included), go through escribirCadenaLargaDetalle2, which
			   		// already brackets each piece, so no outer brackets are added.
			   		if (x==25 || x==17 || linea[x].toUpperCase().length()>55 ) 
			   		{
			   			cadenaAux += ("\n" + removeCaracteres(escribirCadenaLargaDetalle2(cadenaImp)));
			   		}else
			   		{
			   			cadenaAux += ("\n<" + removeCaracteres(cadenaImp) + ">");
			   		}
					cant = x;
				}
			}
		}
		cant = cant + 3;	
		// Stored for impresionFormato and impresionFormatojob, so this must run before either of
		// them.
		tabla =  cadenaAux;
		return cadenaAux;
	}
	
	/**
	 * Escribe cadenas largas, porque excede el espacio determinado.
	 * Voucher detalle
	 */
	public static String escribirCadenaLargaDetalle2(String cadena)
	{
		String linea = cadena;
		String lineaAux = linea;
		String linea2 = "";
		String valor = null;
		String letra = null;

		try
		{
			// Example: a 52-character line with its last space at index 40 emits "<first 40
			// chars>\n" and keeps the 11 characters after the space; that remainder fits within
			// 50, so the loop ends.
			while (lineaAux.length() > 50)
			{
				valor = lineaAux.substring(0, 50);

				boolean cortado = false;
				for (int n= (valor.length() - 1); n >= 0; n--)
				{
					char c = valor.charAt(n);
					letra = java.lang.Character.toString(c);

					if (letra.equals(" "))
					{
						// A space at index 0 emits an empty piece "<>" and drops only that space.
						linea = lineaAux.substring(0, n);
						linea2 += ("<" + linea + ">" + "\n");
						lineaAux = lineaAux.substring((n + 1), lineaAux.length());
						cortado = true;
						break;
					}
				}
				//sin espacios: se corta en 50 caracteres
				if (!cortado) {
					linea2 += ("<" + valor + ">" + "\n");
					lineaAux = lineaAux.substring(50);
				}
			}

			linea = lineaAux;
			// The last piece has no trailing newline because the caller adds one before each
			// entry; empty input yields "<>".
			linea2 += ("<" + linea + ">") ;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return linea2;
	}
	
	/**
	 * Escribe cadenas largas, porque excede el espacio determinado
	 * Voucher Titulo
	 */
	public static String escribirCadenaLargaTitulo2(String cadena)
	{
		String linea = cadena;
		String lineaAux = linea;
		String linea2 = "";
		String valor = null;
		String letra = null;

		try
		{
			while (lineaAux.length() > 45)
			{
				valor = lineaAux.substring(0, 45);

				boolean cortado = false;
				for (int n= (valor.length() - 1); n >= 0; n--)
				{
					char c = valor.charAt(n);
					letra = java.lang.Character.toString(c);

					if (letra.equals(" "))
					{
						linea = lineaAux.substring(0, n);
						
						// Word-broken pieces are centered to 44 columns and the final piece to 45;
						// hard-cut pieces are not centered.
						if (linea.length()<44)
						{
							linea = centraLinea(linea,44);
						}
						
						linea2 += ("<" + linea + ">" + "\n");
						
						lineaAux = lineaAux.substring((n + 1), lineaAux.length());
						cortado = true;
						break;
					}
				}
				//sin espacios: se corta en 45 caracteres
				if (!cortado) {
					linea2 += ("<" + valor + ">" + "\n");
					lineaAux = lineaAux.substring(45);
				}
			}
			linea = lineaAux;
			if (linea.length()<45)
			{
				linea = centraLinea(linea,45);
			}
			linea2 += ("<" + linea + ">") ;
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return linea2;
	}
	
	/**
	 * Impresion del archivo
	 */
	public void impresionFormato() throws Exception
	{
	   
		int idImpresora = -1;
			    
		PrinterJob printJob = PrinterJob.getPrinterJob();
		
	
		Book book = new Book();
		IntroPageVoucher pagina = new IntroPageVoucher();
		pagina.setTabla(tabla);	
		pagina.setFuente(FuenteLetra);
		// This parse runs outside any try, so a non-numeric TamanioLetra throws out of the method
		// before imprimio is reset, leaving its earlier value.
		pagina.setTamanio(Integer.parseInt(TamanioLetra));
		
		book.append(pagina, getMinimumMarginPageFormat(printJob));
		printJob.setPageable(book);

		
		
		PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
			
		imprimio=0;
		int x;
	    HashAttributeSet aset = new HashAttributeSet();
	    // A null flavor with an empty attribute set returns every installed service, so only the
	    // name match chooses the printer.
	    services = PrintServiceLookup.lookupPrintServices(null, aset);
	    PrintService[] printers = PrintServiceLookup.lookupPrintServices(null, aset);

	    for (x = 0; x < services.length; x++) {
	    	
	    	// The last case-insensitive name match wins.
	    	if (printers[x].getName().compareToIgnoreCase(nombreImpresora) == 0) {
	    		idImpresora=x;
	    	}
		 }
	    
	    
		if (services != null && idImpresora>=0) {
				try {					
					printJob.setPrintService(printers[idImpresora]);
					// Prints the one-page Book on the chosen service; an exception is printed and
					// leaves imprimio at 0.
					printJob.print();
					imprimio=1;		          
			       } catch (Exception e) {
			         e.printStackTrace();
			       }
			
		}
		
	}
	
	/**
	 * Impresion del archivo con PrintJob
	 */
	public void impresionFormatojob() throws Exception
	{
	   
		int idImpresora = -1;
		imprimio=0;
						
		HashAttributeSet aset = new HashAttributeSet();
		aset.add(new PrinterName(nombreImpresora, null));
		aset = new HashAttributeSet();
		aset.add(ColorSupported.NOT_SUPPORTED);
		// Unlike impresionFormato, this looks up the printer first, and builds the page only when
		// a name matched.
		PrintService[] services = PrintServiceLookup.lookupPrintServices(AUTO, aset);
		
		int x;
	    for (x = 0; x < services.length; x++) {
	    	
	    	if (services[x].getName().compareToIgnoreCase(nombreImpresora) == 0) {
	    		idImpresora=x;
	    	}
		 }
		
		if (services != null && idImpresora>=0) {
			try {
				PrinterJob printJob = PrinterJob.getPrinterJob();							
				Book book = new Book();
				IntroPageVoucher pagina = new IntroPageVoucher();
				pagina.setTabla(tabla);	
				pagina.setFuente(FuenteLetra);
				// Inside the try, so a non-numeric TamanioLetra is caught and imprimio stays 0.
				pagina.setTamanio(Integer.parseInt(TamanioLetra));			
				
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
	 * Da formato de la página 
	 */
	private static PageFormat getMinimumMarginPageFormat(PrinterJob printJob) 
	{
		PageFormat defaultFormat = printJob.defaultPage();
        PageFormat clonedFormat = (PageFormat) defaultFormat.clone();
        
        Paper paper = defaultFormat.getPaper();
        // Sets the imageable area at the origin with the full page width and the height plus 1000
        // points (1/72 inch), so the page has no margins and room for a long receipt.
        paper.setImageableArea(0d, 0d, defaultFormat.getWidth(), defaultFormat.getHeight() + 1000d);
        clonedFormat.setPaper(paper);
        
        // validatePage may shrink the requested area to what the printer allows; the result is the
        // format every page of the Book uses.
        PageFormat validatedFormat = printJob.validatePage(clonedFormat);
        
        return validatedFormat;
	}
	
	/**
	 * Obtiene la traza del error
	 */
	public static String getStackTrace(final Throwable aThrowable) 
	{
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        aThrowable.printStackTrace(printWriter);

        // Returns the full stack trace as text rather than printing it.
        return result.toString();
    }
	
}
