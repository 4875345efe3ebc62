/*
 * Runs a print-dispatch pass forever: it reads a pause length from the configuration once, then
 * each loop calls ServicioImpresion.despachoImpresion through ejecutaDemonio and sleeps.
 * Exceptions from a pass are printed and the loop continues.
 */
package com.norvoto.kfc;

import com.norvoto.kfc.despachador.Configuraciones;
import com.norvoto.kfc.despachador.ServicioImpresion;

import java.util.Properties;

/**
 * Punto de entrada que inicia la ejecucion de la aplicacion
 */

public class PrincipalBatch {

    public static int maxHilo;
   

    public static void main(String[] args) throws InterruptedException {
    	maxHilo=1;
        
        Properties props = new Configuraciones().getPropiedades();
        String sJobCron = props.getProperty("job.cron");
        
        // The job.cron value must be an integer, and it is used as a millisecond count for
        // Thread.sleep.
        int sTiempo = Integer.parseInt(sJobCron);
                
        while(true){
        PrincipalBatch pPrincipal= new PrincipalBatch();
        pPrincipal.ejecutaDemonio();
        Thread.sleep(sTiempo);
        }
    }
    
    public void ejecutaDemonio(){
    	try{
    		ServicioImpresion.despachoImpresion();
    	}catch(Exception e){
    		e.printStackTrace();
    		
    	}
    }

   
}
