/*
 * Builds an XML document for one invoice or credit note from database rows and writes it to a
 * UTF-8 file. A caller first sets the connection and document number, then calls iniciaArchivo,
 * which loads the query properties and opens the file. crearXml and insertarMovimientosFactXml
 * read those properties, so both depend on iniciaArchivo having run. crearXml walks a fixed list
 * of tables, builds each table's select list from a column-name query, runs that table's
 * configured query for the document number, writes the rows as elements and closes the file,
 * whether it finishes or fails.
 */
package com.norvoto.kfc.despachador;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/*
 * PROCESA_XML clase utilizada para generar los documentos XML (facturas y notas de credito).
 */
public class ProcesaXML {
	
	/**
	 * Document number, bound as the query parameter for every table and used in the output file
	 * name.
	 */
	private String numeroFactura;
	private String ipEstacion;
	/**
	 * Full output path, set by iniciaArchivo.
	 */
	private String nombreArchivo = "";
	private OutputStreamWriter fichero;
	private PrintWriter pw;
	private Connection lConexion;
	/**
	 * Stays null until iniciaArchivo loads it; the other query methods dereference it.
	 */
	private Properties configuracionQueries;
	
	
	
	public void setlConexion(Connection NewConexion)
	{		
		this.lConexion = NewConexion;		
	}
	
	public String getIpEstacion() {
		return ipEstacion;
	}

	public void setIpEstacion(String ipEstacion) {
		this.ipEstacion = ipEstacion;
	}
	
	public String getNombreArchivo() {
		return nombreArchivo;
	}

	public void setNombreArchivo(String nombreArchivo) {
		this.nombreArchivo = nombreArchivo;
	}

	/**
	 * With ruta.directorio "R", carpeta.xml "X", type "F" and number "N", the file is
	 * R//X//Factura_N.xml. Any other type gives NotaCredito_N.xml. An existing file with that name
	 * is overwritten.
	 */
	public void iniciaArchivo(String psTipoDocumento) throws IOException{
		
		configuracionQueries = new Configuraciones().getPropiedades();
		String lsRuta = configuracionQueries.getProperty("ruta.directorio");
		String lsCarpeta = configuracionQueries.getProperty("carpeta.xml");
		
		if(psTipoDocumento.equals("F")){
			this.nombreArchivo = lsRuta + "//" + lsCarpeta + "//Factura_" + numeroFactura + ".xml";
		}else{
			this.nombreArchivo = lsRuta + "//" + lsCarpeta + "//NotaCredito_" + numeroFactura + ".xml";
		}			
		// En UTF-8, como declara la cabecera del XML
		fichero = new OutputStreamWriter(new FileOutputStream(nombreArchivo), StandardCharsets.UTF_8);
		// Output is buffered until pw is closed, which crearXml does on both the success path and
		// the error path.
		pw = new PrintWriter(fichero);
	}
	
	/**
	 * Only valid after iniciaArchivo, since pw is null before then.
	 */
	public void escribir(String pscadena){ 
		pw.write(pscadena);
	}
	
	public String getNumeroFactura() {
		return numeroFactura;
	}

