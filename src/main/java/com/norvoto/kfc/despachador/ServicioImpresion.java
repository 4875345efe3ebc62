/*
 * Reads the print queue rows for this workstation's IP address and hands each row to a document
 * processor chosen by patterns in the row's URL, then marks the row done or failed.
 * despachoImpresion loads all settings from one Configuraciones object and opens one Connection
 * through SingletonConexionDB. That connection is shared with the XML and image processors. Each
 * text processor is driven through the same call order: set file names, URL and printer, start the
 * local file, read the URL, write plain or formatted output, close, print, delete, then read
 * getImprimio. The same pass then handles queued cash-drawer openings through printAperturaCajon
 * and shutdown requests through ApagarPC, and closes the connection.
 */
package com.norvoto.kfc.despachador;

import com.norvoto.kfc.util.SingletonConexionDB;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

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

/**
 * Has only static methods and static processor fields apart from one unused instance stream. Each
 * branch of despachoImpresion overwrites the field for its document type on every matching row, so
 * a field holds only the processor of the last row of that type. Two threads calling
 * despachoImpresion at once would share these fields.
 */
public class ServicioImpresion {
	/**
	 * Procesadores de cada tipo de documento a imprimir
	 */
	private static ProcesaFactura prcFactura;
	/**
	 * A new ProcesaXML is built for every invoice or credit-note row and set back to null right
	 * after crearXml. It therefore never carries the connection or the invoice number from one row
	 * to the next.
	 */
	private static ProcesaXML procesaXML;
	private static ProcesaVoucher prcVoucher;
	private static ProcesaNotaCredito prcNotaCredito;
	private static ProcesaCreditoEmpleado prcCreditoEMPL;    
	private static ProcesaTest prcTest;
	private static ProcesaOrdenPedido prcOrdenPedido;
	private static ProcesaOrdenHorneado prcOrdenHorneado;
	private static ProcesaRetiroFondo prcRetiroFondo;
	private static ProcesaRetiroEfectivo prcRetiroEfectivo;
	private static ProcesaRetiroFormaPago prcRetiroFormaPago;
	private static ProcesaFinDia prcFinDia;
	private static ProcesarCorteEnX prcCorteX;
	private static ProcesaCupones prcCupon;
	private static ProcesaDesasignarCajero prcCajero;
	private static ProcesaPromocionCupones prcPromoCupones;
	private static ProcesaImagen prcImagen;
	private static ProcesaDetalleCupon prcDetalleCupon;
	private static ProcesaEgresoTransferencia prcEgreso;
	private static ProcesaPreCuenta prcPrecuenta;
	private InputStream arImagen = null;

