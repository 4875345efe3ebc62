/*
 * Loads config/application.properties, relative to the working directory, into a Properties
 * object. It returns null when loading fails or when the file holds no entries.
 */
package com.norvoto.kfc.despachador;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class Configuraciones {

    
    public Properties getPropiedades(){
               

        try {
            Properties propiedades = new Properties();
            
            // new File("").getAbsolutePath() gives the process working directory, so the path
            // depends on where the program is launched.
            String configPath=new File("").getAbsolutePath()+File.separator+"config"+File.separator+"application.properties";           
            propiedades.load(new FileInputStream(configPath));

            return (propiedades.isEmpty() ? null : propiedades);
        } catch (IOException ex) {
        	System.out.println("Error, No se pudo cargar archivo  'application.properties' ");
            
            return null;
        } catch(Exception e){
        	System.out.println("Error desconocido, revise el archivos de configuraciones");
            return null;
        }
        
    }

    
   

}
