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
