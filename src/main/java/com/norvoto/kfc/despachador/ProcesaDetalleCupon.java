/*
 * Turns an HTML coupon fetched from a URL into ticket text and sends it to a named printer by one
 * of two routes. leerUrl parses the page into the static linea array, splitting lines on <salto>
 * and marking table cells and bold ends with <espacio> and <espacio2>. The raw route writes lines
 * through the static PrintWriter opened by iniciaArchivoLocal, ending with a paper-cut command,
 * and imprimirArchivo streams that file to a javax.print service. The formatted route builds a
 * tagged string into tabla with EscribirArchivoFormato, which impresionFormato renders through
 * IntroPageDetalleCupon. Both printing methods report success through imprimio.
 */
package com.norvoto.kfc.despachador;

import com.norvoto.kfc.despachador.formateado.IntroPageDetalleCupon;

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

public class ProcesaDetalleCupon {
	
	/**
	 * The FileWriter under pw; cerrarArchivo closes it, so iniciaArchivoLocal must have run first.
	 */
	private FileWriter fichero = null;
	/**
	 * Static, so it is shared by every instance and by the static writers; each iniciaArchivoLocal
	 * replaces it, and any writer called before that throws NullPointerException (some of them
	 * catch and print it).
	 */
	private static PrintWriter pw = null;
	private String nombreArchivoLocal=null;
	/**
	 * Static although set through an instance setter, so leerUrl fetches whatever value any
	 * instance set last.
	 */
	private static String rutaCuponHtml=null;
	private String nombreArchivoCupon=null;
	private String nombreImpresora=null;
	/**
	 * Autosense flavor used both to filter print services and to describe the file bytes in
	 * imprimirArchivo.
	 */
	public static DocFlavor AUTO=DocFlavor.INPUT_STREAM.AUTOSENSE;
	/**
	 * Lines from the last leerUrl call, shared by all instances; both writer methods skip index 0.
	 */
	public static String[] linea;
	/**
	 * Tagged text built by EscribirArchivoFormato and handed to the page renderer by
	 * impresionFormato.
	 */
	public String tabla;
	/**
	 * Set to 1 only after a print call returns normally, otherwise 0.
	 */
	private int imprimio;	
	/**
	 * These three are parsed with Integer.parseInt where used, so TamanioLetra and
	 * CantidadCaracteresDescripcion must hold numbers or a NumberFormatException propagates.
	 */
	private String FuenteLetra;
	private String TamanioLetra;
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
	public void setCantidadCaracteresDescripcion(
			String cantidadCaracteresDescripcion) {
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
	 * The two control characters go straight into pw with no line feed, so pw must already be
	 * open.
	 */
	public static void cortar() {
		// envia el comando ESC m de corte de papel
		char[] ESC_CUT_PAPER = new char[] { 0x1B, 0x6D};	
		pw.write(ESC_CUT_PAPER);
	}
		
		public static void cortarFormato() {
			// avanza cuatro lineas y envia el comando ESC m de corte de papel
			char[] ESC_CUT_PAPER = new char[] { 0x1B, 0x6D};	
			pw.println("");
			pw.println("");
			pw.println("");
			pw.println("");
			pw.write(ESC_CUT_PAPER);
		}

	/**
	 * Fetches rutaCuponHtml, reads it as UTF-8 and runs Swing's HTML parser over it, collecting
	 * trimmed text plus marker tokens in one buffer that is finally split into linea.
	 */
	public static void leerUrl()throws IOException{
        
         StringBuilder sb = new StringBuilder();
         new ArrayList<String>();
         ParserDelegator parserDelegator = new ParserDelegator();
         
         HTMLEditorKit.ParserCallback parserCallback = new HTMLEditorKit.ParserCallback() {
            // True once text has arrived since the last line break; it keeps structural tags that
            // come before any text, such as a leading TR, from adding blank lines or stray
            // markers.
            public boolean readyForNewline;
            public boolean readyth;
             
            @Override
            public void handleText(final char[] data, final int pos)
            {
                // Each chunk is trimmed before appending, so adjacent text pieces are joined with
                // no space between them.
                String s = new String(data);
                sb.append(s.trim());
                readyForNewline = true;
                readyth=true;
            }
 
            @Override
            public void handleStartTag(HTML.Tag tag, MutableAttributeSet attributes, int pos)
            {
                // Only these six tags act, and only after text. TD and TH add <espacio> and keep
                // the flag, so each later cell in the row is marked too; BR adds <salto> and keeps
                // it, so repeated BRs give empty lines; DIV, P and TR add <salto> and clear it.
                if (readyForNewline && (tag == HTML.Tag.DIV || tag == HTML.Tag.BR || tag == HTML.Tag.P
                                       || tag == HTML.Tag.TR || tag == HTML.Tag.TD || tag == HTML.Tag.TH 
                                       ))
                   { 
                	 if(tag == HTML.Tag.TD || tag == HTML.Tag.TH )
                     { 	 
                         sb.append("<espacio>");
                      	 readyForNewline = true; 
                     }
                     
                	 else if(tag == HTML.Tag.BR )
                     { 	 
                         sb.append("<salto>");
                      	 readyForNewline = true;
                     }
                	  else if ( tag == HTML.Tag.B )
                     {
                	  	sb.append("<salto>");
                         readyForNewline = false;
                                 	
                     }
                	  else
                	  {
              			 sb.append("<salto>");
                         readyForNewline = false;
                	  }
                }
            }
            @Override
            public void handleEndTag(HTML.Tag tag, int pos){
            	// The end of DIV, BR or P after text closes the line; the end of B appends
            	// <espacio2> whatever the flag, marking where a bold label stops so the writers
            	// can align the value after it.
            	if (readyForNewline && (tag == HTML.Tag.DIV || tag == HTML.Tag.BR || tag == HTML.Tag.P))
                    {
            		   sb.append("<salto>");readyForNewline = false;
                        
                    }
            		else if ( tag == HTML.Tag.B )
                    {
            			sb.append("<espacio2>");
            			
                 		readyForNewline = false;
                                	
                    }
            }
            @Override
            public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attributes, int pos){
                // The Swing parser reports empty elements such as BR as simple tags, so sending
                // them to handleStartTag gives them the same markers.
                handleStartTag(tag,attributes,pos);
            }
            @Override
            public void handleComment(char[] data, int pos){}            
            @Override
            public void handleError(String errMsg, int pos){}
             
            
        };
    
        
       // Network or HTTP failures surface as IOException from this method, and linea then keeps
       // its previous value.
       URL urlObject = new URL(rutaCuponHtml);
       URLConnection urlConnection = urlObject.openConnection();
       InputStream inputStream = urlConnection.getInputStream();
       BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
     
       // The true argument makes the parser ignore any charset directive in the page, keeping the
       // UTF-8 decoding chosen above.
       parserDelegator.parse(bufferedReader, parserCallback, true);

       // Example: "<tr><td>2</td><td>Pollo</td></tr><tr>" yields "2<espacio>Pollo", closed by the
       // <salto> from the second TR; split drops trailing empty strings.
       linea= sb.toString().split("<salto>");
  
	}
		
