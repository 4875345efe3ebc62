package com.norvoto.kfc.despachador;

import com.norvoto.kfc.despachador.formateado.IntroPageCreditoEmpleado;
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

/**
 * Reads a voucher page as HTML and flattens it into lines. The lines go either to a local text
 * file or into the tabla string, which is then sent to the printer named by nombreImpresora. pw,
 * linea and rutaVoucherHtml are static and shared by every instance.
 */
public class ProcesaCreditoEmpleado {

	private FileWriter fichero = null;
	private static PrintWriter pw = null;
	private String nombreArchivoLocal = null;
	private static String rutaVoucherHtml = null;
	private String nombreArchivoVoucher = null;
	private String nombreImpresora = null;
	/**
	 * AUTOSENSE lets the print service detect the document format from its bytes.
	 */
	public static DocFlavor AUTO = DocFlavor.INPUT_STREAM.AUTOSENSE;
	public static String[] linea;
	private EscribeLog prcEscribirlog;

	private int imprimio;

	private String tabla;
	private String FuenteLetra;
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

	public int getImprimio() {
		return imprimio;
	}

	public void setImprimio(int imprimio) {
		this.imprimio = imprimio;
	}

	/**
	 * FUNCION PARA CORTAR EL PAPEL COMPLETO :D
	 */
	public static void cortar() {

		// pw must already be opened by iniciaArchivoLocal, or this throws NullPointerException.
		char[] ESC_CUT_PAPER = new char[] { 0x1B, 'm' };
		pw.write(ESC_CUT_PAPER); // COMANDO DE CORTE DEL PAPEL

	}

	/**
	 * FUNCION CORTAR CON FORMATO
	 */
	public static void cortarFormato() {

		char[] ESC_CUT_PAPER = new char[] { 0x1B, 'm' };
		// Three empty lines advance the text before the cut command.
		pw.println("");
		pw.println("");
		pw.println("");
		pw.write(ESC_CUT_PAPER); // COMANDO DE CORTE DEL PAPEL

	}

