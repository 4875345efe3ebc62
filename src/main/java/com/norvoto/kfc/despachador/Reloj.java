/*
 * Runs a repeating TimerTask that prints the counters hilosEnProceso and numBloques. While fewer
 * threads are in process than numBloques, the task marks one as busy around a placeholder block,
 * then frees it. The counters are static, so every instance and task shares them. Start schedules
 * the task; Stop and Reset only set frozen.
 */
package com.norvoto.kfc.despachador;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class Reloj {
	static public int numBloques;
	static public int hilosEnProceso;
    Timer timer = new Timer();
    public int numHilo=0;
    public boolean frozen = false;

    class MiTarea extends TimerTask {

        public void run() {
        	System.out.println("\n UP - hilos en proceso: "+ hilosEnProceso+" de: "+numBloques+" "+new Date());
        	try{   
        		// With numBloques at 1, the block runs only when hilosEnProceso is 0.
        		if(hilosEnProceso < numBloques ){ 
        			hilosEnProceso =1;
        			    
        				System.out.println("Entro al Bloque");
        			
        			System.out.println("Fin al Bloque "+new Date());
        			
					hilosEnProceso =0;
					
        		}
        	}
        	catch(Exception e){
        	    e.printStackTrace();
        	    hilosEnProceso =0;
        	}
    	}
    }

    
    public  void Start(int pSeg, int pnumHilo) throws Exception {
    	frozen = false;
        numHilo = pnumHilo;
        
     	// First run is immediate, then every pSeg milliseconds; calling Start again adds a second
     	// schedule to the same Timer.
     	timer.schedule (new MiTarea(), 0, pSeg); //start timer in milis
 

    }	



    public void Stop() {
    	System.out.println("Stop");
    	frozen = true;
    }	
 
    public void Reset() {
    	System.out.println("Reset");
    	frozen = true;
    }	    
    

    
    public static void main(String... args) {
  	   
    	    Reloj mireloj= new Reloj();
            try{
            	    // 5000 milliseconds, so the task runs every 5 seconds.
            	    int pSeg = 1000*5;
        	       	int numHilos = 1; //Cantidad maxima de hilos en proceso
        	       	numBloques = 1; //Numero de bloques(hilos maximos en proceso)
        	       	hilosEnProceso =0; //numero de hilos en proceso
        	       	mireloj.Start(pSeg,numHilos);
            		mireloj.Stop();
            }
            catch(Exception ex){
            	System.out.println(ex.toString());
            }
    
     
    }
}