		/**
		 * FileWriter(String) creates or overwrites the file named by nombreArchivoLocal; call this
		 * before EscribirArchivo or any other writer that uses pw.
		 */
		public void iniciaArchivoLocal() throws IOException{
			fichero = new FileWriter(nombreArchivoLocal);
		    pw = new PrintWriter(fichero);
		    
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

		/**
		 * Writes the static field, which changes the URL for every instance.
		 */
		public void setRutaCuponHtml(String rutaCuponHtml) {
			ProcesaDetalleCupon.rutaCuponHtml = rutaCuponHtml;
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
		
		public static String removeCaracteres(String input) {
		    // Cadena de caracteres original a sustituir.
		    String original = "\u00e0\u00e1\u00e4\u00e8\u00e9\u00eb\u00ec\u00ed\u00ef\u00f2\u00f3\u00f6\u00f9\u00fa\u00fc\u00f1\u00c0\u00c1\u00c4\u00c8\u00c9\u00cb\u00cc\u00cd\u00cf\u00d2\u00d3\u00d6\u00d9\u00da\u00dc\u00d1\u00e7\u00c7\u00ba";
		    // Cadena de caracteres ASCII que reemplazarán los originales.
		    String ascii = "aaaeeeiiiooouuunAAAEEEIIIOOOUUUNcCo";
		    String output = input;
		    for (int i=0; i<original.length(); i++) {
		        // Reemplazamos los caracteres especiales.
		        output = output.replace(original.charAt(i), ascii.charAt(i));
		    }
		    
		    output=output.replace( "\u00ba","o");
		    
		    // The forms with a semicolon must be replaced before the bare forms below. Otherwise
		    // "&aacute;" would become "a;".
		    output=output.replace("&aacute;", "a");
		    output=output.replace("&eacute;", "e");
		    output=output.replace("&iacute;", "i");
		    output=output.replace("&oacute;", "o");
		    output=output.replace("&uacute;", "u");
		    
		    output=output.replace("&Aacute;", "A");
		    output=output.replace("&Eacute;", "E");
		    output=output.replace("&Iacute;", "I");
		    output=output.replace("&Oacute;", "O");
		    output=output.replace("&Uacute;", "U");
		    output=output.replace("&ntilde;", "n");
		    output=output.replace("&Ntilde;", "N");
		    output=output.replace("&ordm;", "o");
		    
		    output=output.replace("&aacute", "a");
		    output=output.replace("&eacute", "e");
		    output=output.replace("&iacute", "i");
		    output=output.replace("&oacute", "o");
		    output=output.replace("&uacute", "u");
		    
		    output=output.replace("&Aacute", "A");
		    output=output.replace("&Eacute", "E");
		    output=output.replace("&Iacute", "I");
		    output=output.replace("&Oacute", "O");
		    output=output.replace("&Uacute", "U");
		    output=output.replace("&ntilde", "n");
		    output=output.replace("&Ntilde", "N");
		    output=output.replace("&ordm", "o");
		    
		    // The non-breaking space entity becomes a plain space, with or without its semicolon.
		    output=output.replace("&nbsp;"," ");
		    output=output.replace("&nbsp"," ");
		    output=output.replace("&Oacute;","O");
		    output=output.replace("&Oacute","O");
		    output=output.replace("\u00c2\u00ba","o");
		    output=output.replace("\u00c3\u201c","O");
		    output=output.replace("\u00c3\u201c","O");
		    output=output.replace("\u00c2\u00a0"," ");
		    
		    return output;
		}
		
		public static void escribirCadena(String cadena) {
		
			pw.println(cadena);			
		}
		   
		/**
		 * Closing the FileWriter flushes what pw wrote, so call this after writing and before
		 * imprimirArchivo reads the file.
		 */
		public void cerrarArchivo() throws IOException {
			
			this.fichero.close();
			
		}
		
		/**
		 * Pads on the left only, with (longitudLinea - length) / 2 spaces by integer division:
		 * "ABC" in 10 gives completar 3, width 6, "   ABC". A string longer than the line comes
		 * back unchanged because the width is then below its length; a failure such as null input
		 * is printed and the input returned.
		 */
		public static String centraLinea(String cadena,int longitudLinea) {
						
		  String lsCadena = cadena;
		  int tamanioCadena = 0;
		  int completar  = 0;	
		  int valor=0;
				
		   try {
				   
			  tamanioCadena = lsCadena.length();
			  completar = (longitudLinea - tamanioCadena)/2;
			  valor = tamanioCadena + completar; 
			  
			  lsCadena = String.format("%1$" + valor + "s", lsCadena);
			   
			}catch(Exception e){ 
				e.printStackTrace();
			}
		  		
		  return lsCadena;
		}
		
		/**
		 * Wraps to 34 columns straight into pw: each pass finds the last space in the first 34
		 * characters, prints what precedes it and drops the space; with no space it prints all 34.
		 * A 40-character text whose last such space is at index 30 prints 30 characters, then the
		 * 9 left. Each pass removes at least one character, so the loop ends.
		 */
		public static void escribirCadenaLargaTitulo(String cadena) {
			
			String linea= cadena;
			String lineaAux = linea;
			String valor = null ;
			String letra = null;
		    
		    try {
			    
		    	while(lineaAux.length() > 34) {
										
					valor = lineaAux.substring(0,34);
					
					boolean cortado = false;
					for(int n = valor.length()-1 ;n >= 0;n--){
						
						 char c = valor.charAt(n);
						 letra = Character.toString(c);
						 
						 if(letra.equals(" ")){
						    linea= lineaAux.substring(0,n);
						    pw.println(linea);
						    lineaAux= lineaAux.substring(n+1,lineaAux.length());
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
		    }
		    		    
		    catch(Exception e){
				e.printStackTrace();
		    }
		}
		
		/**
		 * Same 45-column wrap, but returned as text: each line sits in < > and lines are joined by
		 * newlines with none at the end. Space-split lines under 44 characters are centred in 44,
		 * the last line in 45, and hard-cut chunks stay as they are. Empty input gives "<", 22
		 * spaces, ">"; null input returns "".
		 */
		public static String escribirCadenaLargaTitulo2(String cadena) {
			
			String linea= cadena;
			String lineaAux = linea;
			String linea2 = "";
			String valor = null ;
			String letra = null;
		    
		    try {
			    
		    	while(lineaAux.length() > 45) {
										
					valor = lineaAux.substring(0,45);
					
					boolean cortado = false;
					for(int n = valor.length()-1 ;n >= 0;n--){
						
						 char c = valor.charAt(n);
						 letra = Character.toString(c);
						 
						 if(letra.equals(" ")){
						    linea= lineaAux.substring(0,n);

						    if(linea.length() < 44) {
						    	linea = centraLinea(linea, 44);
						    }
						    	
						    linea2 += "<" + linea + ">" + "\n" ; 
						    lineaAux= lineaAux.substring(n+1,lineaAux.length());
						    cortado = true;
						    break;
						 } 						 
					}
					//sin espacios: se corta en 45 caracteres
					if (!cortado) {
						linea2 += "<" + valor + ">" + "\n" ;
						lineaAux = lineaAux.substring(45);
					}
				}			
				
				linea= lineaAux;
				
				if(linea.length() < 45)
			    	linea = centraLinea(linea, 45);
				
				linea2 += "<" + linea + ">";
				
				return linea2;
		    }
		    		    
		    catch(Exception e){
				e.printStackTrace();
		    }
			    
		    return linea2;
		}
		
		/**
		 * Same wrap at 56 columns with no centring, returning < > lines joined by newlines; null
		 * input returns "".
		 */
		public static String escribirCadenaLargaDetalle2(String cadena) {
			
			String linea= cadena;
			String lineaAux = linea;
			String linea2 = "";
			String valor = null ;
			String letra = null;
		    
		    try {
			    
		    	while(lineaAux.length() > 56) {
										
					valor = lineaAux.substring(0,56);
					
					boolean cortado = false;
					for(int n = valor.length()-1 ;n >= 0;n--){
						
						 char c = valor.charAt(n);
						 letra = Character.toString(c);
						 
						 if(letra.equals(" ")){
						    linea= lineaAux.substring(0,n);
						    linea2 += "<" + linea + ">" + "\n" ; 
						    lineaAux= lineaAux.substring(n+1,lineaAux.length());
						    cortado = true;
						    break;
						 } 						 
					}
					//sin espacios: se corta en 56 caracteres
					if (!cortado) {
						linea2 += "<" + valor + ">" + "\n" ;
						lineaAux = lineaAux.substring(56);
					}
				}			
				
				linea= lineaAux;				
				linea2 += "<" + linea + ">";
			    
				return linea2;
		    }
		    		    
		    catch(Exception e){
				e.printStackTrace();
		    }
			    
		    return linea2;
		}
		
		/**
		 * Same wrap at 42 columns, printed straight into pw like escribirCadenaLargaTitulo.
		 */
		public static void escribirCadenaLargaDetalle(String cadena) {
			
			String linea= cadena;
			String lineaAux = linea;
			String valor = null ;
			String letra = null;
		    
		    try {
			    
		    	while(lineaAux.length() > 42) {
										
					valor = lineaAux.substring(0,42);
					
					boolean cortado = false;
					for(int n = valor.length()-1 ;n >= 0;n--){
						
						 char c = valor.charAt(n);
						 letra = Character.toString(c);
						 
						 if(letra.equals(" ")){
						    linea= lineaAux.substring(0,n);
						    pw.println(linea);
						    lineaAux= lineaAux.substring(n+1,lineaAux.length());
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
		    }
		    		    
		    catch(Exception e){
				e.printStackTrace();
		    }
		}
		
		/**
		 * If the local file cannot be opened, imprimio becomes 0 and the method returns without
		 * throwing.
		 */
		public void imprimirArchivo() throws PrinterException, PrintException, IOException  	
		{	  
		    
		  FileInputStream fileInputStream = null;
		  
		  try{
			  
			fileInputStream = new FileInputStream(nombreArchivoLocal);
			
		  }catch(FileNotFoundException fileNotFound){
			  
			  fileNotFound.printStackTrace();
		  }

		  if (fileInputStream == null) {
		      
		      imprimio = 0;
		      return;
		      
		  }
		  
		  int idImpresora =-1;
		  
	      Doc document = new SimpleDoc(fileInputStream, AUTO, null);

	      HashAttributeSet hs=new HashAttributeSet();
	      hs.add(new PrinterName(nombreImpresora, null));
	      hs=new HashAttributeSet();
	      hs.add(ColorSupported.NOT_SUPPORTED);

	      // The lookup receives only the autosense flavor and the ColorSupported attribute, so the
	      // printer name is checked in the loop below.
	      PrintService[] ps=PrintServiceLookup.lookupPrintServices(AUTO, hs);
	      
	      // imprimio stays 0 if no printer matches or print throws. If the file cannot be opened,
	      // the method has already set it to 0 and returned.
	      imprimio=0;
	      
	      // Exact case-insensitive match on the service name; if several match, the last index
	      // wins, and -1 leaves nothing printed.
	      for(int x=0;x<ps.length;x++){
	          
	    	 if(ps[x].getName().compareToIgnoreCase(nombreImpresora)==0){
	    		 
	    		 idImpresora=x; 
	    	 }
	      }
		  
	      if(ps != null && idImpresora >= 0){
	    	  
	    	 DocPrintJob printJob = ps[idImpresora].createPrintJob();	    
	    	 
	    	 try{
	    		   // Exceptions from print are printed and swallowed, leaving imprimio at 0.
	    		   printJob.print(document, new HashPrintRequestAttributeSet());	
	    		   imprimio=1;
	    		    
	    	 }catch(Exception e)
	    	  {		 
	    		 e.printStackTrace();
	    	 }
	      } 
	      
	         // Reached only with an open stream, since the missing-file case returned earlier.
	         fileInputStream.close();
	     
		}
		
		/**
		 * Deletes both files and returns 1 if at least one deletion succeeded, so 1 does not mean
		 * both are gone; 0 means neither was removed.
		 */
		public int borrarArchivo() {
		
            File fichero=null;
 
            fichero = new File(nombreArchivoLocal);
            int valor=0;
            
            if (fichero.delete()){
            	
            	valor= 1;            	  
		    }
             
            fichero = new File(nombreArchivoCupon);
             
            if (fichero.delete()){
                
            	valor=1;             	
		    }
            
            return valor;
		}	
				
		/**
		 * Needs leerUrl and iniciaArchivoLocal first; writes linea from index 1 on, then three
		 * blank lines and the cut command.
		 */
		public static void EscribirArchivo(){
			
			int x = 0;
			String cadenatmp="";
			String cadena;
						
			for(x=0;x<linea.length;x++) {
				
				cadena = linea[x];
				
				if(x >= 1){
					// indexOf > 0 leaves a marker at the very start of a line untreated, and
					// "<espacio2>" does not contain "<espacio>", so the branches never overlap.
					// "2<espacio>Pollo" becomes "2" right-aligned in 8, two spaces, "Pollo"
					// left-aligned in 16; rows with another cell count print with their markers.
					if(linea[x].indexOf("<espacio>") > 0){
				    	
				    	String[] lsdetalle = linea[x].split("<espacio>");
				    	if(lsdetalle.length == 2){
							cadenatmp =  String.format("%1$8s", lsdetalle[0].trim());
							cadenatmp = cadenatmp + "  "  + String.format("%1$-16s", lsdetalle[1].trim());
							cadena = cadenatmp;
				    	}		    	
				   }
				   else if(linea[x].indexOf("<espacio2>") > 0){
				    	String[] lsdetalle = linea[x].split("<espacio2>");
						if(lsdetalle.length == 2){

							// "Total<espacio2>5.00" becomes "Total" padded to 10, right-aligned in
							// 15, then "5.00": five spaces, Total, five spaces, 5.00. With three
							// parts the first two go on their own lines, the third is dropped, and
							// the extra newline adds a blank line.
							cadenatmp =  String.format("%1$-10s", lsdetalle[0].trim());
							cadenatmp = String.format("%1$15s", cadenatmp);	
							cadenatmp = cadenatmp + lsdetalle[1].trim();
							cadena = cadenatmp;
				    	}else if(lsdetalle.length == 3){
				    		cadenatmp =  lsdetalle[0].trim() + "\n" + 
				    				      lsdetalle[1].trim() + "\n";
				    		cadena = cadenatmp;
				    	}
				   }
				   
				  
				   // Index 2 and any line holding DESPACHO after its first character are centred
				   // in 38 columns, measured on the text before removeCaracteres.
				   if(x==2 || cadena.indexOf("DESPACHO") > 0){
					   
					   cadena= centraLinea(cadena,38);
				   } 
				   
				   //Sustituye los caracteres especiales
				   String cadenaImp = removeCaracteres(cadena);
				   
				   // Separator lines starting with four dashes, except at index 1, get a blank
				   // line above them.
				   if(cadena.indexOf("----") == 0 && x!= 1){	   
					   escribirCadena("");   
				   }		   
				   
				   escribirCadena(cadenaImp);
	            }
			}
			
			escribirCadena("");
			escribirCadena("");
			escribirCadena("");
			cortar();
			
		}
		
		/**
		 * Needs leerUrl first; builds one string, stores it in tabla and returns it. Each line is
		 * wrapped in < >, "SgmenA" joins a quantity and its description, and "SgmenB" a bold label
		 * and its value.
		 */
		public String EscribirArchivoFormato(){

			String cadenaAux="";
			int x = 0;
			String cadenatmp="";
			String cadena="";
			int band=0;
			int cantidadCaracteres= Integer.parseInt(this.CantidadCaracteresDescripcion);
			
			
			for(x=0;x<linea.length;x++) {
				
				band=0;
				cadena = linea[x];
				
				if(x >= 1){
					if(linea[x].indexOf("<espacio>") > 0){
				    	
				    	String[] lsdetalle = linea[x].split("<espacio>");
				    	if(lsdetalle.length == 2){
									// el segundo componente es la descripcion del item
									if( Integer.parseInt(TamanioLetra) >= 7 && lsdetalle[1].length() > cantidadCaracteres){
										cadenatmp= this.escribirCadenaLargaDetalleFormato(lsdetalle[0].trim(),lsdetalle[1].trim());
										band=1;
									}
									else{
										cadenatmp =   lsdetalle[0].trim() + "SgmenA"  + lsdetalle[1].trim();
									}
									cadena=cadenatmp;
				    	}	    	
				    }
				    else if(linea[x].indexOf("<espacio2>") > 0){
				    	String[] lsdetalle = linea[x].split("<espacio2>");
				    	
						if(lsdetalle.length == 2){
							cadenatmp =   lsdetalle[0].trim() + "SgmenB" + lsdetalle[1].trim();
							cadena = cadenatmp;
				    	}else if(lsdetalle.length == 3){
				    		// Three-part bold lines become two bracketed segments, which the band
				    		// check below wraps once more.
				    		cadenatmp =  "<" + lsdetalle[0].trim() + ">" + "<" +
				    				      lsdetalle[1].trim() + ">" ;
				    		cadena = cadenatmp;
				    	}
				   }
				   //Alarga las lineas separadoras
				   if(cadena.indexOf("----") == 0){	   
					   // Separator lines gain nine dashes; the check further down still sees the
					   // leading dashes.
					   cadena += "---------" ;   
				   }	
				   
				   //Sustituye los caracteres especiales
				   String cadenaImp = removeCaracteres(cadena);
				   if(band==0){
					   cadenaImp ="<" + cadenaImp + ">";
				   }
				   // Separator lines except index 1 get a "< >" line before and after; index 1 and
				   // 2 get one after, so a separator at index 1 gets only that one.
				   if(cadena.indexOf("----") == 0 && x!= 1){
					  
					   cadenaImp+=  "\n" + "< >";
					   cadenaImp ="< >\n"+ cadenaImp;
				   }
				   if(x == 1 || x == 2){
					   cadenaImp+=   "\n" + "< >" ;
				   }
				   
				   
				   cadenaAux +=   cadenaImp + "\n";					   
	            }
			}
			
		     // Two "<>" lines close the text.
		     cadenaAux +=  "<>" + "\n";
		     
		     cadenaAux +=  "<>" + "\n";
		    tabla=cadenaAux;
		    
		    return cadenaAux;
		}
		
		/**
		 * Wraps the description at the last space within CantidadCaracteresDescripcion columns.
		 * The first line carries desCantidad before SgmenA, later lines a space, and the last
		 * remainder uses SgmenB. Limit 10, "2", "Pollo frito grande" gives "<2SgmenAPollo>", "<
		 * SgmenAfrito>", "< SgmenBgrande>". The limit must be positive: at zero the hard cut
		 * removes nothing and the loop never ends.
		 */
		public String escribirCadenaLargaDetalleFormato(String desCantidad,String cadena ) {			
			String linea= cadena;
			String lineaAux = linea;
			String linea2 = "";
			String valor = null ;
			String letra = null;
		    int cantidadCaracteres= Integer.parseInt(this.CantidadCaracteresDescripcion);
		    int contador=0;
		    try {
			    
		    	while(lineaAux.length() > cantidadCaracteres) {
										
					valor = lineaAux.substring(0,cantidadCaracteres);
					
					boolean cortado = false;
					for(int n = valor.length()-1 ;n >= 0;n--){
						
						 char c = valor.charAt(n);
						 letra = Character.toString(c);
						 
						 if(letra.equals(" ")){
						    linea= lineaAux.substring(0,n);
						    if(contador==0){
						    	linea2 += "<" + desCantidad + "SgmenA" + linea +">" +"\n" ;
						    	contador++;
						    }else{
						    	linea2 += "< " + "SgmenA"  + linea +">"+  "\n" ; 
						    }
						    lineaAux= lineaAux.substring(n+1,lineaAux.length());
						    cortado = true;
						    break;
						 } 						 
					}
					//sin espacios: se corta en el limite
					if (!cortado) {
						linea = valor;
						if(contador==0){
							linea2 += "<" + desCantidad + "SgmenA" + linea +">" +"\n" ;
							contador++;
						}else{
							linea2 += "< " + "SgmenA"  + linea +">"+  "\n" ;
						}
						lineaAux = lineaAux.substring(cantidadCaracteres);
					}
				}			
				
				linea= lineaAux;				
				linea2 +=  "< " + "SgmenB"  + linea +">";
			    
				return linea2;
		    }
		    		    
		    catch(Exception e){
				e.printStackTrace();
		    }
			    
		    return linea2;
		}
		/**
		 * @throws Exception 
		 */
		public void impresionFormato() throws Exception{
			
			int idImpresora =-1;
			// Needs tabla filled by EscribirArchivoFormato; builds a one-page Book whose page
			// draws tabla in the configured font and size.
			PrinterJob printJob = PrinterJob.getPrinterJob();
		    Book book = new Book();
		    IntroPageDetalleCupon pagina = new IntroPageDetalleCupon();
		    pagina.setTabla(this.tabla);
		    pagina.setFuente(this.FuenteLetra);
		    pagina.setTamanio(Integer.parseInt(this.TamanioLetra));
		    // Uses the widest page format the printer validates, from getMinimumMarginPageFormat.
		    book.append(pagina,getMinimumMarginPageFormat(printJob));
		    printJob.setPageable(book);
		    
		    PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
		    HashAttributeSet aset = new HashAttributeSet();
		    services = PrintServiceLookup.lookupPrintServices(null, aset);

			PrintService[] printers = PrintServiceLookup.lookupPrintServices(null, aset);
		    
			imprimio = 0;

			// Exact case-insensitive match on the service name; the last match wins and -1 skips
			// printing.
			for(int x=0;x<services.length;x++){
				
				if(printers[x].getName().compareToIgnoreCase(nombreImpresora)==0){

					idImpresora = x;
				}
			}

			if(services != null && idImpresora >= 0){

				try{
					
					printJob.setPrintService(printers[idImpresora]);
	                
				    // Print errors are printed and swallowed, leaving imprimio 0; errors parsing
				    // TamanioLetra earlier propagate to the caller.
				    printJob.print();	  
				    this.imprimio=1;
				    
				    
				}

				catch(Exception e){

					e.printStackTrace();

				}
			}	
		}
			
		/**
		 * Starts from the job's default page and asks for an imageable area at origin 0,0 covering
		 * the full width and the height plus 1000 points (1/72 inch each); validatePage then
		 * shrinks it to what the printer accepts.
		 */
		private static PageFormat getMinimumMarginPageFormat(PrinterJob printerJob) {

	        PageFormat defaultPage = printerJob.defaultPage();

	        PageFormat minimumMarginPage = (PageFormat) defaultPage.clone();

	        Paper paper = defaultPage.getPaper();

	        paper.setImageableArea(0.0,
	        // use zero start
	                0.0,
	                defaultPage.getWidth(),
	                defaultPage.getHeight()+1000.);

	        minimumMarginPage.setPaper(paper);

	        PageFormat validatePage = printerJob.validatePage(minimumMarginPage);

	        return validatePage;
	    }

 }
