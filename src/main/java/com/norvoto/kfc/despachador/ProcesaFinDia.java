/*
 * Downloads an HTML end-of-day report from a URL and flattens it into text segments. It then
 * prints them either as fixed-width text written to a local file and sent raw to a named printer,
 * or as a bracket-delimited table handed to an `IntroPageFinDia` page and printed through
 * `PrinterJob`. `leerUrl` fills the static `linea` array, which both writers read. The text path
 * needs `iniciaArchivoLocal` before `EscribirArchivo`, and `cerrarArchivo` before
 * `imprimirArchivo`. The table path needs `EscribirArchivoFormato`, which fills `tabla`, plus the
 * font name and numeric font size, before either `impresionFormato` method. Every print method
 * reports its outcome in `imprimio`.
 */
package com.norvoto.kfc.despachador;

import com.norvoto.kfc.despachador.formateado.IntroPageFinDia;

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
import javax.swing.text.html.HTML.Tag;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.HTMLEditorKit.ParserCallback;
import javax.swing.text.html.parser.ParserDelegator;

public class ProcesaFinDia  {
	
	/**
	 * Writer on the local text file, opened by `iniciaArchivoLocal` and closed by `cerrarArchivo`;
	 * `pw` writes through it.
	 */
	private FileWriter fichero = null;
    /**
     * Static, so it is shared by every instance and by the static writer methods. It stays null
     * until `iniciaArchivoLocal` runs, so writing earlier throws `NullPointerException`.
     */
    private static PrintWriter pw = null;
    private String nombreArchivoLocal = null; 
    /**
     * Static even though its setter is an instance method, so the last URL set by any instance is
     * the one `leerUrl` fetches.
     */
    private static String rutaFinDiaHtml = null;
    private String nombreArchivoFinDia = null;
    private String nombreImpresora = null;
    
    /**
     * Autosense flavor lets the print service detect the format from the stream's bytes. It serves
     * both as the document flavor and as the lookup filter for services.
     */
    public static DocFlavor AUTO = DocFlavor.INPUT_STREAM.AUTOSENSE;
    /**
     * Segments produced by `leerUrl`, one per `<salto>` break. Columns inside a segment stay
     * joined by `<espacio>` markers.
     */
    public static  String[]  linea;
    public String tabla;
    /**
     * Set to 0 at the start of a print attempt, or on a missing file, and to 1 only when the print
     * call returns without throwing.
     */
    private int imprimio;
    private String FuenteLetra;
    /**
     * Parsed with `Integer.parseInt` by both formatted print methods, so it must hold a plain
     * integer such as "9".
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
     * Writes ESC followed by 'm' to the shared writer with no line ending, right after whatever
     * was written last.
     */
    public static void cortar() {
        final char[] ESC_CUT_PAPER = {0x1B, 'm'};
        pw.write(ESC_CUT_PAPER);
    }
    
    
    /**
     * Same sequence as `cortar`, preceded by four blank lines so the cut falls below the last
     * printed text.
     */
    public static void cortarFormato() {
        final char[] ESC_CUT_PAPER = {0x1B, 'm'};
        pw.println("");
        pw.println("");
        pw.println("");
        pw.println("");
        pw.write(ESC_CUT_PAPER);
    }
   
 
    

