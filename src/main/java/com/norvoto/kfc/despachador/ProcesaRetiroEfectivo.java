/*
 * Fetches an HTML page from a URL, flattens it into text lines and prints them, either as a plain
 * text file sent as raw bytes to a named printer or as a page drawn through PrinterJob. leerUrl
 * reads the static URL and fills the static linea array. On the file path, iniciaArchivoLocal
 * opens the static writer pw, EscribirArchivo writes linea through it, cerrarArchivo closes it,
 * imprimirArchivo sends the file and borrarArchivo removes it. On the page path,
 * EscribirArchivoFormato turns linea into marked-up text in tabla, which impresionFormato or
 * impresionFormatojob give to an IntroPageRetiroEfectivo page. Because pw, linea and the URL are
 * static, all instances share them, and print failures are mostly caught and reported through
 * imprimio as 1 or 0.
 */
package com.norvoto.kfc.despachador;

import com.norvoto.kfc.despachador.formateado.IntroPageRetiroEfectivo;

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

public class ProcesaRetiroEfectivo {
	/**
	 * The writer behind pw; pw writes straight into it, so closing it in cerrarArchivo also ends
	 * output for pw.
	 */
	private FileWriter fichero = null;
    /**
     * Static, so every instance and every static writing method share the one writer opened by the
     * latest iniciaArchivoLocal; using them before that throws NullPointerException.
     */
    private static PrintWriter pw = null;
	private String nombreArchivoLocal = null;
	/**
	 * Static as well: the instance setter changes the URL that leerUrl reads for all instances.
	 */
	private static String rutaRetiroEHtml  = null;
	private String nombreArchivoRetiroE  = null;
	private String nombreImpresora  = null;
	/**
	 * Autosense byte-stream flavor, used both to look up print services and to wrap the file in
	 * imprimirArchivo, so the print service decides how to read the file's bytes.
	 */
	public static DocFlavor AUTO = DocFlavor.INPUT_STREAM.AUTOSENSE;
	/**
	 * Lines of the last page read by leerUrl, split on its <salto> markers; both EscribirArchivo
	 * methods read it and skip its first two entries.
	 */
	public static String[] linea;
	/**
	 * Marked-up text built by EscribirArchivoFormato and handed to the page object by the two
	 * formatted print methods.
	 */
	public String tabla;
	/**
	 * 1 after a print job was submitted without exception, 0 otherwise; every print method resets
	 * it to 0 before trying.
	 */
	private int imprimio;
	private String FuenteLetra;
	/**
	 * Font size kept as text; the formatted print methods pass it through Integer.parseInt, so it
	 * must hold a whole number.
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



	//Metodo para cortar una hoja
	public static void cortar() {
	    /*ESC = 27, m = 109 */
		char[] ESC_CUT_PAPER = { 0x1B, 0x6D };
		// ESC and 'm' go into the local file as raw characters, so the cut command reaches the
		// printer along with the text when imprimirArchivo sends the file.
		pw.write(ESC_CUT_PAPER);
	}
	
	@SuppressWarnings("unused")
	public static void cortarFormato() {
    	/*ESC = 27, m = 109 */
		char[] ESC_CUT_PAPER = { 0x1B, 0x6D };
		
	   	// Four empty lines are written ahead of the cut command so paper moves on past the last
	   	// printed line.
	   	pw.println(""); 
	    pw.println(""); 
	    pw.println("");
	    pw.println(""); 
	  	pw.write(ESC_CUT_PAPER); 
	}
	
	
	public static void leerUrl() throws IOException
    {
        // Collects parser output: trimmed text runs, <espacio> between table cells and <salto> at
        // line breaks, later split into linea.
        final StringBuilder sb = new StringBuilder();

        ParserDelegator parserDelegator = new ParserDelegator();
        // the third parameter is TRUE to ignore charset directive
        
        HTMLEditorKit.ParserCallback parserCallback = new HTMLEditorKit.ParserCallback()
        {
            // True once text has been appended since the last block-level break; it stops empty
            // tags from adding markers, so a row with no text yields no extra line.
            public boolean readyForNewline;
            public boolean readyth;
                   
            
            public void handleText(char[] data, int pos)
            {
            	// The whole char array becomes a String and is trimmed, so adjacent text runs are
            	// joined with no space between them.
            	String s = new String (data); 
                sb.append(s.trim());
                       //se debe reemplazar los &nbsp por espacios en blanco
                readyForNewline = true;
                readyth= true;
            }
            public void handleStartTag(HTML.Tag t,
                               MutableAttributeSet attributes,
                               int pos)
            {
                if ( readyForNewline && (t == HTML.Tag.DIV
                    || t == HTML.Tag.BR || t == HTML.Tag.P || t == HTML.Tag.B 
                    || t == HTML.Tag.TR || t == HTML.Tag.TD || t == HTML.Tag.TH) )
                {
                	
                    // A cell keeps the flag set so each later cell in the row gets its own
                    // separator, while the first gets none because the row's start tag cleared it.
                    // Example: after earlier text, <tr><td>Total</td><td>3</td><td>9.00</td></tr>
                    // appends <salto>Total<espacio>3<espacio>9.00.
                    if (t == HTML.Tag.TD || t == HTML.Tag.TH){
                    	sb.append("<espacio>");
                        readyForNewline = true;
                    }          
                    else if(t == HTML.Tag.BR){
                        sb.append("<salto>");
                        readyForNewline = true;
                    }
                    else{
                    	sb.append("<salto>");
                        readyForNewline = false;
                    }
                }
            }
            public void handleEndTag(HTML.Tag t,
                             int pos)
            {
               // Closing DIV, P, B or BR also ends the line, but only if text came after the last
               // break.
               if ( readyForNewline && (t == HTML.Tag.DIV
                    || t == HTML.Tag.BR || t == HTML.Tag.P || t == HTML.Tag.B)   )
                {
                    sb.append("<salto>");
                    readyForNewline = false;
                }
            }
            public void handleSimpleTag(HTML.Tag t,
                                MutableAttributeSet attributes,
                                int pos)
            {
               // The Swing parser reports empty elements such as BR here rather than in
               // handleStartTag, so they follow the same marker rules.
               handleStartTag(t, attributes, pos);
            }
            public void handleComment(char[] data, int pos){}
            public void handleError(String errMsg, int pos) {}
        };

        // rutaRetiroEHtml must hold a full URL; a value that is not one makes the constructor
        // throw before linea is touched.
        URL urlObject = new URL(rutaRetiroEHtml);
       		
     // Open Connection
        URLConnection urlConnection = urlObject.openConnection();
        
        // Get Input Stream
        InputStream inputStream = urlConnection.getInputStream();
        
        // Set Reader
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

        // and call parse method of parserDelegator
        parserDelegator.parse(bufferedReader, parserCallback,true); 

        // split drops trailing empty strings but keeps empty ones between consecutive markers, so
        // the fixed row indices in EscribirArchivo count those too.
        linea = sb.toString().split("<salto>");
	}
	
	//genera archivo local con la informacion que contiene el HTML a imprimir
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


	
	public String getRutaRetiroEHtml() {
		return rutaRetiroEHtml;
	}

	public void setRutaRetiroEHtml(String rutaVoucherHtml) {
		rutaRetiroEHtml = rutaVoucherHtml;
	}

	public String getNombreArchivoRetiroE() {
		return nombreArchivoRetiroE;
	}

	public void setNombreArchivoRetiroE(String nombreArchivoRetiroE) {
		this.nombreArchivoRetiroE = nombreArchivoRetiroE;
	}



	public String getNombreImpresora() {
		return nombreImpresora;
	}



	public void setNombreImpresora(String nombreImpresora) {
		this.nombreImpresora = nombreImpresora;
	}



	/**
	 * Replaces accented letters, the ordinal sign, their HTML entities and non-breaking spaces
	 * with plain letters or spaces; a null argument throws NullPointerException at the first
	 * replace.
	 */
	public static String removeCaracteres(String s) {

		//Retornamos el string modificado
		 String original = "\u00e0\u00e1\u00e4\u00e8\u00e9\u00eb\u00ec\u00ed\u00ef\u00f2\u00f3\u00f6\u00f9\u00fa\u00fc\u00f1\u00c0\u00c1\u00c4\u00c8\u00c9\u00cb\u00cc\u00cd\u00cf\u00d2\u00d3\u00d6\u00d9\u00da\u00dc\u00d1\u00e7\u00c7\u00ba";
		 String ascii = "aaaeeeiiiooouuunAAAEEEIIIOOOUUUNcCo";
		 String output = s;
		 for (int i=0; i<original.length(); i++) {
		      output = output.replace(original.charAt(i), ascii.charAt(i));
		 }//for i		 
		 output = output.replace("º", "o");
		 // Entities with the semicolon are replaced before the bare forms; reversing the order
		 // would turn "&aacute;" into "a;".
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
		 
		 
		 // Non-breaking-space entities become ordinary spaces, with and without the semicolon,
		 // again longest form first.
		 output = output.replace("&nbsp;", " ");
		 output = output.replace("&nbsp", " ");
		 
		 
		 output = output.replace("&Oacute;", "O");
		 output = output.replace("&Oacute", "O");
		 // These two-character sequences are replaced as units, by a single letter or a space.
		 output = output.replace("\u00c2\u00ba", "o");
		 output = output.replace("\u00c3\u201c", "O");
		 output = output.replace("\u00c2\u00a0", " ");
		 

		 
		  
		  
		return output;

		}
	
	public static void escribirCadena(String cadena) {
		pw.println(cadena);
	}
	
	public void cerrarArchivo() throws IOException {
		 fichero.close();
	}

	/**
	 * Centres by padding only on the left: completar is half the free space, rounded toward zero,
	 * and the format width is the length plus completar. Example: "TOTAL" in 38 gives completar 16
	 * and width 21, so 16 spaces then TOTAL. Text longer than the line comes back unchanged
	 * because the width falls below its length; a null cadena throws inside the try, the trace is
	 * printed and null is returned.
	 */
	public static String centraLinea(String cadena, int longitudLinea){
        String lsCadena = cadena;
        int tamaño = 0;
        int completar = 0;
        int valor = 0;
       
        try{
            tamaño = lsCadena.length();
           
            completar = (longitudLinea - tamaño)/2;
            valor = tamaño + completar;
           
            lsCadena = String.format("%1$" + valor + "s", lsCadena);
           
        }catch(Exception e){
            e.printStackTrace();
        }
       
        return lsCadena;
    }
	
	/**
	 * Wraps at 34 characters: each pass finds the last space among the next 34 characters, prints
	 * what precedes it and drops the space, or prints those 34 characters as they are when there
	 * is no space. Every pass shortens the text, so the loop ends, and the remainder of 34 or
	 * fewer is printed last. Example: 40 characters whose last early space is at index 30 print as
	 * 30 then 9 characters.
	 */
	public static void escribirCadenaLargaTitulo(String cadena){
        String linea = cadena;
        String lineaAux = linea;
        String valor =null;
        String caracter =null;
        try{    
                while(lineaAux.length() > 34){
                        valor = lineaAux.substring(0,34);
                        boolean cortado = false;
                        for( int n = valor.length()-1;n>=0; n--){
                               char c = valor.charAt(n);
                               caracter =Character.toString (c);
                              
                               if( caracter.equals(" ") ){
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
                linea= lineaAux;
                pw.println(linea);
               
        }catch(Exception e){
                e.printStackTrace();
        }
   
	}
	
	/**
	 * Wraps like escribirCadenaLargaTitulo but at 45 characters and returns the result: each line
	 * is wrapped in < > and followed by a newline except the last. Lines cut at a space are
	 * centred to 44 when shorter than 44, hard-cut 45-character pieces stay as they are, and the
	 * final remainder is centred to 45. An exception prints its trace and the text built so far is
	 * returned.
	 */
	public static String escribirCadenaLargaTitulo2(String cadena){
		String linea = cadena;
		String lineaAux = linea;
		String linea2  = "";
		String valor =null;
		String caracter =null;
		
		try{    
			while(lineaAux.length() > 45){
				valor = lineaAux.substring(0,45);
				boolean cortado = false;
				for( int n = valor.length()-1;n>=0; n--){
					char c = valor.charAt(n);
					caracter =Character.toString (c);
					if( caracter.equals(" ") ){
						linea = lineaAux.substring(0, n);
						if(linea.length() < 44 )
							linea = centraLinea(linea, 44);
						linea2 += "<" + linea  +">" + "\n";
					
						lineaAux = lineaAux.substring(n + 1, lineaAux.length());												
						cortado = true;
						break;
					}
				}
				//sin espacios: se corta en 45 caracteres
				if (!cortado) {
					linea2 += "<" + valor  +">" + "\n";
					lineaAux = lineaAux.substring(45);
				}
			}
			linea= lineaAux;
			
			if(linea.length() < 45 )
				linea = centraLinea(linea, 45);
			
			linea2 += "<" + linea  + ">";
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return linea2;
	}
	
	/**
	 * Same wrapping at 56 characters into < >-wrapped, newline-separated lines, with no centring;
	 * text of 56 or fewer characters comes back as the single line <text>.
	 */
	public static String escribirCadenaLargaDetalle2(String cadena){
		String linea = cadena;
		String lineaAux = linea;
		String linea2 = "";
		String valor =null;
		String caracter =null;
		
		try{    
			while(lineaAux.length() > 56){
				valor = lineaAux.substring(0,56);
				boolean cortado = false;
				for( int n = valor.length()-1;n>=0; n--){
					char c = valor.charAt(n);
					caracter =Character.toString (c);
					
					if( caracter.equals(" ") ){
						linea = lineaAux.substring(0, n);											
						linea2 += "<" + linea  +">" + "\n";
						lineaAux = lineaAux.substring(n + 1, lineaAux.length());					
						cortado = true;
						break;
					}
				}
				//sin espacios: se corta en 56 caracteres
				if (!cortado) {
					linea2 += "<" + valor  +">" + "\n";
					lineaAux = lineaAux.substring(56);
				}
			}
			linea= lineaAux;
						
			linea2 += "<" + linea  + ">";
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return linea2;
	}
	
	/**
	 * Same wrapping as escribirCadenaLargaTitulo at 42 characters, printed straight to pw.
	 */
	public static void escribirCadenaLargaDetalle(String cadena){
		String linea = cadena;
		String lineaAux = linea;
		String valor =null;
		String caracter =null;
		
		try{  	    		
			while(lineaAux.length() > 42){
				valor = lineaAux.substring(0,42);
				boolean cortado = false;
				for( int n = valor.length()-1;n>=0; n--){
					char c = valor.charAt(n);
					caracter =Character.toString (c);					 
					if( caracter.equals(" ") ){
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
			linea= lineaAux;
			pw.println(linea);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the file written through pw to the printer named nombreImpresora; pw is only flushed
	 * when cerrarArchivo closes its writer, so call that first or the file may be incomplete.
	 */
	public void imprimirArchivo() throws PrinterException, PrintException, IOException{
			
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
	        

	        // The file goes over as a byte stream in autosense flavor, with no document
	        // attributes.
	        Doc document = new SimpleDoc(inputStream, AUTO, null);
	        
	        // nombreImpresora must be non-null here, since PrinterName rejects null; the set
	        // holding it is then replaced, so the lookup filters only on autosense support and no
	        // color, and the name is matched in the loop.
	        HashAttributeSet attributeSet = new HashAttributeSet();
	        attributeSet.add(new PrinterName(nombreImpresora, null));
	        
	        attributeSet = new HashAttributeSet();
	        attributeSet.add(ColorSupported.NOT_SUPPORTED); 
	        PrintService[] services = PrintServiceLookup.lookupPrintServices(AUTO, attributeSet);
	        
	       	//Se verifica si la impresora retorno OK al hacer la impresion
	        
	        imprimio=0;
	        // The name match ignores case; if several services share the name the last one wins,
	        // and idImpresora stays -1 when none match.
	        for(int x = 0; x < services.length; x++){
	        	if(services[x].getName().compareToIgnoreCase(nombreImpresora)==0 )
	        		idImpresora=x;
	        }
	        
	        
	        // With no match nothing is sent and imprimio stays 0, but the stream is still closed
	        // below.
	        if (services == null || idImpresora<0) {
	            imprimio=0;		        	
	        }else{	        	
	        	
	        	DocPrintJob printJob = services[idImpresora].createPrintJob();

	        	try {
	        		// A failed print only prints its trace, leaving the 0 set above, so callers
	        		// learn the outcome from getImprimio.
	        		printJob.print(document, new HashPrintRequestAttributeSet());
	        		imprimio=1;
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        		
	        	} 			
	        }
	
	        inputStream.close();     

	}
	
	/**
	 * Deletes the local text file and the file named nombreArchivoRetiroE, returning 1 if either
	 * was deleted and 0 if neither; both names must be set, since File rejects a null path.
	 */
	public int borrarArchivo(){
		File fichero = new File(nombreArchivoLocal);
		int valor= 0;
    	if (fichero.delete()){
    		valor =1;
    	}
    	
    	fichero = new File(nombreArchivoRetiroE);
    	if (fichero.delete()){
    		valor =1;
    	}	
    	return valor;
	}
	
	/**
	 * Writes linea to the shared pw as fixed-width text from index 2 on, then three blank lines
	 * and the cut command; leerUrl and iniciaArchivoLocal must run first. The fixed indices below
	 * tie the layout to the exact line order of the fetched page.
	 */
	public static void EscribirArchivo(){
		String cadenatmp="";
		String Cadena="";
		String cadenaAux="";
		
		for(int x = 0; x < linea.length; x++){
			String cadena = linea[x];			
			
			if(x>=2){
				// Greater than zero, not zero or more, because a row's first cell never has a
				// separator before it; a line starting with <espacio> is left unsplit.
				if(linea[x].indexOf("<espacio>")>0){
					String[] lsdetalle = linea[x].split("<espacio>");
					// Only three-column rows are realigned; other rows are printed as they came,
					// separators included.
					if(lsdetalle.length==3){
						
						// The first column is right-aligned in 10; a row whose second column
						// contains CANTIDAD in any case uses 12 and 10, one whose first column
						// contains CAJERO uses 9 and 18, any other 9 and 14. Example: Billetes, 5,
						// 50.00 gives a 33-character line of two spaces and Billetes, eight spaces
						// and 5, nine spaces and 50.00.
						cadenatmp =String.format("%1$10s", lsdetalle[0].trim());				
										
						if(lsdetalle[1].toUpperCase().indexOf("CANTIDAD") >=0){
							Cadena=String.format("%1$12s", lsdetalle[1].trim());
							cadenatmp += Cadena;
											
							Cadena=String.format("%1$10s", lsdetalle[2].trim());
							cadenatmp += Cadena;
						}else if(lsdetalle[0].toUpperCase().indexOf("CAJERO") >=0){
							Cadena=String.format("%1$9s", lsdetalle[1].trim());
							cadenatmp += Cadena;
							
							Cadena=String.format("%1$18s", lsdetalle[2].trim());
							cadenatmp += Cadena;
						}else{
							Cadena=String.format("%1$9s", lsdetalle[1].trim());
							cadenatmp += Cadena;
							
							Cadena=String.format("%1$14s", lsdetalle[2].trim());
							cadenatmp += Cadena;
						}
						
						cadena = cadenatmp;
					}						
				}
				
				// Lines starting with six dashes lose their last 10 characters, so 48 dashes
				// become 38; such a line needs at least 10 characters or substring throws.
				if(cadena.indexOf("------")==0){
					cadena = cadena.substring(0, (cadena.length()-10));
				}
			
				// Positions 2, 3, 10, 11 and 28 are centred in 38 columns; centring runs before
				// removeCaracteres, so padding is computed on the length before entities are
				// shortened.
				if(x==3 || x==2 || x==10 || x==11 || x==28)
					cadena = centraLinea(cadena, 38);
				
				String cadenaImp = removeCaracteres(cadena);
				
				// A blank line goes before positions 4, 11, 12, 13 and 17, and seven blank lines
				// before 27.
				if(x==4 || x==13 || x==11 || x==12 ||x==17 )
					escribirCadena("");
				
				if(x==27){
					escribirCadena("");
					escribirCadena("");
					escribirCadena("");
					escribirCadena("");
					escribirCadena("");
					escribirCadena("");
					escribirCadena("");
				}
				
				cadenaAux+= cadenaImp + "\n";
			
				escribirCadena(cadenaImp);
			}		
			
		}	   

		escribirCadena("");
		escribirCadena("");
		escribirCadena("");

		cortar();
	}
	
	/**
	 * Builds the text for the page print path: each line from index 2 is wrapped in < >, with
	 * columns joined by SgmenA for three cells or SgmenB for two, and the result is stored in
	 * tabla as well as returned. It needs linea from leerUrl and must run before the formatted
	 * print methods. Example: Billetes, 5, 50.00 becomes <BilletesSgmenA5SgmenA50.00>.
	 */
	public String EscribirArchivoFormato(){
		String cadenaAux="";
		String cadenatmp="";
		
		for(int x = 0; x < linea.length; x++){
			String cadena = linea[x];
			
				if(x>=2){
					
						if(linea[x].indexOf("<espacio>")>0){
						String[] lsdetalle = linea[x].split("<espacio>");
						
						if(lsdetalle.length==3){
							cadenatmp = lsdetalle[0].trim()+ "SgmenA" + lsdetalle[1].trim() + "SgmenA" + lsdetalle[2].trim();
							cadena = cadenatmp;
						}else if(lsdetalle.length==2){
							cadenatmp = lsdetalle[0].trim()+ "SgmenB" + lsdetalle[1].trim();
							cadena = cadenatmp;
						}
						
					}
					
					//Modificando por detalle de divicion
					if(cadena.indexOf("----") ==0 ){
						cadena += "---";
					}
					
					cadena= removeCaracteres(cadena);
					cadena ="<" + cadena + ">";
					
					// Positions 3, 10, 11, 12, 16 and 17 are followed by one "< >" spacer line.
					if(x==11 || x==3|| x==10 || x==11|| x==12|| x==16|| x==17)
						cadena += "\n" + "< >";		
					else if(linea[x].indexOf("------") >=0 && x + 1 < linea.length && linea[x +1].indexOf("------")>=0){
						cadena += "\n" + "< >"; 
						cadena += "\n" + "< >";
						cadena += "\n" + "< >";
						cadena += "\n" + "< >";
						cadena += "\n" + "< >";
						cadena += "\n" + "< >";
						cadena += "\n" + "< >";
						cadena += "\n" + "< >";
						cadena += "\n" + "< >";
					}
		
					cadenaAux+= cadena + "\n";
					
				
				}
			
		}
		
		// Three empty "<>" lines close the text.
		cadenaAux+="<>" + "\n";
		cadenaAux+="<>" + "\n";
		cadenaAux+="<>" + "\n";
		
		this.tabla= cadenaAux;
		
		return cadenaAux;
	}
	
	/**
	 * Prints tabla as one IntroPageRetiroEfectivo page in FuenteLetra and TamanioLetra on the
	 * service named nombreImpresora, ignoring case, searched among all services with no filter.
	 * parseInt runs before any try, so a missing or non-numeric size throws out of the method.
	 */
	public void impresionFormato() throws Exception{
		
		int idImpresora=-1;
		
		PrinterJob printJob = PrinterJob.getPrinterJob();
		
		Book book = new Book();
		
		IntroPageRetiroEfectivo pagina = new IntroPageRetiroEfectivo();
		
		pagina.setTabla(tabla);		
		pagina.setFuente(FuenteLetra);
		pagina.setTamanio(Integer.parseInt(TamanioLetra));
		
		book.append(pagina, getMinimumMarginPageFormat(printJob));

		printJob.setPageable(book);
		
		PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
		
		HashAttributeSet aset = new HashAttributeSet();
		services = PrintServiceLookup.lookupPrintServices(null, aset);
		
		PrintService[] printers = PrintServiceLookup.lookupPrintServices(null,aset);
		
       	//Se verifica si la impresora retorno OK al hacer la impresion
        
        imprimio=0;
        // The last case-insensitive match wins; nombreImpresora must be non-null once any service
        // exists, since compareToIgnoreCase throws on null.
        for(int x = 0; x < services.length; x++){
        	if(printers[x].getName().compareToIgnoreCase(nombreImpresora)==0 )
        		idImpresora=x;
        }
        
        if (services != null && idImpresora>=0) {
        	try {
        		// setPrintService throws when the service cannot do 2D printing; that, like any
        		// print failure, is caught, so imprimio stays 0.
        		printJob.setPrintService(printers[idImpresora]);
        		
        		printJob.print();		        			        		
        		imprimio=1;
        			        		
        	} catch (Exception e) {
        		e.printStackTrace();
        	    
        	}
        	   
        } else {
           imprimio=0;
        }
	}
	
	/**
	 * Same page as impresionFormato, but services are filtered as in imprimirArchivo and the page
	 * and job are built only after a matching printer is found. Parsing TamanioLetra sits inside
	 * the try, so a bad size leaves imprimio at 0 instead of propagating; nombreImpresora must
	 * still be non-null for the PrinterName at the start.
	 */
	public void impresionFormatojob() throws Exception{
		
		int idImpresora=-1;
        
        imprimio=0;
        
        HashAttributeSet aset = new HashAttributeSet();
		aset.add(new PrinterName(nombreImpresora, null));
		
		aset = new HashAttributeSet();
		aset.add(ColorSupported.NOT_SUPPORTED);
		PrintService[] services = PrintServiceLookup.lookupPrintServices(AUTO, aset);
		
		for(int x = 0; x < services.length; x++){
        	if(services[x].getName().compareToIgnoreCase(nombreImpresora)==0 )
        		idImpresora=x;
        }
		 
		
		if (services != null && idImpresora>=0) {
			try {
		        PrinterJob printJob = PrinterJob.getPrinterJob();
				
				Book book = new Book();
				
				IntroPageRetiroEfectivo pagina = new IntroPageRetiroEfectivo();
				
				pagina.setTabla(tabla);		
				pagina.setFuente(FuenteLetra);
				pagina.setTamanio(Integer.parseInt(TamanioLetra));
				
				book.append(pagina, getMinimumMarginPageFormat(printJob));
		
				printJob.setPageable(book);
				
				printJob.setPrintService(services[idImpresora]);
        		
				printJob.print();							
        		imprimio=1;
						
			} catch (Exception e) {
				e.printStackTrace();
			        
			}
		       	
		     
		} else {
		    imprimio=0;
		}
	}
	
	/**
	 * Asks for an imageable area from the paper's corner, as wide as the default page and 1000
	 * points taller, then lets validatePage cut it back to what the printer accepts. getPaper
	 * returns a copy, so defaultFormat is unchanged and only the clone gets the new paper.
	 */
	private static PageFormat getMinimumMarginPageFormat(PrinterJob printJob)
	{
		PageFormat defaultFormat = printJob.defaultPage();
		PageFormat clonedFormat = (PageFormat) defaultFormat.clone();
		Paper paper           = defaultFormat.getPaper();
		paper.setImageableArea(0.0, 0.0, defaultFormat.getWidth(), defaultFormat.getHeight() + 1000.0);
		clonedFormat.setPaper(paper);
		PageFormat validatedFormat = printJob.validatePage(clonedFormat);
		return validatedFormat;
	}
	
	


	
	

}