	/**
	 * Procedimiento Principal 
	 * Genera la logica principal de la Clase
	 */	
	public static void despachoImpresion() throws InterruptedException {
		// Runs a single pass over three queues in fixed order: printable documents, then drawer
		// openings, then shutdown requests. The outer Throwable catch prints and swallows every
		// failure that escapes the inner handlers, including failures in configuration or
		// connection setup, so callers never see an exception from this method.
		System.out.println("Despacha Impresion");
		// Shadows the unused instance field of the same name, which a static method cannot reach.
		// It only receives the stream returned by obtenerImagenEnBD in the image-promotion branch.
		InputStream arImagen = null;
		try{
			SingletonConexionDB lServicioConexion = new SingletonConexionDB();
			
			// Every setting for this pass comes from this one Properties object. getProperty
			// returns null for an absent key, and several keys below, such as bandera.impresion
			// and the SQL texts, are used without a null check. A missing key of that kind
			// therefore fails later, at the point of use.
			Properties lconfiguraciones = new Configuraciones().getPropiedades();
			
			String lsTamanioLetra = lconfiguraciones.getProperty("valor.tamanio");
			String lsFuenteLetra = lconfiguraciones.getProperty("valor.fuente");
			// query.consulta takes the workstation IP as its only parameter. query.update and
			// query.update_error each take a single queue identifier, and all three queues below
			// mark their rows through them.
			String lsQuery = lconfiguraciones.getProperty("query.consulta");
			String lsUpdate = lconfiguraciones.getProperty("query.update");
			String lsUpdateError = lconfiguraciones.getProperty("query.update_error");
			String lsRuta = lconfiguraciones.getProperty("ruta.directorio");
			String lsBanderaImpresion = lconfiguraciones.getProperty("bandera.impresion");
			String lsBanderaImpresionOrden = lconfiguraciones.getProperty("bandera.impresion.orden");
			// Order tickets follow their own flag when it is configured and otherwise inherit the
			// general one. For example, with bandera.impresion set to "1" and
			// bandera.impresion.orden absent, order tickets also take the formatted local path.
			lsBanderaImpresionOrden = lsBanderaImpresionOrden != null ? lsBanderaImpresionOrden : lsBanderaImpresion;
			
			// Credentials and URL must be set on the connection helper before obtenerConexion is
			// called, because the connection is opened from these values.
			lServicioConexion.setUsuario(lconfiguraciones.getProperty("spring.datasource.username"));
			lServicioConexion.setClave(lconfiguraciones.getProperty("spring.datasource.password"));
			lServicioConexion.setUrlConexion(lconfiguraciones.getProperty("spring.datasource.url"));
			
			// Description width is passed only to the invoice, credit note, coupon detail, company
			// coupon, promotion and pre-bill processors. The order and baking tickets use
			// valor.longitud_linea instead.
			String lsCantidadCaracteresDes = lconfiguraciones.getProperty("valor.longitud_descripcion");
			// This single connection serves every query and update of the pass and is handed to
			// ProcesaXML and ProcesaImagen. It is closed only at the end of the outer try.
			Connection con = lServicioConexion.obtenerConexion();
			
			System.out.println("Trajo conexion");	
			InetAddress addr;
            addr = InetAddress.getLocalHost();
            // The textual host address identifies this point of sale. Both the document query and
            // the drawer/shutdown query bind it as their first parameter, so only rows for this
            // station are processed.
            String lsIpPOS = addr.getHostAddress();
            // These handles are reused by all three queue sections. Each section reassigns them
            // before use and closes them in its own finally block.
            PreparedStatement lps_pstmt = null;
            PreparedStatement l_ps = null;
            ResultSet lrs = null;

            String lsCadena = "";
            String lsNombreImpresora = "";
            String cod_factura = null;
            String lsIdCanal = "";
            // Read once per pass. It picks between the text promotion branch ("0") and the image
            // promotion branch ("1"). A promotion URL with any other value matches neither branch,
            // and its row is marked as an error.
            String lsBanderaImagen = lconfiguraciones.getProperty("bandera.imagen");
            String lsArchivo = "";
            String lsUrl = "";
            // One means the chosen processor reported a print. Any other value sends the row to
            // query.update_error. It is reset at the top of every row, so a success on one row
            // cannot carry over to the next.
            int accion = 0;
            try {
                // Queue rows are read through this statement, bound to the workstation IP. The
                // whole loop runs inside one try, so an exception on any row ends the loop for the
                // rest of this pass.
                lps_pstmt = con.prepareStatement(lsQuery);
                lps_pstmt.setString(1, lsIpPOS);
                lrs = lps_pstmt.executeQuery();
             
                // Each row names its print time, its queue identifier, an optional printer and the
                // URL of the document to render.
                while (lrs.next()) {
                	//Inicializo Variable accion
                	accion = 0;
                	
                	//Trae Cadena de Fecha de Impresion
                	lsCadena = lrs.getString("imp_fecha").toString().trim();
                	// Spaces are removed, and colons and dots become hyphens, so the timestamp can
                	// be used in file names. For example, a value shaped like "A B:C.D" becomes
                	// "AB-C-D". Two rows with the same timestamp would share file names.
                	lsCadena = lsCadena.replace(" ", ""); 
                	lsCadena = lsCadena.replace(":", "-"); 
                	lsCadena = lsCadena.replace(".", "-"); 
                	// Captured before the printer and URL checks so that, if those later throw,
                	// the outer catch still knows which row to mark with query.update_error.
                	lsIdCanal = lrs.getString("IDCanalMovimiento").toString();
                	
                	//Trae Nombre de impresora. De la BD
                	lsNombreImpresora = lrs.getString("imp_impresora");
                
                	//Validacion de Nombre de la Impresora.
                	if(lsNombreImpresora == null) {
                		lsNombreImpresora = lconfiguraciones.getProperty("nombre.impresora");
                	}else {
                		if(lsNombreImpresora.length() <=3) {
                			lsNombreImpresora = lconfiguraciones.getProperty("nombre.impresora");
                		}
                	}
                	// Quotes are stripped from either source, so a stored value such as
                	// "\"Caja1\"" reaches the processor as Caja1.
                	lsNombreImpresora = lsNombreImpresora.replace("\"", ""); 
                	
                	//Toma la URL
                	lsUrl = lrs.getString("imp_url");
                  	// A row without a URL cannot be routed. Throwing leaves the row loop, the
                  	// outer catch marks this row as an error, and the remaining rows wait for the
                  	// next pass.
                  	if(lsUrl == null) {
                  		throw new Exception("La URL de Impresion esta Vacia");
                  	}else {
                  		if(lsUrl.indexOf("http://") < 0) {
                  			lsUrl = "http://" + lsUrl;
                  		}
                  	}
                  	
                  	//Crea los Diferentes archivos
                  	if((lsUrl.indexOf("impresion_factura.php") > 0) && (lsUrl.indexOf("tipo_comprobante=F") > 0)){
                  		//IMPRIMIR FACTURA
                  		//0. Instanciamos la clase
                  		prcFactura = new ProcesaFactura();
                    	//1. Seteo Nombre Archivo Local
                  		prcFactura.setNombreArchivoLocal(lsRuta + "\\factura_" + lsCadena + ".txt");
                    	//2. Seteo la URL del documento
                  		prcFactura.setRutaFacturaHtml(lsUrl);
                    	//3. Seteo el Nombre del Archivo Factura
                  		prcFactura.setNombreArchivoFactura(lsRuta + "\\factura_" + lsCadena + ".html");
                    	//4. Seteo el Nombre de la Impresora Factura.
                  		prcFactura.setNombreImpresora(lsNombreImpresora);                    	                    	
                  		//5. Inicia Archivo
                  		prcFactura.iniciaArchivoLocal();
                    	//6. Leer URL de Factura
                  		prcFactura.leerUrl();
                  		//7. Validar si la Impresión es Local
                  		if(lsBanderaImpresion.equals("1")){
                  			// The formatted local path runs only when bandera.impresion equals
                  			// exactly "1". Any other value, for example "0" or "1 " with a
                  			// trailing space, takes the plain EscribirArchivo path instead. The
                  			// font, size and width strings are passed to the processor as read
                  			// from configuration.
                  			prcFactura.setFuenteLetra(lsFuenteLetra);
                  			prcFactura.setTamanioLetra(lsTamanioLetra);
                  			prcFactura.setCantidadCaracteresDescripcion(lsCantidadCaracteresDes);
                  			prcFactura.EscribirArchivoFormato();
                  			prcFactura.impresionFormatojob();
                  			prcFactura.cortarFormato();
                  		}else {
                  			// On this plain path no font, size or width is set. Both paths then go
                  			// through the same close, print and delete calls below.
                  			prcFactura.EscribirArchivo();
                  		}
                  		//8. Cerrar el Archivo
                  		prcFactura.cerrarArchivo();
                  		//9. Imprimir el Archivo
                  		prcFactura.imprimirArchivo();
                  		//10. Borrar Archivo
                  		prcFactura.borrarArchivo();
               
                  		// Only a report of exactly 1 from the processor counts as printed. Every
                  		// other value leads to query.update_error for this row.
                  		if(prcFactura.getImprimio() == 1){
                  			accion = 1;
                  		}else{
                  			accion = 0;
                  		}
                    	// Takes the invoice identifier from the query string. For example,
                    	// "...php?cfac_id=123&tipo_comprobante=F" splits into "...php?" and
                    	// "123&tipo_comprobante=F", then the second split keeps "123". A URL
                    	// without cfac_id= makes Arreglo[1] throw, which ends the row loop through
                    	// the outer catch.
                    	String[] Arreglo = lsUrl.split("cfac_id=");
                    	Arreglo = Arreglo[1].split("&");
                    	cod_factura = Arreglo[0];
                    	// The XML is generated after the print attempt whatever its outcome, so a
                    	// failed print still produces the "F" XML. ProcesaXML receives the shared
                    	// connection and the station IP along with the number.
                    	procesaXML = new ProcesaXML();
                    	procesaXML.setlConexion(con);
                    	procesaXML.setIpEstacion(lsIpPOS);
                    	procesaXML.setNumeroFactura(cod_factura);
                    	procesaXML.iniciaArchivo("F");
                    	procesaXML.crearXml("F");
                    	procesaXML = null;
                  	}else if(lsUrl.indexOf("impresion_vaucher.php") > 0){
                  		//IMPRIMIR VOUCHER
                  		//0. Instanciamos la clase
                  		prcVoucher = new ProcesaVoucher();
                    	//1. Seteo Nombre Archivo Local
                  		prcVoucher.setNombreArchivoLocal(lsRuta + "\\voucher_" + lsCadena + ".txt");
                    	//2. Seteo la URL del documento
                  		prcVoucher.setRutaVoucherHtml(lsUrl);
                    	//3. Seteo el Nombre del Archivo Html
                  		prcVoucher.setNombreArchivoVoucher(lsRuta + "\\voucher_" + lsCadena+".html");
                    	//4. Seteo el Nombre de la Impresora.
                  		prcVoucher.setNombreImpresora(lsNombreImpresora);                    	                    	
                  		//5. Inicia Archivo
                  		prcVoucher.iniciaArchivoLocal();
                    	//6. Leer URL de Vaucher
                  		prcVoucher.leerUrl();
                  		//Validar si la Impresión es Local
                  		if(lsBanderaImpresion.equals("1")){
                  			// The voucher's formatted path sets font and size but no description
                  			// width, unlike the invoice branch.
                  			prcVoucher.setFuenteLetra(lsFuenteLetra);
                  			prcVoucher.setTamanioLetra(lsTamanioLetra);
                  			prcVoucher.EscribirArchivoFormato();
                  			prcVoucher.impresionFormatojob();
                  			prcVoucher.cortarFormato();
                  		}else {
                  			// The voucher's plain-text path, used whenever bandera.impresion is
                  			// not "1".
                  			prcVoucher.EscribirArchivo(); 
                  		}
                   		//9. Cerrar el Archivo
                  		prcVoucher.cerrarArchivo();
                  		//10. Imprimir el Archivo
                  		prcVoucher.imprimirArchivo();
                  		//11. Borrar Archivo
                  		prcVoucher.borrarArchivo();

                  		// Decides whether the voucher row is marked done or failed.
                  		if(prcVoucher.getImprimio()==1){
                  			accion = 1;
                  		}else{
                  			accion = 0;
                  		}
                  	}else if((lsUrl.indexOf("impresion_factura.php") > 0) && (lsUrl.indexOf("tipo_comprobante=N") > 0)){
                    	//IMPRIMIR NOTA DE CREDITO
                    	//0. Instanciamos la clase
                  		prcNotaCredito = new ProcesaNotaCredito();
                    	//1. Seteo Nombre Archivo Local
                  		prcNotaCredito.setNombreArchivoLocal(lsRuta + "\\notac_" + lsCadena + ".txt");
                    	//2. Seteo la URL del documento
                  		prcNotaCredito.setRutaVoucherHtml(lsUrl);
                    	//3. Seteo el Nombre del Archivo Html
                  		prcNotaCredito.setNombreArchivoVoucher(lsRuta + "\\notac_" +lsCadena+ ".html" );
                    	//4. Seteo el Nombre de la Impresora.
                  		prcNotaCredito.setNombreImpresora(lsNombreImpresora);                    	                    	
                  		//5. Inicia Archivo
                  		prcNotaCredito.iniciaArchivoLocal();
                    	//6. Leer URL de NotaCredito
                  		prcNotaCredito.leerUrl();
                  		//Validar si la Impresión es Local
                  		if(lsBanderaImpresion.equals("1")){
                  			// Credit notes use the same three formatting values as invoices,
                  			// including description width.
                  			prcNotaCredito.setFuenteLetra(lsFuenteLetra);
                  			prcNotaCredito.setTamanioLetra(lsTamanioLetra);
                  			prcNotaCredito.setCantidadCaracteresDescripcion(lsCantidadCaracteresDes);
                  			prcNotaCredito.EscribirArchivoFormato();
                  			prcNotaCredito.impresionFormatojob();
                  			prcNotaCredito.cortarFormato();
                  		}else {
                  			// The credit note's plain-text path when local formatting is off.
                  			prcNotaCredito.EscribirArchivo();    
                  		}
                  		//8. Cerrar el Archivo
                  		prcNotaCredito.cerrarArchivo();
                  		//10. Imprimir el Archivo
                   		prcNotaCredito.imprimirArchivo();
                  		//11. Borrar Archivo
                  		prcNotaCredito.borrarArchivo();

                  		// Sets the result for the credit-note row from the processor's report.
                  		if(prcNotaCredito.getImprimio() == 1){
                  			accion = 1;
                  		}else{
                  			accion = 0;
                  		}
                    	// Same cfac_id extraction as the invoice branch. The XML is then built
                    	// with type "N" rather than "F", again regardless of the print result.
                    	String[] Arreglo = lsUrl.split("cfac_id=");
                    	Arreglo = Arreglo[1].split("&");
                    	cod_factura = Arreglo[0];
                    	procesaXML = new ProcesaXML();
                    	procesaXML.setlConexion(con);
                    	procesaXML.setIpEstacion(lsIpPOS);
                    	procesaXML.setNumeroFactura(cod_factura);
                    	procesaXML.iniciaArchivo("N");
                    	procesaXML.crearXml("N");
                    	procesaXML = null;
                    }else if((lsUrl.indexOf("impresion_credito_sin_cupon.php") > 0) && (lsUrl.indexOf("opcionFp=EMPLEADO") > 0)){
                    	//IMPRIMIR CREDITO EMPLEADO
                    	//0. Instanciamos la clase
                    	prcCreditoEMPL = new ProcesaCreditoEmpleado();
                    	//1. Seteo Nombre Archivo Local
                    	prcCreditoEMPL.setNombreArchivoLocal(lsRuta + "\\creditoempl_" + lsCadena + ".txt");
                    	//2. Seteo la URL del documento
                    	prcCreditoEMPL.setRutaVoucherHtml(lsUrl);
                    	//3. Seteo el Nombre del Archivo Html
                    	prcCreditoEMPL.setNombreArchivoVoucher(lsRuta + "\\creditoempl_" +lsCadena+ ".html" );
                    	//4. Seteo el Nombre de la Impresora.
                    	prcCreditoEMPL.setNombreImpresora(lsNombreImpresora);                    	                    	
                    	//5. Inicia Archivo
                    	prcCreditoEMPL.iniciaArchivoLocal();
                    	//6. Leer URL de Credito Empleado
                    	prcCreditoEMPL.leerUrl();
                    	//Validar si la Impresión es Local
                    	if(lsBanderaImpresion.equals("1")){
                    		// The employee-credit branch matches impresion_credito_sin_cupon.php
                    		// with opcionFp=EMPLEADO. The same script with opcionFp=EMPRESA is
                    		// handled further down by ProcesaCupones.
                    		prcCreditoEMPL.setFuenteLetra(lsFuenteLetra);
                    		prcCreditoEMPL.setTamanioLetra(lsTamanioLetra);
                    		prcCreditoEMPL.EscribirArchivoFormato();
                    		prcCreditoEMPL.impresionFormatojob();
                    		prcCreditoEMPL.cortarFormato();
                    	}else {
                    		// The employee credit's plain-text path.
                    		prcCreditoEMPL.EscribirArchivo();    
                    	}
                    	//8. Cerrar el Archivo
                    	prcCreditoEMPL.cerrarArchivo();
                    	//9. Imprimir el Archivo
                    	prcCreditoEMPL.imprimirArchivo();
                    	//10. Borrar Archivo
                    	prcCreditoEMPL.borrarArchivo();

                    	// Sets the result for the employee-credit row.
                    	if(prcCreditoEMPL.getImprimio() == 1){
                    		accion = 1;
                    	}else{
                    		accion = 0;
                    	}
                    }
                    else if(lsUrl.indexOf("impresion_test.php") > 0){
                    	//IMPRIMIR TEST
                    	//0. Instanciamos la clase
                    	prcTest = new ProcesaTest();
                    	//1. Seteo Nombre Archivo Local
                    	prcTest.setNombreArchivoLocal(lsRuta + "\\test_" + lsCadena + ".txt");
                    	//2. Seteo la URL del documento
                    	prcTest.setRutaTestHtml(lsUrl);
                    	//3. Seteo el Nombre del Archivo Html
                    	prcTest.setnombreArchivoTest(lsRuta + "\\test_" + lsCadena + ".html" );
                    	//4. Seteo el Nombre de la Impresora.
                    	prcTest.setNombreImpresora(lsNombreImpresora);                    	                    	
                    	//5. Inicia Archivo
                    	prcTest.iniciaArchivoLocal();
                    	//6. Leer URL de test
                    	prcTest.leerUrl();
                    	//Validar si la Impresión es Local
                    	if(lsBanderaImpresion.equals("1")){
                    		// A test URL follows the same call sequence as the other text
                    		// documents, with font and size only.
                    		prcTest.setFuenteLetra(lsFuenteLetra);
                    		prcTest.setTamanioLetra(lsTamanioLetra);
                    		prcTest.EscribirArchivoFormato();
                    		prcTest.impresionFormatojob();
                    		prcTest.cortarFormato();
                    	}else {
                    		// The test document's plain-text path.
                    		prcTest.EscribirArchivo();    
                    	}
                    	//8. Cerrar el Archivo
                    	prcTest.cerrarArchivo();
                    	//9. Imprimir el Archivo
                    	prcTest.imprimirArchivo();
                    	//10. Borrar Archivo
                    	prcTest.borrarArchivo();
                    	
                    	// Sets the result for the test row.
                    	if(prcTest.getImprimio() == 1){
                    		accion = 1;
                    	}else{
                    		accion = 0;
                    	}
                     }
                    else if(lsUrl.indexOf("imprimir_ordenpedido.php") > 0){
                    	//IMPRIMIR ORDEN DE PEDIDO
                    	//0. Instanciamos la clase
                    	prcOrdenPedido = new ProcesaOrdenPedido();
                    	//1. Seteo Nombre Archivo Local
                    	prcOrdenPedido.setNombreArchivoLocal(lsRuta + "\\ordenpedido_" + lsCadena + ".txt");
                    	//2. Seteo la URL del documento
                    	prcOrdenPedido.setRutaVoucherHtml(lsUrl);
                    	//3. Seteo el Nombre del Archivo Html
                    	prcOrdenPedido.setNombreArchivoVoucher(lsRuta + "\\ordenpedido_" + lsCadena+".html");
                    	//4. Seteo el Nombre de la Impresora.
                    	prcOrdenPedido.setNombreImpresora(lsNombreImpresora);                    	                    	
                    	//5. Inicia Archivo
                    	prcOrdenPedido.iniciaArchivoLocal();
                    	//6. Leer URL de Orden de Pedido
                    	prcOrdenPedido.leerUrl();
                    	//7. Validar si la Impresión es Local
                    	if(lsBanderaImpresionOrden.equals("1")){
                    		// Order tickets use their own flag, lsBanderaImpresionOrden, and their
                    		// own size and line length (valor.tamanio_orden and
                    		// valor.longitud_linea). The general font is still used.
                    		String tamanioFuente 		 = lconfiguraciones.getProperty("valor.tamanio_orden");
                    		String cantidadCaracteres 	 = lconfiguraciones.getProperty("valor.longitud_linea");
                    		
                    		prcOrdenPedido.setFuenteLetra(lsFuenteLetra);
                    		prcOrdenPedido.setTamanioLetra(tamanioFuente);
                    		prcOrdenPedido.setCantidadCaracteresDescripcion(cantidadCaracteres);
                    		prcOrdenPedido.EscribirArchivoFormato();
                    		prcOrdenPedido.impresionFormatojob();
                    		prcOrdenPedido.cortarFormato();
                    	}else {
                    		// Chosen when lsBanderaImpresionOrden is not "1", even if
                    		// bandera.impresion is "1".
                    		prcOrdenPedido.EscribirArchivo();
                    	}
                    	//8. Cerrar el Archivo
                    	prcOrdenPedido.cerrarArchivo();
                    	//9. Imprimir el Archivo
                    	prcOrdenPedido.imprimirArchivo();
                    	//10. Borrar Archivo
                    	prcOrdenPedido.borrarArchivo();
                        
                    	// Sets the result for the order-ticket row.
                    	if(prcOrdenPedido.getImprimio() == 1){
                    		accion = 1;
                    	}else{
                    		accion = 0;
                    	}
                    }
                    else if(lsUrl.indexOf("impresion_RetiroFondo.php") > 0){
                    	//IMPRIMIR RETIRO DE FONDO
                    	//0. Instanciamos la clase
                    	prcRetiroFondo = new ProcesaRetiroFondo();
                    	//1. Seteo Nombre Archivo Local
                    	prcRetiroFondo.setNombreArchivoLocal(lsRuta + "\\retirofondo_" + lsCadena + ".txt");
                    	//2. Seteo la URL del documento
                    	prcRetiroFondo.setRutaFondoHtml(lsUrl);
                    	//3. Seteo el Nombre del Archivo Html
                    	prcRetiroFondo.setNombreArchivoFondo(lsRuta + "\\retirofondo_" + lsCadena+".html");
                    	//4. Seteo el Nombre de la Impresora.
                    	prcRetiroFondo.setNombreImpresora(lsNombreImpresora);                    	                    	
                    	//5. Inicia Archivo
                    	prcRetiroFondo.iniciaArchivoLocal();
                    	//6. Leer URL de Retiro de Fondo
                    	prcRetiroFondo.leerUrl();
                    	//Validar si la Impresión es Local
                    	if(lsBanderaImpresion.equals("1")){
                    		// Fund withdrawal uses the general font and size with no width
                    		// setting.
                    		prcRetiroFondo.setFuenteLetra(lsFuenteLetra);
                    		prcRetiroFondo.setTamanioLetra(lsTamanioLetra);
                    		prcRetiroFondo.EscribirArchivoFormato();
                    		prcRetiroFondo.impresionFormatojob();
                    		prcRetiroFondo.cortarFormato();
                    	}else {
                    		// The fund withdrawal's plain-text path.
                    		prcRetiroFondo.EscribirArchivo();
                    	}
                    	//8. Cerrar el Archivo
                    	prcRetiroFondo.cerrarArchivo();
                    	//9. Imprimir el Archivo
                    	prcRetiroFondo.imprimirArchivo();
                    	//10. Borrar Archivo
                    	prcRetiroFondo.borrarArchivo();
                        
                    	// Sets the result for the fund-withdrawal row.
                    	if(prcRetiroFondo.getImprimio() == 1){
                    		accion = 1;
                    	}else{
                    		accion = 0;
                    	}
                    }else if((lsUrl.indexOf("impresion_RetiroEfectivo.php") > 0)&&(lsUrl.indexOf("&tipo=RE") > 0)){
                    	//IMPRIMIR RETIRO DE EFECTIVO
                    	//0. Instanciamos la clase
                    	prcRetiroEfectivo = new ProcesaRetiroEfectivo();
                    	//1. Seteo Nombre Archivo Local
                    	prcRetiroEfectivo.setNombreArchivoLocal(lsRuta + "\\retiroefectivo_" + lsCadena + ".txt");
                    	//2. Seteo la URL del documento
                    	prcRetiroEfectivo.setRutaRetiroEHtml(lsUrl);
                    	//3. Seteo el Nombre del Archivo Html
                    	prcRetiroEfectivo.setNombreArchivoRetiroE(lsRuta + "\\retiroefectivo_" + lsCadena+".html");
                    	//4. Seteo el Nombre de la Impresora.
                    	prcRetiroEfectivo.setNombreImpresora(lsNombreImpresora);                    	                    	
                    	//5. Inicia Archivo
                    	prcRetiroEfectivo.iniciaArchivoLocal();
                    	//6. Leer URL de Retiro de Efectivo
                    	prcRetiroEfectivo.leerUrl();
                    	//Validar si la Impresión es Local
                    	if(lsBanderaImpresion.equals("1")){
                    		// Matches only when the URL holds "&tipo=RE". That marker needs the
                    		// character E right after R, so "&tipo=RFP" URLs fall through to the
                    		// next branch.
                    		prcRetiroEfectivo.setFuenteLetra(lsFuenteLetra);
                    		prcRetiroEfectivo.setTamanioLetra(lsTamanioLetra);
                    		prcRetiroEfectivo.EscribirArchivoFormato();
                    		prcRetiroEfectivo.impresionFormatojob();
                    		prcRetiroEfectivo.cortarFormato();
                    	}else {
                    		// The cash withdrawal's plain-text path.
                    		prcRetiroEfectivo.EscribirArchivo();    
                    	}
                    	//8. Cerrar el Archivo
                    	prcRetiroEfectivo.cerrarArchivo();
                    	//10. Imprimir el Archivo
                    	prcRetiroEfectivo.imprimirArchivo();
                    	//11. Borrar Archivo
                    	prcRetiroEfectivo.borrarArchivo();
                        
                    	// Sets the result for the cash-withdrawal row.
                    	if(prcRetiroEfectivo.getImprimio() == 1){
                    		accion = 1;
                    	}else{
                    		accion = 0;
                    	}
                    }else if((lsUrl.indexOf("impresion_RetiroEfectivo.php") > 0)&&(lsUrl.indexOf("&tipo=RFP") > 0)){
                    	//IMPRIMIR RETIRO FORMA DE PAGO
                    	//0. Instanciamos la clase
                    	prcRetiroFormaPago = new ProcesaRetiroFormaPago();
                    	//1. Seteo Nombre Archivo Local
                    	prcRetiroFormaPago.setNombreArchivoLocal(lsRuta + "\\retirofpago_" + lsCadena + ".txt");
                    	//2. Seteo la URL del documento
                    	prcRetiroFormaPago.setRutaRetiroFHtml(lsUrl);
                    	//3. Seteo el Nombre del Archivo Html
                    	prcRetiroFormaPago.setNombreArchivoRetiroF(lsRuta + "\\retirofpago_" + lsCadena+".html");
                    	//4. Seteo el Nombre de la Impresora.
                    	prcRetiroFormaPago.setNombreImpresora(lsNombreImpresora);                    	                    	
                    	//5. Inicia Archivo
                    	prcRetiroFormaPago.iniciaArchivoLocal();
                    	//6. Leer URL de RetiroF
                    	prcRetiroFormaPago.leerUrl();
                    	//Validar si la Impresión es Local
                    	if(lsBanderaImpresion.equals("1")){
                    		// Payment-method withdrawal shares the impresion_RetiroEfectivo.php
                    		// script with the previous branch and is chosen by "&tipo=RFP".
                    		prcRetiroFormaPago.setFuenteLetra(lsFuenteLetra);
                    		prcRetiroFormaPago.setTamanioLetra(lsTamanioLetra);
                    		prcRetiroFormaPago.EscribirArchivoFormato();
                    		prcRetiroFormaPago.impresionFormatojob();
                    		prcRetiroFormaPago.cortarFormato();
                    	}else {
                    		// The payment-method withdrawal's plain-text path.
                    		prcRetiroFormaPago.EscribirArchivo();
                    	}
                    	//8. Cerrar el Archivo
                    	prcRetiroFormaPago.cerrarArchivo();
                    	//10. Imprimir el Archivo
                    	prcRetiroFormaPago.imprimirArchivo();
                    	//11. Borrar Archivo
                    	prcRetiroFormaPago.borrarArchivo();
                        
                    	// Sets the result for the payment-method withdrawal row.
                    	if(prcRetiroFormaPago.getImprimio() == 1){
                    		accion = 1;
                    	}else{
                    		accion = 0;
                    	}
                    }
                    else if(lsUrl.indexOf("impresion_FindelDia.php") > 0){

                    	//IMPRIMIR FIN DE DIA
                    	//0. Instanciamos la clase
                    	prcFinDia = new ProcesaFinDia();
                    	//1. Seteo Nombre Archivo Local
                    	prcFinDia.setNombreArchivoLocal(lsRuta + "\\findedia_" + lsCadena + ".txt");
                    	//2. Seteo la URL del documento
                    	prcFinDia.setRutaFinDiaHtml(lsUrl);
                    	//3. Seteo el Nombre del Archivo Html
                    	prcFinDia.setNombreArchivoFinDia(lsRuta + "\\findedia_" + lsCadena+".html");
                    	//4. Seteo el Nombre de la Impresora.
                    	prcFinDia.setNombreImpresora(lsNombreImpresora);                    	                    	
                    	//5. Inicia Archivo
                    	prcFinDia.iniciaArchivoLocal();
                    	//6. Leer URL de fin de dia
                    	prcFinDia.leerUrl();
                    	//Validar si la Impresión es Local
                    	if(lsBanderaImpresion.equals("1")){
                    		// The end-of-day report uses the general font and size with no width
                    		// setting.
                    		prcFinDia.setFuenteLetra(lsFuenteLetra);
                    		prcFinDia.setTamanioLetra(lsTamanioLetra);
                    		prcFinDia.EscribirArchivoFormato();
                    		prcFinDia.impresionFormatojob();
                    		prcFinDia.cortarFormato();
                    	}else {
                    	   // The end-of-day report's plain-text path.
                    	   prcFinDia.EscribirArchivo();
                    	}
                    	//8. Cerrar el Archivo
                    	prcFinDia.cerrarArchivo();
                    	//9. Imprimir el Archivo
                    	prcFinDia.imprimirArchivo();
                    	//10. Borrar Archivo
                    	prcFinDia.borrarArchivo();
                        
                    	// Sets the result for the end-of-day row.
                    	if(prcFinDia.getImprimio()==1){
                    		accion = 1;
                    	}else{
                    		accion = 0;
                    	}
                     }else if(lsUrl.indexOf("impresion_Corte_X.php") > 0){

                    	//IMPRIMIR CORTE_X
                    	//0. Instanciamos la clase
                    	prcCorteX = new ProcesarCorteEnX();
                    	//1. Seteo Nombre Archivo Local
                    	prcCorteX.setNombreArchivoLocal(lsRuta + "\\corteX_" + lsCadena + ".txt");
                    	//2. Seteo la URL del documento
                    	prcCorteX.setRutaCorteXHtml(lsUrl);
                    	//3. Seteo el Nombre del Archivo Html
                    	prcCorteX.setNombreArchivoCorteX(lsRuta + "\\corteX_" + lsCadena+".html");
                    	//4. Seteo el Nombre de la Impresora.
                    	prcCorteX.setNombreImpresora(lsNombreImpresora);                    	                    	
                    	//5. Inicia Archivo
                    	prcCorteX.iniciaArchivoLocal();
                    	//6. Leer URL de corte en X
                    	prcCorteX.leerUrl();
                    	//Validar si la Impresión es Local
                    	if(lsBanderaImpresion.equals("1")){
                    		// The X-cut report follows the same formatted sequence as the
                    		// end-of-day report.
                    		prcCorteX.setFuenteLetra(lsFuenteLetra);
                    		prcCorteX.setTamanioLetra(lsTamanioLetra);
                    		prcCorteX.EscribirArchivoFormato();
                    		prcCorteX.impresionFormatojob();
                    		prcCorteX.cortarFormato();
                    	}else {
                    		// The X-cut report's plain-text path.
                    		prcCorteX.EscribirArchivo();
                    	}
                    	//8. Cerrar el Archivo
                    	prcCorteX.cerrarArchivo();
                    	//9. Imprimir el Archivo
                    	prcCorteX.imprimirArchivo();
                    	//10. Borrar Archivo
                    	prcCorteX.borrarArchivo();
                        
                    	// Sets the result for the X-cut row.
                    	if(prcCorteX.getImprimio()==1){
                    		accion = 1;
                    	}else{
                    		accion = 0;
                    	}
                     }else if(lsUrl.indexOf("imprimir_detallecupon.php") > 0){
                    		
                    		//IMPRIMIR DETALLE DE CUPON
                        	//0. Instanciamos la clase
                    		prcDetalleCupon = new ProcesaDetalleCupon();
                        	//1. Seteo Nombre Archivo Local
                    		prcDetalleCupon.setNombreArchivoLocal(lsRuta + "\\cupond_" + lsCadena + ".txt");
                        	//2. Seteo la URL del documento
                    		prcDetalleCupon.setRutaCuponHtml(lsUrl);
                        	//3. Seteo el Nombre del Archivo Html
                    		prcDetalleCupon.setNombreArchivoCupon(lsRuta + "\\cupond_" + lsCadena+".html");
                        	//4. Seteo el Nombre de la Impresora.
                    		prcDetalleCupon.setNombreImpresora(lsNombreImpresora);                    	                    	
                        	//5. Inicia Archivo
                    		prcDetalleCupon.iniciaArchivoLocal();
                        	//6. Leer URL de detalle de cupon
                    		prcDetalleCupon.leerUrl();
                        	//Validar si la Impresión es Local
                        	if(lsBanderaImpresion.equals("1")){
                        		// Coupon detail sends its formatted output through
                        		// impresionFormato, while the other text branches call
                        		// impresionFormatojob.
                        		prcDetalleCupon.setFuenteLetra(lsFuenteLetra);
                        		prcDetalleCupon.setTamanioLetra(lsTamanioLetra);
                        		prcDetalleCupon.setCantidadCaracteresDescripcion(lsCantidadCaracteresDes);
                        		prcDetalleCupon.EscribirArchivoFormato();
                        		prcDetalleCupon.impresionFormato();
                        		prcDetalleCupon.cortarFormato();
                        	}else {
                        		// The coupon detail's plain-text path.
                        		prcDetalleCupon.EscribirArchivo();
                        	}
                        	//8. Cerrar el Archivo
                        	prcDetalleCupon.cerrarArchivo();
                        	//9. Imprimir el Archivo
                        	prcDetalleCupon.imprimirArchivo();
                        	//10. Borrar Archivo
                        	prcDetalleCupon.borrarArchivo();

                        	// Sets the result for the coupon-detail row.
                        	if(prcDetalleCupon.getImprimio() == 1){
                        		accion = 1;
                        	}else{
                        		accion = 0;
                        	}
                      }else if((lsUrl.indexOf("impresion_credito_sin_cupon.php") > 0) && (lsUrl.indexOf("opcionFp=EMPRESA") > 0)){
                    		
                    		//IMPRIMIR CUPONES
                        	//0. Instanciamos la clase
                    		prcCupon = new ProcesaCupones();
                        	//1. Seteo Nombre Archivo Local
                    		prcCupon.setNombreArchivoLocal(lsRuta + "\\cupon_" + lsCadena + ".txt");
                        	//2. Seteo la URL del documento
                    		prcCupon.setRutaCuponHtml(lsUrl);
                        	//3. Seteo el Nombre del Archivo Html
                    		prcCupon.setNombreArchivoCupon(lsRuta + "\\cupon_" + lsCadena+".html");
                        	//4. Seteo el Nombre de la Impresora.
                    		prcCupon.setNombreImpresora(lsNombreImpresora);                    	                    	
                        	//5. Inicia Archivo
                    		prcCupon.iniciaArchivoLocal();
                        	//6. Leer URL de los cupones
                    		prcCupon.leerUrl();
                        	//Validar si la Impresión es Local
                        	if(lsBanderaImpresion.equals("1")){
                        		// Company coupons, matched by opcionFp=EMPRESA, use description
                        		// width like invoices.
                        		prcCupon.setFuenteLetra(lsFuenteLetra);
                        		prcCupon.setTamanioLetra(lsTamanioLetra);
                        		prcCupon.setCantidadCaracteresDescripcion(lsCantidadCaracteresDes);
                        		prcCupon.EscribirArchivoFormato();
                        		prcCupon.impresionFormatojob();
                        		prcCupon.cortarFormato();
                        	}else {
                        		// The company coupon's plain-text path.
                        		prcCupon.EscribirArchivo();
                        	}
                        	//8. Cerrar el Archivo
                        	prcCupon.cerrarArchivo();
                        	//9. Imprimir el Archivo
                        	prcCupon.imprimirArchivo();
                        	//10. Borrar Archivo
                        	prcCupon.borrarArchivo();

                        	// Sets the result for the company-coupon row.
                        	if(prcCupon.getImprimio() == 1){
                        		accion = 1;
                        	}else{
                        		accion = 0;
                        	}
                     } else if(lsUrl.indexOf("impresionCorteCajaDinamico.php") > 0){
                    		
                    		//IMPRIMIR DESASIGNACION DEL CAJERO
                        	//0. Instanciamos la clase
                    		prcCajero = new ProcesaDesasignarCajero();
                        	//1. Seteo Nombre Archivo Local
                    		prcCajero.setNombreArchivoLocal(lsRuta + "\\caja_" + lsCadena + ".txt");
                        	//2. Seteo la URL del documento
                    		prcCajero.setRutaCajeroHtml(lsUrl);
                        	//3. Seteo el Nombre del Archivo Html
                    		prcCajero.setNombreArchivoCajero(lsRuta + "\\caja_" + lsCadena+".html");
                        	//4. Seteo el Nombre de la Impresora.
                    		prcCajero.setNombreImpresora(lsNombreImpresora);                    	                    	
                        	//5. Inicia Archivo
                    		prcCajero.iniciaArchivoLocal();
                        	//6. Leer URL Impresión del Cajero 
                    		prcCajero.leerUrl();
                        	//Validar si la Impresión es Local
                        	if(lsBanderaImpresion.equals("1")){
                        		// impresionCorteCajaDinamico.php rows go to
                        		// ProcesaDesasignarCajero with the general font and size.
                        		prcCajero.setFuenteLetra(lsFuenteLetra);
                        		prcCajero.setTamanioLetra(lsTamanioLetra);
                        		prcCajero.EscribirArchivoFormato();
                        		prcCajero.impresionFormatojob();
                        		prcCajero.cortarFormato();
                        	}else {
                        		// The cashier report's plain-text path.
                        		prcCajero.EscribirArchivo(); 
                        	}
                        	//8. Cerrar el Archivo
                        	prcCajero.cerrarArchivo();
                        	//9. Imprimir el Archivo
                        	prcCajero.imprimirArchivo();
                        	//10. Borrar Archivo
                        	prcCajero.borrarArchivo();

                        	// Sets the result for the cashier-report row.
                        	if(prcCajero.getImprimio() == 1){
                        		accion = 1;
                        	}else{
                        		accion = 0;
                        	}
                         }else if((lsUrl.indexOf("impresion_Promocion.php") > 0) && (lsBanderaImagen.equals("0"))){
                         	// The text promotion branch keeps the local file name in lsArchivo. It
                         	// runs only when bandera.imagen is "0".
                         	lsArchivo = lsRuta + "\\Promocion_" + lsCadena + ".txt";
                        	prcPromoCupones = new ProcesaPromocionCupones();
                    		prcPromoCupones.setNombreArchivoLocal(lsArchivo);
                    		//2. Seteo la URL del documento
                    		prcPromoCupones.setRutaPromocionCupoHtml(lsUrl);
                        	//3. Seteo el Nombre del Archivo Html
                    		prcPromoCupones.setNombreArchivoPromocionCupoHtml(lsRuta + "\\Promocion_" + lsCadena+".html");
                        	//4. Seteo el Nombre de la Impresora PromoCupones.
                    		prcPromoCupones.setNombreImpresora(lsNombreImpresora);                    	                    	
                        	//5. Inicia Archivo
                    		prcPromoCupones.iniciaArchivoLocal();
                    		// Any exception from reading the URL through deleting the file is
                    		// caught here. The file is then closed and deleted, and the row is not
                    		// abandoned. The outcome is still taken from getImprimio below, so the
                    		// row is marked according to what the processor reports.
                    		try{
	                        	//6. Leer URL de los promocupones
	                    		prcPromoCupones.leerUrl();
	                        	//Validar si la Impresión es Local
	                        	if(lsBanderaImpresion.equals("1")){
	                        		prcPromoCupones.setFuenteLetra(lsFuenteLetra);
	                        		prcPromoCupones.setTamanioLetra(lsTamanioLetra);
	                        		prcPromoCupones.setCantidadCaracteresDescripcion(lsCantidadCaracteresDes);
	                        		prcPromoCupones.EscribirArchivoFormato();
	                        		prcPromoCupones.impresionFormatojob();
	                        		prcPromoCupones.cortarFormato();
	                        	}else {
	                        		prcPromoCupones.EscribirArchivo(); 
	                        	}
	                        	//8. Cerrar el Archivo
	                        	prcPromoCupones.cerrarArchivo();
	                        	//9. Imprimir el Archivo
	                        	prcPromoCupones.imprimirArchivo();
	                        	//10. Borrar Archivo
	                        	prcPromoCupones.borrarArchivo();
                    		}catch (Exception ex) {
                    			//8. Cerrar el Archivo
	                        	prcPromoCupones.cerrarArchivo();
	                        	//10. Borrar Archivo
	                        	prcPromoCupones.borrarArchivo();
							}
                        	// Reached on both the success path and the swallowed-exception path of
                        	// the promotion try.
                        	if(prcPromoCupones.getImprimio() == 1){
                        		accion = 1;
                        	}else{
                        		accion = 0;
                        	}
                         }else if((lsUrl.indexOf("impresion_Promocion.php") > 0) && (lsBanderaImagen.equals("1"))){
                         	// The image promotion takes its picture from the database over the
                         	// shared connection instead of reading a URL. The URL only selects
                         	// this branch.
                         	prcImagen = new ProcesaImagen();
                         	prcImagen.setConexion(con);
                         	prcImagen.setNombreArchivoLocal(lsRuta + "\\ImagenImp" + lsCadena + ".txt");
                         	prcImagen.iniciaArchivoLocal();
                    		prcImagen.setLsArchivoImagen(lsRuta + "\\ImagenPromocion" + lsCadena + ".jpg");
                    		// The stream from the database is written to the .jpg path set just
                    		// above before printing, so setLsArchivoImagen must come before
                    		// guardaImagenEnDisco.
                    		arImagen=prcImagen.obtenerImagenEnBD();
                    		prcImagen.guardaImagenEnDisco(arImagen);
                    		prcImagen.setNombreImpresora(lsNombreImpresora);
                            // The image branch calls impresionFormato and cortar unconditionally.
                            // bandera.impresion is not consulted here.
                            prcImagen.impresionFormato();
                            prcImagen.cortar();
                    		prcImagen.cerrarArchivo();
                    		prcImagen.imprimirArchivo();
                    		prcImagen.borrarArchivo();

                    		// Sets the result for the image-promotion row.
                    		if(prcImagen.getImprimio()==1){
                    			accion = 1;
                    		}else{
                    			accion = 0;
                    		}
                         }else if(lsUrl.indexOf("impresion_ingreso_egreso.php") > 0){
                        	 //IMPRIMIR EGRESO DE EFECTIVO
                        	 //Ruta y Nombre Archivo Egreso
                        	 lsArchivo = lsRuta + "\\EgresoTrans_" + lsCadena + ".txt";
                        	 //Instanciamos la clase
                        	 prcEgreso = new ProcesaEgresoTransferencia();
                        	 //Seteo Nombre Archivo Local
                        	 prcEgreso.setNombreArchivoLocal(lsArchivo);
                        	 //Seteo la URL del documento
                        	 prcEgreso.setRutaEgresoHtml(lsUrl);
                        	 //Seteo el Nombre del Archivo Egreso
                        	 prcEgreso.setNombreArchivoEgreso(lsRuta + "\\EgresoTrans" + lsCadena+".html");
                        	 //Seteo el Nombre de la Impresora Egreso.
                        	 prcEgreso.setNombreImpresora(lsNombreImpresora);                    	                    	
                        	 //Inicia Archivo
                        	 prcEgreso.iniciaArchivoLocal();
                        	 // Like the promotion branch, failures from reading through deleting
                        	 // are caught. The file is closed and deleted and the trace is
                        	 // printed. The row's outcome is then taken from getImprimio.
                        	 try{
                        		 //Leer URL de Ingreso Egreso
                        		 prcEgreso.leerUrl();
                        		 //Validar si la Impresión es Local
                        		 if(lsBanderaImpresion.equals("1")){
                        			 prcEgreso.setFuenteLetra(lsFuenteLetra);
                        			 prcEgreso.setTamanioLetra(lsTamanioLetra);
                        			 prcEgreso.EscribirArchivoFormato();
                        			 prcEgreso.impresionFormatojob();
                        			 prcEgreso.cortarFormato();
                        		 }else {
                        			 prcEgreso.EscribirArchivo(); 
                        		 }
                           		//Cerrar el Archivo
                        		prcEgreso.cerrarArchivo();
                            	//Imprimir el Archivo
                            	prcEgreso.imprimirArchivo();
                               	//Borrar Archivo
                            	prcEgreso.borrarArchivo();
                        	 }catch (Exception ex) {
                        		 // Prints the trace before cleanup. The text promotion branch, by
                        		 // contrast, discards its exception without printing.
                        		 ex.printStackTrace();
                        		//8. Cerrar el Archivo
                        		prcEgreso.cerrarArchivo();
                            	//10. Borrar Archivo
                            	prcEgreso.borrarArchivo();
							}
                        	 
                        	// Reached whether or not the egress try threw.
                        	if(prcEgreso.getImprimio() == 1){	
                        		accion = 1;
                        	}else{
                        		accion = 0;
                        	}
                        	
                         }else if(lsUrl.indexOf("imprimir_precuenta.php") > 0){
                        		
                        		//IMPRIMIR PRE-CUENTA
                            	//0. Instanciamos la clase
                        	 	prcPrecuenta = new ProcesaPreCuenta();
                            	//1. Seteo Nombre Archivo Local
                        	 	prcPrecuenta.setNombreArchivoLocal(lsRuta + "\\precuenta_" + lsCadena + ".txt");
                            	//2. Seteo la URL del documento
                        	 	prcPrecuenta.setRutaPreCuentaHtml(lsUrl);
                            	//3. Seteo el Nombre del Archivo 
                        	 	prcPrecuenta.setNombreArchivoPreCuenta(lsRuta + "\\precuenta_" + lsCadena+".html");
                            	//4. Seteo el Nombre de la Impresora Pre-cuenta
                        	 	prcPrecuenta.setNombreImpresora(lsNombreImpresora);                    	                    	
                            	//5. Inicia Archivo
                        	 	prcPrecuenta.iniciaArchivoLocal();
                            	//6. Leer URL de los Pre-cuenta
                        	 	prcPrecuenta.leerUrl();
                            	//Validar si la Impresión es Local
                            	if(lsBanderaImpresion.equals("1")){
                            		// The pre-bill uses the general font, size and description
                            		// width.
                            		prcPrecuenta.setFuenteLetra(lsFuenteLetra);
                            		prcPrecuenta.setTamanioLetra(lsTamanioLetra);
                            		prcPrecuenta.setCantidadCaracteresDescripcion(lsCantidadCaracteresDes);
                            		prcPrecuenta.EscribirArchivoFormato();
                            		prcPrecuenta.impresionFormatojob();
                            		prcPrecuenta.cortarFormato();
                            	}else {
                            		// The pre-bill's plain-text path.
                            		prcPrecuenta.EscribirArchivo();
                            	}
                            	//8. Cerrar el Archivo
                            	prcPrecuenta.cerrarArchivo();
                            	//9. Imprimir el Archivo
                            	prcPrecuenta.imprimirArchivo();
                            	//10. Borrar Archivo
                            	prcPrecuenta.borrarArchivo();

                            	// Sets the result for the pre-bill row.
                            	if(prcPrecuenta.getImprimio() == 1){
                            		accion = 1;
                            	}else{
                            		accion = 0;
                            	}
                      }else if(lsUrl.indexOf("horneadokfc/printComprobante.php") > 0){
                    	  //IMPRIMIR ORDEN DE HORNEADO
                        	//0. Instanciamos la clase
                    		prcOrdenHorneado = new ProcesaOrdenHorneado();
                        	//1. Seteo Nombre Archivo Local
                    		prcOrdenHorneado.setNombreArchivoLocal(lsRuta + "\\ordenpedidoHorneado_" + lsCadena + ".txt");
                        	//2. Seteo la URL del documento
                    		prcOrdenHorneado.setRutaVoucherHtml(lsUrl);
                        	//3. Seteo el Nombre del Archivo Html
                    		prcOrdenHorneado.setNombreArchivoVoucher(lsRuta + "\\ordenpedidoHorneado_" + lsCadena+".html");
                        	//4. Seteo el Nombre de la Impresora.
                    		prcOrdenHorneado.setNombreImpresora(lsNombreImpresora);                    	                    	
                        	//5. Inicia Archivo
                    		prcOrdenHorneado.iniciaArchivoLocal();
                        	//6. Leer URL de Orden de Horneado
                    		prcOrdenHorneado.leerUrl();
                        	//7. Validar si la Impresión es Local
                        	if(lsBanderaImpresion.equals("1")){
                        		// The baking ticket takes the order-ticket size and line length
                        		// but is gated by bandera.impresion, not by
                        		// lsBanderaImpresionOrden.
                        		String tamanioFuente 		 = lconfiguraciones.getProperty("valor.tamanio_orden");
                        		String cantidadCaracteres 	 = lconfiguraciones.getProperty("valor.longitud_linea");
                        		
                        		prcOrdenHorneado.setFuenteLetra(lsFuenteLetra);
                        		prcOrdenHorneado.setTamanioLetra(tamanioFuente);
                        		prcOrdenHorneado.setCantidadCaracteresDescripcion(cantidadCaracteres);
                        		prcOrdenHorneado.EscribirArchivoFormato();
                        		prcOrdenHorneado.impresionFormatojob();
                        		prcOrdenHorneado.cortarFormato();
                        	}else {
                        		// The baking ticket's plain-text path.
                        		prcOrdenHorneado.EscribirArchivo();
                        	}
                        	//8. Cerrar el Archivo
                        	prcOrdenHorneado.cerrarArchivo();
                        	//9. Imprimir el Archivo
                        	prcOrdenHorneado.imprimirArchivo();
                        	//10. Borrar Archivo
                        	prcOrdenHorneado.borrarArchivo();
                            
                        	// Sets the result for the baking-ticket row, the last branch of the
                        	// chain.
                        	if(prcOrdenHorneado.getImprimio() == 1){
                        		accion = 1;
                        	}else{
                        		accion = 0;
                        	}
                     }
                  	
                  	// Every row that reaches this point gets exactly one status update, keyed by
                  	// IDCanalMovimiento. A row with no matching branch also lands on
                  	// query.update_error.
                  	try{                  		
                        if (accion == 1) {
                            l_ps = null;
                            l_ps=con.prepareStatement(lsUpdate);
                            l_ps.setString(1, lsIdCanal);
                            l_ps.executeUpdate();
                        } else {
                        	l_ps = null;
                        	l_ps = con.prepareStatement(lsUpdateError);
                        	l_ps.setString(1, lsIdCanal);
                        	l_ps.executeUpdate();
                        	// Logs the queue identifier of each row marked as an error.
                        	System.out.println("Update Error " + lsIdCanal);
                        }
                    } catch (Exception ex) {
                    	l_ps.close();
                        ex.printStackTrace();
                    } finally {
                        // Closes the per-row update statement so that one statement is not left
                        // open per processed row.
                        if (l_ps != null) {
                            l_ps.close();
                        }
                    }
                }
            } catch (Exception ex) {
            	
            	// Reached when the document query fails or when any row throws out of its branch.
            	// Rows after the failing one are not processed in this pass.
            	System.out.println("\nCerro conexion por Error");
            	// When the queue query itself failed no row was read, so there is no row to mark,
            	// and the statement or the result set is null.
            	if (!lsIdCanal.equals("")) {
					// Marks the row that was being processed when the exception occurred, using
					// its IDCanalMovimiento.
					l_ps = null;
					l_ps = con.prepareStatement(lsUpdateError);
					l_ps.setString(1, lsIdCanal);
					l_ps.executeUpdate();				
					
	                l_ps.close();
            	}
                // Closes the queue statement and result set here, before the trace is printed.
                if (lps_pstmt != null) {
                	lps_pstmt.close();
                }
                if (lrs != null) {
                	lrs.close();
                }
                ex.printStackTrace();
            } finally {
            	
            	// The result set is closed only when the statement exists, since the result set
            	// can only have been created from it.
            	if (lps_pstmt != null) {
            		System.out.println("Cerro Sentencias");
            		lps_pstmt.close();
            		if (lrs != null) {
            			lrs.close();
            		}
                }
            }
            
            // The document queue is finished. The drawer and shutdown queues follow on the same
            // connection.
            System.out.println("Inicio Procesa Cola");
			
			//Buscar comando de apertura de cajón
			String sqlLsComandoCajon = lconfiguraciones.getProperty("query.cmdAbrirCajon");
			// Ends up holding the cco_valor of the last row returned by query.cmdAbrirCajon. It
			// stays empty if that query returns no rows.
			String lsComandos = "";
			try{
				// This query binds no parameters.
				lps_pstmt = con.prepareStatement(sqlLsComandoCajon);			
				lrs = lps_pstmt.executeQuery();
					
				while(lrs.next()) {				
					lsComandos = lrs.getString("cco_valor");
				}				
			}catch(Exception ex){				
				// Closes the statement and result set before printing the failure. The pass then
				// continues to the drawer queue with whatever lsComandos holds.
				lps_pstmt.close();
				lrs.close();
				ex.printStackTrace();				
			}finally {
				// Runs after both the normal path and the catch.
				if(lps_pstmt!=null) {
					lps_pstmt.close();
					lrs.close();
				}
			}
			
			//Procesa Cola de Peticiones
			String sqlProcesaCola = lconfiguraciones.getProperty("query.infoCanalMovimiento");
			// Holds the current row's imp_id so that the catch blocks below can mark the same row
			// as an error.
			String lsIdCanalMovimiento = "";
			//---Imprime Aperturas de Cajón.
			try{
				// query.infoCanalMovimiento takes the station IP, "41" and a third code. The code
				// "100" selects the rows handled here by printAperturaCajon; the same query with
				// "900" later selects the shutdown rows.
				lps_pstmt = con.prepareStatement(sqlProcesaCola);
				
				lps_pstmt.setString(1, lsIpPOS);
				lps_pstmt.setString(2,"41");
				lps_pstmt.setString(3, "100");
				
				lrs = lps_pstmt.executeQuery();
					
				// Each drawer row names its printer, stripped of quotes like document printers. It
				// has no fallback to nombre.impresora.
				while(lrs.next()) {				
					lsIdCanalMovimiento = lrs.getString("imp_id");
					lsNombreImpresora = lrs.getString("imp_impresora");
					lsNombreImpresora = lsNombreImpresora.replace("\"", "");
					// Sends the raw command bytes to the named printer. A return of 1 marks the
					// row done; 0 means the printer was not found or the job failed.
					accion = ServicioImpresion.printAperturaCajon(lsComandos,lsNombreImpresora);
					try{                  		
	                    // Uses the same update statements as the document queue, keyed by imp_id.
	                    if (accion == 1) {
	                        l_ps = null;
	                        l_ps=con.prepareStatement(lsUpdate);
	                        l_ps.setString(1, lsIdCanalMovimiento);
	                        l_ps.executeUpdate();
	                    }else {
	                    	l_ps = null;
	                        l_ps=con.prepareStatement(lsUpdateError);
	                        l_ps.setString(1, lsIdCanalMovimiento);
	                        l_ps.executeUpdate();
	                    }
	                } catch (Exception ex) {
	                	// On any failure while marking, the row is marked with query.update_error
	                	// through a fresh statement, and the loop goes on with the next drawer
	                	// row.
	                	l_ps = null;
                        l_ps=con.prepareStatement(lsUpdateError);
                        l_ps.setString(1, lsIdCanalMovimiento);
                        l_ps.executeUpdate();
	                	l_ps.close();
	                    ex.printStackTrace();
	                } finally {
	                    if (l_ps != null) {
	                        l_ps.close();
	                    }
	                }
				}				
			}catch(Exception ex){
				// A failure of the drawer query or loop marks the last imp_id seen, closes the
				// handles and continues to the shutdown queue.
				l_ps = null;
                l_ps=con.prepareStatement(lsUpdateError);
                l_ps.setString(1, lsIdCanalMovimiento);
                l_ps.executeUpdate();
				l_ps.close();
				lps_pstmt.close();
				lrs.close();
				ex.printStackTrace();				
			}finally {
				// Runs after both the normal path and the catch.
				if(lps_pstmt!=null) {
					lps_pstmt.close();
					lrs.close();
				}
			}
			//---Apagado de PC
			try{
				// The same query bound with "900" returns the shutdown requests for this station.
				lps_pstmt = con.prepareStatement(sqlProcesaCola);
				
				lps_pstmt.setString(1, lsIpPOS);
				lps_pstmt.setString(2,"41");
				lps_pstmt.setString(3, "900");
				
				lrs = lps_pstmt.executeQuery();
					
				while(lrs.next()) {
				
					try{
							// The row is marked done before ApagarPC runs, so its status change is
							// written before the shutdown command starts.
							lsIdCanalMovimiento = lrs.getString("imp_id");						
							
							l_ps = null;
	                        l_ps=con.prepareStatement(lsUpdate);
	                        l_ps.setString(1, lsIdCanalMovimiento);
	                        l_ps.executeUpdate();
	                        ServicioImpresion.ApagarPC();
					}catch (Exception ex) {
						// The row is marked as an error and the exception is rethrown. The outer
						// catch then marks the same imp_id once more and stops the shutdown loop.
						l_ps = null;
                        l_ps=con.prepareStatement(lsUpdateError);
                        l_ps.setString(1, lsIdCanalMovimiento);
                        l_ps.executeUpdate();
                        l_ps.close();
						throw ex;
					} finally {
						if(l_ps != null) {
							l_ps.close();
						}
					}
				}				
			}catch(Exception ex){
				// A failure of the shutdown query or loop marks the last imp_id seen, closes the
				// handles and prints the trace.
				l_ps = null;
                l_ps=con.prepareStatement(lsUpdateError);
                l_ps.setString(1, lsIdCanalMovimiento);
                l_ps.executeUpdate();
				l_ps.close();
				lps_pstmt.close();
				lrs.close();
				ex.printStackTrace();				
			}finally {
				// Runs after both the normal path and the catch.
				if(lps_pstmt!=null) {
					lps_pstmt.close();
					lrs.close();
				}
			}
			System.out.println("Fin Procesa Cola");
            // Closes the shared connection only at the end of a pass. An exception that escapes
            // before this point goes straight to the Throwable catch, which does not reach this
            // call.
            lServicioConexion.cerrarConexion();
            lServicioConexion = null;
            System.out.println("\nCerro Conexion Nativa");
         } catch (Throwable e) {
        	 // Last-resort handler for the whole pass. It prints the failure and returns normally.
        	 e.printStackTrace();
        }
	}
	
