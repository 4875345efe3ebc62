/*
 * Turns an HTML report fetched from a URL into printable text and sends it to a named printer.
 * leerUrl downloads the page and flattens it into the static linea array, using <salto> as a line
 * break and <espacio> between table cells. From there, EscribirArchivo writes fixed-width columns
 * through the shared static PrintWriter pw, which iniciaArchivoLocal must open first, and
 * imprimirArchivo streams that local file to the printer. Alternatively, EscribirArchivoFormato
 * builds the tabla string, which impresionFormato or impresionFormatojob hand to IntroPageCorteEnX
 * for graphic printing. Each print path sets imprimio to 1 when the job is submitted and to 0
 * otherwise.
 */
package com.norvoto.kfc.despachador;

import com.norvoto.kfc.despachador.formateado.IntroPageCorteEnX;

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

public class ProcesarCorteEnX {
	
	// Lee el HTML del corte en X, le da formato y lo envia a la impresora
	private FileWriter fichero = null;
	/**
	 * Static, so every instance shares it; cortar, escribirCadena and EscribirArchivo all write
	 * through it, so iniciaArchivoLocal must run before them or they throw NullPointerException.
	 */
	private static PrintWriter pw = null;
	private String nombreArchivoLocal = null;
	/**
	 * Static, so setRutaCorteXHtml on any instance changes the URL that leerUrl reads for all of
	 * them.
	 */
	private static String  rutaCorteXHtml = null;
	private String nombreArchivoCorteX=null;
	private String nombreImpresora = null;
	/**
	 * AUTOSENSE lets the print service detect the type of the file stream; it is also the flavor
	 * used to filter services in imprimirArchivo and impresionFormatojob.
	 */
	public static  DocFlavor AUTO = DocFlavor.INPUT_STREAM.AUTOSENSE;
	/**
	 * Filled by leerUrl with the text between <salto> markers; both writers skip the first two
	 * entries.
	 */
	public static String[] linea;
	/**
	 * Marked-up text built by EscribirArchivoFormato and passed to the page renderer by both
	 * graphic print methods.
	 */
	public String tabla;
	/**
	 * 1 once a print job was submitted without exception, 0 otherwise; each print method resets it
	 * to 0 before trying.
	 */
	private int imprimio;
	private String FuenteLetra;
	/**
	 * Parsed with Integer.parseInt before graphic printing, so it must hold a decimal integer or
	 * printing throws NumberFormatException.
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

	public static void cortar (){
	  // The character 27 (ESC) followed by 'm' goes into the same stream as the text, after
	  // everything written so far.
	  char[] ESC_CUT_PAPER = {27, 'm'};
	  pw.write(ESC_CUT_PAPER);
	}
	
	/**
	 * Same command as cortar, preceded by three empty lines.
	 */
	public static void cortarFormato (){
		  char[] ESC_CUT_PAPER = {27, 'm'};
		  pw.println("");
		  pw.println("");
		  pw.println("");
		  pw.write(ESC_CUT_PAPER);
		}	
	
