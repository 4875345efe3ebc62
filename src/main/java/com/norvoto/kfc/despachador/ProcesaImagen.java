/*
 * Fetches an image blob from a database, saves it to disk, and prints either that image or a
 * locally written ticket file on a printer found by name. Configuration properties supply the
 * image query and the placement values for the printed page. A typical flow sets the connection,
 * file paths and printer name, then calls obtenerImagenEnBD, guardaImagenEnDisco, and
 * impresionFormato or imprimirArchivo. imprimio records whether the last named-printer call handed
 * a job to a print service. The static PrintWriter is shared by every instance, so
 * iniciaArchivoLocal must run before cortar, and cerrarArchivo closes only the FileWriter behind
 * it.
 */
package com.norvoto.kfc.despachador;

import com.norvoto.kfc.despachador.formateado.IntroPageImagen;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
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

public class ProcesaImagen
{
	private Properties lconfiguraciones;
	private String lsArchivoImagen;
	/**
	 * Set to 1 only after a print call returns without an exception, and reset to 0 at the start
	 * of each named-printer attempt.
	 */
	private int imprimio;
	private String nombreImpresora;
	private String lQuery;
	private String nombreArchivoLocal;
	/**
	 * Static so that the static cortar can write to the file opened by the latest
	 * iniciaArchivoLocal on any instance; it is null until then, and cortar would throw
	 * NullPointerException.
	 */
	private static PrintWriter pw = null;
	private FileWriter fichero = null;
	/**
	 * AUTOSENSE lets the print service detect the data format itself.
	 */
	public static DocFlavor AUTO = DocFlavor.INPUT_STREAM.AUTOSENSE;
	private Connection conexion;
		
	public void iniciaArchivoLocal () throws IOException
	{	
		// FileWriter truncates any existing file at this path.
		fichero = new FileWriter(nombreArchivoLocal);
		pw = new PrintWriter(fichero);
	}
	public void cerrarArchivo() throws IOException
	{
		fichero.close();
	}
	public static void cortar()
	{
		// Four empty lines are written before the two-character ESC_CUT_PAPER sequence, and write
		// adds no line end after it.
		char[] ESC_CUT_PAPER = { 0x1B , 'm'};
		pw.println("");
		pw.println("");
		pw.println("");
		pw.println("");
		pw.write(ESC_CUT_PAPER);
	}
	public String getNombreArchivoLocal() 
	{
		return nombreArchivoLocal;
	}
	public void setNombreArchivoLocal(String nombreArchivoLocal)
	{
		this.nombreArchivoLocal = nombreArchivoLocal;
	}	
	public String getlQuery()
	{
		return lQuery;
	}
	public void setlQuery(String lQuery)
	{
		this.lQuery = lQuery;
	}
	public int getImprimio()
	{
		return imprimio;
	}
	public void setImprimio(int imprimio)
	{
		this.imprimio = imprimio;
	}
	public String getNombreImpresora() 
	{
		return nombreImpresora;
	}
	
	public void setNombreImpresora(String nombreImpresora) 
	{
		this.nombreImpresora = nombreImpresora;
	}
		
	public Connection getConexion()
	{
		return conexion;
	}
	public void setConexion(Connection conexion)
	{
		this.conexion = conexion;
	}
	public String getLsArchivoImagen()
	{
		return lsArchivoImagen;
	}
	public void setLsArchivoImagen(String lsArchivo)
	{
		this.lsArchivoImagen = lsArchivo;
	}
	
