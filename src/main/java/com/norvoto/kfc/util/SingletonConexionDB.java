package com.norvoto.kfc.util;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Objeto para administrar una conexion a la base de Datos
 * via  JDBC.
 * 
 * SingletonConexionDB.java
 *
 */
public class SingletonConexionDB {
	
	private Connection lConexion;
	private String urlConexion;
	private String usuario;
	private String clave;	
	private String driverClass;

	
	/**
	 * Retorna la conexion, creandola si no existe o esta cerrada.
	 * 
	 * @return la conexion
	 * @throws Throwable
	 */
	public Connection obtenerConexion() throws Throwable{
		// A closed or never-created connection is replaced, so callers can ask again after
		// cerrarConexion.
		if(lConexion == null || lConexion.isClosed()){
			
			crearConexion();
		}
		
		return lConexion;
	}
	
	public Connection getlConexion() {
		return lConexion;
	}
	/**
	 * Crea la Conexion
	 * @throws Throwable
	 */
	private void crearConexion() throws Throwable{
		try{
			
			// urlConexion must be set first. User and password are appended as semicolon-separated
			// properties, e.g. url;user=u;password=p;
			lConexion = DriverManager.getConnection(urlConexion+";user="+usuario+";password="+clave+";" );
	
			}catch(Throwable e){
				throw e; //relanzar la excepnción
			}
       
	}
	
	/**
	 * Cierra la conexión establecida
	 * @throws Throwable
	 */
	public void cerrarConexion() throws Throwable{
		// Does nothing when no connection was created; the closed object stays in the field until
		// obtenerConexion replaces it.
		if(lConexion!=null)
			lConexion.close();
	}
	
	/**
	 * @return URL de conexion
	 */
	public String getUrlConexion() {
		return urlConexion;
	}
    
	/**
	 * Inicializa el URL
	 * @param urlConexion
	 */
	public void setUrlConexion(String urlConexion) {
		this.urlConexion = urlConexion;
	}

	public String getUsuario() {
		return usuario;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}
	
	public String getClave() {
		return clave;
	}

	public void setClave(String clave) {
		this.clave = clave;
	}

    /**
     * Devuelve la clase del driver
     */
	public String getDriverClass() {
		return driverClass;
	}

	public void setDriverClass(String driverClass) {
		this.driverClass = driverClass;
	}

}