	/**
	 * Downloads the page as UTF-8, parses it with Swing's HTML parser, trims and concatenates the
	 * text, and turns tags into markers. Example: <p>Total</p><tr><td>A</td><td>5</td></tr> gives
	 * Total<salto>A<espacio>5, so linea becomes ["Total", "A<espacio>5"]. The first TD adds
	 * nothing because the flag was cleared by the end of P.
	 */
	public static  void leerUrl() throws IOException {
		final StringBuilder sb = new StringBuilder();; 
		ParserDelegator parserDelegator = new ParserDelegator(); 
        HTMLEditorKit.ParserCallback parserCallback = new HTMLEditorKit.ParserCallback() 
        { 
        	// Set after any text, so a marker is only emitted once text has followed the last
        	// break; cleared after a block break so that empty tags add no empty lines.
        	public boolean readyForNewline ;
        	public boolean readyth ;
         
            public void handleText(char[] data, int pos) 
            { 
                String s = new String(data);
                // Whitespace around each text chunk is dropped, so spacing between cells is
                // carried only by the <espacio> marker.
                sb.append(s.trim());                
           		readyForNewline = true;
    	 	    readyth = true;            		

            } 
         
            public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) 
            {                    
     	 	    // Cell tags add <espacio> and keep the flag set, so later cells on the row also
     	 	    // get separators. BR adds <salto> and keeps it set, so consecutive BRs each break.
     	 	    // DIV, P, B and TR add one <salto> and clear it.
     	 	    if(readyForNewline && (t == HTML.Tag.DIV || t == HTML.Tag.BR || t == HTML.Tag.P || t == HTML.Tag.B || t == HTML.Tag.TR || t == HTML.Tag.TD || t == HTML.Tag.TH)) {
    	 	    	if(t == HTML.Tag.TD || t == HTML.Tag.TH) {
              		   sb.append("<espacio>");
              		  readyForNewline = true;              		
    	 	    	} else
    	 	    	   if(t == HTML.Tag.BR) {
		 	    	   sb.append("<salto>");
		 	    	   readyForNewline = true;    	 	    		
    	 	    	   } else {
		 	    		   sb.append("<salto>");
		            	  readyForNewline = false;
    	 	    	   }
            	}            	  
            	
            } 
         
            public void handleEndTag(HTML.Tag t, int pos) 
            { 
            	
            	
            	// A closing block tag ends the line only if text came after the last break, so a
            	// block around some text yields one break after that text.
            	if(readyForNewline && (t == HTML.Tag.DIV || t == HTML.Tag.BR || t == HTML.Tag.P || t == HTML.Tag.B)) {
            		  sb.append("<salto>");
            		  readyForNewline = false;
            	}
            } 
         
            public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos)            
            { 
            	// Tags without content, such as <br>, arrive here and reuse the start-tag logic.
            	handleStartTag(t, a, pos); 
            } 
         
            public void handleComment(char[] data, int pos)            
            { 
            } 
             
            public void handleError(String errMsg, int pos)  
            { 
            } 
        }; 
        
		URL urlObject = new URL(rutaCorteXHtml);
        URLConnection urlConnection = urlObject.openConnection();
        InputStream inputStream = urlConnection.getInputStream();
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        
        // The true argument tells the parser to ignore any charset declared inside the page,
        // keeping the UTF-8 reader's decoding.
        parserDelegator.parse(bufferedReader, parserCallback, true);
        
        // String.split drops trailing empty strings, so a final <salto> adds no empty entry.
        linea=sb.toString().split("<salto>");        
	}		
	
	/**
	 * Creates or truncates the local file and points the static pw at it; this must be called
	 * before any writing.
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


	public String getRutaCorteXHtml() {
		return rutaCorteXHtml;
	}

	public void setRutaCorteXHtml(String rutaCorteXHtml) {
		ProcesarCorteEnX.rutaCorteXHtml = rutaCorteXHtml;
	}
	
	public String getNombreArchivoCorteX() {
		return nombreArchivoCorteX;
	}

	public void setNombreArchivoCorteX(String nombreArchivoCorteX) {
		this.nombreArchivoCorteX = nombreArchivoCorteX;
	}

	public String getNombreImpresora() {
		return nombreImpresora;
	}

	public void setNombreImpresora(String nombreImpresora) {
		this.nombreImpresora = nombreImpresora;
	}	
	
	 /**
	  * Maps accented letters one-for-one by position in original and ascii, so both strings must
	  * keep equal length and matching order. It then replaces HTML entities, and after that a few
	  * two-character sequences starting with Â or Ã. Example: "Año" becomes "Ano", and
	  * "Caf&eacute;" becomes "Cafe".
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
		    
		    output = output.replace("º","o");
		    // Forms with a semicolon are replaced before the bare forms; the other order would
		    // leave a stray ';' behind.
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
		    output = output.replace("&nbsp;"," ");
		    output = output.replace("&nbsp"," ");
		    output = output.replace("&Oacute;","O");
		    output = output.replace("&Oacute","O");
		    output = output.replace("\u00c2\u00ba","o");
		    output = output.replace("\u00c3\u201c","O");
		    output = output.replace("\u00c2\u00a0"," ");
		    output = output.replace("\u00c2\u00a0"," ");
				 
		 
		 return output;
		 }
	  
	 /**
	  * Static; writes the text and a line separator through the shared pw.
	  */
	 public static void escribirCadena(String cadena) {
		  pw.println(cadena);
	 }
	  
	 public void cerrarArchivo() throws IOException {
		  fichero.close();
	 }	
	 
	 /**
	  * Left-pads the text to centre it on a line of longitudLinea columns, with width = length +
	  * (longitudLinea - length)/2. Example: "TOTAL" on 38 columns gives 5 + 16 = 21, so 16 leading
	  * spaces. Text longer than the line gets a width below its length, and format leaves it
	  * unchanged. Null input is caught and returned as null.
	  */
	 public static String centraLinea(String cadena,int longitudLinea) {
		 String lsCadena = cadena;
		 int tamanioCadena = 0;
		 int completar = 0;	
		 int valor = 0;
		 try {
			 tamanioCadena = lsCadena.length();
			 completar = (longitudLinea-tamanioCadena)/2;
			 valor = (tamanioCadena+completar);
			 lsCadena = String.format("%1$"+valor+"s", lsCadena);		     
		 } catch (Exception ex){
	            ex.printStackTrace();
	     }
		 return lsCadena;
	 }
	 
