/*
 * Downloads an HTML coupon page from a URL, flattens it into text lines, and prints them on a
 * named printer in one of two ways. The raw path writes padded plain text plus an ESC 'm' sequence
 * to a local file and sends that file as an autosensed document to a print service. The formatted
 * path builds one string of "<...>" lines with "SgmenA"/"SgmenB" separators and hands it, with a
 * font name and size, to an IntroPageCupones page printed through a java.awt.print Book. Static
 * state shared by all instances: the URL (rutaCuponHtml), the parsed lines (linea) and the writer
 * (pw). Calls must follow this order: setRutaCuponHtml, then leerUrl, then either
 * iniciaArchivoLocal/EscribirArchivo/cerrarArchivo/imprimirArchivo or
 * EscribirArchivoFormato/impresionFormato(job); imprimio reports 1 only after a print call
 * succeeded.
 */
package com.norvoto.kfc.despachador;

import com.norvoto.kfc.despachador.formateado.IntroPageCupones;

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

public class ProcesaCupones { 
	/**
	 * Opened by iniciaArchivoLocal and closed by cerrarArchivo. Closing it pushes out the text
	 * that pw wrote through it.
	 */
	private FileWriter fichero = null;
	/**
	 * Static, so every static writer method writes to the file opened most recently by any
	 * instance. It stays null until iniciaArchivoLocal runs, and any write before that throws
	 * NullPointerException.
	 */
	private static PrintWriter pw = null;
	private String nombreArchivoLocal = null;
	/**
	 * Static although its setter is an instance method, so setting it on one instance changes the
	 * URL for all of them.
	 */
	private static String rutaCuponHtml = null;
	private String nombreArchivoCupon = null;
	private String nombreImpresora = null;
    /**
     * Used both as the document flavor and as the lookup flavor, so only services that accept
     * autosensed streams are considered.
     */
    public static DocFlavor AUTO = DocFlavor.INPUT_STREAM.AUTOSENSE;
    /**
     * Filled only by leerUrl with the page text split on "<salto>". Both EscribirArchivo methods
     * read it and skip index 0.
     */
    public static String[] linea;
    /**
     * Set by EscribirArchivoFormato and passed to the IntroPageCupones page by both formatted
     * print methods.
     */
    public String tabla;
    /**
     * Each print method resets this to 0 before trying, so a stale 1 never survives a failed
     * attempt.
     */
    private int imprimio;
    /**
     * Font name passed unchanged to IntroPageCupones.
     */
    private String FuenteLetra;
    /**
     * Parsed with Integer.parseInt wherever it is used, so null or non-numeric text raises
     * NumberFormatException.
     */
    private String TamanioLetra;
    /**
     * Column limit for descriptions in the formatted path, also parsed as an integer on every use.
     */
    private String CantidadCaracteresDescripcion;

	
	/**
	 * @return the cantidadCaracteresDescripcion
	 */
	public String getCantidadCaracteresDescripcion() {
		return CantidadCaracteresDescripcion;
	}
	/**
	 * @param cantidadCaracteresDescripcion the cantidadCaracteresDescripcion to set
	 */
	public void setCantidadCaracteresDescripcion(String cantidadCaracteresDescripcion) {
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
	 * Character 'm' is 109, so this writes the same two characters as cortarFormato but with no
	 * blank lines before them.
	 */
	public static void cortar() {
        char[] ESC_CUT_PAPER = { 27, 'm' };
        pw.write(ESC_CUT_PAPER);
    }

	/**
	 * Four empty lines feed the paper before the ESC 109 pair is written.
	 */
	public static void cortarFormato() {
        char[] ESC_CUT_PAPER = { 27, 109 };
		pw.println( "" );
		pw.println( "" );
		pw.println( "" );
		pw.println( "" );
        pw.write(ESC_CUT_PAPER);
    }

	
	/**
	 * Turns the page at rutaCuponHtml into lines. The callback appends trimmed text and inserts
	 * markers: "<salto>" for a line break, "<espacio>" between table cells, and "<espacio2>" after
	 * bold text. Traced events "Hola", end P, start TD, "2", start TD, "Pollo" give
	 * "Hola<salto>2<espacio>Pollo", so linea becomes {"Hola", "2<espacio>Pollo"}.
	 */
	public static void leerUrl( ) throws IOException
	{   
		StringBuilder sb = new StringBuilder();
	    new ArrayList<String>();

        final ParserDelegator parserDelegator = new ParserDelegator();
        // Set the parser callback
        final HTMLEditorKit.ParserCallback parserCallback =
                new HTMLEditorKit.ParserCallback() {
            // Set by any text and cleared by paragraph-type markers. Without it, nested or empty
            // block tags would stack up consecutive markers.
            public boolean readyForNewline;
            public boolean readyth;
            public void handleText(final char[] data, final int pos) 
            {
                String s = new String(data);
                // Trimming removes the whitespace between text runs, so words split across tags
                // are joined with no space.
                sb.append(s.trim());
                readyForNewline = true;
                readyth = true ;
            }

            public void handleStartTag(final HTML.Tag t,
                                       final MutableAttributeSet attributes,
                                       final int pos) 
            {
                // The cell marker goes in only when text has arrived since the last reset. A row's
                // first cell after a paragraph break therefore gets no leading separator.
                if ( readyForNewline && (t == HTML.Tag.DIV ||   t == HTML.Tag.BR || t == HTML.Tag.P ||   t == HTML.Tag.TR ||   t == HTML.Tag.TD  ||   t == HTML.Tag.TH ))
                {
                	if( (t == HTML.Tag.TD) ||  (t == HTML.Tag.TH))
                	{
                		sb.append("<espacio>");
                		readyForNewline = true;
                		
                	}
                	else if ( t == HTML.Tag.BR )
                	{	
                		sb.append("<salto>");
                    	readyForNewline = true;
                	}
                	else
                	{
                		if(t == HTML.Tag.B)
                			readyForNewline = false;
                		else
                		{
                			sb.append("<salto>"); 
                    		readyForNewline = false;
                		}
                	}
                } 
            }

            public void handleEndTag(final HTML.Tag t,
                                     final int pos) 
            {
            	// Ending a DIV, BR or P after text closes the line. Any other end tag only matters
            	// when it is B, where "<espacio2>" marks the bold label boundary.
            	if ( readyForNewline && (t == HTML.Tag.DIV ||   t == HTML.Tag.BR ||   t == HTML.Tag.P )) 
                {
                	sb.append("<salto>");
                    readyForNewline = false;
                }
	        	else
	        	{
	        		if(t == HTML.Tag.B)
	        		{
	        			sb.append("<espacio2>");
	        			readyForNewline = false;
	        		}
	        	}
            }

            public void handleSimpleTag(final HTML.Tag t,
                                        final MutableAttributeSet a,
                                        final int pos) 
            {
                // BR reaches the parser as a simple tag, so forwarding it here is what makes BR
                // produce "<salto>".
                handleStartTag(t, a, pos);
            }

            public void handleComment(final char[] data,
                                      final int pos) 
            {
            }

            public void handleError(final String errMsg,
                                    final int pos) 
            {
            }
        };
        URL   urlObject   =   new   URL(rutaCuponHtml);
    	URLConnection   urlc   =   urlObject.openConnection();
    	//Crear   buffer   de   la   página   web
    	InputStream   in   =   urlc.getInputStream();
    	// The stream is decoded as UTF-8 whatever charset the server declares. The third argument
    	// to parse tells the parser to ignore charset meta tags.
    	BufferedReader   bufferedReader   =   new   BufferedReader(new   InputStreamReader(in,   "UTF-8"));
    	
        // Parse and find the tags
        parserDelegator.parse(bufferedReader, parserCallback, true);
        // String.split drops trailing empty strings, so a final "<salto>" does not add an empty
        // last line.
        linea =  sb.toString().split("<salto>") ;
   
	}      

	
	public void iniciaArchivoLocal() throws IOException 
	{
		// Truncates any existing file of that name. It replaces the static pw for every instance.
		fichero = new FileWriter( nombreArchivoLocal );
        pw = new PrintWriter( fichero );
	}
	
	public String getNombreArchivoLocal() {
		return nombreArchivoLocal;
	}

	public void setNombreArchivoLocal(String nombreArchivoLocal) {
		this.nombreArchivoLocal = nombreArchivoLocal;
	}	
	
	public String getRutaCuponHtml() {
		return rutaCuponHtml;
	}

	public void setRutaCuponHtml(String rutaCuponHtml) {
		// Assigns the static field, not a per-instance copy.
		ProcesaCupones.rutaCuponHtml = rutaCuponHtml;
	}
	
	public String getNombreArchivoCupon() {
		return nombreArchivoCupon;
	}

	public void setNombreArchivoCupon(String nombreArchivoCupon) {
		this.nombreArchivoCupon = nombreArchivoCupon;
	}
	
	public String getNombreImpresora() {
		return nombreImpresora;
	}

	public void setNombreImpresora(String nombreImpresora) {
		this.nombreImpresora = nombreImpresora;
	}
	
	/**
	 * Reduces accented letters, ordinal signs and HTML entities to plain ASCII so the raw printer
	 * output shows only basic characters. For example, "A&ntildeo" becomes "Ano".
	 */
	public static String removeCaracteres( String input) 
    {

        // Cadena de caracteres original a sustituir.
        String original = "àáäèéëìíïòóöùúüñÀÁÄÈÉËÌÍÏÒÓÖÙÚÜÑçÇº";
        // Cadena de caracteres ASCII que reemplazarán los originales.
        String ascii = "aaaeeeiiiooouuunAAAEEEIIIOOOUUUNcCo";
        String output = input;
        // Maps each character to the one at the same index in ascii. Both strings have 35
        // characters, and the two must stay the same length or charAt fails.
        for (int i=0; i<original.length(); i++) {
            // Reemplazamos los caracteres especiales.
            output = output.replace(original.charAt(i), ascii.charAt(i));
        }//for i
        
        output= output.replace( "º", "o"); 
        // Entities ending in ";" must be replaced before their bare forms below. Otherwise
        // "&aacute;" would become "a;".
        output= output.replace( "&aacute;", "a"); 
        output= output.replace( "&eacute;", "e"); 
        output= output.replace( "&iacute;", "i"); 
        output= output.replace( "&oacute;", "o"); 
        output= output.replace( "&uacute;", "u");
        output= output.replace( "&Aacute;", "A"); 
        output= output.replace( "&Eacute;", "E"); 
        output= output.replace( "&Iacute;", "I"); 
        output= output.replace( "&Oacute;", "O"); 
        output= output.replace( "&Uacute;", "U");
        output= output.replace( "&ntilde;", "n"); 
        output= output.replace( "&Ntilde;", "N");
        output= output.replace( "&ordm;", "o"); 
        
    	
        output= output.replace( "&aacute", "a"); 
        output= output.replace( "&eacute", "e"); 
        output= output.replace( "&iacute", "i"); 
        output= output.replace( "&oacute", "o"); 
        output= output.replace( "&uacute", "u");
        output= output.replace( "&Aacute", "A"); 
        output= output.replace( "&Eacute", "E"); 
        output= output.replace( "&Iacute", "I"); 
        output= output.replace( "&Oacute", "O"); 
        output= output.replace( "&Uacute", "U");
        output= output.replace( "&ntilde", "n"); 
        output= output.replace( "&Ntilde", "N");
        output= output.replace( "&ordm", "o"); 
        // The non-breaking space entity becomes an ordinary space. The semicolon form comes before
        // the bare form for the same reason as the accent entities.
        output= output.replace( "&nbsp;", " ");
    	
        output= output.replace( "&nbsp", " ");
        output= output.replace( "&Oacute;", "O");  
        output= output.replace( "&Oacute", "O");
        // Two-character sequences are collapsed into one letter or space after all entity
        // handling.
        output= output.replace( "\u00c2\u00ba", "o");
        output= output.replace( "\u00c3\u201c", "O");
        output= output.replace( "\u00c2\u00a0", " "); 
        
        return output;
    }
	
	public static void escribirCadena(String cadena) 
    {
		// Needs iniciaArchivoLocal first, since pw is otherwise null.
		pw.println( cadena );
	}
	
	public void cerrarArchivo() throws IOException
	 {
		// imprimirArchivo reads the file from disk, so it should run after this so that nothing is
		// still buffered in the writer.
		fichero.close();
	 }
	
	/**
	 * Left-pads the text so it sits in the middle of a line of the given width. With "PROMO" and
	 * width 44, completar is (44-5)/2 = 19 and the format width is 24, giving 19 spaces and then
	 * PROMO. Text longer than the width comes back unpadded.
	 */
	public static String centraLinea(String cadena, int longitudLinea )
	{
		String lsCadena = cadena;
		int tamanioCadena = 0;
		int completar = 0;
		int valor = 0;
		try
		{
			tamanioCadena = lsCadena.length();
			completar =(((longitudLinea - tamanioCadena)/2));
			valor = (tamanioCadena+completar);
			
			lsCadena = String.format("%1$"+valor+ "s", lsCadena);
		}
		catch( Exception e )
		{
			// A null cadena ends up here, and the method returns null.
			e.printStackTrace();
		}
		return lsCadena;		
	}
	

	/**
	 * Word-wraps to 34 columns on pw. Each pass breaks at the last space among the first 34
	 * characters and drops that space; if there is no space it cuts at exactly 34. For example, if
	 * the last space in the first 34 characters is at index 29, it prints characters 0 to 28 and
	 * continues from index 30.
	 */
	public static void escribirCadenaLargaTitulo(String cadena ) 
	{
		String linea = cadena;
		String lineaAux = linea;
		String valor = null;
		String caracter = null;
		try
		{
			while ( lineaAux.length() > 34 ) 
			{
				valor = lineaAux.substring(0, 34);
				boolean cortado = false;
				for ( int n = valor.length()-1 ; n  >= 0 ; n--) 
				{
					char c = valor.charAt(n);
					caracter = Character.toString(c);
					if ( caracter.equals( " ") )                   
					{
						linea = lineaAux.substring( 0, n );
						pw.println( linea );
						lineaAux = lineaAux.substring( n + 1, lineaAux.length());
						cortado = true;
						break;
					}
				}
				//sin espacios: se corta en 34 caracteres
				if (!cortado) {
					pw.println( valor );
					lineaAux = lineaAux.substring(34);
				}
			}
			linea = lineaAux;
			pw.println( linea ); 
		}
		catch( Exception e )
		{
			e.printStackTrace();			
		}
	}
	
	/**
	 * Same 34-style wrap but at 45 columns, returned as text instead of printed. Each line is
	 * wrapped in "<" and ">" and separated by "\n", with no trailing newline. Broken lines shorter
	 * than 44 are centered to 44, and the last line is centered to 45.
	 */
	public static String escribirCadenaLargaTitulo2(String cadena ) 
	{
		String linea = cadena;
		String lineaAux = linea;
		String linea2="";
		String valor = null;
		String caracter = null;
		try
		{
			while ( lineaAux.length() > 45 ) 
			{
				valor = lineaAux.substring(0, 45);
				boolean cortado = false;
				for ( int n = valor.length()-1 ; n  >= 0 ; n--) 
				{
					char c = valor.charAt(n);
					caracter = Character.toString(c);
					if ( caracter.equals( " ") )                   
					{
						linea = lineaAux.substring( 0, n );
						
						if ( linea.length() < 44 )
						{						
							linea = centraLinea( linea, 44 );							
						}						
						linea2 = linea2 + "<"+ linea+ ">" + "\n";	
						
						lineaAux = lineaAux.substring( n + 1, lineaAux.length());
						cortado = true;
						break;
					}
				}
				//sin espacios: se corta en 45 caracteres
				if (!cortado) {
					linea2 = linea2 + "<"+ valor+ ">" + "\n";
					lineaAux = lineaAux.substring(45);
				}
			}
			linea = lineaAux;

			if ( linea.length() < 45 )
			{					
				linea = centraLinea( linea, 45 );							
			}			
			
			linea2 = linea2 + "<"+ linea+ ">" ;	
			
		}
		catch( Exception e )
		{
			e.printStackTrace();			
		}
		return linea2;
	}

	/**
	 * Wraps at 56 columns into "<...>" lines joined by "\n", with no centering and no trailing
	 * newline.
	 */
	public static String escribirCadenaLargaDetalle2( String cadena ) 
	{
		String linea = cadena;
		String lineaAux = linea;
		String linea2="";
		String valor = null;
		String caracter = null;
		try
		{
			while ( lineaAux.length() > 56 )
			{
				valor = lineaAux.substring(0, 56);
				boolean cortado = false;
				for ( int n = valor.length()-1 ; n  >= 0 ; n--) 
				{
					char c = valor.charAt(n);
					caracter = Character.toString(c);
					if ( caracter.equals( " ") )                   
					{
						linea = lineaAux.substring( 0, n );
						linea2 = linea2 + "<"+ linea+ ">" + "\n";						
						lineaAux = lineaAux.substring( n + 1, lineaAux.length());
						cortado = true;
						break;
					}
				}
				//sin espacios: se corta en 56 caracteres
				if (!cortado) {
					linea2 = linea2 + "<"+ valor+ ">" + "\n";
					lineaAux = lineaAux.substring(56);
				}
			}
			linea = lineaAux;
			linea2 = linea2 + "<"+ linea+ ">" ;	
		}
		catch( Exception e )
		{
			e.printStackTrace();			
		}
		return linea2;		
	}
	
	/**
	 * Wraps at 42 columns and writes each piece straight to pw, breaking at the last space as in
	 * escribirCadenaLargaTitulo.
	 */
	public static void escribirCadenaLargaDetalle(String cadena ) 
	{
		String linea = cadena;
		String lineaAux = linea;
		String valor = null;
		String caracter = null;
		try
		{
			while ( lineaAux.length() > 42 ) 
			{
				valor = lineaAux.substring(0, 42);
				boolean cortado = false;
				for ( int n = valor.length()-1 ; n  >= 0 ; n--) 
				{
					char c = valor.charAt(n);
					caracter = Character.toString(c);
					if ( caracter.equals( " ") )                   
					{
						linea = lineaAux.substring( 0, n );
						pw.println( linea );
						lineaAux = lineaAux.substring( n + 1, lineaAux.length());
						cortado = true;
						break;
					}
				}
				//sin espacios: se corta en 42 caracteres
				if (!cortado) {
					pw.println( valor );
					lineaAux = lineaAux.substring(42);
				}
			}
			linea = lineaAux;
			pw.println( linea ); 
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}		
	}

	/**
	 * Sends the local file to the printer named by nombreImpresora as an autosensed stream.
	 * imprimio ends at 1 only if job.print returned normally; a printing exception is logged and
	 * leaves it at 0.
	 */
	public void imprimirArchivo() throws PrinterException, PrintException, IOException  
	{
		
		FileInputStream inputStream = null;
		
		try 
		{
			inputStream = new FileInputStream(nombreArchivoLocal);
		} 
		catch ( FileNotFoundException ex ) 
		{
			ex.printStackTrace();
		}

		// A missing file sets imprimio to 0 and returns, so no earlier value is kept.
		if (inputStream == null) {
			imprimio = 0;
			return;
		}
		
		int idImpresora = -1;
    	
		
		// The document wraps the open stream, which is closed at the end once the print call has
		// returned or failed.
		Doc document = new SimpleDoc( inputStream, AUTO, null);
		
		HashAttributeSet attributeSet = new HashAttributeSet();
		attributeSet.add(new PrinterName(nombreImpresora, null));
		
		// Obtenemos la lista de impresoras
	    attributeSet = new HashAttributeSet();
	    // The lookup keeps only services that accept autosensed input and report no color support.
	    // The printer name is matched in the loop below.
	    attributeSet.add( ColorSupported.NOT_SUPPORTED ); 
		
		PrintService[] services = PrintServiceLookup.lookupPrintServices(AUTO, attributeSet );
		PrintService service = null;
		
		imprimio = 0;
		
		for ( int x = 0; x < services.length ; x++) 
		{
		    // The match ignores case, and if several services match, the last one wins.
		    // nombreImpresora must be set when any service is found, because compareToIgnoreCase
		    // throws on null.
		    if ( services[x].getName().compareToIgnoreCase(nombreImpresora) == 0 )
		    {
		    	idImpresora = x;
		    }
		}
		// imprimimos
		if( services != null && idImpresora >= 0 ) 
		{
			service = services[idImpresora];
					
	        DocPrintJob job = service.createPrintJob();
			try
			{
				job.print(document, new HashPrintRequestAttributeSet() );
				imprimio = 1;
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
	        
		}
		
		inputStream.close();

	}
	
	/**
	 * Returns 1 if either the local text file or the coupon file was deleted, and 0 if neither
	 * was. Both names must be set, since new File(null) throws NullPointerException.
	 */
	public int borrarArchivo()
	{	    
	    File fichero = new File( nombreArchivoLocal );
	    int valor = 0;
	    if( fichero.delete() )
	    	valor = 1;
	    	
	    fichero = new File( nombreArchivoCupon );
	    if( fichero.delete() )
	    	valor = 1;

	    	
	    return valor;
	}
	
	/**
	 * Writes linea from index 1 onward as fixed-width text on pw. It then adds three blank lines
	 * and the cut sequence, so iniciaArchivoLocal must come first and cerrarArchivo after.
	 */
	public static void EscribirArchivo() 
    {		
		String cadenatmp = "";
		
		for( int x=0; x< linea.length; x++ )
		{
			// La linea en la posicion 0 no se escribe
			String cadena =  linea[x];
			if(x>=1)
			{
				 // The marker counts only when it is not at position 0, and only lines that split
				 // into exactly two parts are reformatted. Other lines keep their markers in the
				 // text.
				 if( linea[x].indexOf("<espacio>")> 0 )
				 {	
					String[] lsdetalle =  linea[x].split("<espacio>");
					if( lsdetalle.length == 2 )
					{
						// Quantity is right-aligned in 8 columns, followed by two spaces and the
						// description left-aligned in 16. "2<espacio>Pollo" becomes seven spaces,
						// "2", two spaces, then "Pollo" and 11 spaces.
						cadenatmp=String.format("%1$8s", lsdetalle[0].trim()) ;
						cadenatmp = cadenatmp + "  " +String.format("%1$-16s", lsdetalle[1].trim()) ;
						cadena = cadenatmp;
					}//if
				 }//if 
				else if( linea[x].indexOf("<espacio2>")> 0 )
				{
					String[] lsdetalle =  linea[x].split("<espacio2>");
					if( lsdetalle.length == 2 )
					{
						// The label is left-aligned in 10 columns, then that block is
						// right-aligned in 15, and the value is appended. "Total<espacio2>$5"
						// gives five spaces, "Total", five spaces, "$5".
						cadenatmp=String.format("%1$-10s", lsdetalle[0].trim() ) ;
						cadenatmp=String.format("%1$15s", cadenatmp ) ;
						cadenatmp = cadenatmp + lsdetalle[1].trim() ; 
						cadena = cadenatmp;
					}
				}
			
				// Centering measures the line before removeCaracteres, so any entity text still in
				// it counts toward its length.
				if( x == 2 )
				{
					 // La tercera linea se centra
					cadena = centraLinea( cadena, 38 );
				}
				
				// Quitamos acentos y caracteres especiales
				String cadenaImp = removeCaracteres( cadena );
				
				// A line beginning with dashes gets a blank line above it unless it is the first
				// printed line.
				if( cadena.indexOf("----") == 0 )
				{
					if( x != 1 )
						escribirCadena("");
				}//if
				escribirCadena(cadenaImp);
			}//if
		}
		escribirCadena("");
		escribirCadena("");
		escribirCadena("");
		
		
		cortar();
    }
	
	
	
	/**
	 * Builds the marked-up text for IntroPageCupones from linea, skipping index 0, and stores it
	 * in tabla as well as returning it. Each source line becomes "<...>" plus "\n", and two "<>"
	 * lines end the text.
	 */
	public String EscribirArchivoFormato() 
    {		
		String cadenaAux="";
		String cadenatmp = "";
		int band=0;
		int cantidadCaracteres= Integer.parseInt(CantidadCaracteresDescripcion);
		
		for( int x=0; x< linea.length; x++ )
		{
			band = 0;			
			// La linea en la posicion 0 no se escribe
			String cadena =  linea[x];
			if(x>=1)
			{
				 if( linea[x].indexOf("<espacio>")> 0 )
				 {	
					String[] lsdetalle =  linea[x].split("<espacio>");
					if( lsdetalle.length == 2 )
					{
						// TamanioLetra is parsed here only for two-part cell lines. A description
						// longer than the limit is pre-wrapped into several bracketed lines only
						// when the font size is 7 or more, and band stops them being wrapped
						// again.
						if(Integer.parseInt(TamanioLetra) >=7 && (lsdetalle[1].length() > cantidadCaracteres) ){
							cadenatmp = escribirCadenaLargaDetalleFormato( lsdetalle[0].trim(), lsdetalle[1].trim() ) ;						
							band = 1; 
						}else {
							// With a limit of 20, "2<espacio>Pollo" becomes "2SgmenAPollo" and,
							// after bracketing, "<2SgmenAPollo>".
							cadenatmp = lsdetalle[0].trim() + "SgmenA" + lsdetalle[1].trim();	
						}
						
						cadena = cadenatmp;
					}//if
				 }//if 
				else if( linea[x].indexOf("<espacio2>")> 0 )
				{
					String[] lsdetalle =  linea[x].split("<espacio2>");
					if( lsdetalle.length == 2 )
					{
						cadenatmp = lsdetalle[0].trim() + "SgmenB" + lsdetalle[1].trim();						
						 
						cadena = cadenatmp;
					}
				}
			
				if( cadena.indexOf("----") == 0 )
				{
					// Dashed separator lines are made 9 characters longer in the formatted output.
					cadena = cadena + "---------" ;					
				}
				
				// Quitamos acentos y caracteres especiales
				String cadenaImp = removeCaracteres( cadena );
				
				if( band  == 0 )
				{
					cadenaImp = "<"+cadenaImp + ">"  ;
				}
				
				if( cadena.indexOf("----") == 0 )
				{
					if( x != 1 )
					{
						// Non-first dashed lines are framed by a "< >" line above and below, which
						// serves as an empty row.
						cadenaImp = cadenaImp + "\n"+  "< >";
						cadenaImp = "< >\n"+ cadenaImp ;
					}
				}//if
				
				// The first two printed lines are each followed by an empty "< >" row.
				if( (x == 1 ) || (x == 2 ) )
				{
					cadenaImp = cadenaImp + "\n"+  "< >";					
				}
				
				cadenaAux = cadenaAux + cadenaImp + "\n";
			}//if
		}
		
		cadenaAux = cadenaAux+ "<>"+ "\n" ;
		
		cadenaAux = cadenaAux+ "<>"+ "\n" ;
		
		tabla	= cadenaAux;
		return cadenaAux;
	}
	
	/**
	 * Wraps a description at CantidadCaracteresDescripcion columns, breaking at the last space,
	 * into bracketed rows. Only the first row carries the quantity before "SgmenA", later full
	 * rows start "< SgmenA", and the remainder row uses "SgmenB". With limit 10, quantity "2" and
	 * "POLLO FRITO CON PAPAS", the rows are "<2SgmenAPOLLO>", "< SgmenAFRITO CON>" and "<
	 * SgmenBPAPAS>".
	 */
	public  String escribirCadenaLargaDetalleFormato( String desCantidad, String cadena ) 
	{
		String linea = cadena;
		String lineaAux = linea;
		String linea2="";
		String valor = null;
		String caracter = null;
		int cantidadCaracteres= Integer.parseInt(CantidadCaracteresDescripcion);
		int contador=0;
		try
		{
			while ( lineaAux.length() >cantidadCaracteres) 
			{
				valor = lineaAux.substring(0, cantidadCaracteres);
				boolean cortado = false;
				for ( int n = valor.length()-1 ; n  >= 0 ; n--) 
				{
					char c = valor.charAt(n);
					caracter = Character.toString(c);
					if ( caracter.equals( " ") )                   
					{
						linea = lineaAux.substring( 0, n );
						// contador only tells whether the quantity has been written yet; it is 0
						// for the first row and 1 after.
						if( contador == 0 )
						{
							linea2 = linea2 + "<" +desCantidad+"SgmenA" + linea+ ">" + "\n";
							contador++;
						}
						else
						{
							linea2 = linea2 + "< " +"SgmenA" + linea+ ">" + "\n";
						}
						lineaAux = lineaAux.substring( n + 1, lineaAux.length());
						cortado = true;
						break;
					}
				}
				//sin espacios: se corta en el limite
				if (!cortado) {
					linea = valor;
					if( contador == 0 )
					{
						linea2 = linea2 + "<" +desCantidad+"SgmenA" + linea+ ">" + "\n";
						contador++;
					}
					else
					{
						linea2 = linea2 + "< " +"SgmenA" + linea+ ">" + "\n";
					}
					lineaAux = lineaAux.substring(cantidadCaracteres);
				}
			}
			linea = lineaAux;
			linea2 = linea2 + "< " +"SgmenB" + linea+ ">" ;	
		}
		catch( Exception e )
		{
			e.printStackTrace();			
		}
		return linea2;		
	}
	
	
	
	
    /**
     * Prints tabla as a single Book page through java.awt.print on the matching printer. A bad
     * TamanioLetra throws out of this method before any printer lookup, unlike
     * impresionFormatojob.
     */
    public void impresionFormato() throws Exception
    {
		int idImpresora = -1;

    	PrinterJob printJob = PrinterJob.getPrinterJob();
    	
    	Book book = new Book();
    	IntroPageCupones pagina = new IntroPageCupones();
    	PageFormat paginaTamano;
    	
    	pagina.setTabla( tabla );
    	pagina.setFuente( FuenteLetra );
    	pagina.setTamanio( Integer.parseInt( TamanioLetra ) );
    	// The page format comes from the default page, with the margins removed and extra height
    	// added, as set up in getMinimumMarginPageFormat.
    	paginaTamano = getMinimumMarginPageFormat(printJob);
    	
    	book.append( pagina, paginaTamano );
    	printJob.setPageable(book);
    	
    	
		PrintService[] services = PrintServiceLookup.lookupPrintServices(null,null);
		HashAttributeSet aset = new HashAttributeSet();
		services = PrintServiceLookup.lookupPrintServices(null,aset);
		
    	PrintService[] printers = PrintServiceLookup.lookupPrintServices( null, aset );
		
		imprimio = 0;
		// Buscamos la impresora
		for( int x = 0; x < services.length; x++) 
		{
		    // services and printers come from identical lookups with no flavor and no attributes,
		    // so their indexes line up.
		    if ( printers[x].getName().compareToIgnoreCase(nombreImpresora) == 0 )
		    {
		    	idImpresora = x;
		    }
		}
        
		if( services != null && idImpresora >= 0 )
		{
			try
			{
				printJob.setPrintService(printers[idImpresora]);
				printJob.print();
				imprimio = 1;
			} 
			catch ( Exception e ) 
			{
				e.printStackTrace();
			}
		}
    	

    }
	
    /**
     * Same page printing as impresionFormato, but the printer is found first with the autosense
     * and no-color filter. The job is built only when a match exists, so page setup errors such as
     * a bad TamanioLetra are caught and logged, leaving imprimio at 0.
     */
    public void impresionFormatojob() throws Exception
    {
		int idImpresora = -1;
		imprimio = 0;
		
		HashAttributeSet aset = new HashAttributeSet();
		aset.add( new PrinterName( nombreImpresora, null) );

	    aset = new HashAttributeSet();
	    aset.add( ColorSupported.NOT_SUPPORTED ); 
		
	    PrintService[] services = PrintServiceLookup.lookupPrintServices( AUTO, aset );

	    for( int x = 0; x < services.length; x++) 
		{	   
		    if ( services[x].getName().compareToIgnoreCase(nombreImpresora) == 0 )
		    {
		    	idImpresora = x;
		    }
		}		
		
		
		if( services != null && idImpresora >= 0 )
		{
			try
			{
		    	PrinterJob printJob = PrinterJob.getPrinterJob();
		    	
		    	Book book = new Book();
		    	IntroPageCupones pagina = new IntroPageCupones();
		    	PageFormat paginaTamano;		    	
		    	pagina.setTabla( tabla );
		    	pagina.setFuente( FuenteLetra );
		    	pagina.setTamanio( Integer.parseInt( TamanioLetra ) );
		    	paginaTamano = getMinimumMarginPageFormat(printJob);		    	
		    	book.append( pagina, paginaTamano );		    	
		    	printJob.setPageable(book);		    	
		    	// The job is tied to the matched service; otherwise PrinterJob would use its
		    	// default printer.
		    	printJob.setPrintService(services[idImpresora]);				
				printJob.print();
				imprimio = 1;
			} 
			catch ( Exception e ) 
			{
				e.printStackTrace();
			}
		}
    	

    }
	
	/**
	 * Works out the minimum margin for the printer.
	 * @return The page format with the paper set up.
	 * @param printJob The print's job.
	 */
	private static PageFormat getMinimumMarginPageFormat(PrinterJob printJob) 
	{
	    
		PageFormat defaultPage = printJob.defaultPage();
	    // The clone receives the new paper, so the format returned by defaultPage is left
	    // unchanged.
	    PageFormat clonedPage = (PageFormat) defaultPage.clone();
	    
	    Paper paper = defaultPage.getPaper();
	    
	    // Area imprimible sin margenes y con 1000 puntos extra de alto
	    paper.setImageableArea( 0.0, 0.0, defaultPage.getWidth(), defaultPage.getHeight()+1000.0); 
	    
	    clonedPage.setPaper(paper);

	    // validatePage adjusts the format to what the selected service supports, so the imageable
	    // area may come back smaller than requested. The validated copy is the one returned.
	    PageFormat validatedPage = printJob.validatePage(clonedPage);

	    return validatedPage;
	}
	
}
