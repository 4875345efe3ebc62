-- Stand-in for the point-of-sale database (a SQL Server): the tables that the dispatcher's
-- queries read, for H2 in MODE=MSSQLServer. The URL's INIT runs it on every connection, so
-- it only creates what is missing.

-- Cola de impresion. estado: 41 en cola, 42 impreso, 43 error.
-- tca_codigo: 0 documento, 100 apertura de cajon, 900 apagado de la estacion.
CREATE TABLE IF NOT EXISTS Canal_Movimiento (
	IDCanalMovimiento INT IDENTITY PRIMARY KEY,
	imp_fecha DATETIME DEFAULT CURRENT_TIMESTAMP NOT NULL,
	imp_ip_estacion VARCHAR(50) NOT NULL,
	imp_impresora VARCHAR(100),
	imp_url VARCHAR(1000),
	tca_codigo INT DEFAULT 0 NOT NULL,
	estado INT DEFAULT 41 NOT NULL
);

-- Comando ESC/POS que abre el cajon de dinero.
CREATE TABLE IF NOT EXISTS Comando_Cajon (
	cco_id INT IDENTITY PRIMARY KEY,
	cco_descripcion VARCHAR(50) NOT NULL,
	cco_valor VARCHAR(100) NOT NULL
);
INSERT INTO Comando_Cajon (cco_descripcion, cco_valor)
	SELECT 'ABRIR CAJON', '27,112,0,25,250' WHERE NOT EXISTS (SELECT 1 FROM Comando_Cajon);

-- Imagen de la promocion que se imprime con bandera.imagen = 1.
CREATE TABLE IF NOT EXISTS Promocion_Imagen (
	pim_id INT IDENTITY PRIMARY KEY,
	imagen BLOB NOT NULL
);

-- Documentos electronicos que ProcesaXML vuelca a XML (facturas y notas de credito).
CREATE TABLE IF NOT EXISTS Periodo (
	prd_id VARCHAR(20) PRIMARY KEY,
	prd_fecha_apertura DATETIME NOT NULL,
	prd_estado VARCHAR(20) NOT NULL
);
CREATE TABLE IF NOT EXISTS Control_Estacion (
	est_id VARCHAR(20) PRIMARY KEY,
	est_ip VARCHAR(50) NOT NULL,
	est_nombre VARCHAR(50) NOT NULL
);
CREATE TABLE IF NOT EXISTS Cliente (
	cli_id VARCHAR(20) PRIMARY KEY,
	cli_documento VARCHAR(20) NOT NULL,
	cli_nombres VARCHAR(100) NOT NULL,
	cli_direccion VARCHAR(200),
	cli_email VARCHAR(100)
);
CREATE TABLE IF NOT EXISTS Cabecera_Factura (
	cfac_id VARCHAR(40) PRIMARY KEY,
	prd_id VARCHAR(20) NOT NULL,
	est_id VARCHAR(20) NOT NULL,
	cli_id VARCHAR(20) NOT NULL,
	cfac_fecha DATETIME NOT NULL,
	cfac_subtotal DECIMAL(12,2) NOT NULL,
	cfac_iva DECIMAL(12,2) NOT NULL,
	cfac_total DECIMAL(12,2) NOT NULL
);
CREATE TABLE IF NOT EXISTS Detalle_Factura (
	dtfac_id INT IDENTITY PRIMARY KEY,
	cfac_id VARCHAR(40) NOT NULL,
	dtfac_descripcion VARCHAR(100) NOT NULL,
	dtfac_cantidad INT NOT NULL,
	dtfac_precio_unitario DECIMAL(12,2) NOT NULL,
	dtfac_total DECIMAL(12,2) NOT NULL
);
-- cfac_id: la factura que anula la nota de credito.
CREATE TABLE IF NOT EXISTS Cabecera_Nota_Credito (
	ncre_id VARCHAR(40) PRIMARY KEY,
	cfac_id VARCHAR(40) NOT NULL,
	prd_id VARCHAR(20) NOT NULL,
	est_id VARCHAR(20) NOT NULL,
	cli_id VARCHAR(20) NOT NULL,
	ncre_fecha DATETIME NOT NULL,
	ncre_motivo VARCHAR(200) NOT NULL,
	ncre_total DECIMAL(12,2) NOT NULL
);
CREATE TABLE IF NOT EXISTS Detalle_Nota_Credito (
	dtnc_id INT IDENTITY PRIMARY KEY,
	ncre_id VARCHAR(40) NOT NULL,
	dtnc_descripcion VARCHAR(100) NOT NULL,
	dtnc_cantidad INT NOT NULL,
	dtnc_precio_unitario DECIMAL(12,2) NOT NULL,
	dtnc_total DECIMAL(12,2) NOT NULL
);
CREATE TABLE IF NOT EXISTS Secuencia (
	sec_id INT IDENTITY PRIMARY KEY,
	est_id VARCHAR(20) NOT NULL,
	sec_descripcion VARCHAR(50) NOT NULL,
	sec_valor INT NOT NULL
);
CREATE TABLE IF NOT EXISTS Secuencia_Facturacion (
	sfac_id INT IDENTITY PRIMARY KEY,
	est_id VARCHAR(20) NOT NULL,
	prd_id VARCHAR(20) NOT NULL,
	sfac_establecimiento VARCHAR(3) NOT NULL,
	sfac_punto_emision VARCHAR(3) NOT NULL,
	sfac_secuencial VARCHAR(9) NOT NULL
);
CREATE TABLE IF NOT EXISTS Formapago_Factura (
	fpf_id INT IDENTITY PRIMARY KEY,
	cfac_id VARCHAR(40) NOT NULL,
	fpf_descripcion VARCHAR(50) NOT NULL,
	fpf_valor DECIMAL(12,2) NOT NULL
);
CREATE TABLE IF NOT EXISTS SWT_Respuesta_Autorizacion (
	swt_id INT IDENTITY PRIMARY KEY,
	cfac_id VARCHAR(40) NOT NULL,
	swt_tarjeta VARCHAR(20) NOT NULL,
	swt_autorizacion VARCHAR(20) NOT NULL,
	swt_lote VARCHAR(20) NOT NULL
);
-- Registro de los XML generados (ProcesaXML.insertarMovimientosFactXml).
CREATE TABLE IF NOT EXISTS Movimiento_Xml (
	mxml_id INT IDENTITY PRIMARY KEY,
	mxml_fecha DATETIME DEFAULT CURRENT_TIMESTAMP NOT NULL,
	mxml_ip VARCHAR(50) NOT NULL,
	mxml_documento VARCHAR(40) NOT NULL,
	mxml_estado VARCHAR(20) NOT NULL,
	mxml_generado_pos VARCHAR(20) NOT NULL
);