	/**
	 * Sends the image file to the default print service as JPEG; a missing file throws before the
	 * try, and the finally closes the stream even when printing fails.
	 */
	public void ImprimirArchivo() throws FileNotFoundException
	{
		InputStream  fileInputStream = new FileInputStream(lsArchivoImagen);
		try 
		{
			PrintService ps = PrintServiceLookup.lookupDefaultPrintService();
			DocPrintJob docPrintJob = ps.createPrintJob();
			SimpleDoc doc = new SimpleDoc(fileInputStream , DocFlavor.INPUT_STREAM.JPEG , null);
			docPrintJob.print(doc , new HashPrintRequestAttributeSet());
			fileInputStream.close();
		} 
		catch (PrintException ex) 
		{				
			ex.printStackTrace();
		} 
		catch (IOException ex)
		{				
			ex.printStackTrace();
		}
		finally
		{
			try 
			{
				fileInputStream.close();
			} 
			catch (IOException ex) 
			{				
				ex.printStackTrace();
			}
		}
	}
		

// imprime el ticket	
	public void imprimirArchivo() throws PrinterException, PrintException, IOException 
	{	        
	   	  // A missing ticket file is only printed as a stack trace here, leaving fis null for the
	   	  // check below.
	   	  FileInputStream fis = null;
	      try
	      {
	        fis = new FileInputStream(nombreArchivoLocal);
	      } 
	      catch (FileNotFoundException e) 
	      {
	        e.printStackTrace();
	      }
	     // A missing file sets imprimio to 0 and returns, so no earlier value is kept.
	     if (fis == null) {
	     	imprimio = 0;
	     	return;
	     }
	     int idImpresora = -1;
	  	
	     Doc document = new SimpleDoc(fis, AUTO, null);
	     HashAttributeSet attributeSet = new HashAttributeSet();
	     attributeSet.add(new PrinterName(nombreImpresora, null));
	     // The set is replaced, so the lookup filters only on ColorSupported.NOT_SUPPORTED and the
	     // printer name is matched by the loop instead.
	     attributeSet = new HashAttributeSet();
	     attributeSet.add(ColorSupported.NOT_SUPPORTED);
	     PrintService services[] = PrintServiceLookup.lookupPrintServices(AUTO, attributeSet);
	     imprimio = 0;
	  	    
	  	    
	     // Keeps the last matching index, ignoring case; with services named TICKET and ticket and
	     // nombreImpresora Ticket, idImpresora ends as 1.
	     for(int x =0; x < services.length; x++)
	     {
	       if (services[x].getName().compareToIgnoreCase(nombreImpresora) == 0 )
	       {
	  	     idImpresora = x;
	       }
	     }
	     // With no match, nothing is printed and imprimio stays 0; a print exception is caught and
	     // also leaves it 0.
	     if (services != null && idImpresora >= 0) 
	     {
	    	 DocPrintJob printJob = services[idImpresora].createPrintJob();
	  	   try 
	  	   {
	  		   printJob.print(document, new HashPrintRequestAttributeSet());
	  		   imprimio = 1;
	  	   } 
	  	   catch (Exception e) 
	  	   {
	  		   e.printStackTrace();
	  	   }	
	         }
	     // Reached whether or not a printer matched.
	     fis.close();
	   }
	   
	  
	
	/**
	 * Returns 1 if either file was deleted and 0 if neither was; a missing ticket file with a
	 * deleted image still gives 1.
	 */
	public int borrarArchivo()
	{
		File fichero = new File (nombreArchivoLocal);
		int valor=0;
		if (fichero.delete())
			valor = 1;
		fichero = new File (lsArchivoImagen);
		if (fichero.delete())
			valor = 1;
		return valor;
	}
	/**
	 * Runs the query.imagen property and returns the binary stream of the imagen column of the
	 * first row; no rows or any exception gives null.
	 */
	public InputStream obtenerImagenEnBD() throws SQLException
	{
		ResultSet rs = null;
		java.sql.PreparedStatement pstmt = null;
		String sentenciaSQL;
		Configuraciones configuracion = new Configuraciones();
		lconfiguraciones = configuracion.getPropiedades();
		sentenciaSQL = lconfiguraciones.getProperty("query.imagen");
		try
		{
			pstmt = conexion.prepareStatement(sentenciaSQL);
			rs = pstmt.executeQuery();
			if(rs.next())
			{
				Blob campo = rs.getBlob("imagen");
				pstmt.close();
				
           // Se devuelve el campo blob.
           return campo.getBinaryStream();
			}
			
       // Si se ha producido alguna excepción se imprime el mensaje de error.
			}
			catch (Exception e)
			{
				System.err.println("Error al acceder al registro: " +
				e.getMessage());
			}
		 // Se cierran los recursos.
	    finally
	    {
	    	if (pstmt != null) {pstmt.close();}
	    }
		return null;
	}
		
