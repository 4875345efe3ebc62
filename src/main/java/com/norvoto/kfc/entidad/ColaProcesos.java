/*
 * Carries one queue entry as a plain bean: a station address string, an integer code and a decimal
 * status, each set and read through its own accessor.
 */
package com.norvoto.kfc.entidad;

public class ColaProcesos {
	
	private String imp_ip_estacion;
    
    private Integer tca_codigo;
    
    private Double estado;

	public String getImp_ip_estacion() {
		return imp_ip_estacion;
	}

	public void setImp_ip_estacion(String imp_ip_estacion) {
		this.imp_ip_estacion = imp_ip_estacion;
	}

	public Integer getTca_codigo() {
		return tca_codigo;
	}

	public void setTca_codigo(Integer tca_codigo) {
		this.tca_codigo = tca_codigo;
	}

	public Double getEstado() {
		return estado;
	}

	public void setEstado(Double estado) {
		this.estado = estado;
	}

}