	public void setNumeroFactura(String numeroFactura) {
		this.numeroFactura = numeroFactura;
	}	
	
/**
 * The type "F" picks the Factura root and the F-suffixed queries; any other value picks
 * Nota_Credito and its suffixed keys. Credit-note tables are still visited for invoices and
 * invoice tables for credit notes, and each writes whatever its configured query returns.
 */
public void crearXml(String psTipoDocumento) throws SQLException
	{
		String lsQueryColumnasTablas = configuracionQueries.getProperty("query.ColumnasTabla");
		
		String cadena = null;
		String tagRemplazado = "";
		String sqlQueryGenerico = null;
		
		// The order of this list is the order of the elements in the output file.
		List<String> tablas = new ArrayList<String>();
		tablas.add("Periodo");
		tablas.add("Control_Estacion");
		tablas.add("Cabecera_Factura");
		tablas.add("Cliente");
		tablas.add("Detalle_Factura");
		tablas.add("Cabecera_Nota_Credito");
		tablas.add("Detalle_Nota_Credito");
		
		tablas.add("Secuencia");
		tablas.add("Secuencia_Facturacion");
		tablas.add("Formapago_Factura");
		tablas.add("SWT_Respuesta_Autorizacion");
	
		escribir("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		if(psTipoDocumento.equals("F")){
			escribir("<Factura>\n");
		}
		else{ escribir("<Nota_Credito>\n");}
		 
		try 
		{
			// For example, Cliente with type "F" reads query.ClienteF. The two payment and
			// authorization tables use one unsuffixed key for both types. A missing key leaves the
			// query null, and the replaceAll below then throws into the catch.
			for (String tabla : tablas)
			{	
				//ASIGNA LA QUERY GENERICO SEGUN SU NOMBRE
				if(tabla.equals("Periodo"))
					sqlQueryGenerico = configuracionQueries.getProperty("query.Periodo" + psTipoDocumento);

				if(tabla.equals("Control_Estacion"))
					sqlQueryGenerico = configuracionQueries.getProperty("query.ControlEstacion" + psTipoDocumento);
			
				if(tabla.equals("Cabecera_Factura"))
					sqlQueryGenerico = configuracionQueries.getProperty("query.Cabecera_Factura" + psTipoDocumento);
				
				if(tabla.equals("Cliente"))
					sqlQueryGenerico = configuracionQueries.getProperty("query.Cliente" + psTipoDocumento);
				
				if(tabla.equals("Detalle_Factura"))
					sqlQueryGenerico = configuracionQueries.getProperty("query.Detalle_Factura" + psTipoDocumento);
				
				if(tabla.equals("Cabecera_Nota_Credito"))
					sqlQueryGenerico = configuracionQueries.getProperty("query.Cabecera_Nota_Credito" + psTipoDocumento);
								
				if(tabla.equals("Detalle_Nota_Credito"))
					sqlQueryGenerico = configuracionQueries.getProperty("query.Detalle_Nota_Credito" + psTipoDocumento);
				
				if(tabla.equals("Secuencia"))
					sqlQueryGenerico = configuracionQueries.getProperty("query.Secuencia" + psTipoDocumento);
				
				if(tabla.equals("Secuencia_Facturacion"))
					sqlQueryGenerico = configuracionQueries.getProperty("query.Secuencia_Facturacion" + psTipoDocumento);
				
				if(tabla.equals("Formapago_Factura"))
					sqlQueryGenerico = configuracionQueries.getProperty("query.Formapago_Factura");
				
				if(tabla.equals("SWT_Respuesta_Autorizacion"))
					sqlQueryGenerico = configuracionQueries.getProperty("query.SWT_Respuesta_Autorizacion");
				
				PreparedStatement lps_pstmt  = null;
				ResultSet lrs = null;
				
				//OBTIENE EL NOMBRE DE LOS CAMPOS DE CADA UNA DE LAS TABLAS
				lps_pstmt = this.lConexion.prepareStatement(lsQueryColumnasTablas);
				// The column query receives the table name and returns one campo row per column.
				// These pieces are joined in row order.
				lps_pstmt.setString(1,tabla);
				lrs = lps_pstmt.executeQuery();
				cadena = "";
				while(lrs.next())
				{	
					cadena = cadena + lrs.getString("campo");				
				}
				lrs.close();
				lps_pstmt.close();
				
				//QUITA EL ULTIMO CARACTER Y ENVUELVE LOS CAMPOS EN UN CONCAT
				cadena = cadena.substring(0,cadena.length() - 1);
				// If the pieces are "a," and "b,", the joined text "a,b," loses its last character
				// and becomes "concat(a,b) ". This expression replaces every "!" in the table
				// query. If the column query returns no rows, substring(0, -1) throws.
				cadena = "concat(" + cadena + ") ";
				
				//PARSEA LA QUERY GENERICO REEMPLAZANDO EL CARACTER "!" POR LA CADENA
				sqlQueryGenerico = sqlQueryGenerico.replaceAll("!", cadena);
		
				//OBTIENE EL RESULSET DE LOS CAMPOS DE CADA UNA DE LAS TABLAS Y LO PARSEA A FORMATO XML.
				if(tabla.equals("Secuencia_Facturacion"))
				{
					// This query takes the document number in two parameters; every other table
					// query takes it in one.
					lps_pstmt = this.lConexion.prepareStatement(sqlQueryGenerico);
					lps_pstmt.setString(1, this.numeroFactura);
					lps_pstmt.setString(2, this.numeroFactura);
				}else
				{
					lps_pstmt = this.lConexion.prepareStatement(sqlQueryGenerico);
					lps_pstmt.setString(1, this.numeroFactura);					
				}					
				
				// escribe una tag padre para los detalles, secuencias, formas de pago y autorizacion
				if(tabla.equals("Detalle_Factura")){
					escribir("<Detalles>\n");
				}else if (tabla.equals("Detalle_Nota_Credito")){
					escribir("<DetallesNC>\n");
				}
				else if (tabla.equals("Detalle_Nota_Credito") && psTipoDocumento.equals("N")){
					escribir("<DetallesF>\n");
				}else if(tabla.equals("Secuencia"))
				{
					escribir("<Secuencias>\n");
				}else if(tabla.equals("Secuencia_Facturacion"))
				{
					escribir("<SecuenciasFactura>\n");
				}else if(tabla.equals("Formapago_Factura")){
					escribir("<FormasPago>\n");
          }else if(tabla.equals("SWT_Respuesta_Autorizacion")){
            escribir("<Autorizacion_Tarjeta>\n");
				}
				
				// For the single-element tables, every result row's text is appended inside one
				// element named after the table.
				lrs = lps_pstmt.executeQuery();
				tagRemplazado = "";
				
				// CREA LA TAG PRINCIPAL PARA LOS SGTES TABLAS.
				if(!tabla.equals("Secuencia") && !tabla.equals("Secuencia_Facturacion") && !tabla.equals("Detalle_Factura") && !tabla.equals("Detalle_Nota_Credito")&& !tabla.equals("Formapago_Factura") && !tabla.equals("SWT_Respuesta_Autorizacion"))
				{
					tagRemplazado = "<" + tabla + ">" ;
				}	
	
				// FORMATEA EL NOMBRE DE LOS TAGS SEGUN SU NOMBRE DE LA TABLA Y LOS
				// CAMPOS.
				//SI LA TABLA ES SECUENCIAS, DETALLE, FORMAS DE PAGO O AUTORIZACION CADA REGISTRO VA EN SU PROPIO ELEMENTO.
				while (lrs.next())
				{
					// In grouped tables (detail, sequence, payment and authorization), each row
					// gets its own element named after the table, inside the wrapper written
					// earlier.
					if(!tabla.equals("Secuencia") && !tabla.equals("Secuencia_Facturacion")  && !tabla.equals("Detalle_Factura") && !tabla.equals("Detalle_Nota_Credito") && !tabla.equals("Formapago_Factura") && !tabla.equals("SWT_Respuesta_Autorizacion"))
					{
						tagRemplazado +=  "\n" + lrs.getString("campo");
					}else
					{
						tagRemplazado +=  "\n" + "<"+ tabla + ">" +  "\n" +lrs.getString("campo") + "\n </" + tabla + ">\n"; 
					}
			    }
				lrs.close();
				lps_pstmt.close();
				// cierra la tag principal.
				if(!tabla.equals("Secuencia") && !tabla.equals("Secuencia_Facturacion")  && !tabla.equals("Detalle_Factura") && !tabla.equals("Detalle_Nota_Credito") && !tabla.equals("Formapago_Factura") && !tabla.equals("SWT_Respuesta_Autorizacion"))
				{
					tagRemplazado += "\n </" + tabla + ">\n";				
				}
				
				// A null concat result is appended by Java as the text "null", and this replace
				// strips every such occurrence before writing.
				tagRemplazado = tagRemplazado.replaceAll("null", "");
				
				// Each table's fragment is built fully in memory and written in one call.
				escribir(tagRemplazado);
				
				if(tabla.equals("Detalle_Factura"))
				{
					escribir("</Detalles>\n");
				}else if(tabla.equals("Detalle_Nota_Credito"))
				{
					escribir("</DetallesNC>\n");
				}
				else if(tabla.equals("Detalle_Nota_Credito") && psTipoDocumento.equals("N"))
				{
					escribir("</DetallesF>\n");
				}else if (tabla.equals("Secuencia"))
				{
					escribir("</Secuencias>\n");
				}else if(tabla.equals("Secuencia_Facturacion"))
				{
					escribir("</SecuenciasFactura>\n");
				}
				else if(tabla.equals("Formapago_Factura"))
				{
					escribir("</FormasPago>\n");
        }
          else if(tabla.equals("SWT_Respuesta_Autorizacion"))
          {
            escribir("</Autorizacion_Tarjeta>\n");
          }
			}
		
			// The invoice root is closed without a trailing newline, while the credit-note root
			// gets one.
			if(psTipoDocumento.equals("F")){
				escribir("</Factura>");
			}
			else {escribir("</Nota_Credito>\n");}	
			
			// Closing here flushes the buffered document to disk. A later escribir on this
			// instance writes nothing to the file.
			pw.close();
			
		} catch (Exception e) {
			
			// Every exception, including a missing query property, is printed, the partial file is
			// closed and the exception goes back to the caller, which marks the row with the error.
			e.printStackTrace();
			// On failure the file keeps whatever was written before the exception.
			pw.close();
			throw e;
		}			
	
	}

/**
 * Binds ip, numeroFactura, estado and generado_pos, in that order, to the four placeholders of
 * query.Insertar_xml, and runs the statement as an update. The statement is not closed if
 * executeUpdate throws.
 */
public void insertarMovimientosFactXml(String ip, String numeroFactura,	String estado, String fecha, String generado_pos) throws SQLException {
		
		String sqlInsertaXml = configuracionQueries.getProperty("query.Insertar_xml");
		PreparedStatement lps_pstmt  = null;
		
		lps_pstmt = this.lConexion.prepareStatement(sqlInsertaXml);
		lps_pstmt.setString(1, ip);
		lps_pstmt.setString(2, numeroFactura);
		lps_pstmt.setString(3, estado);
		lps_pstmt.setString(4, generado_pos);
			
		lps_pstmt.executeUpdate();
			
		lps_pstmt.close();
	}

}
