/*
 * Appends timestamped text lines to a daily log file in a folder named by the Configuraciones
 * properties. Each write call rebuilds the path from the current date, opens the file in append
 * mode, writes, and closes it in finally. Calls therefore need no opening step, and the shared out
 * field only keeps the last writer used. EscribeLogThrow puts a two-line error entry into the same
 * file.
 */
package com.norvoto.kfc.util;

import com.norvoto.kfc.despachador.Configuraciones;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class EscribeLog {
  
  /*
   * Escribe los eventos en un archivo de log diario
   * (LogEventosImp<ddMMyyyy>.log) dentro de la carpeta configurada.
   */
  
  private Configuraciones lconfiguraciones;
  private Date fechalocal;
  private SimpleDateFormat formatter;
  private String FileName = "";
  private BufferedWriter out = null;
  private String SFecha = "";
  private String Ruta = "";
  private String Carpeta = "";
  private Encriptador encripta;
	
  public BufferedWriter getOut() {
	return out;
}

public void setOut(BufferedWriter out) {
	this.out = out;
}

public void Escribir(String ps_cadena)
    throws IOException{
	   
	  // The local Properties hides the field of the same name, which stays unset.
	  Properties lconfiguraciones = new Configuraciones().getPropiedades();
    
     fechalocal = new Date();
     formatter = new SimpleDateFormat("ddMMyyyy");
     SFecha = formatter.format(fechalocal);
     
     Ruta =  lconfiguraciones.getProperty("ruta.directorio"); 
     Carpeta =  lconfiguraciones.getProperty("carpeta.log");
     // With ruta.directorio R and carpeta.log C, this yields R\C\LogEventosImp, then eight date
     // digits with the day first, then .log, so each calendar day gets a new file; a missing
     // property shows up as the text null in the path.
     FileName = Ruta+"\\"+Carpeta +"\\LogEventosImp"+SFecha+".log";
     SimpleDateFormat formato = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");     
     
     try {
       out = new BufferedWriter(new FileWriter(FileName,true));
       out.write("\n"+formato.format(new Date())+" - "+ps_cadena);
       out.newLine();
     }
     catch (IOException e) {
       return;
     }
     finally {
       if (out != null) {
         out.close();
       }
     }
  }
  
  public void CerrarArchivo()
      throws IOException {
      // Closes whatever writer the last call left in out; because out starts null, this throws
      // NullPointerException before any write.
      out.close();
  }
  
  public void EscribeLogThrow(String psOrigen, String psMensaje, String psParametros)
      throws IOException{
    
     SimpleDateFormat formato = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
     Properties lconfiguraciones = new Configuraciones().getPropiedades();
     fechalocal = new Date();
     formatter = new SimpleDateFormat("ddMMyyyy");
     SFecha = formatter.format(fechalocal);
     Ruta =  lconfiguraciones.getProperty("ruta.directorio"); 
     Carpeta =  lconfiguraciones.getProperty("carpeta.log");
     FileName = Ruta+"\\"+Carpeta +"\\LogEventosImp"+SFecha+".log";
     try {
       System.out.println("\nEntro logThrow"+psOrigen);
       out = new BufferedWriter(new FileWriter(FileName,true));
       out.write("\n"+formato.format(new Date())+" - "+"Error de Excepcion en - "+psOrigen);
       out.newLine();
       
       out.write("\n"+formato.format(new Date())+" - "+"Datos de Error: "+psMensaje+","+psParametros);

       out.newLine();
     }
     catch (IOException e) {
       return;
     }
     finally {
       if (out != null) {
         out.close();
       }
     }
   
   }
}