	//Metodo que imprime comando para abrir el cajón
	public static int printAperturaCajon(String psComandos,String psNombreImpresora) throws IOException {
		
		// psComandos is a comma-separated list of decimal character codes. For example, "65,66"
		// produces the characters with codes 65 and 66, giving the string "AB". A non-numeric
		// entry makes Integer.parseInt throw NumberFormatException, which leaves the method
		// because only PrintException is caught.
		String contentTicket = "";
		String [] arreglo = psComandos.split(",");
		int idImpresora = -1;
		
		// The lookup filter ends up holding only ColorSupported.NOT_SUPPORTED. The printer itself
		// is picked by name in the loop below.
		HashAttributeSet aset = new HashAttributeSet();
        aset.add(new PrinterName(psNombreImpresora, null));
        aset = new HashAttributeSet();
        aset.add(ColorSupported.NOT_SUPPORTED);

        // Asks the Java Print Service for every service that accepts an auto-sensed input stream
        // and matches the attribute set.
        PrintService[] services = PrintServiceLookup.lookupPrintServices(DocFlavor.INPUT_STREAM.AUTOSENSE, aset);
        
        for(int i=0;i<arreglo.length;i++) {
        	contentTicket += (char)Integer.parseInt(arreglo[i]);
        }
        
        // getBytes uses the platform default charset. Codes up to 127 map to one byte each, so
        // "AB" becomes the two bytes 65 and 66.
        byte[] bytes = contentTicket.getBytes();
        DocFlavor flavor = DocFlavor.BYTE_ARRAY.AUTOSENSE;
        Doc doc = new SimpleDoc(bytes, flavor, null);
        DocPrintJob job = null;

        // Stays 0 unless a print job is submitted without a PrintException.
        int imprimio = 0;
        //Buscar índice de la impresora
        for(int x = 0; x < services.length; x++){
        	 // Names are compared ignoring case. If several services match, the loop keeps the
        	 // last matching index.
        	 if(services[x].getName().compareToIgnoreCase(psNombreImpresora)==0){
        		 idImpresora = x;
        	 } 
        }
            
        // No job is created when no service name matched, and 0 is returned.
        if (services != null && idImpresora >= 0) {
            try {
            	job = services[idImpresora].createPrintJob();
                job.print(doc, new HashPrintRequestAttributeSet());
                // Set once job.print returns. This means the job was handed to the print service,
                // not that paper came out.
                imprimio = 1;
            } catch (PrintException ex) {
                ex.printStackTrace();
            }
        }
		return imprimio;
	}
	
	public static void ApagarPC() {
		// Issues the Windows shutdown command, forced, with a one-second delay. exec returns
		// without waiting for the process, and only a failure to start the command is caught and
		// printed.
		String cmd = "shutdown -s -f -t 1";
		try {
			Runtime.getRuntime().exec(cmd);
		}catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does not return until bandera.impresion reads "1". The properties are fetched again from a
	 * new Configuraciones on every iteration, so a change is seen on the next pass of the loop.
	 * The key must be present, since equals is called on the value directly.
	 */
	public static void PruebaDespacho() throws InterruptedException {
		
		boolean valor = true;
		for(int i=0;i<10000000;i++) {
			
		}
		while(valor) {
			Properties lconfiguraciones = new Configuraciones().getPropiedades();
			if(lconfiguraciones.getProperty("bandera.impresion").equals("1")) {
				valor=false;
			}
		}
	}
}
