-- Una factura y la nota de credito que la anula, para los XML de ProcesaXML.
DELETE FROM Periodo; DELETE FROM Control_Estacion; DELETE FROM Cliente; DELETE FROM Cabecera_Factura;
DELETE FROM Detalle_Factura; DELETE FROM Cabecera_Nota_Credito; DELETE FROM Detalle_Nota_Credito;
DELETE FROM Secuencia; DELETE FROM Secuencia_Facturacion; DELETE FROM Formapago_Factura;
DELETE FROM SWT_Respuesta_Autorizacion;
INSERT INTO Periodo VALUES ('P2026', '2026-12-17 08:00:00', 'ABIERTO');
INSERT INTO Control_Estacion VALUES ('E01', '127.0.0.1', 'CAJA 1');
INSERT INTO Cliente VALUES ('C1', '0912345678', 'Ana Torres', 'Av. Peñas 1', 'ana@correo.example');
INSERT INTO Cabecera_Factura VALUES ('F001', 'P2026', 'E01', 'C1', '2026-12-17 10:15:00', 5.00, 0.60, 5.60);
INSERT INTO Detalle_Factura (cfac_id, dtfac_descripcion, dtfac_cantidad, dtfac_precio_unitario, dtfac_total) VALUES
	('F001', 'Pollo frito', 1, 2.50, 2.50), ('F001', 'Papas fritas', 2, 1.25, 2.50);
INSERT INTO Cabecera_Nota_Credito VALUES ('N001', 'F001', 'P2026', 'E01', 'C1', '2026-12-17 11:00:00', 'Devolucion', 2.80);
INSERT INTO Detalle_Nota_Credito (ncre_id, dtnc_descripcion, dtnc_cantidad, dtnc_precio_unitario, dtnc_total) VALUES
	('N001', 'Papas fritas', 2, 1.25, 2.50);
INSERT INTO Secuencia (est_id, sec_descripcion, sec_valor) VALUES ('E01', 'FACTURA', 123), ('E01', 'NOTA CREDITO', 7);
INSERT INTO Secuencia_Facturacion (est_id, prd_id, sfac_establecimiento, sfac_punto_emision, sfac_secuencial) VALUES
	('E01', 'P2026', '001', '001', '000000123');
INSERT INTO Formapago_Factura (cfac_id, fpf_descripcion, fpf_valor) VALUES ('F001', 'EFECTIVO', 0.60), ('F001', 'TARJETA', 5.00);
INSERT INTO SWT_Respuesta_Autorizacion (cfac_id, swt_tarjeta, swt_autorizacion, swt_lote) VALUES ('F001', 'VISA', '123456', '000123');