/**
 * Same centring as centraLinea, then wrapped in < > like the lines built by
 * EscribirArchivoFormato.
 */
public static String centraLinea2(String cadena,int longitudLinea) {
		 String lsCadena = cadena;
		 int tamanioCadena = 0;
		 int completar = 0;	
		 int valor = 0;
		 try {
			 tamanioCadena = lsCadena.length();
			 completar = (longitudLinea-tamanioCadena)/2;
			 valor = (tamanioCadena+completar);
			 lsCadena = String.format("%1$"+valor+"s", lsCadena);		     
		 } catch (Exception ex){
	            ex.printStackTrace();
	     }
		 lsCadena = "<"+lsCadena+">";
		 return lsCadena;
	 }	
	
	 
	 
	 /**
	  * Wraps text into chunks of at most 56 characters, each inside < > and separated by newlines.
	  * It breaks at the last space within the first 56 characters and drops that space; a chunk
	  * with no space is cut at exactly 56. Example: 60 characters with a space at index 50 give
	  * <first 50>\n<last 9>.
	  */
	 public static String escribirCadenaLargaDetalle2(String cadena) {
		  String linea =  cadena; 
		  String lineaAux = linea; 
		  String linea2 = "";
		  String valor = null;
		  String a = null;
		  try {
			  while (lineaAux.length() > 56)  {
			   valor = lineaAux.substring(0, 56  );
			   boolean cortado = false;
			   for (int n=valor.length() -1; n >= 0 ; n--) {
				   
			     char c = valor.charAt(n);
			     a= Character.toString(c) ;
			     
			     
			     if (a.equals(" ")) {
			      linea = lineaAux.substring(0, n );
			      linea2 = linea2 + "<"+linea+">" + "\n";
			      lineaAux = lineaAux.substring(n+1, lineaAux.length());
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
			  linea = lineaAux;
			  linea2 = linea2 + "<"+linea+">";
			  
			  return linea2;
			  
		  } catch (Exception e) {
			  e.printStackTrace();
		  }
	   return linea2;
	 }	  
	
	
  /**
   * Sends the local file as a raw stream to the printer whose name matches nombreImpresora,
   * ignoring case. If the file cannot be opened, imprimio stays 0 and the method returns.
   */
  public void imprimirArchivo () throws PrinterException, PrintException, IOException {

	  // Buscamos la impresora, creamos el documento a enviar y el
	  // que contendrá los atributos
	  Doc doc = null;  
	  FileInputStream fis = null;

	  try {
			fis = new FileInputStream(nombreArchivoLocal);
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}	  
	  if (fis == null){
		  imprimio = 0;
		  return;
	  }	  

	  doc = new SimpleDoc(fis, AUTO, null);   
	
	  HashAttributeSet service = new HashAttributeSet();
	  service.add(new PrinterName(nombreImpresora,null));
		
	  // The lookup filters only on the AUTOSENSE flavor and ColorSupported.NOT_SUPPORTED; the loop
	  // below picks the printer by name.
	  service= new HashAttributeSet();
	  service.add(ColorSupported.NOT_SUPPORTED);
      PrintService printService[] = PrintServiceLookup.lookupPrintServices(AUTO, service);
	  imprimio = 0 ;
      int idImpresora = -1;
      
       
      // If several services share the name, the last one wins.
      for( int x=0;x<printService.length;x++)
    	  if( printService[x].getName().compareToIgnoreCase(nombreImpresora)==0 )
    		  idImpresora = x;
      
        if (printService!=null && idImpresora>=0 ) {
    		 DocPrintJob printJob = printService[idImpresora].createPrintJob();  
    		 // A failure inside print is printed and leaves imprimio at 0; exceptions from the
    		 // earlier steps propagate to the caller.
    		 try { printJob.print(doc, new HashPrintRequestAttributeSet());  
    		 imprimio = 1;
    		 }	 catch (Exception e1){
    		  e1.printStackTrace();
    		 } 
		
        } 
        fis.close();
  }  		
  /**
   * Deletes both the local print file and nombreArchivoCorteX, returning 1 if either deletion
   * succeeded and 0 if neither did.
   */
  public int borrarArchivo(){
  
	  File fichero = new File(nombreArchivoLocal);
	  int valor = 0;
	  if(fichero.delete()){
	    valor = 1;
	  }   
	  
	  fichero = new File(nombreArchivoCorteX);
	  if(fichero.delete()){
	    valor = 1;
	  }  	  
	  return valor;      
	 }
  
  /**
   * Builds tabla for graphic printing from linea, skipping the first two entries. Cells are joined
   * with marker words by count: SgmenA between three, SgmenB between two, SgmenC after a single
   * one. Each line is stripped of accents and wrapped in < >. A single cell arises when a line
   * ends in <espacio>, e.g. "TOTAL<espacio>" becomes "TOTALSgmenC". Lines with four or more cells
   * keep their markers unchanged.
   */
  public String EscribirArchivoFormato(){
		String cadena = "";
		String cadenatmp ="";
		String cadenaAux = "";
		for (int x=0; x< linea.length; x++) {
			cadena = linea[x];

			  if ( x >= 2) {
				    
				      // The test is > 0, so a line that starts with <espacio> is not split.
				      if (linea[x].indexOf("<espacio>")>0) {  
				  	       String lsdetalle[] = linea[x].split("<espacio>");
				  	       if (lsdetalle.length == 3) {
				  	    	   
				  	          cadenatmp = lsdetalle[0].trim()+"SgmenA";
				  	          cadenatmp =  cadenatmp+lsdetalle[1].trim()+"SgmenA";
				  	          cadenatmp = cadenatmp + lsdetalle[2].trim();
				  	          cadena = cadenatmp;
				  	       } else
				  	           if (lsdetalle.length == 1) {
				  	        	 cadena= lsdetalle[0].trim()+"SgmenC";
				  	           } else
				  	        	   if (lsdetalle.length == 2) {
					  	        	 cadenatmp= lsdetalle[0].trim() + "SgmenB";
					  	        	 cadenatmp= cadenatmp + lsdetalle[1].trim();
					  	        	 cadena = cadenatmp;
				  	        	   }
				      }
				     if (cadena.indexOf("----") == 0){
				    	 cadena =  cadena + "---------";
				     }			      
				      String cadenaImp =  removeCaracteres(cadena);
				      
				      cadenaImp = "<"+cadenaImp+">";// Añade una marca para que al momento de ejecutar el sh se reconozca el fin de linea
				      // Adds one "< >" blank line after entries 3 and 31 and after a FONDO DE CAJA
				      // line, thirteen after the first of two consecutive dashed lines, and one
				      // before an Egresos line.
				      if (x == 31 || x==3 || linea[x].indexOf("FONDO DE CAJA") >= 0 ) {						      
				           cadenaImp = cadenaImp +"\n"+"< >";  					     	 
				      } else
						  if (linea[x].indexOf("------") >= 0  && x + 1 < linea.length && linea[x + 1].indexOf("------") >= 0) {
							    cadenaImp = cadenaImp +"\n"+"< >";
							    cadenaImp = cadenaImp +"\n"+"< >";	
							    cadenaImp = cadenaImp +"\n"+"< >";
							    cadenaImp = cadenaImp +"\n"+"< >";
							    cadenaImp = cadenaImp +"\n"+"< >";
							    cadenaImp = cadenaImp +"\n"+"< >";
							    cadenaImp = cadenaImp +"\n"+"< >";
							    cadenaImp = cadenaImp +"\n"+"< >";
							    cadenaImp = cadenaImp +"\n"+"< >";
							    cadenaImp = cadenaImp +"\n"+"< >";																																											
							    cadenaImp = cadenaImp +"\n"+"< >";	
							    cadenaImp = cadenaImp +"\n"+"< >";	
							    cadenaImp = cadenaImp +"\n"+"< >";									
						  } else
						  if (linea[x].indexOf("Egresos") >= 0 ) 
							  cadenaImp = "< >"+"\n"+cadenaImp;
						  
					  cadenaAux = cadenaAux+cadenaImp+"\n";
			  }
		} 
		
		tabla = cadenaAux;
		return cadenaAux;
  }  
  
  
  /**
   * Writes the text layout to pw, skipping the first two entries. Three cells become columns of 20
   * (left-aligned), 8 and 10, 38 in all. Two cells become a 28-wide label, right-aligned if it
   * contains RETIROS, plus a 10-wide value. One cell is right-aligned in 28. Example:
   * "Pollo<espacio>2<espacio>10.00" becomes "Pollo" padded to 20, then "       2" and "
   * 10.00". Widths are minimums, so longer text overflows instead of being cut.
   */
  public static void EscribirArchivo(){
		String cadenatmp ="";
		for (int x=0; x< linea.length; x++) {
			String cadena = linea[x];
			  if ( x >= 2) {
				   
				  if (linea[x].indexOf("<espacio>")>0) {
			  	       String lsdetalle[] = linea[x].split("<espacio>");
			  	       if (lsdetalle.length == 3) {
			  	    	                  
			  	          cadenatmp = String.format("%1$-20s", lsdetalle[0].trim());
			  	          cadenatmp =  cadenatmp+String.format("%1$8s", lsdetalle[1].trim());
			  	          cadenatmp = cadenatmp + String.format("%1$10s", lsdetalle[2].trim() );
			  	          cadena = cadenatmp;
			  	       } else
			  	           if (lsdetalle.length == 2) {
			  	        	   if (lsdetalle[0].toUpperCase().indexOf("RETIROS") >= 0) 
				  	      		 cadenatmp= String.format("%1$28s", lsdetalle[0].trim());
			  	        	   else
			  	        		 cadenatmp= String.format("%1$-28s", lsdetalle[0].trim());
				  	        cadenatmp= cadenatmp + String.format("%1$10s", lsdetalle[1].trim() );
				  	        cadena = cadenatmp;
			  	        	 
			  	           } else
			  	        	   if (lsdetalle.length == 1 ) {
				  	        	 cadenatmp= String.format("%1$28s", lsdetalle[0].trim());
				  	        	cadena = cadenatmp;
			  	        		   
			  	        	   }
			  	        	   
			  	       }
			      
			     if (cadena.indexOf("----") == 0){
			    	 // Dashed lines lose their last 8 characters; Math.max keeps the end index
			    	 // from going negative on short lines.
			    	 cadena = cadena.substring(0, Math.max(0, cadena.length() - 8));
			     }			  	        	   
			     cadena = removeCaracteres(cadena);
								
					// Matches use the original entry in upper case, so they ignore case; 38
					// matches the 20+8+10 column layout.
					if(x == 2 || x==3 || linea[x].toUpperCase().indexOf("VALORES DECLARADOS") >= 0 || linea[x].toUpperCase().indexOf("FONDO DE CAJA") >= 0 || linea[x].toUpperCase().indexOf("FIRMA") >= 0) {			
						cadena = centraLinea(cadena, 38);
					}    
					  String cadenaImp =  cadena;
					  // A blank line goes before entry 4 and before EGRESOS lines, after FONDO DE
					  // CAJA and VALORES DECLARADOS lines, and four after the first of two
					  // consecutive dashed lines.
					  if(x == 4) {
							 escribirCadena("");
					  } else  if (linea[x].toUpperCase().indexOf("EGRESOS") >= 0) 
							 escribirCadena("");					  

							
					  escribirCadena(cadenaImp);	
					  
					  if(linea[x].toUpperCase().indexOf("FONDO DE CAJA") >= 0 || linea[x].toUpperCase().indexOf("VALORES DECLARADOS") >= 0) {
						  escribirCadena("");
					  }
	
					  if (linea[x].indexOf("------") >= 0 && x + 1 < linea.length && linea[x + 1].indexOf("------") >= 0) {
						    escribirCadena("");
						    escribirCadena("");
						    escribirCadena("");
						    escribirCadena("");																																																																												
					  }	
			    } 
		} 
	    // Three empty lines, then the cut command, end the file.
	    escribirCadena("");		  
	    escribirCadena("");
	    escribirCadena("");
		
	    cortar();
  } 
  
  /**
   * Prints tabla through java.awt printing: one IntroPageCorteEnX page with the chosen font and
   * size, on a zero-margin page format, sent to the service whose name matches nombreImpresora
   * ignoring case. It needs tabla from EscribirArchivoFormato, FuenteLetra, and a numeric
   * TamanioLetra.
   */
  public void impresionFormato() throws Exception {
		int idImpresora = -1;
		
		
		PrinterJob printJob = PrinterJob.getPrinterJob();	
		Book book = new Book();
	    IntroPageCorteEnX pagina = new IntroPageCorteEnX();
	    pagina.setTabla(tabla);
	    pagina.setFuente(FuenteLetra);
	    pagina.setTamanio(Integer.parseInt(TamanioLetra));
	    // Añadimos las páginas al libro
	    book.append(pagina, getMinimumMarginPageFormat(printJob));
		
	    // Decimos a PrinterJob qué conjunto de páginas queremos imprimir
	    printJob.setPageable(book);	
	    
	    PrintService[] services = null;
	    services= PrintServiceLookup.lookupPrintServices(null, null);
	    HashAttributeSet aset = new HashAttributeSet();

	    // A null flavor with an empty attribute set returns every installed print service.
	    services = PrintServiceLookup.lookupPrintServices(null, aset);
	    PrintService[] printers = PrintServiceLookup.lookupPrintServices(null, aset);
	    imprimio = 0 ;
	      
	    for( int x=0;x<services.length;x++)
	  	  if( printers[x].getName().compareToIgnoreCase(nombreImpresora)==0 )
	  		  idImpresora = x;	        
	  
	      if (services!=null && idImpresora>=0 ) {
			  try {					
			      printJob.setPrintService(printers[idImpresora]);
			      printJob.print();
			      imprimio = 1;
			  } catch (Exception e) {		  
			    e.printStackTrace(); 
			  }	
	      }
		
 }    
  
  /**
   * Works like impresionFormato, but searches only services that accept AUTOSENSE and report no
   * color. It builds the page only after a matching printer is found, so with no match
   * TamanioLetra is never parsed. Any exception while printing is caught here.
   */
  public void impresionFormatojob() throws Exception {
	  int idImpresora = -1;
	  imprimio = 0 ;
	  HashAttributeSet aset = new HashAttributeSet();
	  aset.add(new PrinterName(nombreImpresora,null));
	  aset= new HashAttributeSet();
	  aset.add(ColorSupported.NOT_SUPPORTED);
      PrintService printService[] = PrintServiceLookup.lookupPrintServices(AUTO, aset);
	  for( int x=0;x<printService.length;x++)
	  	  if( printService[x].getName().compareToIgnoreCase(nombreImpresora)==0 )
	  		  idImpresora = x;	        
	  
	      if (printService!=null && idImpresora>=0 ) {
	      try {			  
			PrinterJob printJob = PrinterJob.getPrinterJob();
			Book book = new Book();
		    IntroPageCorteEnX pagina = new IntroPageCorteEnX();
		    pagina.setTabla(tabla);
		    pagina.setFuente(FuenteLetra);
		    pagina.setTamanio(Integer.parseInt(TamanioLetra));
		    // Añadimos las páginas al libro
		    book.append(pagina, getMinimumMarginPageFormat(printJob));
			
		    // Decimos a PrinterJob qué conjunto de páginas queremos imprimir
		    printJob.setPageable(book);	    
	        printJob.setPrintService(printService[idImpresora]);
	        printJob.print();
	        imprimio = 1;
	      } catch (Exception e) {		  
	          e.printStackTrace(); 
	      }			  
	      }
		
 }    
  
  /**
   * Makes a page format whose printable area starts at the corner and reaches 1000 points past the
   * page height. The job then validates it, which may shrink the area to what the printer allows.
   */
  private static PageFormat getMinimumMarginPageFormat(PrinterJob printJob) {
		   //Obtiene el original formato de pagina
		   PageFormat pf0 = printJob.defaultPage();
		   //Obtiene un clon para modificarlo
		   PageFormat pf1 = (PageFormat) pf0.clone();
		   //Obtiene una copia del objeto Paper
		   Paper p = pf0.getPaper();
		   // Define el espacio de impresion en la página 
		   p.setImageableArea(0, 0, pf0.getWidth(), pf0.getHeight()+1000);
		   //Asigna el nuevo formato de pagina
		   pf1.setPaper(p);
		   //Valida el formato en la impresion
		   PageFormat pf2 = printJob.validatePage(pf1);
		   return pf2;

		}  


}