	/**
	 * Copies the stream into lsArchivoImagen in 8096-byte chunks until read returns 0 or -1; a
	 * null stream or I/O error ends in the catch, which only prints the message.
	 */
	public void guardaImagenEnDisco(InputStream imagenBuffer)
	{
		try 
		{
			File fichero = new File(lsArchivoImagen);
		    BufferedInputStream in = new BufferedInputStream(imagenBuffer);
		    BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(fichero));
		    byte[] bytes = new byte[8096];
		    int len = 0;
		    while((len=in.read(bytes))>0)
		    {
		        out.write(bytes, 0, len);
		    }
		    out.flush();
		    out.close();
		    in.close();
		} 
		catch ( Exception e ) 
		{
			System.out.println("Error al escribir en disco " + e.getMessage());
		}
	}
	   

// imprime la imagen
	
public void impresionFormato() throws Exception
{
     // The four parametro properties are parsed with parseInt, so a missing or non-numeric value
     // throws NumberFormatException out of this method before imprimio is reset.
     int idImpresora = -1;
		Configuraciones configuracion = new Configuraciones();
		lconfiguraciones = configuracion.getPropiedades();
	     PrinterJob printJob = PrinterJob.getPrinterJob();
	     Book book = new Book();
	     IntroPageImagen pagina = new IntroPageImagen();
	     pagina.setRutaArchivo(lsArchivoImagen);
	     pagina.setFila(Integer.parseInt(lconfiguraciones.getProperty("parametro.fila")));
	     pagina.setColummna(Integer.parseInt(lconfiguraciones.getProperty("parametro.columna")));
	     pagina.setAlto(Integer.parseInt(lconfiguraciones.getProperty("parametro.alto")));
	     pagina.setAncho(Integer.parseInt(lconfiguraciones.getProperty("parametro.ancho")));
	          
	     // The book holds a single page drawn by IntroPageImagen using the widened page format
	     // below.
	     book.append(pagina, getMinimumMarginPageFormat(printJob) );
	     printJob.setPageable(book);
	        // Proceso de impresion
	     PrintService services[] = PrintServiceLookup.lookupPrintServices(null, null);
	     HashAttributeSet aset = new HashAttributeSet();
	     // Both arrays come from the same unfiltered lookup, so the loop can read names from
	     // printers while bounding by services.length.
	     services = PrintServiceLookup.lookupPrintServices(null, aset);
	     PrintService printers[] = PrintServiceLookup.lookupPrintServices(null, aset);
	     imprimio = 0;
	     
	     for(int x =0; x < services.length; x++)
	     {
	       if (printers[x].getName().compareToIgnoreCase(nombreImpresora) == 0 )
	       {
	  	     idImpresora = x;
	       }
	     }
	     if (services != null && idImpresora >= 0) 
	     {
	  	   try 
	  	   {
	  		   //imprime en la impresora elegida
	  		   printJob.setPrintService(printers[idImpresora]);
	  		   // Binds the job to the matched service so it does not go to the default printer.
	  		   printJob.print();
	  		   imprimio = 1;
	  	   } 
	  	   catch (Exception e) 
	  	   {
	  		   e.printStackTrace();
	  	   }	
	         }   
	}
/**
 * Starts from a copy of the default page and asks for a printable area from 0,0 spanning the full
 * width and the height plus 1000 points; for a 612 by 792 page that is a 612 by 1792 area.
 * getPaper returns a copy, so setPaper on the clone is needed, and validatePage then reduces the
 * area to what the printer accepts.
 */
private static PageFormat getMinimumMarginPageFormat(PrinterJob printJob) {

    PageFormat pfDefault = printJob.defaultPage();
    PageFormat pfClone = (PageFormat) pfDefault.clone();

    Paper paper = pfDefault.getPaper();
    paper.setImageableArea(0,
                           0,
                           pfDefault.getWidth(),
                           pfDefault.getHeight()+1000);
    
    pfClone.setPaper(paper);

    PageFormat pfValid = printJob.validatePage(pfClone);

    return pfValid;
}

}