    /**
     * Fetches `rutaFinDiaHtml`, decodes it as UTF-8 and runs it through the Swing HTML parser. The
     * callback below appends trimmed text plus `<espacio>` markers for table cells and `<salto>`
     * markers for line breaks.
     */
    public static void leerUrl() throws IOException {    
    	final StringBuilder sb = new StringBuilder();
    	new ArrayList<String>();
    	final ParserDelegator parserDelegator = new ParserDelegator();
    	 // Inner HTML Editor Kit class to parse HTML.
        final ParserCallback parserCallback = new HTMLEditorKit.ParserCallback() {
            public boolean readyth;
            public boolean readyForNewline;

            public void handleText(final char[] data, final int pos) {
                String s = new String(data);
                // Text is trimmed, so whitespace between cells is lost and columns are told apart
                // only by the `<espacio>` markers.
                sb.append(s.trim());              
                readyForNewline = true;
                readyth = true;
            }

            @Override
            public void handleStartTag(Tag t, MutableAttributeSet attributes, int pos) {
                //handle <br/>
                if (readyForNewline && (t == Tag.DIV || t == Tag.BR||t == Tag.P||t == Tag.B||t == Tag.TR||t == Tag.TD||t == Tag.TH)) {
                	// Cells keep the flag true, so consecutive cells each add a marker, even an
                	// empty one. A row start clears the flag first, so the row's first cell gets
                	// none. For example, `<tr><td>Pollo</td><td>3</td><td>12.50</td>` after
                	// earlier text yields `<salto>Pollo<espacio>3<espacio>12.50`.
                	if( t == Tag.TD || t == Tag.TH ){
                		sb.append("<espacio>");
                        readyForNewline = true;
                	}
                	else if (t == Tag.BR ) {
                        sb.append("<salto>");
                        readyForNewline = true;
                    } 
                	else {                   
                        sb.append("<salto>");
                        readyForNewline = false;
                    }                          	
                }
            }

            @Override
            public void handleEndTag(Tag t, int pos) {
                //reset readReadyForNewline flag on new line tags.
                if (readyForNewline && (t == Tag.DIV || t == Tag.BR||t == Tag.P||t == Tag.B) ) {
                    sb.append("<salto>");
                    readyForNewline = false;
                }             
            }

            @Override
            public void handleSimpleTag(Tag t, MutableAttributeSet a, int pos) {
            	 // Tags without an end tag, such as `<br>`, get the same start-tag handling so
            	 // they still produce breaks.
            	 handleStartTag(t, a, pos);
            }

            @Override
            public void handleComment(final char[] data, final int pos) {
                // nop
            }

            @Override
            public void handleError(final java.lang.String errMsg, final int pos) {
            }
        };
        
        
        URL urlObject   = new URL(rutaFinDiaHtml);    
        URLConnection urlConnection = urlObject.openConnection();
       
        InputStream inputStream = urlConnection.getInputStream();
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));        
  
        // The `true` argument tells the parser to ignore any charset declared inside the document
        // and keep the UTF-8 reader.
        parserDelegator.parse(bufferedReader, parserCallback, true);         
        
        // `split` drops trailing empty segments. The fixed positions used later (2, 3, 4, 29, 30,
        // 45, 51) count these segments, so a change in the HTML layout shifts them.
        linea = sb.toString().split("<salto>");
    }
    
  
    
    
    /**
     * Must run before any write. `FileWriter` truncates an existing file, and the static `pw` is
     * replaced for all instances.
     */
    public void iniciaArchivoLocal() throws IOException{
    	fichero = new FileWriter(nombreArchivoLocal);
        pw = new PrintWriter(fichero);
    }
    
    public  String getNombreArchivoLocal() {
		return nombreArchivoLocal;
	}
	
	public void setNombreArchivoLocal(String nombreArchivoLocal) {
		this.nombreArchivoLocal = nombreArchivoLocal;
	}  
	
	public  String getRutaFinDiaHtml() {
		return rutaFinDiaHtml;
	}
	
	public  void setRutaFinDiaHtml(String rutaFinDiaHtml) {
		ProcesaFinDia.rutaFinDiaHtml = rutaFinDiaHtml;
	}
	
	public String getNombreArchivoFinDia() {
		return nombreArchivoFinDia;
	}

	public void setNombreArchivoFinDia(String nombreArchivoFinDia) {
		this.nombreArchivoFinDia = nombreArchivoFinDia;
	}  
	
	public String getNombreImpresora() {
		return nombreImpresora;
	}

	public void setNombreImpresora(String nombreImpresora) {
		this.nombreImpresora = nombreImpresora;
	}
  
	/**
	 * Replaces accented characters and HTML entity text with plain ASCII, so the printed text uses
	 * only unaccented letters.
	 */
	public static  String removeCaracteres(String input) {

        // Cadena de caracteres original a sustituir. 
        String original = "àáäèéëìíïòóöùúüñÀÁÄÈÉËÌÍÏÒÓÖÙÚÜÑçÇº";
        // Cadena de caracteres ASCII que reemplazarán los originales. 
        String ascii = "aaaeeeiiiooouuunAAAEEEIIIOOOUUUNcCo"; 
        String output = input; 
        // Position `i` in `original` maps to position `i` in `ascii` (both hold 35 characters), so
        // 'é' at index 4 becomes 'e'. The two strings must stay the same length and aligned.
        for(int i = 0; i < original.length(); i++) { 
            // Reemplazamos los caracteres especiales. 
            output = output.replace(original.charAt(i), ascii.charAt(i)); 
        }
         
        output = output.replace("º", "o");
        // Entity names that reach this method as literal text are mapped to their unaccented
        // letter.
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
        // Entities with a semicolon must be replaced before their bare forms, or "&aacute;" would
        // become "a;" and leave a stray semicolon.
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
        // Non-breaking space entities become ordinary spaces, with and without the semicolon.
        output = output.replace("&nbsp;", " "); 
        output = output.replace("&nbsp", " "); 
        output = output.replace("&Oacute;", "O"); 
        output = output.replace("&Oacute", "O");
        
        //EL Extraño
        output = output.replace("Âº", "o");
        output = output.replace("Ã“", "O");
        output = output.replace("\u00c2\u00a0", " ");
        output = output.replace("\u00c2\u00a0", " ");
        
        return output; 
	}
	
 
    /**
     * Writes one line to the shared writer.
     */
    public static void escribirCadena(String cadena){
    	pw.println(cadena);
    }
    
    
    /**
     * Closing the file writer flushes the text to disk. `imprimirArchivo` reads the file by name,
     * so this must come first.
     */
    public void cerrarArchivo() throws IOException{
    	fichero.close();
    }
    
    /**
     * Left-pads only: for "TOTAL" and width 38, `completar` = 33/2 = 16 and `valor` = 21, so
     * `%1$21s` yields 16 spaces then "TOTAL". Input longer than the width comes back unchanged. A
     * `valor` of 0 (empty input with width 0 or 1) builds a format with no width, which throws, is
     * caught, and the input is returned as is.
     */
    public static String centraLinea(String cadena,int longitudLinea){
    	 
    	String lsCadena = cadena;
    	int tamanioCadena = 0;
    	int completar = 0 ;
    	int valor = 0;
	      //Centrar la línea a longitudLinea caracteres
	      try{    
	    	
	    	tamanioCadena = lsCadena.length();
	    	completar = (longitudLinea - tamanioCadena)/2;
	    	valor = tamanioCadena + completar;
    	
	    	
	    	lsCadena =  String.format("%1$"+valor+"s",lsCadena  );
	    	
	      }
	      catch(Exception e){
	    	  e.printStackTrace();
	      }
	    	
		  return lsCadena;
    }
    
    /**
     * Wraps at the last space within the first 34 characters and prints each piece with `pw`. With
     * a space at index 30 of a 40-character string, it prints characters 0–29, drops the space,
     * then prints the remaining 9. A window with no space is cut hard at 34. The remainder is
     * always printed, so empty input prints one empty line.
     */
    public static void escribirCadenaLargaTitulo(String cadena){
    	
    	String linea = cadena;
    	String lineaAux = linea;	
    	String valor = null;
    	
    	char caracter2;
    	String caracter = null;
    	
	      try{               
	    	
		        //Cortar en 34 caracteres por el último espacio
		        while (lineaAux.length() > 34 ){
		        	
		        	valor = lineaAux.substring(0,34);  
		        	boolean cortado = false;
		        	// Searching backwards from index 33 picks the last space. A space at index 0
		        	// gives an empty line, and the loop continues with the rest.
		        	for (int n=valor.length()-1;  n>=0; n--){
		        		caracter2=  valor.charAt(n);    
		        		caracter = Character.toString(caracter2);
		        	
		        		if (caracter.equals(" ")){
		        			
		        			
		        			linea = lineaAux.substring(0,n);         	
		        	    	pw.println(linea);            	
		        			lineaAux = lineaAux.substring(n + 1,lineaAux.length());    	  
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
		        
		        valor = lineaAux;
		        linea = valor;	    	
		        pw.println(linea);
		        
	      }
	      catch (Exception e){
	    	  e.printStackTrace();
	      }	
    }
    
    
    /**
     * Same wrapping at 45 characters, but it returns one string with each line wrapped in `<` and
     * `>` and joined by newlines, with no trailing newline. Lines cut at a space and shorter than
     * 44 are centered to 44. The final line is centered to 45. Hard-cut lines are not centered.
     * Empty input returns `<` followed by 22 spaces and `>`.
     */
    public static String escribirCadenaLargaTitulo2(String cadena){
    	
    	String linea = cadena;
    	String lineaAux = linea;	
    	String linea2 = "";
    	String valor = null;
    	
    	char caracter2;
    	String caracter = null;
    	
	      try{               
	    	
		        //Cortar en 45 caracteres por el último espacio y centrar cada línea
		        while (lineaAux.length() > 45 ){
		        	
		        	valor = lineaAux.substring(0,45);  
		        	boolean cortado = false;
		        	for (int n=valor.length()-1;  n>=0; n--){
		        		caracter2=  valor.charAt(n);    
		        		caracter = Character.toString(caracter2);
		        	
		        		if (caracter.equals(" ")){
		        			
		        			
		        			linea = lineaAux.substring(0,n);         	
		        	    	if (linea.length()< 44){
		        	    		linea = centraLinea(linea, 44);
		        	    	}
		        	    		
		        	    	linea2 = linea2 + "<"+ linea + ">"+"\n";            	
		        			lineaAux = lineaAux.substring(n + 1,lineaAux.length());    	  
		        			cortado = true;
		        			break;               		
		        		}               	    	
		        	}
		        	//sin espacios: se corta en 45 caracteres
		        	if (!cortado) {
		        		linea2 = linea2 + "<"+ valor + ">"+"\n";
		        		lineaAux = lineaAux.substring(45);
		        	}
		        	  
		        }
		        
		        valor = lineaAux;
		        linea = valor;	
		        if (linea.length()< 45){
	    	    	linea = centraLinea(linea, 45);
	    	    }
		        linea2 = linea2 + "<"+ linea + ">";        	
	    	    	
		        return linea2;
	      }
	      catch (Exception e){
	    	  e.printStackTrace();
	      }	
	      
	      return linea2;
        
    }
    
    
    /**
     * Same bracketed, newline-joined output as `escribirCadenaLargaTitulo2`, wrapping at 56
     * characters with no centering.
     */
    public static String escribirCadenaLargaDetalle2(String cadena){
    	
    	String linea = cadena;
    	String lineaAux = linea;	
    	String linea2 = "";
    	String valor = null;
    	
    	char caracter2;
    	String caracter = null;
    	
	      try{               
	    	
		        //Cortar en 56 caracteres por el último espacio
		        while (lineaAux.length() > 56 ){
		        	
		        	valor = lineaAux.substring(0,56);  
		        	boolean cortado = false;
		        	for (int n=valor.length()-1;  n>=0; n--){
		        		caracter2=  valor.charAt(n);    
		        		caracter = Character.toString(caracter2);
		        	
		        		if (caracter.equals(" ")){
		        			
		        			
		        			linea = lineaAux.substring(0,n);         	
		        	    	
		        	    	linea2 = linea2 + "<"+ linea + ">"+"\n";            	
		        			lineaAux = lineaAux.substring(n + 1,lineaAux.length());    	  
		        			cortado = true;
		        			break;               		
		        		}               	    	
		        	}
		        	//sin espacios: se corta en 56 caracteres
		        	if (!cortado) {
		        		linea2 = linea2 + "<"+ valor + ">"+"\n";
		        		lineaAux = lineaAux.substring(56);
		        	}
		        	  
		        }
		        
		        valor = lineaAux;
		        linea = valor;	
		        
		        linea2 = linea2 + "<"+ linea + ">";
	    		        
		        return linea2;
	      }
	      catch (Exception e){
	    	  e.printStackTrace();
	      }	
	      
	      return linea2;
        
    }
    
    
    /**
     * Same as `escribirCadenaLargaTitulo`, with a 42-character width.
     */
    public static void escribirCadenaLargaDetalle(String cadena){
    	
    	String linea = cadena;
    	String lineaAux = linea;	
    	String valor = null;
    	
    	char caracter2;
    	String caracter = null;
    	
	      try{               
	    	
		        //Cortar en 42 caracteres por el último espacio
		        while (lineaAux.length() > 42 ){
		        	
		        	valor = lineaAux.substring(0,42);  
		        	boolean cortado = false;
		        	for (int n=valor.length()-1;  n>=0; n--){
		        		caracter2=  valor.charAt(n);    
		        		caracter = Character.toString(caracter2);
		        	
		        		if (caracter.equals(" ")){
		        			
		        			
		        			linea = lineaAux.substring(0,n);         	
		        	    	pw.println(linea);            	
		        			lineaAux = lineaAux.substring(n + 1,lineaAux.length());    	  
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
		        
		        valor = lineaAux;
		        linea = valor;	    	
		        pw.println(linea);
		        
	      }
	      catch (Exception e){
	    	  e.printStackTrace();
	      }	
    }
    
    /**
     * Sends the raw bytes of the local file to the service whose name matches `nombreImpresora`
     * ignoring case. Only services that accept the autosense flavor and report no color support
     * are considered, so a matching printer that reports color is not found and `imprimio` stays
     * 0.
     */
    public void imprimirArchivo() throws PrinterException, PrintException, IOException {

        
        int idImpresora=-1; 
        
	  	  FileInputStream  inputStream = null;
		  try{
			  inputStream = new FileInputStream(nombreArchivoLocal);
		  }
          
          catch(FileNotFoundException e){
        	  e.printStackTrace();
          }
          
          // An unopenable file sets `imprimio` to 0 and returns before any lookup.
          if (inputStream == null) {
              imprimio = 0;
              return;
          }

          // The document reads from the open stream when printed, so the stream is closed only
          // after the print attempt.
          Doc document = new SimpleDoc(inputStream, AUTO, null);
          HashAttributeSet attributeSet = new HashAttributeSet();
          attributeSet.add(new PrinterName(nombreImpresora, null));
         
          PrintService    selectedService = null;
          attributeSet = new HashAttributeSet();
          attributeSet.add(ColorSupported.NOT_SUPPORTED);
          PrintService[] services = PrintServiceLookup.lookupPrintServices(AUTO, attributeSet);
         
          // imprimio becomes 1 only if print returns without throwing. If the file could not be
          // opened, the method has set it to 0 and returned above.
          imprimio=0;
          
      	  for (int x=0;x<services.length;x++){
      		  
      		  // There is no break, so with several matching names the last one wins.
      		  // `compareToIgnoreCase` throws on a null `nombreImpresora` when any service exists.
      		  if (services[x].getName().compareToIgnoreCase(nombreImpresora)==0){
      			  idImpresora=x;
      		  }
      		  
      	  }  
      	  
          if (services!=null && idImpresora>=0){
        	  selectedService = services[idImpresora]; 
        	  DocPrintJob printJob = selectedService.createPrintJob();
        	  try {
        		  printJob.print(document, new HashPrintRequestAttributeSet());
        		  imprimio=1;
        	  }
        	  catch (Exception e){
        		  e.printStackTrace();
        	  }
          }  
          
          
          inputStream.close();
    
    }   
    
    
    /**
     * Deletes the local text file and the file named by `nombreArchivoFinDia`, returning 1 if
     * either delete succeeds and 0 otherwise. Both names must be set, since `new File(null)`
     * throws.
     */
    public int borrarArchivo(){
    	
    	File fichero = new File(nombreArchivoLocal);
    	int valor=0;
    	
    	if (fichero.delete()){
    		valor = 1;
    	}
    	
    	fichero = new File(nombreArchivoFinDia);
    	
    	
    	if (fichero.delete()){
    		valor = 1;
    	}
    	
    	return valor;
    }
    
    
    /**
     * Turns `linea` into fixed-width text lines, 38 characters for column rows, written through
     * `pw`, then adds three blank lines and a cut. It needs `leerUrl` and `iniciaArchivoLocal`
     * first.
     */
    public static void EscribirArchivo() {
    	
    	String cadenatmp = "";
    	
	    for (int x=0;x<linea.length;x++){   	 	
	    	
	    	String cadena = linea[x]; 
   		 	
   		 	//Se empieza analizando desde la linea 2
   		 	if (x >= 2){  		 		  		 		 
   		 			   		 	 		    	 		
   		 		// `> 0` rather than `>= 0`: a segment starting with the marker is left
   		 		// unformatted. The callback never places one there, because a row start clears the
   		 		// flag before the first cell.
   		 		if (linea[x].indexOf("<espacio>") > 0 ){
   		 			
   		 			String[] lsdetalle = linea[x].split("<espacio>");  
   		 	   		 		
   		 			// Three columns are laid out as 20 left-aligned, then 8 and 10 right-aligned.
   		 			// "Pollo", "3", "12.50" become "Pollo" plus 15 spaces, 7 spaces plus "3", and
   		 			// 5 spaces plus "12.50". Longer values are not truncated and push later
   		 			// columns right.
   		 			if(lsdetalle.length == 3) {  
   		 				
   		 				//Tres columnas: 20 a la izquierda, 8 y 10 a la derecha
   		 				cadenatmp=String.format("%1$-20s",lsdetalle[0].trim());
	 					cadenatmp= cadenatmp+String.format("%1$8s",lsdetalle[1].trim());	 					
	 					cadenatmp= cadenatmp+String.format("%1$10s",lsdetalle[2].trim());
	 					
	 					cadena=cadenatmp;
   		 				
   		 			}//fin if
   		 			else if(lsdetalle.length == 2){   		 					   		 						   		 					
   		 			 
   		 				// "RETIROS" labels are right-aligned in 28 characters, other labels
   		 				// left-aligned. Both then get a 10-wide right-aligned amount, for 38 in
   		 				// total.
   		 				if (lsdetalle[0].toUpperCase().indexOf("RETIROS") >= 0){
   		 					cadenatmp=String.format("%1$28s",lsdetalle[0].trim());   		 					
   		 				}
   		 				else{
   		 					cadenatmp=String.format("%1$-28s",lsdetalle[0].trim());
   		 				}
   		 				
   		 				cadenatmp= cadenatmp+String.format("%1$10s",lsdetalle[1].trim());
	 					
	 					cadena=cadenatmp;   		 				  		 			   		 			
   		 				
   		 			}//fin else if
   		 			
   		 		}//fin if
   		 		  		 		
   		 		   		 		
   		 		//Limpiar Guión si aun viniera alguno
   		 		if (cadena.indexOf("----") == 0){
   		 			// Drops the last 8 characters of lines that start with dashes. `Math.max`
   		 			// keeps the end index non-negative, so a 5-dash line becomes empty instead of
   		 			// throwing.
   		 			cadena=cadena.substring(0,Math.max(0, cadena.length()-8));   			
   		 		}
   		 		
   		 		
   		 		
   		 		// These positions are centered to 38 by segment number alone, whatever their text.
   		 		if( x == 2 || x == 3 || x == 29 || x == 45 || x == 51 ) {
					 cadena = centraLinea(cadena, 38);
   		 		}//fin if
	 		 	 		 		
   		 		
   		 		
   		 		//Limpiar Caracteres    		 		
   		 		String cadenaImp = removeCaracteres(cadena);   		 		
   		 		
   		 		
   		 		
   		 		 // Exclusive chain: at most one blank line is added before segment 30, segment 4,
   		 		 // or a line containing "Egresos".
   		 		 if(x == 30){
 	   		 	 	pw.println("");
 	   		 	 }
  		 		 else if(x == 4){
  		 			pw.println("");  		 			  		 			
  		 		 }
  		 		 else if(linea[x].indexOf("Egresos") >= 0){
  		 			
  		 			pw.println("");   		 		
  		 		 }
   		 		
   		 		 //Imprimir la Cadena Ya Organizada en el archivo TXT  		 		
   		 		 pw.println(cadenaImp); 
   		 		
   		 		  if (linea[x].indexOf("FONDO DE CAJA") >= 0){
   		 			 pw.println("");   		 			  
   		 		  }//fin if
   		 		
   		 		 
   		 		 
   		 		// Two consecutive dashed segments put four blank lines after the first. The `x +
   		 		// 1` check keeps the last segment from reading past the array.
   		 		if( linea[x].indexOf("------") >= 0 && x + 1 < linea.length && linea[x + 1].indexOf("------") >= 0  ) {
   		 			
   		 			pw.println("");
   		 			pw.println("");
   		 			pw.println("");
   		 			pw.println("");
   		 		}
   		 		
   		 	}//fin if
   		 				          	
	    }
	    
	  //Un pequeño salto de tres líneas
	  pw.println("");
	  pw.println("");
	  
	  pw.println("");
      
      cortar();      
    	  
    }
    
    
    
    /**
     * Builds the table text for the page printer. Each kept segment becomes one `<…>` line, with
     * three-column rows joined by "SgmenA" and two-column rows by "SgmenB". The result is stored
     * in `tabla` and returned. It does not use `pw`.
     */
    public String EscribirArchivoFormato() {
    	
    	String cadenaAux="";
    	String cadenatmp="";
    	
	      for (int x=0;x<linea.length;x++){
	    	  
	    	 
	    	  String cadena = linea[x]; 
	    	  
	    	  if (x >= 2){  		 		  		 		 
   		 			
   		 		if (linea[x].indexOf("<espacio>") > 0 ){
	   		 		 
   		 			String[] lsdetalle = linea[x].split("<espacio>");  
   		 	   		 		
   		 		
   		 			if(lsdetalle.length == 3) {  
   		 				cadenatmp = lsdetalle[0].trim() + "SgmenA" +lsdetalle[1].trim() +"SgmenA" +lsdetalle[2].trim();
	 					cadena=cadenatmp;   		 				  		 				
   		 			}//fin if
   		 			else if(lsdetalle.length == 2){ 
	 		 			
	 					cadenatmp = lsdetalle[0].trim() +"SgmenB"+lsdetalle[1].trim();
	 					
	 					cadena=cadenatmp;   		 				  		 			   		 			
   		 			}//fin else if
   		 			 		 					   		 	
   		 		}//fin if
   		 		  		 		
   		 		   		 		
   		 		//Completar Guión si viniera alguno
   		 		if (cadena.indexOf("----") == 0){
   		 			// Here dash lines are lengthened by nine dashes, whereas the text path
   		 			// shortens them by eight.
   		 			cadena= cadena + "---------";   			
   		 		}	   		 		

   		 		String cadenaImp = removeCaracteres(cadena); 
   		 		
   		 	 cadenaImp = "<"  + cadenaImp  + ">";
   		 		
   		 		
   		 		// Exclusive chain: segments 29 and 3 and "FONDO DE CAJA" lines get one spacer line
   		 		// after them. Failing those, a double dashed line gets thirteen spacers after it.
   		 		// Failing those, an "Egresos" line gets one spacer before it.
   		 		if ( x==29 || x==3 || linea[x].indexOf("FONDO DE CAJA") >= 0 ) {
   		 			cadenaImp = cadenaImp + "\n" + "< >";    		 			  
   		 		}//fin if
   		 		else  if( linea[x].indexOf("------") >= 0 && x + 1 < linea.length && linea[x + 1].indexOf("------") >= 0  ) {
   		 			
   		 			cadenaImp = cadenaImp + "\n" + "< >";
   		 			cadenaImp = cadenaImp + "\n" + "< >";
   		 			cadenaImp = cadenaImp + "\n" + "< >";
   		 			cadenaImp = cadenaImp + "\n" + "< >";
   		 			cadenaImp = cadenaImp + "\n" + "< >";
   		 			cadenaImp = cadenaImp + "\n" + "< >";
   		 			cadenaImp = cadenaImp + "\n" + "< >";
   		 			cadenaImp = cadenaImp + "\n" + "< >";
   		 			cadenaImp = cadenaImp + "\n" + "< >";
   		 			cadenaImp = cadenaImp + "\n" + "< >";
   		 			cadenaImp = cadenaImp + "\n" + "< >";
   		 			cadenaImp = cadenaImp + "\n" + "< >";
   		 			cadenaImp = cadenaImp + "\n" + "< >";
   		 			
   		 			
   		 		}
   		 	   
   		 		 //Linea de espacio antes de Egresos
	   		 	 else if( linea[x].indexOf("Egresos") >= 0  ) {
	   		 		cadenaImp = "< >"+"\n"+ cadenaImp;
	   		 	 }
	   		 	 
	   		 		   		 		
   		 		cadenaAux = cadenaAux + cadenaImp + "\n";
   		 	  
   		 	}//fin if  	 
   		 	
	    	 
	    }//fin for
	    
	    // Three closing `<>` lines, with nothing between the brackets, unlike the `< >` spacers.
	    cadenaAux = cadenaAux + "<>"+"\n" ;
	    
	    cadenaAux = cadenaAux + "<>"+"\n" ;
	    cadenaAux = cadenaAux + "<>"+"\n" ;
	    
	    tabla = cadenaAux;
	    
	    return cadenaAux;
	    
    	       
    }
    
    
    
    /**
     * Prints `tabla` as one `IntroPageFinDia` page with the configured font and size, on the
     * near-margin-free page format. The printer is searched among all services with no filter.
     * `Integer.parseInt` runs before `imprimio` is reset, so a non-numeric size throws while
     * `imprimio` keeps its previous value.
     */
    public  void impresionFormato() throws Exception{
    	
    	int idImpresora=-1; 
    	
        PrinterJob printJob = PrinterJob.getPrinterJob();
  
        Book book = new Book();
        IntroPageFinDia pagina = new IntroPageFinDia();
        pagina.setTabla(tabla);
        pagina.setFuente(FuenteLetra);
        pagina.setTamanio(Integer.parseInt(TamanioLetra));
        book.append(pagina, getMinimumMarginPageFormat(printJob));
        
        
        printJob.setPageable(book);   
        
        PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
	  	  HashAttributeSet aset = new HashAttributeSet();
	    	  
	  	  services = PrintServiceLookup.lookupPrintServices(null, aset);
	  	  PrintService[]          printers = PrintServiceLookup.lookupPrintServices(null, aset);
		  
	  	  imprimio = 0;
	  	  
	  	  
	  	  for (int x=0;x<services.length;x++){
	  		  
	  		  // No break, so the last case-insensitive name match wins.
	  		  if (printers[x].getName().compareToIgnoreCase(nombreImpresora)==0){
	  			  idImpresora=x;
	  		  }
	  		  
	  	  }   
        
        if (services!=null && idImpresora>=0) {  
	        
	    		try {	
	    			printJob.setPrintService(printers[idImpresora]);
	        		printJob.print();  		
	    			
	        		imprimio=1;
	        	
	        	}
	       		catch(Exception e){
	        		e.printStackTrace();
	        	}
	        	  
        }
        
    }
    
    
    /**
     * Like `impresionFormato`, but services are filtered by the autosense flavor and no color
     * support. The job and page are built only after a match is found, inside the `try`. A bad
     * size or a print failure is therefore caught, and `imprimio` stays 0.
     */
    public  void impresionFormatojob() throws Exception{
    	
        int idImpresora=-1;
        imprimio=0;
        
          
          HashAttributeSet aset = new HashAttributeSet();
          aset.add(new PrinterName(nombreImpresora, null));
	      aset = new HashAttributeSet();
	      aset.add(ColorSupported.NOT_SUPPORTED);

          PrintService[] services = PrintServiceLookup.lookupPrintServices(AUTO, aset);

    	  for (int x=0;x<services.length;x++){
    		  
    		  if (services[x].getName().compareToIgnoreCase(nombreImpresora)==0){
    			  idImpresora=x;
    		  }
    		  
    	  }   
          
          
          if (services!=null && idImpresora>=0) {           
	        	try {
	        		  PrinterJob printJob = PrinterJob.getPrinterJob();
	        		  
	              	Book book = new Book();
	                IntroPageFinDia pagina = new IntroPageFinDia();
	                pagina.setTabla(tabla);
	                pagina.setFuente(FuenteLetra);
	                pagina.setTamanio(Integer.parseInt(TamanioLetra));
	                
	                
	                book.append(pagina, getMinimumMarginPageFormat(printJob));
	                
	                printJob.setPageable(book);   
	        		  
	        		printJob.setPrintService(services[idImpresora]);
	        		printJob.print();    
	        		imprimio=1;        	
	        	}
	       		catch(Exception e){
	        		e.printStackTrace();
	        	}	  
        
          }  
        
    
    }
    
    
    /**
     * Returns the printer's default page with the imageable area moved to the corner and stretched
     * 1000 points (1/72 inch each) past the page height. The clone keeps the default format
     * unchanged.
     */
    private static PageFormat getMinimumMarginPageFormat(PrinterJob printJob) {
    	
    	PageFormat pageDefault = printJob.defaultPage();
    	
        PageFormat pageCopy = (PageFormat)pageDefault.clone();
        Paper paper = pageDefault.getPaper();
        
        //Area imprimible sin margenes y alargada
        paper.setImageableArea(0.0, 0.0, pageDefault.getWidth(), pageDefault.getHeight()+1000); //full-bleed print        
        
        pageCopy.setPaper(paper);
        // `validatePage` fits the requested area to what the printer supports, so the extra height
        // and zero margins may be reduced.
        PageFormat validated = printJob.validatePage(pageCopy);
        return validated;
    }

    
    
    
}