	/**
	 * FUNCION PARA LEER EL CONTENIDO HTML DE UNA URL Y SEPARARLO EN LINEAS
	 * PARA LUEGO PROCEDER A ESCRIBIR ESTE CONTENIDO EN EL ARCHIVO
	 */
	public static void leerUrl() throws IOException {
		// Trimmed text runs are joined together. Block tags become "<salto>" and table cells
		// become "<espacio>". The result is then split on "<salto>" into linea.
		final StringBuilder sb = new StringBuilder();
		new ArrayList<>();
		final ParserDelegator parserDelegator = new ParserDelegator();
		
		final HTMLEditorKit.ParserCallback parserCallback = new HTMLEditorKit.ParserCallback() {			
			public boolean readyForNewline;
			public boolean readyth;

			@Override
			public void handleText(final char[] data, final int pos) {
				String s = new String(data);
				sb.append(s.trim());
				readyForNewline = true;
				readyth=true;
			}

			@Override
			public void handleStartTag(final HTML.Tag t, final MutableAttributeSet a, final int pos) {
				// A marker is added only after some text has been seen, so leading or repeated
				// tags produce no empty lines. TD, TH and BR keep the flag set, so adjacent cells
				// each add "<espacio>". DIV, P, B and TR add one "<salto>" and then wait for text.
				if (readyForNewline && (t == HTML.Tag.DIV || t == HTML.Tag.BR || t == HTML.Tag.P || t == HTML.Tag.B
						|| t == HTML.Tag.TR || t == HTML.Tag.TD || t == HTML.Tag.TH)) {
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

			@Override
			public void handleEndTag(final HTML.Tag t, final int pos) {
				// A closing tag ends the line only if text arrived since the last break.
				if (readyForNewline
						&& (t == HTML.Tag.DIV || t == HTML.Tag.BR || t == HTML.Tag.P || t == HTML.Tag.B)) {
					sb.append("<salto>");
					readyForNewline = false;
				}
			}

			@Override
			public void handleSimpleTag(final HTML.Tag t, final MutableAttributeSet a, final int pos) {
				// Empty tags such as BR arrive here, so they share the start-tag handling.
				handleStartTag(t, a, pos);
			}

			@Override
			public void handleComment(final char[] data, final int pos) {

			}

			@Override
			public void handleError(final java.lang.String errMsg, final int pos) {

			}
		};

		InputStream inputStream = null;
		BufferedReader bufferedReader = null;

		URL urlObject = new URL(rutaVoucherHtml);
		URLConnection urlConnection = urlObject.openConnection();

		inputStream = urlConnection.getInputStream();
		// The body is always decoded as UTF-8, whatever charset the server declares.
		bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

		// true makes the parser ignore charset declarations inside the document.
		parserDelegator.parse(bufferedReader, parserCallback, true);
	
		// Example: "A<salto>B<espacio>C" gives ["A", "B<espacio>C"]. The writers skip the first
		// entries, so the page layout fixes which index holds what.
		linea = sb.toString().split("<salto>");
	}

	/**
	 * FUNCION PARA CREAR UN ARCHIVO LOCAL DONDE SE ALMACENARAN TODOS LOS DATOS
	 * PREVIOS A LLAMAR A LA FUNCION IMPRIMIR
	 **/
	public void iniciaArchivoLocal() throws IOException {

		// This overwrites any existing file. It must run before any static writer, because they
		// all write through pw.
		fichero = new FileWriter(nombreArchivoLocal);
		pw = new PrintWriter(fichero);

	}

	/**
	 * FUNCIONES GET y SET
	 */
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
		// The field is static, so this changes the URL for every instance.
		ProcesaCreditoEmpleado.rutaVoucherHtml = rutaVoucherHtml;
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
	 * FUNCION PARA CORREGIR LOS CARACTERES ESPECIALES QUE LA IMPRESORA NO PUEDE
	 * IMPRIMIR
	 */
	public static String removeCaracteres(String input) {

		// cadena de caracteres original a sustituir
		String original = "\u00e0\u00e1\u00e4\u00e8\u00e9\u00eb\u00ec\u00ed\u00ef\u00f2\u00f3\u00f6\u00f9\u00fa\u00fc\u00f1\u00c0\u00c1\u00c4\u00c8\u00c9\u00cb\u00cc\u00cd\u00cf\u00d2\u00d3\u00d6\u00d9\u00da\u00dc\u00d1\u00e7\u00c7\u00ba";
		// cadena de caracteres ASCII que reemplazaran los originales
		String ascii = "aaaeeeiiiooouuunAAAEEEIIIOOOUUUNcCo";
		// Each character of original becomes the character at the same index in ascii. Both
		// strings must stay the same length (35). A null input throws NullPointerException.
		String output = input;
		for (int i = 0; i < original.length(); i++) {
			// Reemplazamos los caracteres especiales.
			output = output.replace(original.charAt(i), ascii.charAt(i));
		} // for i

		output = output.replace("\u00ba", "o");
		
		/**
		 * POR SI TODO LO ANTERIOR NO FUNCIONA, ESCRIBROS DIRECTAMENTE LOS
		 * CARACTERES A REEMPLAZAR
		 */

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
		

		/**
		 * POR SI NO COLOCO EL PUNTO Y COMA......
		 */
		output = output.replace("&aacute", "a");
		// These run after the forms with ';'. In the other order, "&aacute;" would become "a;".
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
		// The ';' form goes first for the same reason.
		output = output.replace("&nbsp;", " ");
		output = output.replace("&nbsp", " ");
		
		/**
		 * CARACTERES MAL CODIFICADOS
		 */
		output = output.replace("&Oacute;", "O");
		output = output.replace("&Oacute", "O");
		output = output.replace("\u00c2\u00ba", "o");
		output = output.replace("\u00c3\u201c", "O");
		output = output.replace("\u00c2\u00a0", " ");


		return output;
	}

	public static void escribirCadena(String cadena) {
		// Writes one line per call and needs pw open.
		pw.println(cadena);
	}

	/**
	 * FUNCION PARA CERRAR EL ARCHIVO
	 */
	public void cerrarArchivo() throws IOException {

		// Call this before imprimirArchivo so the file holds everything written through pw.
		fichero.close();

	}

	public static String centraLinea(String cadena, int longitudLinea) {

		String lsCadena = cadena;
		int tamanioCadena = 0;
		int completar = 0;
		int valor = 0;

		try {
			tamanioCadena = lsCadena.length();
			// Example: "ABC" in a 38-wide line gives completar=(38-3)/2=17 and valor=20. "%20s"
			// then adds 17 spaces on the left and none on the right. A string longer than the line
			// comes back unchanged, because the width is below its length. A null input is printed
			// as an exception and returned as null.
			completar = (longitudLinea - tamanioCadena) / 2;

			valor = (tamanioCadena + completar);
			lsCadena = String.format("%1$" + valor + "s", lsCadena);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return lsCadena;
	}
	
	
	/**
	 * Wraps text into lines of at most n=34 characters. Each break is at the last space within the
	 * first 34, and that space is dropped. With no space, the line is cut hard at 34. Example: for
	 * 50 characters with a space at index 29, chars 0-28 are printed, then the remaining 20.
	 */
	public static void escribirCadenaLargaTitulo(String cadena) { // FUNCION ESCRIBIR CADENAS LARGAS
		
		String linea = cadena;//
		String lineaAux = linea;// NECESARIO PARA PROCESAR LA CADENA
		String valor = null;// NECESARIA PARA COMPROBAR
		String a = null;// NECESARIA PARA COMPROBAR
		
	
		
		int n=34;
		
		
		try {
			while (lineaAux.length() > n) { // HASTA QUE SE LEA COMPLETA LA LINEA COMPLETA
				valor = lineaAux.substring(0, n); // LEE LOS PRIMEROS n CARACTERES
				boolean cortado = false;
				// Scanning backward finds the last space, so each line is as long as possible. A
				// space at index 0 yields an empty line.
				for (int x = valor.length() - 1; x >= 0; x--) {// CICLO PARA LEER ESOS CARACTERES DEL FINAL AL INICIO
					char c = valor.charAt(x);// ASIGNA EL VALOR A LA VARIABLE C
					a = Character.toString(c);// ASIGNA EL VALOR DE LA VARIABLE C CONVERTIDD COMO STRING Y ASI PODER
												// COMPARAR
					if (a.equals(" ")) { // SI ES IGUAL A ESPACIO
						linea = lineaAux.substring(0, x);// LEE DESDE EL INICIO HASTA ESA POSICION
						
						pw.println(linea);// IMPRIME EN LA HOJA VIRTUAL
						lineaAux = lineaAux.substring(x + 1, lineaAux.length());// VUELVE A ALMACENAR LA CADENA
																				// SOBRANTE A PROCESAR
						cortado = true;
						break;// SALE DEL FOR
					}

				}
				if (!cortado) { // SIN ESPACIOS: CORTA EN EL LIMITE
					pw.println(valor);
					lineaAux = lineaAux.substring(n);
				}

			}

			linea = lineaAux; // EN CASO DE QUE LA CADENA SOBRANTE NO SEA LARGA
			pw.println(linea);// IMPRIME EN LA HOJA VIRTUAL
		}

		catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Same wrapping as escribirCadenaLargaTitulo, with a width of 42.
	 */
	public static void escribirCadenaLargaDetalle(String cadena) {// FUNCION ESCRIBIR CADENAS LARGAS

		String linea = cadena;//
		String lineaAux = linea;// NECESARIO PARA PROCESAR LA CADENA
		String valor = null;// NECESARIA PARA COMPROBAR
		String a = null;// NECESARIA PARA COMPROBAR

		int n = 42;

	

		try {
			while (lineaAux.length() > n) { // HASTA QUE SE LEA COMPLETA LA LINEA COMPLETA
				valor = lineaAux.substring(0, n); // LEE LOS PRIMEROS n CARACTERES
				boolean cortado = false;
				for (int x = valor.length() - 1; x >= 0; x--) {// CICLO PARA LEER ESOS CARACTERES DEL FINAL AL INICIO
					char c = valor.charAt(x);// ASIGNA EL VALOR A LA VARIABLE C
					a = Character.toString(c);// ASIGNA EL VALOR DE LA VARIABLE C CONVERTIDD COMO STRING Y ASI PODER
												// COMPARAR
					if (a.equals(" ")) { // SI ES IGUAL A ESPACIO
						linea = lineaAux.substring(0, x);// LEE DESDE EL INICIO HASTA ESA POSICION

						pw.println(linea);// IMPRIME EN LA HOJA VIRTUAL
						lineaAux = lineaAux.substring(x + 1, lineaAux.length());// VUELVE A ALMACENAR LA CADENA
																				// SOBRANTE A PROCESAR
						cortado = true;
						break;// SALE DEL FOR
					}

				}
				if (!cortado) { // SIN ESPACIOS: CORTA EN EL LIMITE
					pw.println(valor);
					lineaAux = lineaAux.substring(n);
				}

			}

			linea = lineaAux; // EN CASO DE QUE LA CADENA SOBRANTE NO SEA LARGA
			pw.println(linea);// IMPRIME EN LA HOJA VIRTUAL
		}

		catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Same wrapping at 41, but it returns the lines instead of printing them. Each line is wrapped
	 * as "<...>" and joined with "\n", with no newline after the last one. Example:
	 * "<abc>\n<def>". An empty input gives "<>".
	 */
	public static String escribirCadenaLargaTitulo2(String cadena) {// FUNCION ESCRIBIR CADENAS LARGAS
		String linea = cadena;//
		String lineaAux = linea;// NECESARIO PARA PROCESAR LA CADENA
		String linea2="";
		String valor = null;// NECESARIA PARA COMPROBAR
		String a = null;// NECESARIA PARA COMPROBAR
		
		int n=41;
	
		
		try {
			while (lineaAux.length() > n) { // HASTA QUE SE LEA COMPLETA LA LINEA COMPLETA
				valor = lineaAux.substring(0, n); // LEE LOS PRIMEROS n CARACTERES
				boolean cortado = false;
				for (int x = valor.length() - 1; x >= 0; x--) {// CICLO PARA LEER ESOS CARACTERES DEL FINAL AL INICIO
					char c = valor.charAt(x);// ASIGNA EL VALOR A LA VARIABLE C
					a = Character.toString(c);// ASIGNA EL VALOR DE LA VARIABLE C CONVERTIDD COMO STRING Y ASI PODER
												// COMPARAR
					if (a.equals(" ")) { // SI ES IGUAL A ESPACIO
						linea = lineaAux.substring(0, x);// LEE DESDE EL INICIO HASTA ESA POSICION
						
						linea2=linea2 + "<"+linea+">"+"\n";						
						lineaAux = lineaAux.substring(x + 1, lineaAux.length());// VUELVE A ALMACENAR LA CADENA
																				// SOBRANTE A PROCESAR
						cortado = true;
						break;// SALE DEL FOR
					}

				}
				if (!cortado) { // SIN ESPACIOS: CORTA EN EL LIMITE
					linea2=linea2 + "<"+valor+">"+"\n";
					lineaAux = lineaAux.substring(n);
				}

			}

			linea = lineaAux; // EN CASO DE QUE LA CADENA SOBRANTE NO SEA LARGA
			linea2=linea2 + "<"+linea+">"; // AGREGA LA ULTIMA LINEA
		}

		catch (Exception e) {
			e.printStackTrace();
		}
		
		return linea2;

	}
	
	public static String escribirCadenaLargaDetalle2(String cadena) {// FUNCION PARA RECORRER CADENAS LARGAS

		String linea = cadena;//
		String lineaAux = linea;// NECESARIO PARA PROCESAR LA CADENA
		String valor = null;// NECESARIA PARA COMPROBAR
		String a = null;// NECESARIA PARA COMPROBAR
 		String linea2="";
		int n=42;
	
		
		try {
			while (lineaAux.length() > n) { // HASTA QUE SE LEA COMPLETA LA LINEA COMPLETA
				valor = lineaAux.substring(0, n); // LEE LOS PRIMEROS n CARACTERES
				boolean cortado = false;
				for (int x = valor.length() - 1; x >= 0; x--) {// CICLO PARA LEER ESOS CARACTERES DEL FINAL AL INICIO
					char c = valor.charAt(x);// ASIGNA EL VALOR A LA VARIABLE C
					a = Character.toString(c);// ASIGNA EL VALOR DE LA VARIABLE C CONVERTIDD COMO STRING Y ASI PODER
												// COMPARAR
					if (a.equals(" ")) { // SI ES IGUAL A ESPACIO
						linea = lineaAux.substring(0, x);// LEE DESDE EL INICIO HASTA ESA POSICION
						
					
						lineaAux = lineaAux.substring(x + 1, lineaAux.length());// VUELVE A ALMACENAR LA CADENA
																				// SOBRANTE A PROCESAR
						cortado = true;
						break;// SALE DEL FOR
					}

				}
				if (!cortado) { // SIN ESPACIOS: CORTA EN EL LIMITE
					lineaAux = lineaAux.substring(n);
				}

			}

			linea = lineaAux; // EN CASO DE QUE LA CADENA SOBRANTE NO SEA LARGA
			
		}

		catch (Exception e) {
			e.printStackTrace();
		}
		return linea2;

	}

	/**
	 * FUNCION PARA IMPRIMIR LOS DATOS DEL ARCHIVO
	 */
	public void imprimirArchivo() throws PrinterException, PrintException, IOException {
		// FIS recupera el contenido del archivo de texto creado

		FileInputStream inputStream = null;
		// If the file cannot be opened, the method sets imprimio to 0 and returns without printing.
		try {
			inputStream = new FileInputStream(nombreArchivoLocal);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (inputStream == null) {
			imprimio = 0;
			return;
		}

		int idImpresora = -1;

		// ESCOGE EL FORMATO A IMPRIMIR

		// CREA EL DOCUMENTO A IMPRIMIR, ANEXA EL FORMATO Y EL MEDIO DE CARGA DE LOS
		// DATOS, EN ESTE CASO UN FILEINPUTSTREAM
		Doc document = new SimpleDoc(inputStream, AUTO, null);

		// OBTIENE EL SERVICIO DE IMPRESION.
		HashAttributeSet attributeSet = new HashAttributeSet();
		// Asigna el nombre de la impresora
		attributeSet.add(new PrinterName(nombreImpresora, null));
		// Solicita la impresoras que soportan el DocFlavor especificado y además
		// devuelve las que soportan
		// atributos especificados
		attributeSet = new HashAttributeSet();
		attributeSet.add(ColorSupported.NOT_SUPPORTED);
		// Only monochrome services that accept AUTOSENSE are candidates, and the named printer
		// must be among them.
		PrintService[] services = PrintServiceLookup.lookupPrintServices(AUTO, attributeSet);
		// imprimio goes back to 0 here and becomes 1 only when print() returns without an
		// exception.
		imprimio = 0;

		for (int x = 0; x < services.length; x++) {
			// Names are compared ignoring case. If several match, the last one wins.
			if (services[x].getName().compareToIgnoreCase(nombreImpresora) == 0) {// DEVUELVE EL ID SEGUN LA POSICION

				idImpresora = x;
			}

		}

		// IMPRESION DE DATOS A LA COLA DE IMPRESION
		if (services != null && idImpresora >= 0) {
			DocPrintJob printJob = services[idImpresora].createPrintJob();

			try {
				printJob.print(document, new HashPrintRequestAttributeSet());
				imprimio = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		inputStream.close();

	}

	/**
	 * FUNCION PARA BORRAR EL ARCHIVDO
	 */
	public int borrarArchivo() {

		// Returns 1 if either file was deleted and 0 if neither was.
		File fichero = new File(nombreArchivoLocal);
		int valor = 0;

		if (fichero.delete()) {
			valor = 1;
		}

		fichero = new File(nombreArchivoVoucher);

		if (fichero.delete()) {
			valor = 1;
		}

		return valor;
	}

	/**
	 * Writes linea[1] onward to the text file through pw, then three empty lines and the cut
	 * command. pw must be open.
	 */
	public static void EscribirArchivo() {

		String cadena = "";

		// VARIABLES CREADAS PARA LOS ESPACIOS DEL VOUCHER
		String valor1 = "";
		String valor2 = "";

		String cadenaImp = "";


		for (int x = 0; x < linea.length; x++) {

			valor1 = "";
			valor2 = "";

			if (x >= 1) { // apartir de la posicion 1

				// The index must be > 0, so a line starting with "<espacio>" is handled as plain
				// text.
				if (linea[x].indexOf("<espacio>") > 0) {
// toma el espacio y le coloca los mismos espacios en todos los voucher para que tengan el mismo estilo
					valor1 = linea[x].substring(0, linea[x].indexOf("<espacio>"));// copia el primer valor hasta encontrar "<espacio>"


					// 9 is the length of "<espacio>". Only the first marker splits the line; any
					// later ones stay in valor2.
					valor2 = linea[x].substring(linea[x].indexOf("<espacio>") + 9, linea[x].length());// copia el segundo valor a partir de encontrar "<espacio>"


					// CORRECCION PARA CENTRADO MANUAL
					valor1=String.format("%1$" + 11 + "s", valor1);
					valor2=String.format("%1$" + 20 + "s", valor2);

					cadena = valor1 + valor2;

								cadenaImp = removeCaracteres(cadena);
								escribirCadena(cadenaImp);
				

				} else { // copra una linea de texto
					cadena = linea[x]; //copra el contenido total de la posicion

					// A dash line is cut to 36 and centered. Other long lines are split at 36 and
					// each part is centered on its own line. Example: 50 chars give 36 chars with
					// 1 leading space ((38-36)/2), then 14 chars with 12 leading spaces.
					if (cadena.length() > 38) {// si el tamaño es mayor a 38 que se va a centra´

						if (cadena.indexOf("-----") == 0) {
							/* --------------------------------------------- */
							cadena = cadena.substring(0, 36); // copriar cadena desde el inicio hasta el 36

							cadena = centraLinea(cadena, 38);

						} else {
							valor1 = cadena.substring(0, 36); // copriar cadena desde el inicio hasta el 36
							valor2 = cadena.substring(36, cadena.length()); // copriar cadena desde el 36

							valor1 = centraLinea(valor1, 38);
							valor2 = centraLinea(valor2, 38);
						}
					}

					else {

						/**
						 * CENTRANDO EL TITULO FISCAL DE TODOS LOS DOCUMENTOS SIN IMPORTAR EL MOTIVO
						 */
						if (x == 2 || x == 5 || x==6 || x==7 || x==24) {
							cadena = centraLinea(cadena, 38);

						}
						/**
						 * ALINEA EN LA POSICION DELIMITADA
						 */
						if (x == 3 || x == 4 ) {
							escribirCadenaLargaTitulo2(cadena);

						}

					}
					/**
					 * CONVIERTE LOS CARACTERES ESPECIALES USANDO LA FUNCION CREADA
					 */

					/**
					 * IMPRIME EL CONTENIDO COPRIADO EN EL ARCHIVO
					 */
					if (!valor1.equals("") && !valor2.equals("")) {

						// Both halves are set only by the split branch for lines over 38
						// characters.
						cadenaImp = removeCaracteres(valor1);
						escribirCadena(cadenaImp);

						cadenaImp = removeCaracteres(valor2);
						escribirCadena(cadenaImp);
						

					} else {

						cadenaImp = removeCaracteres(cadena);

						escribirCadena(cadenaImp);
					}

					 // An extra blank line follows index 7.
					 if (x==7) {
				
						 escribirCadena(" ");
						 
					
					 }
					 
				
				}

			} // FIN DEL IF"

		} // FIN DEL FOR

		// LINEAS EN BLANCO ANTES DEL CORTE
		escribirCadena("");
		escribirCadena("");

		escribirCadena("");
		cortar();
	}
/**
 * Sets the imageable area from the origin, 1000 points (1/72 inch) taller than the page, so
 * content is not clipped. validatePage then limits it to what the printer allows.
 */
private static PageFormat getMinimumMarginPageFormat(PrinterJob printJob) {
    PageFormat pf0 = printJob.defaultPage();
    PageFormat pf1 = (PageFormat) pf0.clone();
    Paper p = pf0.getPaper();
    p.setImageableArea(0, 0, pf0.getWidth(), pf0.getHeight() + 1000);
    pf1.setPaper(p);

    PageFormat pf2 = printJob.validatePage(pf1);
    return pf2;

}
/**
 * Prints tabla as a Java2D page, so EscribirArchivoFormato must run first. A non-numeric
 * TamanioLetra throws NumberFormatException out of this method, with imprimio left at 0.
 */
public void impresionFormato() throws Exception {
    
    
int idImpresora = -1;
		
		PrinterJob printJob = PrinterJob.getPrinterJob();
		Book book = new Book();
		imprimio=0;
		
		IntroPageCreditoEmpleado pagina = new IntroPageCreditoEmpleado();
		pagina.setTabla(tabla);
		pagina.setFuente(FuenteLetra);
		pagina.setTamanio(Integer.parseInt(TamanioLetra));
					
		book.append(pagina, getMinimumMarginPageFormat(printJob));
		
		printJob.setPageable(book);
		
		PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);

	    HashAttributeSet aset = new HashAttributeSet();
	   
	    services = PrintServiceLookup.lookupPrintServices(null, aset);
	    
	    PrintService[] printers = PrintServiceLookup.lookupPrintServices(null, aset);
	    
		
        for (int x = 0; x < services.length; x++) {
			if (printers[x].getName().compareToIgnoreCase(nombreImpresora) == 0) {// DEVUELVE EL ID SEGUN LA POSICION
				idImpresora = x;
						            }
        }
        

       
		if (services != null && idImpresora >= 0) {
			
			  try {
			    printJob.setPrintService(printers[idImpresora]);
			    printJob.print();
			  imprimio=1;
			  } catch (Exception e) {e.printStackTrace(); }
		}
		
			
	}
/**
 * Like impresionFormato, but the job is built only after the printer is found among monochrome
 * AUTOSENSE services. Here a bad TamanioLetra is caught and printed, and imprimio stays 0.
 */
public void impresionFormatojob() throws Exception {
    
    
	int idImpresora = -1;
	
	imprimio=0;
	HashAttributeSet aset = new HashAttributeSet();
	// Asigna el nombre de la impresora
	aset.add(new PrinterName(nombreImpresora, null));
	// Solicita la impresoras que soportan el DocFlavor especificado y además
	// devuelve las que soportan
	// atributos especificados
	aset = new HashAttributeSet();
	aset.add(ColorSupported.NOT_SUPPORTED);
	PrintService[] services = PrintServiceLookup.lookupPrintServices(AUTO, aset);
	
	
	for (int x = 0; x < services.length; x++) {
		
		if (services[x].getName().compareToIgnoreCase(nombreImpresora) == 0) {// DEVUELVE EL ID SEGUN LA POSICION

			idImpresora = x;
			
			
		}

	}
	
	if (services != null && idImpresora >= 0) {
	
		try {
		
			PrinterJob printJob = PrinterJob.getPrinterJob();
			Book book = new Book();
			
			
			IntroPageCreditoEmpleado pagina = new IntroPageCreditoEmpleado();
			pagina.setTabla(tabla);
			pagina.setFuente(FuenteLetra);
			pagina.setTamanio(Integer.parseInt(TamanioLetra));
						
			book.append(pagina, getMinimumMarginPageFormat(printJob));
			
			printJob.setPageable(book);
			
			printJob.setPrintService(services[idImpresora]);
			printJob.print();
			
			imprimio=1;
			
		} catch (Exception e) {e.printStackTrace(); }
		
	}
	
	
		
			
	}



/**
 * Builds the "<line>" rows from linea[2] onward, stores them in tabla and returns them.
 */
public String EscribirArchivoFormato() {

		/**
		 * Se tomaran solo los datos necesarios
		 */

		String cadena ="";
		
		// VARIABLES CREADAS PARA LOS ESPACIOS DEL VOUCHER
		String valor1 = "";
		String valor2 = "";
		String cadenaImp = "";
		String cadenatmp = "";
		int x;
		int cant = 0;
	
		/* EN ESTA CADENA, SE CONCATENARAN LOS DATOS QUE SERAN VOLCADOS AL HTML */
		String cadenaAux = "";

		for ( x = 0; x < linea.length; x++) {

			 cadena = linea[x];

			valor1 = "";
			valor2 = "";
		 

		
			if (x >= 2) { // Posicion 2

				// Only exactly two parts are joined with "SgmenB". Example: "Total<espacio>5.00"
				// gives "TotalSgmenB5.00". "A<espacio>" splits into one part and keeps its raw
				// marker.
				if (linea[x].indexOf("<espacio>") >= 0) {
					String[] lsdetalle = linea[x].split("<espacio>");
					
					if(lsdetalle.length==2){
						cadenatmp = lsdetalle[0].trim() + "SgmenB" + lsdetalle[1].trim();
						cadena = cadenatmp;
					}
						
						
				} else {
					cadena = linea[x];
				}
				
				

				if (cadena.indexOf("------") >= 0) {
					// Makes dash lines longer than the rule they mark.
					cadena = cadena + "--------------"; // agregamos estos datos para que tenga una capacidad mayor al hr
				}

				// agregamos las etiquetas para poder leer posicion por posicion en el HTML
			
				if (x == 2) {
					// Indexes 2 and 5 may span several rows, each wrapped at 41.
					cadenaImp=escribirCadenaLargaTitulo2(cadena);
								cadenaAux = cadenaAux + cadenaImp + "\n";
					
				} 
				
				else if (x == 5) {
					cadenaImp=escribirCadenaLargaTitulo2(cadena);
								cadenaAux = cadenaAux + cadenaImp + "\n";
					
				} else {
					
					cadenaAux = cadenaAux + "<" + cadena + ">" + "\n";}
					
					if (x == 7) {
						
						 // Adds an empty "<>" row after index 7.
						 cadenaAux = cadenaAux + "<" + "" + ">" + "\n";
						
						}

			} // FIN DEL IF"
			
			cant=x;

		} // FIN DEL FOR

		cant=cant+2;
			
		// Five padding rows follow; the last has no "\n", so tabla never ends with a newline.
		cadenaAux = cadenaAux + "<"+ "  "+ ">" + "\n";
		cadenaAux = cadenaAux + "<"+ "  "+ ">" + "\n";
		cadenaAux = cadenaAux + "<"+ "  "+ ">" + "\n";
		cadenaAux = cadenaAux + "<"+ "  "+ ">" + "\n";
		
		cadenaAux = cadenaAux + "<"+ "  "+ ">" ;


		tabla=cadenaAux;
		
		return cadenaAux;

	}
/**
 * Returns the full printed stack trace as a String.
 */
public static String getStackTrace(final Throwable aThrowable) {
           final Writer result = new StringWriter();
              final PrintWriter printWriter = new PrintWriter(result);
              aThrowable.printStackTrace(printWriter);
              return result.toString();
   }

}
