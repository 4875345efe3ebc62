/*
 * Turns an HTML voucher fetched from a URL into printer output. It produces either a plain-text
 * file sent straight to a named print service, or a bracketed text table drawn through a Java 2D
 * print job. leerUrl parses the page into the static array linea. EscribirArchivo formats those
 * entries into the local file through the static PrintWriter pw, which iniciaArchivoLocal must
 * open first and cerrarArchivo must close before imprimirArchivo reads the file back.
 * EscribirArchivoFormato instead stores a table in tabla for impresionFormato or
 * impresionFormatojob, which also need the font name and size set; each print method records 1 in
 * imprimio on success, otherwise 0.
 */
package com.norvoto.kfc.despachador;

import com.norvoto.kfc.despachador.formateado.IntroPageImpresion;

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

public class ProcesaTest {
	private FileWriter fichero = null;
	/**
	 * Static, so every static writer method shares it; it stays null until an instance calls
	 * iniciaArchivoLocal, and the last instance to call that owns the writer for all.
	 */
	private static PrintWriter pw = null;
	private String 	nombreArchivoLocal = null;
	/**
	 * Static so the static leerUrl can read it; the instance setter setRutaTestHtml writes it, so
	 * one value is shared by all instances.
	 */
	private static String 	rutaVoucherHtml = null;
	private String 	nombreArchivoTest = null;
	private String	nombreImpresora = null;
	public static DocFlavor AUTO = DocFlavor.INPUT_STREAM.AUTOSENSE;
	/**
	 * Filled by leerUrl; both writers skip entries 0 and 1, and the fixed entries 2, 3, 4, 36 and
	 * 37 get special layout.
	 */
	public static String[] linea;
	/**
	 * Set to 0 at the start of each print attempt and to 1 only after the print call returns
	 * without an exception.
	 */
	private int imprimio;
	/**
	 * Holds the text built by EscribirArchivoFormato, which the two formatted print methods hand
	 * to the page.
	 */
	public String tabla;	
	private String FuenteLetra;
	/**
	 * Font size kept as text and parsed with Integer.parseInt only when a formatted print runs.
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
	public static void  cortar()
	{
		// Writes the characters 27 and 109 with no line end; pw must already be open or this
		// throws NullPointerException.
		char[] ESC_CUT_PAPER = {27, 109}; 
		pw.write(ESC_CUT_PAPER);
	}

	public static void  cortarFormato()
	{
		char[] ESC_CUT_PAPER = {27, 109}; 
		// Feeds four empty lines before writing the same two-character sequence that cortar
		// writes.
		pw.println("");
		pw.println("");
		pw.println("");
		pw.println("");

		pw.write(ESC_CUT_PAPER);
	}

	
	//----------------------------------------
	//Lee la url con el voucher
	//----------------------------------------
    public static void leerUrl() throws IOException {
		final StringBuilder sb = new StringBuilder();
        final ParserDelegator parserDelegator = new ParserDelegator();
        // Builds one string in sb where "<salto>" marks a line break and "<espacio>" separates
        // table cells. readyForNewline is true only after text or after a TD, TH or BR, so a run
        // of DIV, P, B or TR tags with no text between them yields one break. Example:
        // "<tr><td>Total</td><td>5</td></tr>" after earlier text appends "<salto>Total<espacio>5":
        // TR breaks and clears the flag, the first TD is ignored, the text sets the flag again,
        // and the second TD adds the cell marker.
        final HTMLEditorKit.ParserCallback parserCallback = new HTMLEditorKit.ParserCallback() {
            public boolean readyForNewline;
            
             public void handleText(final char[] data, final int pos) {
                 final String s = new String(data);     
                 // Text is trimmed and appended with no separator, so text split only by unlisted
                 // tags such as SPAN runs together.
                 sb.append(s.trim());
                 readyForNewline = true;
             }

            public void handleStartTag(final HTML.Tag t, final MutableAttributeSet atributos, final int pos) {
                if (readyForNewline && (t == HTML.Tag.DIV || t == HTML.Tag.BR || t == HTML.Tag.P || t == HTML.Tag.B || t == HTML.Tag.TR || t == HTML.Tag.TD || t == HTML.Tag.TH )) {
                	if (t == HTML.Tag.TD || t==HTML.Tag.TH ) {
                		sb.append("<espacio>");
                		readyForNewline = true;
                	} else 
                	if (t == HTML.Tag.BR) {
                		sb.append("<salto>");
                		readyForNewline = true;
                	}
                	else {
                		sb.append("<salto>");
                		readyForNewline = false;
                	}
               }
             }

              public void handleEndTag(final HTML.Tag t, final int pos) {
            	  // End tags add a break only for DIV, BR, P and B, and only right after text;
            	  // closing TD, TH and TR add nothing.
            	  if (readyForNewline && (t == HTML.Tag.DIV || t == HTML.Tag.BR || t == HTML.Tag.P || t == HTML.Tag.B)) {
                      sb.append("<salto>");
                      readyForNewline = false;
                  }    
              }

             public void handleSimpleTag(final HTML.Tag t, final MutableAttributeSet atributos, final int pos) {
                // Tags without content, such as BR, arrive here and get the start-tag treatment.
                handleStartTag(t, atributos, pos);
            }

             public void handleComment(final char[] data, final int pos) {
             }

             public void handleError(final String errMsg, final int pos) {
             }
         };

         final URL urlObject = new URL(rutaVoucherHtml);
         final URLConnection urlConnection = urlObject.openConnection();
         final InputStream inputStream = urlConnection.getInputStream();
         final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
         
         // The true argument makes the parser ignore a charset declared inside the page, keeping
         // the UTF-8 decoding chosen above.
         parserDelegator.parse(bufferedReader, parserCallback, true);
         // split drops trailing empty strings but keeps empty entries between consecutive markers,
         // so entry indexes depend on the page's exact tag layout.
         linea = sb.toString().split("<salto>");
    }

    
    //---------------------------------
    //Crea objeto para escribir archivo
    //---------------------------------
	public void iniciaArchivoLocal() throws IOException 
	{
		// Creates or truncates the file at nombreArchivoLocal and replaces the shared static
		// writer.
		fichero = new FileWriter(nombreArchivoLocal);
		pw = new PrintWriter(fichero);
	}
	public String getNombreArchivoLocal() {
		return nombreArchivoLocal;
	}

	public void setNombreArchivoLocal(String nombreArchivoLocal) {
		this.nombreArchivoLocal = nombreArchivoLocal;
	}

	public String getRutaTestHtml() {
		return rutaVoucherHtml;
	}

	public void setRutaTestHtml(String rutaVoucherHtml) {
		ProcesaTest.rutaVoucherHtml = rutaVoucherHtml;
	}

	public String getnombreArchivoTest() {
		return nombreArchivoTest;
	}

	public void setnombreArchivoTest(String nombreArchivoTest) {
		this.nombreArchivoTest = nombreArchivoTest;
	}

	public String getNombreImpresora() {
		return nombreImpresora;
	}

	public void setNombreImpresora(String nombreImpresora) {
		this.nombreImpresora = nombreImpresora;
	}
    
	//-------------------------------------------------------------
	//Remueve caracteres acentuados de una cadena.
    //-------------------------------------------------------------
	public static String removeCaracteres(final String input) {
        // original and ascii are matched by index, so both must keep the same length and order;
        // each listed character is replaced by the one at the same position in ascii.
        final String original = "àáäèéëìíïòóöùúüñÀÁÄÈÉËÌÍÏÒÓÖÙÚÜÑçÇº";
        final String ascii =    "aaaeeeiiiooouuunAAAEEEIIIOOOUUUNcCo";
        String output = input;
        for (int i=0; i<original.length(); i++) {
            output = output.replace(original.charAt(i), ascii.charAt(i));
        }

      output = output.replace("º", "o");

        // cambia  a caracteres mal codificados.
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
        
        // The forms with the semicolon must be replaced before these. Otherwise "&aacute;" would
        // match "&aacute" first and leave a stray semicolon, giving "a;".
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
        // Non-breaking space entities become plain spaces, with and without the semicolon, after
        // the letter entities are handled.
        output = output.replace("&nbsp;"," ");
        output = output.replace("&nbsp"," ");
        output = output.replace("&Oacute;","O");
        output = output.replace("&Oacute","O");
       
        // Three two-character sequences are replaced last: the first two by o and O, and the last,
        // which ends in a no-break space, by a plain space.
        output = output.replace("Âº","o");
        output = output.replace("Ã“","O");
        output = output.replace("Â\u00a0", " ");
        
        return output;
    }
	
	//---------------------------------------
	//Inserta linea al archivo de texto local
	//---------------------------------------
	public static void escribirCadena(String cadena)
	{
		// Adds a line end after cadena; pw must be open.
		pw.println(cadena);
	}
	
	//---------------------------------------
	//Cierra archivo texto local
	//---------------------------------------
	public void cerrarArchivo() throws IOException
	{
		// pw writes straight through to this FileWriter, so closing it pushes out all text written
		// so far; imprimirArchivo should run only afterwards.
		fichero.close();
	}
	
 
    //--------------------------------------------------------
    //Centramos la cantidad de caracteres en una linea.
    //--------------------------------------------------------
	public static String centraLinea(String cadena, int longitudLinea)
	{
		// Left-pads with spaces so the text ends at its length plus half the free width, using
		// integer division. Example: "TOTAL" at width 38 gives (38-5)/2 = 16 and the format
		// "%1$21s", so 16 spaces then TOTAL. Text longer than the width comes back unchanged. For
		// null input or a formatting error, the stack trace is printed and the input is returned.
		String 	lsCadena=cadena;
		int 	tamanioCadena=0;
		int 	completar=0;
		int		valor=0;
		
		try
		{
			tamanioCadena = lsCadena.length();
			completar = (longitudLinea - tamanioCadena )/2;
			valor = tamanioCadena + completar;
			lsCadena = String.format("%1$"+valor+"s", lsCadena);
		}
		catch (Exception e) {e.printStackTrace();}
		return lsCadena;
	}
	//-----------------------------------------------------------------
	//
	//  Dividimos el texto del titulo de linea con mas de 34 caracteres 
	//
	//-----------------------------------------------------------------
		public static void escribirCadenaLargaTitulo(String cadena)
		{
			String 	linea=cadena;
			String	lineaAux=linea;
			String	valor=null;
			String  caracter=null;
			
			try
			{
				// Breaks at the last space within the first 34 characters and drops that space; a
				// chunk with no space is cut hard at 34. Each pass removes at least one character,
				// so the loop ends, and the remainder is printed last; it is never empty once a
				// cut has happened. Example: a 40-character title whose only space is at index 20
				// prints characters 0 to 19, then the 19 characters after the space. A space at
				// index 0 prints an empty line.
				while (lineaAux.length()>34)
				{
					valor = lineaAux.substring(0,34);
					boolean cortado = false;
					
					for (int n = valor.length() - 1; n >= 0; n--) 
					{
						char c = valor.charAt(n);
						caracter = Character.toString(c);
						if (caracter.equals(" "))
						{
							linea = lineaAux.substring(0, n);
							pw.println(linea);
							lineaAux = lineaAux.substring(n + 1, lineaAux.length());
							cortado = true;
							break;
						}
					}
					// Sin espacios: se corta la palabra al ancho de la linea
					if (!cortado)
					{
						pw.println(valor);
						lineaAux = lineaAux.substring(34);
					}
				}	
				linea = lineaAux;
				pw.println(linea);
			}
			catch (Exception e) {e.printStackTrace();}
		}
		
	
	//-----------------------------------------------------------------
	//
	//  Dividimos el texto del detalle de linea con mas de 42 caracteres 
	//
	//-----------------------------------------------------------------
		public static void escribirCadenaLargaDetalle(String cadena)
		{
			String 	linea=cadena;
			String	lineaAux=linea;
			String	valor=null;
			String  caracter=null;
			
			try
			{
				// Same wrapping as escribirCadenaLargaTitulo at 42 characters; a 50-character
				// detail with no spaces prints its first 42 characters, then the last 8.
				while (lineaAux.length()>42)
				{
					valor = lineaAux.substring(0,42);
					boolean cortado = false;
					
					for (int n = valor.length() - 1; n >= 0; n--) 
					{
						char c = valor.charAt(n);
						caracter = Character.toString(c);
						if (caracter.equals(" "))
						{
							linea = lineaAux.substring(0, n);
							pw.println(linea);
							lineaAux = lineaAux.substring(n + 1, lineaAux.length());
							cortado = true;
							break;
						}
					}
					// Sin espacios: se corta la palabra al ancho de la linea
					if (!cortado)
					{
						pw.println(valor);
						lineaAux = lineaAux.substring(42);
					}
				}	
				linea = lineaAux;
				pw.println(linea);
			}
			catch (Exception e) {e.printStackTrace();}
		}
		
	
	//------------------------------------------------
    //Enviar archivo a impresora
    //------------------------------------------------
	public void imprimirArchivo() throws PrinterException, PrintException, IOException
	{
	 	FileInputStream inputStream = null;
	 	
	    try 
	    {
	    	inputStream = new FileInputStream(nombreArchivoLocal);
	    }catch (FileNotFoundException e){e.printStackTrace();}
	    
	    // When the file cannot be opened, imprimio is set to 0 and the method returns.
	    if (inputStream == null){imprimio=0; return;}
		int idImpresora=-1;
		
 		// The autosense flavor leaves it to the print service to decide how to read the file's
 		// bytes.
 		Doc document = new SimpleDoc(inputStream, AUTO, null);
 		
        HashAttributeSet attributeSet = new HashAttributeSet();
        attributeSet.add(new PrinterName(nombreImpresora , null));
 		attributeSet = new HashAttributeSet();
 		attributeSet.add(ColorSupported.NOT_SUPPORTED);
        // Lists only services that accept the autosense flavor and match
        // ColorSupported.NOT_SUPPORTED.
        PrintService[] services = PrintServiceLookup.lookupPrintServices(AUTO, attributeSet);
 		
 		imprimio=0;
    	// The name comparison ignores case, and if several services match, the last one is used; a
    	// null nombreImpresora makes compareToIgnoreCase throw NullPointerException as soon as any
    	// service is listed.
    	for (int x = 0 ; x < services.length; x++) 
	    {
    		if (services[x].getName().compareToIgnoreCase(nombreImpresora) == 0) {idImpresora = x;}
	    }

    	if (services != null && idImpresora>=0) 
    	{
   			DocPrintJob printJob = services[idImpresora].createPrintJob();
   			try 
   			{
                // Print failures are printed and swallowed, leaving imprimio at 0; the caller sees
                // no exception.
                printJob.print(document, new HashPrintRequestAttributeSet() );
                imprimio=1;
   			}catch (Exception e){e.printStackTrace();}		
    	}
    	// Reached whether or not a printer matched.
    	inputStream.close();
    }
	
	
	//------------------------------------------------
    //Borra archivo luego de la impresion
    //------------------------------------------------
	public int borrarArchivo() 
	{
	 	File fichero;
	 	int valor=0;
	 	
	 	// Returns 1 when at least one of the two files was deleted and 0 when neither was; a null
	 	// nombreArchivoTest makes the File constructor throw NullPointerException.
	 	fichero = new File(nombreArchivoLocal); 
 		if (fichero.delete() == true){valor=1;}

 		fichero = new File(nombreArchivoTest); 
 		if (fichero.delete() == true){valor=1;}
 		return valor;	
	 	
    }
	
	//------------------------------------------
	// Generamos archivo de texto
	//------------------------------------------
	public static void EscribirArchivo() 
	{
		// Requires leerUrl to have filled linea and iniciaArchivoLocal to have opened pw.
		for (int x=0;x<linea.length;x++)
		{
			if (x>=2)
			{
				// Only a marker after position 0 splits the line; a line starting with "<espacio>"
				// takes the plain branch and is written with the marker text in it.
				if (linea[x].indexOf("<espacio>")>0)
				{
					String cadena;
					String valor1;
					String valor2;
					String cadenaImp;
					
					valor1 = linea[x].substring(0, linea[x].indexOf("<espacio>"));
					// 9 is the length of "<espacio>", so valor2 is everything after the first
					// marker, including any later ones.
					valor2 = linea[x].substring(linea[x].indexOf("<espacio>")+9,linea[x].length());
					// Example: "Total<espacio>5.50" becomes "Total" right-aligned in 30 columns
					// (25 spaces before it) followed by "5.50" right-aligned in 7 (3 spaces), 37
					// characters in all; longer parts are not truncated.
					cadena = String.format("%1$30s", valor1);
					cadena = cadena + String.format("%1$7s", valor2);
					cadenaImp = removeCaracteres(cadena);
					escribirCadena(cadenaImp);
				}
				else 
				{
					String cadena;
					String cadenaImp;
					
					cadena=linea[x];
					// These fixed entries are centered within 38 columns; all other entries are
					// written as they are.
					if (x==4 || x==2 || x==3 || x==37 || x==36) {cadena = centraLinea(cadena,38);}
					cadenaImp = removeCaracteres(cadena);
					escribirCadena(cadenaImp);
				}
			}	
		}
		// Three blank lines go out before the cut sequence.
		escribirCadena("");
		escribirCadena("");
		escribirCadena("");
		cortar();
	}
	
	//------------------------------------------
	// Generamos la tabla de texto para la
	// impresion con formato
	//------------------------------------------
	public String EscribirArchivoFormato() 
	{
		String cadena;
		String cadenaImp;
		String cadenaAux="";
		
		for (int x=0;x<linea.length;x++)
		{
			if (x>=2)
			{
				cadena=linea[x];
				cadenaImp = removeCaracteres(cadena);
				// Each entry from index 2 on is cleaned and enclosed in angle brackets, and
				// entries 2 and 4 are followed by an extra "<>" line. Example: "Title", "X" and
				// "Date" at indexes 2, 3 and 4 give "<Title>\n<>\n<X>\n<Date>\n<>\n". Cell markers
				// stay in the text.
				cadenaImp = "<"+cadenaImp+">";
				if (x==2 || x==4) {cadenaImp = cadenaImp+"\n"+"<>";}
				cadenaAux = cadenaAux + cadenaImp +"\n"; 
			}
		}
		tabla = cadenaAux;
		return cadenaAux;
	}
	
	//------------------------------------------
	// Impresion con formato en la impresora
	// configurada
	//------------------------------------------
	public void impresionFormato() throws Exception
	{
		int idImpresora=-1;
		PrinterJob printJob = PrinterJob.getPrinterJob();
		Book book = new Book();
		
		IntroPageImpresion pagina = new IntroPageImpresion();
		pagina.setTabla(tabla);
		pagina.setFuente(FuenteLetra);
		// A null or non-numeric TamanioLetra throws NumberFormatException out of this method
		// before any printer is looked up.
		pagina.setTamanio(Integer.parseInt(TamanioLetra));
		
		book.append(pagina, getMinimumMarginPageFormat(printJob));
		printJob.setPageable(book);
		
		PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
		imprimio=0;
		
		HashAttributeSet aset = new HashAttributeSet();
		// No flavor and an empty attribute set are given, so every service known to the system is
		// a candidate.
		services = PrintServiceLookup.lookupPrintServices(null, aset);
		PrintService[] printers = PrintServiceLookup.lookupPrintServices(null, aset);
		 	
		for (int x = 0 ; x < services.length; x++) 
		{
			// Matching ignores case and the last match wins.
			if (printers[x].getName().compareToIgnoreCase(nombreImpresora) == 0) {idImpresora = x;} 
		}
	 	
		if (services != null && idImpresora>=0) 
		{
			try 
			{	
				// Exceptions from setPrintService or print, including one for a service that
				// cannot take a 2D job, are printed and swallowed, leaving imprimio at 0.
				printJob.setPrintService(printers[idImpresora]);
			 	printJob.print();
			 	imprimio=1;
			}
			catch (Exception e){e.printStackTrace();}	
		}
	}
	
	//---------------------------------------------------------//
	//-------Impresion con JOB-------------------------//
	//---------------------------------------------------------//
	public void impresionFormatojob() throws Exception
	{
	 	int idImpresora=-1;
	 	
 		// Unlike impresionFormato, only services that accept the autosense flavor and match
 		// ColorSupported.NOT_SUPPORTED are searched, and the page is built only after a printer
 		// matches. A bad TamanioLetra here is caught inside the try, so the method returns
 		// normally with imprimio at 0.
 		imprimio=0;
 		HashAttributeSet aset = new HashAttributeSet(); 
	 	
        aset.add(new PrinterName(nombreImpresora , null));
 		aset = new HashAttributeSet();
 		aset.add(ColorSupported.NOT_SUPPORTED);
        PrintService[] services = PrintServiceLookup.lookupPrintServices(AUTO, aset); 
 		for (int x = 0 ; x < services.length; x++) 
	    {
    		if (services[x].getName().compareToIgnoreCase(nombreImpresora) == 0) {idImpresora = x;}
	    }	
		if (services != null && idImpresora>=0) 
		{
			try 
			{
				PrinterJob printJob = PrinterJob.getPrinterJob();
				Book book = new Book();
				
				IntroPageImpresion pagina = new IntroPageImpresion();
				pagina.setTabla(tabla);
				pagina.setFuente(FuenteLetra);
				pagina.setTamanio(Integer.parseInt(TamanioLetra));
				
				book.append(pagina, getMinimumMarginPageFormat(printJob));
				printJob.setPageable(book);
				
				printJob.setPrintService(services[idImpresora]);
				printJob.print();
				imprimio=1;
			}
			catch (Exception e){e.printStackTrace();}	
		}
	}
	
	//---------------------------------------------------------//
	//-------Tramos el imprimible al margen minimo-------------//
	//---------------------------------------------------------//
	private static PageFormat getMinimumMarginPageFormat(PrinterJob printJob) 
	{
        PageFormat pfDefecto = printJob.defaultPage();
        PageFormat pfAjustado = (PageFormat) pfDefecto.clone();
        // getPaper returns a copy, so changing papel leaves pfDefecto as it was; the copy is then
        // set on the clone.
        Paper papel = pfDefecto.getPaper();
 
        // The imageable area starts at the corner and is made larger than the page, with 1000
        // extra units of height at 1/72 inch each. validatePage below adjusts it to fit what the
        // current printer allows.
        papel.setImageableArea(0.0, 0.0, pfDefecto.getWidth(), pfDefecto.getHeight() + 1000);
        pfAjustado.setPaper(papel);
 
        PageFormat pfValidado = printJob.validatePage(pfAjustado);
 
        return pfValidado;
    }
}
